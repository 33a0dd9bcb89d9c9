/*
 * Captures the generic type Map<String, String> for Gson, so the cached recordTimeMap JSON parses
 * back into a map.
 */
package com.xq.shoujisuo.ui.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class RecordMapTypeToken extends TypeToken<Map<String, String>> {
    private final AppSetTimeLimitActivity activity;

    public RecordMapTypeToken(AppSetTimeLimitActivity activity) {
        this.activity = activity;
    }
}
