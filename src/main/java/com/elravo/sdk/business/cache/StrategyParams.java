package com.elravo.sdk.business.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The traffic a price factor or a switch is looked up for: the network, the ad's source type,
 * its price and its category fields.
 */
public class StrategyParams {

    /**
     * These are the switch params plus scene=price, which tells a price factor lookup apart from a
     * switch lookup on the same traffic.
     */
    public static Map<String, String> buildPriceParams(int adnId, int type, double value, String creativeType, int isExt, int extType, int productType) {
        Map<String, String> params = buildSwitchParams(adnId, type, value, creativeType, isExt, extType, productType);
        params.put("scene", "price");
        return params;
    }

    /**
     * Every value is stored as text: a price of 2 becomes "2.0" and an isExt of 0 becomes "0".
     * creativeType goes in as given.
     */
    public static Map<String, String> buildSwitchParams(int adnId, int type, double value, String creativeType, int isExt, int extType, int productType) {
        Map<String, String> params = new HashMap<>();
        params.put("adn_id", String.valueOf(adnId));
        params.put("type", String.valueOf(type));
        params.put("price", String.valueOf(value));
        params.put("creative_type", creativeType);
        params.put("is_ext", String.valueOf(isExt));
        params.put("ext_type", String.valueOf(extType));
        params.put("product_type", String.valueOf(productType));
        return params;
    }
}
