package com.xq.shoujisuo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Shared constants and small checks: the quiz grades and their question banks, the week days.
 */
public final class Constant {

    /** The quiz grades; the index is the stored grade ("difInt"). */
    public static final List<String> GRADES = Arrays.asList("一年级", "二年级", "三年级", "四年级", "五年级", "六年级");

    /** The subjects of each grade's question bank. */
    public static final List<String> GRADE_SUBJECT = Arrays.asList("(语文 数学)", "(语文 数学)", "(语文 数学 英语)",
            "(语文 数学 英语)", "(语文 数学 英语)", "(语文 数学 英语)");

    /** Each grade's question bank in the assets. */
    public static final List<String> GRADE_FILES = Arrays.asList("grade1.json", "grade2.json", "grade3.json",
            "grade4.json", "grade5.json", "grade6.json");

    /** The days of the week, Monday first, as {@link #getDayOfWeek()} counts them. */
    public static final List<String> WEEK = Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日");

    /** True while the fingerprint screen is up, so the app monitor leaves it alone. */
    public static boolean OPEN_FINGERPRINT = false;

    private static final long FAST_CLICK_MILLIS = 500;
    private static long lastClick;

    private Constant() {}

    /** Today as an index into {@link #WEEK}: 0 is Monday, 6 is Sunday. */
    public static int getDayOfWeek() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** True when no lock (temporary, all-day or kid launcher) is on, so settings need no password. */
    public static boolean getOpenFunctionState() {
        CacheToolsUtil cache = CacheToolsUtil.getInstance();
        return !cache.getBoolean("openTheTemporarilyUnlock", false)
                && !cache.getBoolean("openTheAllDayUnlock", false)
                && !cache.getBoolean("openTheKidLauncher", false);
    }

    /** True when called again within half a second of the last call. */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClick < FAST_CLICK_MILLIS;
        lastClick = now;
        return fast;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            activity.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** True when the device has a phone and a ready SIM card. */
    public static boolean canMakePhoneCall(Context context) {
        TelephonyManager manager = context.getSystemService(TelephonyManager.class);
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
