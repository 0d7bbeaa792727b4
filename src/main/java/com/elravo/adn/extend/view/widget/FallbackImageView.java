package com.elravo.adn.extend.view.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The icon for systems before Android 5.0: loaded from a URL as it is, with no shape.
 */
public class FallbackImageView extends ImageView {

    public FallbackImageView(Context context) {
        super(context);
        // FIT_CENTER shows the whole icon unshaped, unlike the cropped ImageWidgetView.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void load(String url) {
        Glide.with(getContext()).load(url).into(this);
    }
}
