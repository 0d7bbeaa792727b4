package com.alibaba.u1e47.u1e47;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sharedprefs.SharedPrefsManager;

public class u1c1d_2 {

    public static SharedPreferences ṇ(Context context, String name) {
        return SharedPrefsManager.getSharedPreferences(context, name);
    }
}
