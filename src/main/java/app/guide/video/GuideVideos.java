/*
 * Shows a video inside a centred dialog with a play/pause icon, a seek bar, a loading spinner and
 * a time label. The builder loads the URL into a VideoView when constructed, starts playback when
 * the dialog is shown and stops it on dismiss. MediaPlayer callbacks fill in the duration, show or
 * hide the spinner and switch the icon, while a main-thread Runnable repeats every 500 ms to move
 * the seek bar and time label. A seeking flag shared with the seek bar listener keeps that
 * Runnable from overwriting the bar while the user drags it.
 */
package app.guide.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.hjq.base.action.AnimAction;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

import java.util.Locale;

public final class GuideVideos {

    /**
     * Used by the one-argument constructor when no URL is given.
     */
    public static final String DEFAULT_VIDEO_URL = "http://files.example/video/5.mp4";

    public static final class GuideVideoDialog extends BaseDialog.Builder<GuideVideoDialog>
            implements View.OnClickListener {

        private final Context context;
        private final String videoUrl;

        private VideoView videoView;
        private ProgressBar progressBar;
        private ImageView playIcon;
        private SeekBar seekBar;
        private TextView totalTimeView;
        private TextView closeView;

        /**
         * Zero until onPrepared runs; it serves as the seek bar maximum and the total shown in the
         * time label.
         */
        private int durationMs;
        /**
         * True while the user drags the seek bar, so progressUpdater leaves the bar and label
         * alone.
         */
        private boolean seeking = false;

        /**
         * Bound to the main looper, so progressUpdater runs on the UI thread and may touch views.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable progressUpdater = new Runnable() {
            @Override public void run() {
                // Updates only while playing and not dragging; when paused the bar and label keep
                // their last values.
                if (!seeking && videoView != null && videoView.isPlaying()) {
                    int cur = videoView.getCurrentPosition();
                    seekBar.setProgress(cur);
                    totalTimeView.setText(formatTime(cur) + "/" + formatTime(durationMs));
                }
                // Reposts itself on every run, even when nothing was updated, so the loop lasts
                // until stopPlayback clears the handler.
                handler.postDelayed(this, 500);
            }
        };

        public GuideVideoDialog(Context context) {
            this(context, DEFAULT_VIDEO_URL);
        }

        /**
         * All views are looked up and wired here, so the builder is ready to show as soon as it is
         * created.
         */
        public GuideVideoDialog(Context context, String videoUrl) {
            super(context);
            this.context = context;
            this.videoUrl = videoUrl;

            setContentView(R.layout.guide_video_dialog);
            setAnimStyle(AnimAction.ANIM_SCALE);
            setBackgroundDimEnabled(true);
            setCancelable(true);
            setGravity(Gravity.CENTER);

            videoView    = findViewById(R.id.vv_dialog_guide_video);
            progressBar  = findViewById(R.id.pb_dialog_guide_video_progress);
            playIcon     = findViewById(R.id.iv_dialog_video_play_suspend);
            seekBar      = findViewById(R.id.video_dialog_seekBar);
            totalTimeView= findViewById(R.id.tv_dialog_total_time);
            closeView    = findViewById(R.id.tv_dialog_video_close);

            closeView.setOnClickListener(this);
            playIcon.setOnClickListener(this);

            // Must come after the findViewById calls, since initPlayer uses videoView and seekBar.
            initPlayer();

            // Ties playback to the dialog lifecycle: start when shown, stop and clear pending
            // posts when dismissed.
            addOnShowListener(this::onDialogShown);
            addOnDismissListener(this::onDialogDismissed);
        }

        private void initPlayer() {
            videoView.setVideoURI(Uri.parse(videoUrl));

            videoView.setOnPreparedListener(this::onPrepared);
            videoView.setOnInfoListener(this::onInfo);
            videoView.setOnErrorListener(this::onError);
            videoView.setOnCompletionListener(this::onCompletion);

            // SeekBar
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                    // Only user drags rewrite the label here; during playback progressUpdater
                    // already sets it next to setProgress.
                    if (fromUser) {
                        totalTimeView.setText(formatTime(progress) + "/" + formatTime(durationMs));
                    }
                }
                @Override public void onStartTrackingTouch(SeekBar sb) { seeking = true; }
                // Seeks once on release instead of on every drag step, then resumes playback if it
                // was paused; the update loop keeps going because it reposts itself.
                @Override public void onStopTrackingTouch(SeekBar sb) {
                    seeking = false;
                    videoView.seekTo(sb.getProgress());
                    if (!videoView.isPlaying()) { videoView.start(); playIcon.setImageResource(R.mipmap.suspend_icon_video); }
                }
            });
        }

        /**
         * Runs when the media is ready: the duration in ms becomes the seek bar maximum, the label
         * starts at 00:00, the pause icon shows and the 500 ms update loop begins.
         */
        private void onPrepared(MediaPlayer mp) {
            durationMs = mp.getDuration();
            seekBar.setMax(durationMs);
            totalTimeView.setText(formatTime(0) + "/" + formatTime(durationMs));
            playIcon.setImageResource(R.mipmap.suspend_icon_video);
            progressBar.setVisibility(View.GONE);
            scheduleProgressUpdate();
        }

        /**
         * Shows the spinner while buffering and hides it when buffering ends or the first frame
         * renders.
         */
        private boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                    || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                progressBar.setVisibility(View.GONE);
            }
            // Returning false reports the info as not handled by this listener.
            return false;
        }

        /**
         * Hides the spinner and shows a short toast; the play icon is left unchanged.
         */
        private boolean onError(MediaPlayer mp, int what, int extra) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context, "视频加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            // 返回 true 表示错误已处理，避免回调 setOnCompletionListener
            return true;
        }

        /**
         * Only swaps the icon back to play; the update loop keeps posting but skips its work
         * because isPlaying is false.
         */
        private void onCompletion(MediaPlayer mp) {
            playIcon.setImageResource(R.mipmap.play_icon_video);
        }

        /**
         * Removing first keeps at most one pending progressUpdater, so repeated play taps do not
         * start parallel loops.
         */
        private void scheduleProgressUpdate() {
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 500);
        }

        private void onDialogShown(BaseDialog dialog) {
            if (videoView != null) videoView.start();
        }

        private void onDialogDismissed(BaseDialog dialog) {
            stopPlayback();
        }

        /**
         * removeCallbacksAndMessages(null) drops every pending post on this handler, which is what
         * ends the self-reposting update loop.
         */
        private void stopPlayback() {
            handler.removeCallbacksAndMessages(null);
            if (videoView != null) videoView.stopPlayback();
        }

        /**
         * Splits milliseconds into fields: 3725000 ms gives h=1, m=2, s=5 and prints 1:02:05,
         * while 65000 ms has h=0 and prints 01:05; hours wrap at 24.
         */
        private String formatTime(int ms) {
            int s = (ms / 1000) % 60;
            int m = (ms / 60000) % 60;
            int h = (ms / 3600000) % 24;
            if (h > 0) {
                return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
            } else {
                return String.format(Locale.getDefault(), "%02d:%02d", m, s);
            }
        }

        /**
         * The base builder handles the click first; the close view then dismisses, which triggers
         * stopPlayback, and the play icon toggles between pause and start.
         */
        @Override public void onClick(View v) {
            super.onClick(v);
            int id = v.getId();
            if (id == R.id.tv_dialog_video_close) {
                dismiss();
            } else if (id == R.id.iv_dialog_video_play_suspend) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playIcon.setImageResource(R.mipmap.play_icon_video);
                } else {
                    videoView.start();
                    playIcon.setImageResource(R.mipmap.suspend_icon_video);
                    // Restarts the loop on resume; scheduleProgressUpdate clears any pending copy
                    // before posting.
                    scheduleProgressUpdate();
                }
            }
        }
    }
}
