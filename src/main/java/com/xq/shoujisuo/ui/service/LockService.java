/*
 * Shows a password overlay window while the service is started and removes it once the user either
 * passes or cancels. On each start command it creates a PasswordWindowManager with two callbacks
 * and displays it through the system WindowManager. A correct password hides the window and stops
 * the service. Cancel sends the user to the home screen, waits 200 ms, then hides the window and
 * stops the service. Bound clients reach the same manager through LockBinder, and onDestroy
 * releases it if one was ever created.
 */
package com.xq.shoujisuo.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.xq.shoujisuo.utils.PasswordWindowManager;

public class LockService extends Service {
    private final LockBinder binder = new LockBinder();
    private WindowManager windowManager;
    private PasswordWindowManager passwordWindowManager;

    public class LockBinder extends Binder {
        public PasswordWindowManager getPasswordWindowManager() {
            return LockService.getPasswordWindowManager(LockService.this);
        }

        public LockService getService() {
            return LockService.this;
        }
    }

    /**
     * Returns the field as it stands, so it is null until showLockWindow has run at least once.
     */
    public static PasswordWindowManager getPasswordWindowManager(LockService lockService) {
        return lockService.passwordWindowManager;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is still null if the service is destroyed before any start command arrives.
        if (passwordWindowManager != null) {
            passwordWindowManager.destroy();
        }
        Log.i("LockService", "进入应用锁定服务 关闭");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.i("LockService", "进入应用锁定服务 开启");

        // Every start command, including a repeated start while the service is already running,
        // builds a new manager and replaces the field before showing it.
        showLockWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showLockWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        passwordWindowManager = new PasswordWindowManager(getApplicationContext(), new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onPasswordSuccess() {
                LockService.getPasswordWindowManager(LockService.this).hidePasswordWindow();
                // Stopping the service leads to onDestroy, which calls destroy on this same
                // manager after it has been hidden.
                stopService(new Intent(getApplicationContext(), LockService.class));
            }

            @Override
            public void onCancelClicked() {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.addCategory(Intent.CATEGORY_HOME);
                // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from a Service
                // context rather than an Activity.
                startActivity(intent);
                try {
                    // Blocks the calling thread for 200 ms after the home intent is sent, so the
                    // overlay is hidden only after that delay. An interruption is rethrown
                    // unchecked, and then neither the hide nor the stop runs.
                    Thread.sleep(200);
                    LockService.getPasswordWindowManager(LockService.this).hidePasswordWindow();
                    stopService(new Intent(getApplicationContext(), LockService.class));
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        passwordWindowManager.showPasswordWindow(windowManager);

    }
}
