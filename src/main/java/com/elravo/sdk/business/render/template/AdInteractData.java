package com.elravo.sdk.business.render.template;

import com.elravo.api.bean.TemplateExpand;

import java.util.Locale;
import java.util.Random;

/**
 * The numbers an ad's interaction line shows, drawn once for the ad; TemplateRender keeps them by
 * asset id, so the ad shows the same ones each time.
 */
public class AdInteractData {
    public String starRate;
    public String downloadCount;
    public String readerCount;
    public String clickCount;

    public AdInteractData(TemplateExpand expand) {
        Random random = new Random();
        // 4.0 to 5.0 in steps of 0.1; Locale.US keeps the dot as the decimal separator.
        starRate = String.format(Locale.US, "%.1f", 4 + random.nextInt(11) / 10.0);
        // 10 to 999 here, 1 to 99 for the two counts below, each with the same suffix.
        downloadCount = (10 + random.nextInt(990)) + "万";
        readerCount = (1 + random.nextInt(99)) + "万";
        clickCount = (1 + random.nextInt(99)) + "万";
    }
}
