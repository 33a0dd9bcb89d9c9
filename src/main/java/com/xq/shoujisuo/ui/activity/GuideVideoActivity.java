/*
 * Plays a guide video from a URL in the launching intent, with a title, a play/pause button, a
 * seek bar with elapsed/total time text, a buffering spinner and a control bar that fades in and
 * out. initData checks the network first. With no network, a dialog appears and its dismissal ends
 * the activity. Otherwise the source and its listeners are set, and once prepared the video starts
 * while a once-a-second main-thread runnable copies the position into the seek bar and time text.
 * The seek bar callbacks, that runnable and the pause/resume lifecycle share the isSeeking,
 * wasPlaying and duration fields.
 */
package com.xq.shoujisuo.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.hjq.bar.TitleBar;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.NetworkUtils;

import java.util.Locale;

public class GuideVideoActivity extends AppActivity {
    /**
     * Main-looper handler that runs progressUpdater; its callbacks are removed in onPause and
     * onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while the user drags the seek bar, so progressUpdater does not move the thumb from
     * under the finger.
     */
    private boolean isSeeking = false;
    /**
     * Playing state captured in onPause and read in onResume; it starts false, so the first
     * onResume starts nothing.
     */
    private boolean wasPlaying = false;
    private VideoView videoView;
    private ImageView playButton;

    private RelativeLayout progressLayout;
    /**
     * Video length in milliseconds from the prepared player. It is also the seek bar maximum, so
     * seek bar progress and seekTo positions are both in milliseconds. It stays 0 until
     * preparation.
     */
    private int duration;

