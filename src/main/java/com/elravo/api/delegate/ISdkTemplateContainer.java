package com.elravo.api.delegate;

import android.content.Context;
import android.view.View;

import com.elravo.api.bean.TemplateStyleBean;

/**
 * A host template: its id, its view, whose views carry their view ids (600-626) as tags, and its
 * style.
 */
public interface ISdkTemplateContainer {

    int getTemplateId();

    View getTemplateView(Context context);

    TemplateStyleBean getTemplateStyleBean();
}
