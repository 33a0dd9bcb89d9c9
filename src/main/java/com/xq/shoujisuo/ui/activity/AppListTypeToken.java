/*
 * Captures the generic type List<String> for Gson, so a cached JSON array of strings parses back
 * into a list.
 */
package com.xq.shoujisuo.ui.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AppListTypeToken extends TypeToken<List<String>> {
    private final AppSetTimeLimitActivity activity;

    public AppListTypeToken(AppSetTimeLimitActivity activity) {
        this.activity = activity;
    }
}
