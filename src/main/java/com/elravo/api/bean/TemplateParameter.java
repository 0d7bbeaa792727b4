package com.elravo.api.bean;

/**
 * The style of one view of a template.
 */
public class TemplateParameter {
    private final TemplateExpand expand;

    public TemplateParameter(TemplateExpand expand) {
        this.expand = expand;
    }

    /**
     * May be null; the constructor does not check.
     */
    public TemplateExpand getExpand() {
        return expand;
    }
}
