package com.xq.shoujisuo.floating;

import android.content.Context;
import android.content.Intent;

import com.xq.shoujisuo.ui.fragment.HomeFragment;
import com.xq.shoujisuo.ui.service.CountdownLockingService;
import com.xq.shoujisuo.ui.service.CountdownRunningService;
import com.xq.shoujisuo.ui.service.LimitedTimeAppLockService;
import com.xq.shoujisuo.ui.service.LockAppService;
import com.xq.shoujisuo.ui.service.LockService;
import com.xq.shoujisuo.ui.service.ProhibitedLockingService;
import com.xq.shoujisuo.ui.service.SelfLockService;
import com.xq.shoujisuo.ui.service.TemporaryLockingService;
import com.xq.shoujisuo.ui.service.TimeLimitFloatingService;

/**
 * The app's floating lock windows, each shown by its own service. Releasing them stops those
 * services, so that no lock window stays on screen or comes back once the app has exited.
 */
public final class FloatingLockManager {

    private static final FloatingLockManager INSTANCE = new FloatingLockManager();

    private static final Class<?>[] LOCK_WINDOW_SERVICES = {
            TemporaryLockingService.class, LockAppService.class, CountdownRunningService.class,
            CountdownLockingService.class, ProhibitedLockingService.class, LockService.class,
            SelfLockService.class, LimitedTimeAppLockService.class, TimeLimitFloatingService.class};

    private FloatingLockManager() {}

    public static FloatingLockManager getInstance() {
        return INSTANCE;
    }

    /** Stops every lock-window service, through the home tab's context (the exit path runs there). */
    public void release() {
        Context context = HomeFragment.appContext;
        if (context == null) {
            return;
        }
        for (Class<?> service : LOCK_WINDOW_SERVICES) {
            context.stopService(new Intent(context, service));
        }
    }
}
