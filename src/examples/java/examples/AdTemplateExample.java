/*
 * Serves a PNG from the module's resources over a local HttpServer so image loads have real URLs,
 * then renders one in-code ad two ways. NativeAdTemplate binds the assets and is attached to an
 * activity, and the main looper is polled until the icon and cover load. TemplateRender then fills
 * a caller-built LinearLayout of tagged TextViews for template 3 from the ad and a
 * DownloadApkInfo. One ISdkBridge serves both renderers, supplying inflaters and ids through
 * ResUtil and defaults or null for everything else.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.INativeInternalImageContainer;
import com.elravo.api.ISdkBridge;
import com.elravo.api.RequestInfo;
import com.elravo.api.bean.TemplateStyleBean;
import com.elravo.api.delegate.ISdkTemplateContainer;
import com.elravo.common.INativeAssets;
import com.elravo.common.Image;
import com.elravo.common.LiveInfo;
import com.elravo.sdk.business.render.template.NativeAdTemplate;
import com.elravo.sdk.business.render.template.TemplateRender;
import com.elravo.sdk.util.ResUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Renders a native ad into the native template and an app-download ad into a host template, and prints the views. */
@RunWith(RobolectricTestRunner.class)
public class AdTemplateExample {

    @Test
    public void renderAds() throws Exception {
        // The path is relative to the working directory, so the run must start from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/noah_shape_shake_phone.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same bytes; the icon URL differs from the cover URL only by "?icon",
        // which makes them two distinct requests.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ISdkBridge bridge = new ISdkBridge() {
            // One RequestInfo per bridge, so getRequestInfo returns the same object on every call.
            final RequestInfo info = new RequestInfo();
            public LayoutInflater openLayoutInflater(Context c) { return LayoutInflater.from(c); }
            public int getLayoutId(Context c, String name) { return ResUtil.getLayoutId(c, name); }
            public int getViewId(Context c, String name) { return ResUtil.getViewId(c, name); }
            public RequestInfo getRequestInfo() { return info; }
            public String getSlotKey() { return "slot1"; }
            // Returns the caller's default for every key, so each config read through the bridge
            // falls back to its default.
            public String getSdkConfigFromBridge(String slot, String key, String def) { return def; }
            public void openWebPage(Context c, String title, String link, String html) { System.out.println("web page: " + title + " " + link); }
            public JSONObject findMatchTemplate(int adType) { return null; }
            public INativeInternalImageContainer createInternalImageContainer(Context c, List<Image> images, int type, int style) { return null; }
        };
        INativeAssets ad = new INativeAssets() {
            public String getAssetId() { return "ad1"; }
            public String getSlotKey() { return "slot1"; }
            public int getAdnId() { return 1; }
            public int getCreateType() { return 1; }
            public String getTitle() { return "Read the whole book"; }
            public String getDescription() { return "Free for seven days"; }
            public String getCallToAction() { return "Install"; }
            public String getAdChineseName() { return "Example Ads"; }
            // The icon asks for 64 by 64 and the cover for 1280 by 720.
            public Image getIcon() { return new Image(url + "?icon", 64, 64); }
            public Image getCover() { return new Image(url, 1280, 720); }
            public Image getBusinessWidget() { return null; }
            public LiveInfo getLiveInfo() { return null; }
            public boolean isAppAd() { return true; }
            public boolean openSdkSlideTouch() { return false; }
            public void setCoverAnimStyle(int style) { }
            public void setCtaAnimStyle(int style) { }
        };

        // The native template: texts at once, the icon and cover through Glide once shown.
        NativeAdTemplate template = new NativeAdTemplate(activity, bridge, 1);
        template.bindAssets(ad, null);
        // Attaching the root view lets the views be shown, which the image loads depend on.
        activity.setContentView(template.getRootView());
        ImageView cover = template.getImageView();
        // The icon is the first child of the icon container.
        ImageView icon = (ImageView) template.getIconView().getChildAt(0);
        // Polls at most 750 times at 20 ms, about 15 s. The sleep gives background loading threads
        // real time, and idle runs whatever they posted to the main thread. The loop stops once
        // both drawables are set.
        for (int i = 0; i < 750 && (icon.getDrawable() == null || cover.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The four views are cast to TextView and printed in the order of the names array.
        View[] views = {template.getTitleView(), template.getDescriptionView(), template.getCtaView(), template.getSourceView()};
        String[] names = {"title", "description", "call to action", "source"};
        for (int i = 0; i < views.length; i++) {
            System.out.println("native template " + names[i] + ": " + ((TextView) views[i]).getText());
        }
        System.out.println("icon loaded: " + (icon.getDrawable() != null) + ", cover loaded: " + (cover.getDrawable() != null));

        // Stopped after the images are in; the second render below makes no use of the server's
        // responses.
        server.stop(0);

        // A host's app template (3): views tagged with their view ids; the renderer fills them.
        LinearLayout appView = new LinearLayout(activity);
        // Each TextView is tagged with the decimal string of its number. After rendering, the loop
        // at the end prints each tag with the text it received, empty where the renderer left a
        // view alone.
        for (int id : new int[]{600, 602, 603, 610, 620, 623, 624}) {
            TextView tv = new TextView(activity);
            tv.setTag(String.valueOf(id));
            appView.addView(tv);
        }
        DownloadApkInfo apk = new DownloadApkInfo();
        apk.appName = "Example Reader";
        apk.versionName = "3.1.0";
        apk.authorName = "Example Studio";
        // The renderer's work happens in its constructor, so the object is not kept. The container
        // reports template id 3, hands back appView and a style bean for 3, and the fourth
        // argument is null.
        new TemplateRender(activity, ad, apk, new ISdkTemplateContainer() {
            public int getTemplateId() { return 3; }
            public View getTemplateView(Context c) { return appView; }
            public TemplateStyleBean getTemplateStyleBean() { return new TemplateStyleBean(3); }
        }, null, bridge);
        for (int i = 0; i < appView.getChildCount(); i++) {
            TextView tv = (TextView) appView.getChildAt(i);
            System.out.println("template view " + tv.getTag() + ": " + tv.getText());
        }
    }
}
