/*
 * Opens the guide video screen with a title and an address, and drives Robolectric's VideoView
 * shadow by calling its prepared and error listeners by hand. A MediaPlayer shadow supplies a
 * 65-second duration. The tests check the progress text and seek bar, retry after an error, a
 * slow-network toast and a missing-network dialog. A last test checks that a user pause survives
 * leaving the screen and coming back.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hjq.bar.TitleBar;
import com.xq.shoujisuo.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The guide video screen, opened with a title and a video address as the home and apply tabs do. */
@RunWith(RobolectricTestRunner.class)
public class GuideVideoActivityTest {

    /** Never fetched: Robolectric's video view and media player only record the address. */
    private static final String URL = "http://localhost/guide/1.mp4";

    /**
     * Builds the screen with the two extras the screen reads, runs its lifecycle up to resumed,
     * and idles the main looper so posted start-up work has run before anything is checked.
     */
    private static GuideVideoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideVideoActivity.class)
                .putExtra("guide_title", "临时锁机教程")
                .putExtra("video_url", URL);
        GuideVideoActivity screen = Robolectric.buildActivity(GuideVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A prepared player for the video, 65 seconds long. */
    private static MediaPlayer preparedPlayer() throws Exception {
        // MediaInfo takes the duration and then the preparation delay: 65,000 ms with no delay, so
        // prepare() returns at once with a known duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(URL);
        player.prepare();
        return player;
    }

    @Test
    public void playsWithProgressAndRetriesAfterAnError() throws Exception {
        // Marks the active network as cellular only, which the screen answers with the
        // slow-buffering toast checked below.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), cellular);

        GuideVideoActivity screen = open();
        assertEquals("当前网络状况不佳，视频可能缓冲较慢", ShadowToast.getTextOfLatestToast());
        assertEquals("临时锁机教程", ((TitleBar) screen.findViewById(R.id.tb_guide_title)).getTitle().toString());
        VideoView video = screen.findViewById(R.id.vv_guide_video);
        ShadowVideoView player = shadowOf(video);
        assertEquals(URL, player.getVideoURIString());

        MediaPlayer prepared = preparedPlayer();
        // The VideoView shadow never prepares on its own, so the screen's prepared listener is
        // called with the 65-second player.
        player.getOnPreparedListener().onPrepared(prepared);
        TextView time = screen.findViewById(R.id.tv_total_time);
        // The total of 65,000 ms is shown as minutes and seconds, 01:05, after the elapsed 00:00.
        assertEquals("00:00/01:05", time.getText().toString());
        assertTrue(video.isPlaying());
        video.seekTo(30_000);
        // Advancing the clock one second lets the screen's periodic refresh read the new position
        // of 30,000 ms, which is 00:30.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(30_000, ((SeekBar) screen.findViewById(R.id.video_seekBar)).getProgress());
        assertEquals("00:30/01:05", time.getText().toString());

        // Playback is stopped first, so the later check of isPlaying shows a real restart by the
        // retry rather than leftover state.
        video.stopPlayback();
        player.getOnErrorListener().onError(prepared, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button of the error dialog is the retry. The player has to be prepared
        // again before it plays.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        player.getOnPreparedListener().onPrepared(prepared);
        assertTrue(video.isPlaying());
        // After the retry the elapsed time is back at 00:00 while the total stays 01:05.
        assertEquals("00:00/01:05", time.getText().toString());
    }

    @Test
    public void withoutNetworkHintsAtSettingsAndCloses() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network info, the screen shows a dialog instead of loading the video.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        GuideVideoActivity screen = open();
        AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button leads to the system's wireless settings and also finishes the
        // screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVideoPausedByTheUserStaysPausedAfterLeavingAndComingBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideVideoActivity.class)
                .putExtra("guide_title", "临时锁机教程")
                .putExtra("video_url", URL);
        // The controller is kept so the screen can be paused and resumed later in this test.
        ActivityController<GuideVideoActivity> controller = Robolectric.buildActivity(GuideVideoActivity.class, intent).setup();
        VideoView video = controller.get().findViewById(R.id.vv_guide_video);
        shadowOf(video).getOnPreparedListener().onPrepared(preparedPlayer());
        video.seekTo(30_000);
        assertTrue(video.isPlaying());

        // Taps the play and pause control while the video is playing, which is the user's pause.
        controller.get().findViewById(R.id.iv_video_play_suspend).performClick();
        // Leaving and coming back must not restart a video the user paused.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(video.isPlaying());
    }
}
