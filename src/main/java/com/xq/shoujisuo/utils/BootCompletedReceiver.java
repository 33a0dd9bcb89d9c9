package com.xq.shoujisuo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkerParameters;

/**
 * At boot, runs {@link ServiceStartupWorker}, which restarts the services whose modes are stored
 * as on.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new ServiceStartupWorker(context, new WorkerParameters()).doWork();
        }
    }
}
