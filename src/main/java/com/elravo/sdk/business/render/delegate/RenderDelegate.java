package com.elravo.sdk.business.render.delegate;

import android.view.View;

import com.elravo.api.ISdkBridge;
import com.elravo.api.bean.TemplateParameter;
import com.elravo.common.Image;

/**
 * What a template's style is applied through: the ad's data, and the filling of each view by its
 * view id (600-626).
 */
public interface RenderDelegate {

    int getAdnId();

    int getCreateType();

    boolean isSlideTouchOpen();

    Image getBusinessWidget();

    boolean isIconEmpty();

    boolean isAppTemplate();

    /**
     * param is what the style's getParameter gives for that view id.
     */
    void fillView(int viewId, View view, TemplateParameter param);

    String getSlotKey();

    ISdkBridge getBridge();

    boolean isNeedRegistView();

    int getTemplateId();

    /**
     * Both animation styles take -1 for none, else what RotationCounter picked for the slot.
     */
    void setCoverAnimStyle(int coverAnimStyle);

    void setCtaAnimStyle(int ctaAnimStyle);
}
