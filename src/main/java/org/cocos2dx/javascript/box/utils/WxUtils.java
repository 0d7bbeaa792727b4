package org.cocos2dx.javascript.box.utils;

import android.content.Context;

import com.afuy.dvpk.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Gives the WeChat API for the app's WeChat app id, which is the string resource wx_app_id.
 */
public class WxUtils {
    private final IWXAPI api;

    public WxUtils(Context context) {
        // The last argument, true, turns on the SDK's signature check of the WeChat app.
        api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id), true);
    }

    public IWXAPI getApi() {
        return api;
    }
}
