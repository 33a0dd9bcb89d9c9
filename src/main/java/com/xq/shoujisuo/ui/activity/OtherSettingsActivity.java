/*
 * Edits three overlay preferences and persists them through CacheToolsUtil: a warning-tone switch
 * ("playSoundFlag"), a volume percentage ("countdownHintVolume") and a transparency fraction
 * ("countdownTransparencyFloating"). initData loads each value with a default of true, 50 or 0.5f
 * and pushes it into the widgets. The listeners set in initView write each value back. The tone is
 * written on every toggle, the sliders only when a drag ends.
 */
package com.xq.shoujisuo.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;

public class OtherSettingsActivity extends AppActivity {

    private LinearLayout       warningToneLayout;
    /**
     * Mirrors the stored tone flag. It is the only state the toggle reads, so it must be loaded in
     * initData before the first click.
     */
    private boolean       warningToneEnabled = true;
    private SwitchButton        warningToneSwitch;
    private SeekBar                  volumeSeekBar;
    /**
     * Slider progress from 0 to 100, stored as an int percentage.
     */
    private int                          volume = 50;
    private TextView         volumePercentText;
    private SeekBar              transparentSeekBar;
    /**
     * Stored as a fraction: a slider at 75 is saved as 0.75f.
     */
    private float                    transparency = 0.5f;
    private TextView   transparentPercentText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_settings;
    }

    @Override
    public void initView() {
        warningToneLayout = findViewById(R.id.ll_other_settings_warning_tone);
        warningToneSwitch =findViewById(R.id.sb_auto_warning_tone);
        volumeSeekBar =findViewById(R.id.sb_other_settings_volume);
        volumePercentText=findViewById(R.id.tv_other_volume_percent);

        transparentSeekBar=findViewById(R.id.sb_other_settings_transparent);
        transparentPercentText=findViewById(R.id.tv_other_transparent_percent);

        warningToneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningToneEnabled = !warningToneEnabled ;
                warningToneSwitch.setChecked(warningToneEnabled);
                // Flips the field, updates the switch, and saves the new value immediately.
                CacheToolsUtil.getInstance().putBoolean("playSoundFlag",warningToneEnabled);
            }
        });
        // A tap on the switch is routed through the row's click, so both controls go through the
        // same toggle and save path.
        warningToneSwitch.setOnClickListener(v -> warningToneLayout.performClick());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, but storage is only written in
                // onStopTrackingTouch.
                volumePercentText.setText(progress+ "%");
                Log.d("mVolumeSeekBar", "当前进度: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("mVolumeSeekBar", "开始滑动");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CacheToolsUtil.getInstance().putInt("countdownHintVolume",seekBar.getProgress());
                Log.d("mVolumeSeekBar", "滑动结束");
            }
        });
        transparentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                transparentPercentText.setText(progress+ "%");
                Log.d("mVolumeSeekBar", "当前进度: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("mVolumeSeekBar", "开始滑动");
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Divides by 100 in float, so progress 30 is stored as 0.3f, not as the int 0.
                CacheToolsUtil.getInstance().putFloat("countdownTransparencyFloating",((float)seekBar.getProgress())/100);
                Log.d("mVolumeSeekBar", "滑动结束");
            }
        });
    }

    @Override
    public void initData() {
        // The defaults here match the field initializers, so a fresh install shows the tone on,
        // volume 50% and transparency 50%.
        warningToneEnabled = CacheToolsUtil.getInstance().getBoolean("playSoundFlag",true);
        volume = CacheToolsUtil.getInstance().getInt("countdownHintVolume",50);
        transparency = CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating",0.5f);
        warningToneSwitch.setChecked(warningToneEnabled);
        volumeSeekBar.setProgress(volume);
        volumePercentText.setText(volume + "%");
        // Converts the stored fraction back to a percentage, so 0.5f gives progress 50 and the
        // label "50%".
        transparentSeekBar.setProgress((int)(transparency * 100));
        transparentPercentText.setText((int)(transparency*100) + "%");
    }
}
