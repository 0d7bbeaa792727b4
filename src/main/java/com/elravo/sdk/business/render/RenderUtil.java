package com.elravo.sdk.business.render;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.api.AdRenderParam;
import com.elravo.api.ISdkBridge;
import com.elravo.common.INativeAssets;
import com.elravo.common.Image;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.util.StringUtil;

/**
 * Fills the self-render content view.
 */
public class RenderUtil {

    /**
     * The media view keeps its width and takes the video's aspect; full screen fills its parent.
     */
    public static void updateVideoSize(ViewGroup media, int width, int height, boolean isFullscreen, ISdkBridge bridge) {
        // A zero width would divide by zero and a negative size gives a negative height, so the
        // layout is left as it is.
        if (media == null || width <= 0 || height <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = media.getLayoutParams();
        if (isFullscreen) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Before layout the view's width is 0; the screen width is used then.
            int mediaWidth = media.getWidth() > 0 ? media.getWidth() : SdkRenderUtil.getDeviceWidth(media.getContext());
            // Integer maths, rounded down: a 1080px view and a 1280x720 video give 1080*720/1280 =
            // 607.
            lp.height = mediaWidth * height / width;
        }
        // Setting the params again makes the view take the new size.
        media.setLayoutParams(lp);
    }

    /**
     * Loads the image through the SDK's image loader; nothing without an image or url.
     */
    public static void loadImage(Image image, ImageView imageView, ISdkBridge bridge) {
        if (image == null || imageView == null || StringUtil.isEmpty(image.getUrl())) {
            return;
        }
        SdkImgLoader.getInstance().displayImage(image.getUrl(), imageView);
    }

    public static void setAdLogo(View logoView, ISdkBridge bridge) {
        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Title, description, call to action and source into their views, the icon into the icon
     * view and the cover into the media view; views the layout lacks are skipped.
     */
    public static void bindAssets(View assetView, INativeAssets assets, AdRenderParam param, ISdkBridge bridge) {
        // A view that is not found, or is not a TextView, is skipped.
        setText(assetView, "noah_noah_native_ad_title", assets.getTitle(), bridge);
        setText(assetView, "noah_native_ad_description", assets.getDescription(), bridge);
        setText(assetView, "noah_native_ad_call_to_action", assets.getCallToAction(), bridge);
        setText(assetView, "noah_native_ad_source", assets.getAdChineseName(), bridge);
        // Icon and cover go into the first ImageView of their container, which imageViewIn adds
        // when there is none.
        loadImage(assets.getIcon(), imageViewIn(findView(assetView, "noah_native_ad_icon", bridge)), bridge);
        loadImage(assets.getCover(), imageViewIn(findView(assetView, "noah_native_ad_media_view", bridge)), bridge);
    }

    /**
     * 12dp around the view when the request asks for the margin wrapper.
     */
    public static void applyMarginWrapper(View wrapper, boolean enabled) {
        // When disabled nothing changes; any padding set earlier stays.
        if (wrapper != null && enabled) {
            // Padding, not margin, so the wrapper's own layout params are untouched.
            int margin = RenderHelper.dp2px(wrapper.getContext(), 12);
            wrapper.setPadding(margin, margin, margin, margin);
        }
    }

    /**
     * The container's image view: its first child if that is one, else a new one filling it.
     */
    static ImageView imageViewIn(View container) {
        // Null for a view that is not a group, and loadImage then does nothing.
        if (!(container instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) container;
        // Reusing child 0 means binding again loads into the same view instead of stacking
        // another.
        if (group.getChildCount() > 0 && group.getChildAt(0) instanceof ImageView) {
            return (ImageView) group.getChildAt(0);
        }
        ImageView imageView = new ImageView(group.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 0 draws it first, so the container's other children draw above it.
        group.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    private static View findView(View root, String name, ISdkBridge bridge) {
        return root.findViewById(bridge.getViewId(root.getContext(), name));
    }

    private static void setText(View root, String name, String text, ISdkBridge bridge) {
        View view = findView(root, name, bridge);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
