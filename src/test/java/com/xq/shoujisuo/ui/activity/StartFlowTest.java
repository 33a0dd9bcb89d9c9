/*
 * Robolectric tests follow the start-up path: the launch gate, the privacy consent screen and the
 * ad splash page. The consent flag, kept under the CONSENT key in CacheToolsUtil, decides whether
 * the gate sends the user to consent or to the ad page. Each test builds one activity, taps a
 * control or lets the main looper run for a set time, then reads the next started intent and
 * whether the activity is finishing. The back-press test moves the system clock forward before the
 * screen exists, because it depends on the time between two presses.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ralvifen.gomore.sdk.SplashActivityGM;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The launch gate, the privacy consent screen and the ad splash page. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * The cache key the consent screen writes on agree and the launch gate reads.
     */
    private static final String CONSENT = "agreeToThePrivacyPolicyAndUserAgreement";

    /**
     * A launcher intent, of the kind a home screen sends to start the app.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Each call removes and returns the oldest started intent that has not been read yet, or null
     * if there is none.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchWithoutConsentOpensConsentScreen() {
        // Nothing is stored under CONSENT here, so the gate sends the user straight to the consent
        // screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();

        assertEquals(AuthorizationActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchWithConsentOpensAdPageAfterAPause() {
        CacheToolsUtil.getInstance().putBoolean(CONSENT, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();

        // No start has happened after 200 ms, but one has after 300 ms, which places the gate's
        // delay between those two times.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(nextStarted(splash));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(SplashActivityGM.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void consentLinksOpenTheirPages() {
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        TextView text = consent.findViewById(R.id.tv_warrant_text);
        Spanned spanned = (Spanned) text.getText();

        // Each pair holds the link's visible text and a piece that the opened page's URL must
        // contain.
        String[][] links = {{consent.getString(R.string.privacy_policy), "privacy_policy"},
                {consent.getString(R.string.user_agreement), "user_agreement"},
                {consent.getString(R.string.third_share), "third_share"}};
        for (String[] link : links) {
            int start = spanned.toString().indexOf(link[0]);
            // Only the first character of the link text is checked, and exactly one clickable span
            // must cover it. The link text is used as the failure message.
            ClickableSpan[] spans = spanned.getSpans(start, start + 1, ClickableSpan.class);
            assertEquals(link[0], 1, spans.length);
            // The span's onClick is called directly with the TextView, in place of a tap.
            spans[0].onClick(text);
            Intent page = nextStarted(consent);
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").contains(link[1]));
        }
    }

    @Test
    public void agreeStoresConsentAndOpensAdPage() {
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();

        consent.findViewById(R.id.iv_warrant_agree_and_continue).performClick();

        assertTrue(CacheToolsUtil.getInstance().getBoolean(CONSENT));
        assertEquals(SplashActivityGM.class.getName(), nextStarted(consent).getComponent().getClassName());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void disagreeLeavesTheApp() {
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();

        consent.findViewById(R.id.tv_warrant_disagree_and_exit).performClick();

        // Disagreeing stores nothing, and the one-argument getBoolean reads a missing key as
        // false.
        assertFalse(CacheToolsUtil.getInstance().getBoolean(CONSENT));
        assertNull(nextStarted(consent));
        assertTrue(consent.isFinishing());
    }

    @Test
    public void backNeedsASecondPressToLeave() {
        // The clock is moved 5 s ahead before the screen exists, so the first press is measured
        // from a clock well past zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();

        consent.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(consent.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        // Half a second after the first press, only the exit hint has appeared and the screen is
        // still open.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(consent.isFinishing());

        consent.onBackPressed();
        // The second press, 500 ms after the first, closes the screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(consent.isFinishing());
    }

    @Test
    public void adPageWithoutAnAdGoesOn() {
        // No ad is loaded in the test environment. Idling the main looper lets the page give up
        // and start the home screen.
        ActivityController<SplashActivityGM> controller = Robolectric.buildActivity(SplashActivityGM.class).setup();

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HomeActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
