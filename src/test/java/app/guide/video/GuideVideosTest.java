/*
 * A Robolectric test that shows the guide video dialog on a plain activity and checks its
 * VideoView through shadows. It checks the address set and the started state on show, then the
 * total-time label once a prepared player is reported, then that closing the dialog stops
 * playback.
 */
package app.guide.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The help video dialog, as the advanced mode screen's help button opens it. */
@RunWith(RobolectricTestRunner.class)
public class GuideVideosTest {

    @Test
    public void dialogPlaysOnShowAndStopsOnClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDialog dialog = new GuideVideos.GuideVideoDialog(activity).show();
        // Idling runs the main-thread work posted while the dialog was shown, so its video setup
        // is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = dialog.findViewById(R.id.vv_dialog_guide_video);
        ShadowVideoView player = shadowOf(video);
        // Robolectric's video view only records the address; nothing is fetched.
        assertEquals(GuideVideos.DEFAULT_VIDEO_URL, player.getVideoURIString());
        // START is the shadow's record that start() was called on the video view.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // ShadowMediaPlayer needs media info registered for a data source before prepare() accepts
        // it: a duration of 65,000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("guide"), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        MediaPlayer prepared = new MediaPlayer();
        prepared.setDataSource("guide");
        prepared.prepare();
        // The dialog's own prepared listener is called with this player, because the shadow video
        // view prepares nothing by itself.
        player.getOnPreparedListener().onPrepared(prepared);
        // 65,000 ms is 1 minute 5 seconds, hence "01:05" after a zero position.
        assertEquals("00:00/01:05", ((TextView) dialog.findViewById(R.id.tv_dialog_total_time)).getText().toString());

        dialog.findViewById(R.id.tv_dialog_video_close).performClick();
        // Idling lets the dismissal and its teardown run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
    }
}
