#!/usr/bin/env bash
# Run by the build before compiling. Unpacks each AAR dependency's classes.jar into the class
# output, and has aapt generate the R classes and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=()
[ -d src/main/res ] && res+=(-S src/main/res)
extra=""
for file in "$out"/aar/*.aar; do
  aar="${file%.aar}"
  unzip -qo "$file" classes.jar 'res/*' AndroidManifest.xml -d "$aar" || true
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes" -x 'META-INF/*'
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # What aapt2 takes and this aapt does not: <id> tags, and a format on a framework attribute.
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
    res+=(-S "$aar/res")
    extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "${extra#:}"} \
  -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