    private TextView totalTimeView;
    private ProgressBar progressBar;
    private TitleBar titleBar;
    private String videoUrl;
    private SeekBar videoSeekBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide_video;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.tb_guide_title);
        videoView = findViewById(R.id.vv_guide_video);
        progressBar = findViewById(R.id.pb_guide_video_progress);
        progressLayout = findViewById(R.id.rl_guide_video_progress);
        playButton = findViewById(R.id.iv_video_play_suspend);
        videoSeekBar = findViewById(R.id.video_seekBar);
        totalTimeView = findViewById(R.id.tv_total_time);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent.getStringExtra("guide_title") != null) {
            titleBar.setTitle(intent.getStringExtra("guide_title"));
        }
        // A missing URL only shows a toast; the click, seek and completion listeners below are
        // registered either way.
        videoUrl = intent.getStringExtra("video_url");
        if (videoUrl != null) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            checkNetworkAndPlay(); // 检查网络并决定是否播放视频
        } else {
            showToast("视频出现错误，请尝试重新打开");
        }

        playButton.setOnClickListener(this::togglePlayback);
        videoView.setOnClickListener(this::toggleControls);

        // Registered after checkNetworkAndPlay, so this replaces the startLooping listener that
        // setupVideoSource set. A retry registers it again after setupVideoSource.
        videoView.setOnPreparedListener(this::onVideoPrepared);

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the text here, because progressUpdater's own setProgress calls
                // arrive with fromUser false and it sets the text itself.
                if (fromUser) {
                    // 更新总时间文本为拖动进度的时间
                    totalTimeView.setText(formatTime(progress) + "/" + formatTime(duration));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 用户开始拖动SeekBar时的处理逻辑
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 用户停止拖动SeekBar时的处理逻辑
                isSeeking = false;
                // 拖动SeekBar到指定位置播放时的处理逻辑
                videoView.seekTo(seekBar.getProgress());
                // 未在播放时从指定位置开始播放
                if (!videoView.isPlaying()) {
                    videoView.start();
                    playButton.setImageResource(R.mipmap.suspend_icon_video); // 更新播放按钮图标为暂停图标
                }
            }
        });

        videoView.setOnCompletionListener(this::onVideoCompletion);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The updater reposts itself on every run, so without this it would keep running and
        // holding the activity after destruction.
        handler.removeCallbacks(progressUpdater);
        videoView.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the update loop while in the background; onResume restarts it only when it also
        // restarts playback.
        handler.removeCallbacks(progressUpdater);
        wasPlaying = videoView.isPlaying();
        if (wasPlaying) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only if it was playing when the activity paused. This stops the first
        // resume from starting the video before it is prepared.
        if (wasPlaying && !videoView.isPlaying()) {
            videoView.start();
            // Restarts the update loop that onPause removed.
            scheduleProgressUpdate();
        }
    }

    private void checkNetworkAndPlay() {
        // 检查网络连接状况
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkUnavailableDialog(); // 显示无网络提示
        } else {
            if (NetworkUtils.isNetworkSlow(this)) {
                // 显示网络状况不佳的提示
                showSlowNetworkToast();
            }
            setupVideoSource(); // 设置视频源和准备视频播放
        }
    }

    /**
     * Splits milliseconds into fields and shows hours only when nonzero. For example, 65000 gives
     * "01:05", while 3725000 is 3725 s, hence 1 h, 2 min, 5 s and "1:02:05", with no leading zero
     * on the hour.
     */
    private String formatTime(int milliseconds) {
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / (1000 * 60)) % 60;
        int hours = (milliseconds / (1000 * 60 * 60)) % 24;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    private void onVideoPrepared(MediaPlayer mp) {
        duration = mp.getDuration();
        totalTimeView.setText(formatTime(0) + "/" + formatTime(duration)); // 更新总时间文本
        videoSeekBar.setMax(duration); // 设置SeekBar的最大值为视频总时长
        videoView.start(); // 视频准备好后开始播放
        // 更新播放按钮的图标为暂停图标
        playButton.setImageResource(R.mipmap.suspend_icon_video);
        scheduleProgressUpdate();
    }

    /**
     * Only the icon changes. The update loop keeps ticking but skips updates because isPlaying is
     * false, and a later tap starts playback again through togglePlayback.
     */
    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        // 视频播放完成后的处理逻辑
        // 更新视频播放状态图标为播放图标
        playButton.setImageResource(R.mipmap.play_icon_video);
    }

    private void startLooping(MediaPlayer mp) {
        // 设置视频循环播放
        mp.setLooping(true);
        videoView.start();
    }

    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        // 在UI线程上显示播放错误的相关提示
        showPlaybackErrorOnUi();
        // Returning true makes VideoView skip its own default error dialog, so only the retry
        // dialog below appears.
        return true; // 返回true表示我们已经处理了这个错误
    }

    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start shows the spinner, while buffering end or the first rendered frame hides
        // it. Those codes return true as handled, and any other code returns false.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                // 显示加载中提示
                showLoading();
                return true;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                // 隐藏加载中提示
                hideLoading();
                return true;
            }
        }
        return false;
    }

    private void onNetworkDialogDismiss(DialogInterface dialog) {
        // AlertDialog buttons dismiss the dialog, so both "设置" and "取消" reach here, and the
        // activity finishes even after the settings screen is opened.
        finish(); // 对话框关闭时结束当前Activity
    }

    private void openWirelessSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    private void setupVideoSource() {
        // Setting the URI again makes VideoView reopen the source, which is how a retry restarts
        // preparation.
        videoView.setVideoURI(Uri.parse(videoUrl)); // 设置视频源
        videoView.setOnPreparedListener(this::startLooping); // 设置视频准备监听器
        videoView.setOnErrorListener(this::onVideoError); // 设置错误监听器
        // 设置缓冲监听器
        videoView.setOnInfoListener(this::onVideoInfo);
    }

    private void showLoading() {
        // Looks the bar up by id each time; it is the same view as the progressBar field.
        findViewById(R.id.pb_guide_video_progress).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.pb_guide_video_progress).setVisibility(View.GONE);
    }

    private void showNetworkUnavailableDialog() {
        // 创建一个警告对话框，提示用户网络不可用
        new AlertDialog.Builder(this)
                .setTitle("网络不可用")
                .setMessage("请检查网络连接后重试")
                .setPositiveButton("设置", this::openWirelessSettings) // 跳转到网络设置
                .setNegativeButton("取消", null) // 用户取消
                .setOnDismissListener(this::onNetworkDialogDismiss) // 设置对话框关闭监听器
                .show(); // 显示对话框
    }

    private void showSlowNetworkToast() {
        Toast.makeText(this, "当前网络状况不佳，视频可能缓冲较慢", Toast.LENGTH_LONG).show();
    }

    private void showPlaybackErrorOnUi() {
        // runOnUiThread runs the dialog at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(this::showPlaybackErrorDialog);
    }

    private void retryPlayback(DialogInterface dialog, int which) {
        setupVideoSource(); // 重新设置视频源以重试播放
        // Must follow setupVideoSource, which installs startLooping. In this order onVideoPrepared
        // wins and sets the duration, seek bar max and update loop again.
        videoView.setOnPreparedListener(this::onVideoPrepared);
    }

    private void showPlaybackErrorDialog() {
        // 创建一个警告对话框，提供重试或取消的选项
        new AlertDialog.Builder(this)
                .setTitle("播放错误")
                .setMessage("视频播放失败，是否重试？")
                .setPositiveButton("重试", this::retryPlayback)
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Pausing leaves the update loop running, and it only skips ticks while not playing. Starting
     * calls scheduleProgressUpdate in case onPause removed the loop.
     */
    private void togglePlayback(View v) {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.mipmap.play_icon_video); // 更新为播放图标
        } else {
            videoView.start();
            playButton.setImageResource(R.mipmap.suspend_icon_video); // 更新为暂停图标
            scheduleProgressUpdate();
        }
    }

    private void toggleControls(View v) {
        // Hides with a 300 ms fade and switches to GONE only when the fade ends. Showing sets
        // alpha to 0 before making the layout visible, so the fade-in starts from transparent.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.animate()
                    .alpha(0f) // 目标透明度
                    .setDuration(300) // 动画时长
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // 动画结束后，设置视图可见性为GONE以从布局中排除它
                            progressLayout.setVisibility(View.GONE);
                            progressLayout.setAlpha(1f); // 重置透明度为1，以备下次显示动画使用
                        }
                    });
        } else {
            progressLayout.setAlpha(0f);
            progressLayout.setVisibility(View.VISIBLE);
            // ViewPropertyAnimator keeps its last listener, so without clearing it the end of this
            // fade-in would set the layout GONE again.
            progressLayout.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(null); // 清除隐藏动画留下的监听器
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Skips the update while dragging or paused but always reposts, so once started the
            // loop ticks once a second until its callbacks are removed.
            if (!isSeeking && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                videoSeekBar.setProgress(currentPosition);
                // 更新总时间文本
                totalTimeView.setText(formatTime(currentPosition) + "/" + formatTime(duration));
            }
            handler.postDelayed(this, 1000);
        }
    };

    private void scheduleProgressUpdate() {
        // 先移除已排队的更新，避免重复的更新循环
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 1000);
    }
}
