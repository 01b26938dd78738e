package com.batch.android.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.batch.android.l.a;
import com.batch.android.l.e;

/**
 * Replacement written from com.batch.android.l.d's calls: keeps the UI infos of in-app modules,
 * by module id and by module type, in the app's preferences.
 */
public class c {

    private final SharedPreferences preferences;

    public c(Context context) {
        preferences = context.getSharedPreferences("com.batch.android.uiinfos", Context.MODE_PRIVATE);
    }

    public com.batch.android.l.c a(String moduleId) {
        return read("id:" + moduleId);
    }

    public com.batch.android.l.c a(e moduleType) {
        return read("type:" + moduleType.name());
    }

    public void a(a module, com.batch.android.l.c uiInfos) {
        preferences.edit().putString("id:" + module.h(), uiInfos.write()).apply();
    }

    public void a(e moduleType, com.batch.android.l.c uiInfos) {
        preferences.edit().putString("type:" + moduleType.name(), uiInfos.write()).apply();
    }

    private com.batch.android.l.c read(String key) {
        String stored = preferences.getString(key, null);
        return stored == null ? null : com.batch.android.l.c.read(stored);
    }
}
