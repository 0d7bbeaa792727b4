package com.elravo.sdk.business.render.container;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.api.INativeInternalImageContainer;
import com.elravo.common.Image;
import com.elravo.sdk.business.render.RenderUtil;

import java.util.List;

/**
 * 描述:   组图容器: an ad's images side by side, in equal shares of the width, loaded through the
 * SDK's image loader. The container a render bridge can hand out for group-image ads.
 */
public class ImageGroupContainer extends LinearLayout implements INativeInternalImageContainer {

    public ImageGroupContainer(Context context, List<Image> images) {
        super(context);
        setOrientation(HORIZONTAL);
        for (Image image : images) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            RenderUtil.loadImage(image, imageView, null);
        }
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
