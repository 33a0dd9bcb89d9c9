/*
 * Tests each way to reach customer service on the contact screen. The e-mail button shows the
 * address in a toast, the chat button logs its customer-service link and shows a hint, and the
 * third button copies the number from contact_qq_num to the clipboard with a copy hint.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Looper;

import com.xq.shoujisuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Contact: the e-mail address, WeChat customer service, and the QQ number on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void eachWayToReachCustomerServiceAnswers() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();

        contact.findViewById(R.id.btn_contact_email).performClick();
        // Each click is followed by an idle so the toast it posts is the latest one when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(contact.getString(R.string.contact_email_num), ShadowToast.getTextOfLatestToast());

        contact.findViewById(R.id.btn_contact_wx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(contact.getString(R.string.share_platform_jumpwx_hint), ShadowToast.getTextOfLatestToast());
        // The helper logs the link it opens under the "WeChatHelper" tag, and the first entry must
        // end with the configured customer-service address.
        assertTrue(ShadowLog.getLogsForTag("WeChatHelper").get(0).msg.endsWith("https://work.weixin.qq.com/kfid/YOUR_KF_ID"));

        contact.findViewById(R.id.btn_contact_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(contact.getString(R.string.share_platform_copy_hint), ShadowToast.getTextOfLatestToast());
        // The clipboard's first item must hold the same string resource that the screen displays.
        assertEquals(contact.getString(R.string.contact_qq_num),
                contact.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
