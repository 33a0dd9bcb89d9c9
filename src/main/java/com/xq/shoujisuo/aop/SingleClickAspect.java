package com.xq.shoujisuo.aop;

/**
 * State of the {@link SingleClick} advice: the time and key of the last click let through. The
 * woven click code reads and writes them through the accessors below.
 */
public class SingleClickAspect {

    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    private long mLastTime;
    private String mLastTag;

    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }

    public static long ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(SingleClickAspect aspect) {
        return aspect.mLastTime;
    }

    public static void ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(SingleClickAspect aspect, long time) {
        aspect.mLastTime = time;
    }

    public static String ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(SingleClickAspect aspect) {
        return aspect.mLastTag;
    }

    public static void ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(SingleClickAspect aspect, String tag) {
        aspect.mLastTag = tag;
    }
}
