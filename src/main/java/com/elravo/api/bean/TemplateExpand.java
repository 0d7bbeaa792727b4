package com.elravo.api.bean;

/**
 * The interaction line's texts: with ${star_rate}, ${download_count}, ${reader_count} for app
 * ads, with ${click_count} for the others.
 */
public class TemplateExpand {
    private final String adInterDownload;
    private final String adInterNoDownload;

    public TemplateExpand(String adInterDownload, String adInterNoDownload) {
        this.adInterDownload = adInterDownload;
        this.adInterNoDownload = adInterNoDownload;
    }

    /**
     * The placeholders are stored unreplaced, for the caller to fill.
     */
    public String getAdInterDownload() {
        return adInterDownload;
    }

    public String getAdInterNoDownload() {
        return adInterNoDownload;
    }
}
