/*
 * Shows a password overlay when the service is started and stops the service once the user enters
 * the password or cancels. onStartCommand records whether the start came from the settings lock,
 * then either re-shows the existing window or builds it in setUpPasswordWindow. The callback given
 * to PasswordWindowManager decides the outcome: success can grant a 120-second settings unlock and
 * open system settings, while cancel sends the user home. Bound clients reach the same window
 * manager and service instance through SelfLockBinder.
 */
package com.xq.shoujisuo.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.SettingsLockHelper;

public class SelfLockService extends Service {

    public static final String EXTRA_FROM_SETTING_LOCK = "extra_from_setting_lock";
    /**
     * Added to the current time on a successful password to form the cached settings-unlock
     * deadline.
     */
    private static final long UNLOCK_DURATION_MS = 120_000L; // 120秒
    private static final String TAG = "SelfLockService";
    private WindowManager mWindowManager;
    private PasswordWindowManager mPasswordWindowManager;

    // 是否由系统设置锁触发
    private boolean mFromSettingLock = false;

    /**
     * One binder instance is returned to every client, and its getters read the service's current
     * fields, so getPasswordWindowManager yields null until the first start command has built the
     * window.
     */
    private final SelfLockService.SelfLockBinder mBinder = new SelfLockService.SelfLockBinder();


    public class SelfLockBinder extends Binder {
        public PasswordWindowManager getPasswordWindowManager() {
            return mPasswordWindowManager;
        }

        public SelfLockService getService() {
            return SelfLockService.this;
        }
    }

    /**
     * 构建启动本服务的 intent
     */
    public static Intent createIntent(Context context, boolean fromSettingLock) {
        Intent intent = new Intent(context, SelfLockService.class);
        // onStartCommand reads this extra with a default of false, so an intent built without it
        // is treated as a normal app lock.
        intent.putExtra(EXTRA_FROM_SETTING_LOCK, fromSettingLock);
        return intent;
    }

    /**
     * 触发打开系统设置的方法
     */
    private void openSystemSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            Log.i(TAG, "解锁成功，已自动打开系统设置");
        } catch (Exception e) {
            Log.e(TAG, "打开系统设置失败", e);
        }
    }

    /**
     * 设置密码窗口
     */
    private void setUpPasswordWindow() {
        // 初始化WindowManager
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 构造密码窗口管理器并注入回调
        mPasswordWindowManager = new PasswordWindowManager(getApplicationContext(), mWindowManager,
            new PasswordWindowManager.PasswordCallback() {
                // With the settings flag set, the deadline is cached under settingsUnlockUntil, so
                // a success at time T ms stores T + 120000. The service then stops in either case,
                // and onDestroy destroys the window.
                @Override
                public void onPasswordSuccess() {
                    // 如果是 设置锁 触发，在方法体内先触发打开系统设置
                    if (mFromSettingLock) {
                        // 记录解锁截止时间（120 秒）
                        CacheToolsUtil.getInstance()
                            .putLong("settingsUnlockUntil", System.currentTimeMillis() + UNLOCK_DURATION_MS);
                        Toast.makeText(getApplicationContext(), "解锁成功，两分钟内系统设置将处于无锁定状态", Toast.LENGTH_LONG).show();
                        Log.i(TAG, "系统设置放行 120 秒");
                        // 触发打开系统设置
                        openSystemSettings();
                    }
                    stopSelf();
                }

                // Cancel hides the window explicitly before stopping the service, and onDestroy
                // later calls destroy on the same manager.
                @Override
                public void onCancelClicked() {
                    SettingsLockHelper.suppressRelock();
                    SettingsLockHelper.goHomeNow(getApplicationContext());
                    AppActivity.lockCancelled = true;
                    mPasswordWindowManager.hidePasswordWindow();
                    stopService(new Intent(getApplicationContext(), SelfLockService.class));
                }
            });

        Log.i("PasswordWindowManager", "进入应用时密码锁定窗口");
        mPasswordWindowManager.showPasswordWindow();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清理密码验证窗口资源
        if (mPasswordWindowManager != null) {
            mPasswordWindowManager.destroy();
        }
        Log.i(TAG, "进入应用锁定服务 关闭");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "进入应用锁定服务 开启");

        // 防御空 Intent
        if (intent != null) {
            // With a null intent the flag keeps the value from the previous start, which is false
            // initially.
            mFromSettingLock = intent.getBooleanExtra(EXTRA_FROM_SETTING_LOCK, false);
        }

        // A repeated start while the window exists only re-shows it, so the success callback acts
        // on the flag from the latest non-null intent.
        if (mPasswordWindowManager != null) {
            Log.w(TAG, "密码窗口已存在，忽略重复启动");
            mPasswordWindowManager.showPasswordWindow();
            return super.onStartCommand(intent, flags, startId);
        }

        //创建密码验证窗口
        setUpPasswordWindow();

        return super.onStartCommand(intent, flags, startId);
    }
}
