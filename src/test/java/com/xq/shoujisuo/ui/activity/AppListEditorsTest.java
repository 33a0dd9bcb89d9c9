/*
 * Tests the allow-list and block-list editors together with the app monitor that reads their saved
 * lists. The apps are installed through the package-manager shadow. tap() waits for the loaded
 * label and then clicks it, which moves the app from one list to the other. After the editor saves
 * its choices, inFront() puts an app in front and runs one monitor check, which shows which
 * locking service starts. Other tests cover the search box and check that each list screen hands
 * its loaded apps to the adapter only on the main thread.
 */
package com.xq.shoujisuo.ui.activity;

import static com.xq.shoujisuo.InstalledApps.await;
import static com.xq.shoujisuo.InstalledApps.findText;
import static com.xq.shoujisuo.InstalledApps.inFront;
import static com.xq.shoujisuo.InstalledApps.install;
import static com.xq.shoujisuo.InstalledApps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.service.CountdownLockingService;
import com.xq.shoujisuo.ui.service.ProhibitedLockingService;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The allow-list and block-list editors, and the app monitor reading what they save. */
@RunWith(RobolectricTestRunner.class)
public class AppListEditorsTest {

    /**
     * The screens save into this singleton and the monitor reads from it, so the two sides meet
     * only through these keys.
     */
    private static final CacheToolsUtil CACHE = CacheToolsUtil.getInstance();

    /**
     * Runs before each test: two user apps and one system app.
     */
    @Before
    public void apps() {
        install("com.tencent.mm", "微信", false);
        install("org.zoo", "Zoo", false);
        install("com.android.shell", "com.Android.Shell", true);
    }

    @Test
    public void allowListLetsOnlyTheChosenAppsRun() {
        AppCanUseActivity page = Robolectric.buildActivity(AppCanUseActivity.class).setup().get();
        RecyclerView notAllowed = page.findViewById(R.id.rv_app_can_use_prohibited_list);
        RecyclerView allowed = page.findViewById(R.id.rv_app_can_use_available_list);
        // Zoo is moved to the allowed list and then moved back, so only "微信" ends up saved; this
        // checks that tapping works in both directions.
        tap(notAllowed, "微信");
        tap(notAllowed, "Zoo");
        tap(allowed, "Zoo");
        page.findViewById(R.id.tv_app_can_use_finish).performClick();

        // The list is saved as JSON objects with appName and packageName, and the enable flag is
        // set with it.
        assertEquals("[{\"appName\":\"微信\",\"packageName\":\"com.tencent.mm\"}]", CACHE.getString("availableUseList"));
        assertTrue(CACHE.getBoolean("availableUseListEnable", false));
        assertTrue(page.isFinishing());
        // An allowed app starts no service. An app missing from the list starts
        // ProhibitedLockingService, and its package is recorded under "prohibitedUseAppNow".
        assertNull(inFront("com.tencent.mm"));
        assertEquals(ProhibitedLockingService.class.getName(), inFront("org.zoo").getComponent().getClassName());
        assertEquals("org.zoo", CACHE.getString("prohibitedUseAppNow"));
    }

    @Test
    public void blockListLocksTheChosenAppsDuringATimedLock() {
        AppUsageLimitActivity page = Robolectric.buildActivity(AppUsageLimitActivity.class).setup().get();
        RecyclerView usable = page.findViewById(R.id.rv_can_use_list);
        RecyclerView blocked = page.findViewById(R.id.rv_prohibited_list);
        // The same move-and-return on the block list leaves only "微信" blocked.
        tap(usable, "Zoo");
        tap(usable, "微信");
        tap(blocked, "Zoo");
        page.findViewById(R.id.tv_app_usage_finish).performClick();

        assertEquals("[{\"appName\":\"微信\",\"packageName\":\"com.tencent.mm\"}]", CACHE.getString("prohibitedUseList"));
        assertTrue(page.isFinishing());
        // The block list is checked here with the timed-lock flag set. Zoo then starts nothing,
        // and the blocked app starts CountdownLockingService and is recorded under
        // "prohibitedAppNow".
        CACHE.putBoolean("openTheTemporarilyUnlock", true);
        assertNull(inFront("org.zoo"));
        assertEquals(CountdownLockingService.class.getName(), inFront("com.tencent.mm").getComponent().getClassName());
        assertEquals("com.tencent.mm", CACHE.getString("prohibitedAppNow"));
    }

    @Test
    public void blockListSearchFindsAMixedCaseNameTypedInLowerCase() {
        // A mixed-case label is installed so that the lowercase query "chat" can only match if the
        // search ignores case.
        install("com.tencent.wechat", "WeChat", false);
        AppUsageLimitActivity page = Robolectric.buildActivity(AppUsageLimitActivity.class).setup().get();
        await(() -> findText(page.findViewById(R.id.rv_can_use_list), "WeChat") != null);
        ((ViewGroup) page.findViewById(R.id.tb_app_limit_title)).getChildAt(2).performClick();
        ((EditText) page.findViewById(R.id.ed_search_text)).setText("chat");

        RecyclerView results = page.findViewById(R.id.rv_search_result);
        // The result list must be visible as soon as the text is set; the next line waits for the
        // matching label to show in it.
        assertEquals(View.VISIBLE, results.getVisibility());
        await(() -> findText(results, "WeChat") != null);
    }

    /** Opens the screen and waits for its loader's result: the list shows nothing until the main thread takes it. */
    private static void takesTheLoadedAppsOnTheMainThread(Class<? extends Activity> screen, int listId) throws InterruptedException {
        // The screen is only created and the looper is not idled, so the loader's result is
        // delivered but not yet run. The loop sleeps until the main looper has something queued,
        // or until five seconds pass.
        RecyclerView list = Robolectric.buildActivity(screen).create().get().findViewById(listId);
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        // The adapter is still empty while that result sits unrun in the queue, so the list must
        // not have taken the apps on the loader's thread. await() then runs the queue and the
        // label shows up.
        assertEquals(0, list.getAdapter().getItemCount());
        await(() -> findText(list, "Zoo") != null);
    }

    @Test
    public void appListsTakeTheLoadedAppsOnlyOnTheMainThread() throws InterruptedException {
        // The same check is run for each of the three screens that load installed apps.
        takesTheLoadedAppsOnTheMainThread(AppCanUseActivity.class, R.id.rv_app_can_use_prohibited_list);
        takesTheLoadedAppsOnTheMainThread(AppUsageLimitActivity.class, R.id.rv_can_use_list);
        takesTheLoadedAppsOnTheMainThread(KidUseAppActivity.class, R.id.rv_app_can_use_prohibited_list);
    }
}
