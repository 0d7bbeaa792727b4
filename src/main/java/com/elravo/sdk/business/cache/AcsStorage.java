/*
 * Persists one sid string per slot in the shared-preferences file named by SERVICE_NAME, under the
 * key SLOT_KEY_PREFIX plus the request's slot key. saveSid copies the sid out of an outgoing HTTP
 * request's data; getSavedSid reads it back for the same slot and returns an empty string when
 * none was stored.
 */
package com.elravo.sdk.business.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sharedprefs.SharedPrefsManager;
import com.elravo.sdk.business.config.server.BaseFetchConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.common.net.request.HttpRequest;

public class AcsStorage {

    private static final String SERVICE_NAME = "noah_sdk_acs_service";
    private static final String SLOT_KEY_PREFIX = "noah_sdk_acs_slot_";


    public static String getSavedSid(AdRequest adRequest) {
        Context context = adRequest.getEngine().getAppContext();
        String slotKey = adRequest.getSlotKey();
        SharedPreferences sp = SharedPrefsManager.getSharedPreferences(context, SERVICE_NAME);
        return sp.getString(SLOT_KEY_PREFIX + slotKey, "");
    }

    public static void saveSid(AdRequest adRequest, HttpRequest httpRequest) {
        Context context = adRequest.getEngine().getAppContext();
        String slotKey = adRequest.getSlotKey();
        SharedPreferences sp = SharedPrefsManager.getSharedPreferences(context, SERVICE_NAME);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SLOT_KEY_PREFIX + slotKey, extractSid(httpRequest));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getSavedSid that follows sees the new value.
        editor.apply();
    }

    private static String extractSid(HttpRequest httpRequest) {
        // A missing or non-String value yields an empty string, so saveSid then replaces any
        // earlier sid for the slot with an empty one.
        Object sidObj = httpRequest.getRequestData().get(BaseFetchConfig.KEY_SID_KEY);
        String sid = "";
        if (sidObj instanceof String) {
            sid = (String) sidObj;
        }
        return sid;
    }

}
