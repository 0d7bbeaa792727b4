/*
 * Builds the SDK's interactive and banner views in code. It offers a single-line TextView helper,
 * thin wrappers that construct shake, rotation, slide and multiple-button views from their
 * parameter objects, a fallback banner, and a screen-width helper in dp. The shake and rotation
 * views have show called during creation, with the callback already wired in. The other views are
 * returned just as constructed. The fallback banner's outer frame carries a fixed string tag.
 */
package com.elravo.adn.extend.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.view.shake.ShakeView;
import com.elravo.adn.extend.view.slideunlock.SlideUnlockView;
import com.elravo.adn.extend.view.slideunlock.SlideWithButtonView;
import com.elravo.adn.extend.view.rotaion.ShakeRotationView;
import com.elravo.adn.extend.view.slidelp.SlideLpView;
import com.elravo.adn.extend.view.multiplebtn.SplashMultipleBtnView;
import com.elravo.sdk.util.ResUtil;

public class ViewFactory {

    /**
     * Returns a one-line TextView that ends with an ellipsis when its text is too long.
     * textAlignment 0, 1 and 2 map to start, center and end gravity, each vertically centered. Any
     * other value keeps the default gravity, and an empty text leaves the view blank.
     */
    public static TextView createTextView(Context context, int textSize, int textColor, String text, int textAlignment) {
        TextView textView = new TextView(context);
        if (textSize > 0) {
            // A textSize of zero or less keeps the default size; a plain number passed to
            // setTextSize is read in sp units.
            textView.setTextSize(textSize);
        }
        textView.setTextColor(textColor);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }

        switch (textAlignment) {
            case 0:
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER);
                break;
            case 2:
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                break;
        }
        return textView;
    }


    /**
     * show runs before the caller attaches the view, so the returned view already holds the
     * callback and text.
     */
    public static View createShakeView(Context context, InteractiveCallback interactiveCallback, String shakeText, boolean isCompensation) {
        ShakeView shakeView = new ShakeView(context);
        shakeView.show(interactiveCallback, shakeText, isCompensation);
        return shakeView;
    }

    public static View createRotationView(Context context, InteractiveCallback interactiveCallback, ShakeRotationView.ShakeRotationParams shakeRotationParams, boolean hasApkTypeButton) {
        ShakeRotationView rotationView = new ShakeRotationView(context);
        rotationView.show(interactiveCallback, shakeRotationParams, hasApkTypeButton);
        return rotationView;
    }

    public static View createSlideUnlockView(ExtendBaseCreateParams params) {
        return new SlideUnlockView(params);
    }

    public static View createSlideLpView(SlideLpView.SlideLpParams params){
        return new SlideLpView(params);
    }

    public static View createMultipleBtnView(SplashMultipleBtnView.ButtonParams params){
        return new SplashMultipleBtnView(params);
    }

    public static View createSlideUnlockLayout(SlideWithButtonView.SlideButtonParams params){
        return new SlideWithButtonView(params);
    }


    /**
     * Builds a centered horizontal row 54dp high: a white 16dp single-line label followed by a
     * 16dp arrow, on a background drawable looked up by resource name. The row has 20dp of padding
     * on the left and 14dp on the right, and is wrapped in a FrameLayout.
     */
    public static View createDefaultBanner(Context context, String defaultText) {
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(ResUtil.getDrawableId(context, "noah_splash_click_banner"));
        linearLayout.setPadding(DisplayUtil.dip2px(context,20), 0, DisplayUtil.dip2px(context,14), 0);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine();
        textView.setPadding(0,0,0,DisplayUtil.dip2px(context,1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // A null or empty text falls back to the built-in label.
        if (TextUtils.isEmpty(defaultText)) {
            textView.setText("点击跳转详情页或第三方应用");
        } else {
            textView.setText(defaultText);
        }
        linearLayout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View view = new View(context);
        view.setBackgroundResource(ResUtil.getDrawableId(context, "noah_config_forward_arrow"));
        int arrowSize = DisplayUtil.dip2px(context,16);
        linearLayout.addView(view, new FrameLayout.LayoutParams(arrowSize, arrowSize));

        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(context,54));
        bannerLayoutParams.gravity = Gravity.CENTER;


        frameLayout.addView(linearLayout, bannerLayoutParams);
        // The tag sits on the outer frame, not on the inner row.
        frameLayout.setTag("default_banner_tag");
        return frameLayout;
    }

    public static int  getScreenWidthDp(Context  context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Divides pixel width by density and truncates: 1080 px at density 3 gives 360 dp, and at
        // density 2.75 gives 392 (392.7 cut down).
        return (int) (dm.widthPixels / dm.density);
    }
}
