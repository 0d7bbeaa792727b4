/*
 * Parses the server's ad setting JSON eagerly into nested objects with final fields: data holds
 * the slots, each slot up to two waterfalls, each waterfall its networks. A missing required key
 * throws JSONException out of the constructor, so a setting is either parsed whole or not at all.
 */
package com.lannevel.adx.sdk.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's ad setting: {"data": {"as": [slot, ...]}}, a slot being {"id", "wf", "fs"} and a
 * waterfall {"so": [{"id": network, "si": unit id, "pos", "vt": valid time in ms, "cpm"}, ...]}.
 */
public class AdSetting {
    public final Data data;

    public AdSetting(JSONObject json) throws JSONException {
        // A missing or non-object "data" throws here.
        this.data = new Data(json.getJSONObject("data"));
    }

    public static class Data {
        /**
         * Slots keep the server's array order, and duplicate ids stay as separate entries.
         */
        public final List<As> as = new ArrayList<>();

        Data(JSONObject json) throws JSONException {
            JSONArray array = json.getJSONArray("as");
            for (int i = 0; i < array.length(); i++) {
                this.as.add(new As(array.getJSONObject(i)));
            }
        }

        /** One ad slot. */
        public static class As {
            public final String id;
            public final Wf wf;
            public final Wf fs;

            As(JSONObject json) throws JSONException {
                this.id = json.getString("id");
                // wf and fs are optional and become null when absent, but a present key whose
                // value is not an object throws.
                this.wf = json.has("wf") ? new Wf(json.getJSONObject("wf")) : null;
                this.fs = json.has("fs") ? new Wf(json.getJSONObject("fs")) : null;
            }

            /** A waterfall: its networks in server order. */
            public static class Wf {
                public final List<So> so = new ArrayList<>();

                Wf(JSONObject json) throws JSONException {
                    // Inside a present waterfall the "so" array is required; an empty array gives
                    // an empty list.
                    JSONArray array = json.getJSONArray("so");
                    for (int i = 0; i < array.length(); i++) {
                        this.so.add(new So(array.getJSONObject(i)));
                    }
                }

                /** One waterfall step: a network and its unit id. */
                public static class So {
                    private final String id;
                    private final String si;
                    private final int pos;
                    private final long vt;
                    private final String cpm;

                    So(JSONObject json) throws JSONException {
                        // id and si are required; pos and vt read 0 when missing, and cpm falls
                        // back to optString's default instead of throwing.
                        this.id = json.getString("id");
                        this.si = json.getString("si");
                        this.pos = json.optInt("pos");
                        this.vt = json.optLong("vt");
                        this.cpm = json.optString("cpm");
                    }

                    public String getId() {
                        return this.id;
                    }

                    public String getSi() {
                        return this.si;
                    }

                    public int getPos() {
                        return this.pos;
                    }

                    public long getVt() {
                        return this.vt;
                    }

                    public String getCpm() {
                        return this.cpm;
                    }
                }
            }
        }
    }
}
