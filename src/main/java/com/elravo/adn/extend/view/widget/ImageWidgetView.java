package com.elravo.adn.extend.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * An icon loaded from a URL with Glide, cropped to a circle when round.
 */
public class ImageWidgetView extends ImageView {

    public ImageWidgetView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void load(String url, boolean round) {
        // The load is tied to this view's context; with round false, the image is only
        // center-cropped.
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(url);
        (round ? request.circleCrop() : request).into(this);
    }
}
