package com.elravo.api.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A template's style: its id, the parameters of its views by view id (600-626), and the CTA and
 * cover animation styles it rotates through.
 */
public class TemplateStyleBean {
    private final int templateId;
    private final Map<Integer, TemplateParameter> parameters = new HashMap<>();
    public boolean rotationEnabled;
    public int[] ctaAnimStyles;
    public int[] coverAnimStyles;

    public TemplateStyleBean(int templateId) {
        this.templateId = templateId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public TemplateStyleBean putParameter(int viewId, TemplateParameter parameter) {
        // A second put for the same view id replaces the first.
        parameters.put(viewId, parameter);
        return this;
    }

    public TemplateParameter getParameter(int viewId) {
        // Null for a view id that has no parameter.
        return parameters.get(viewId);
    }
}
