/*
 * Shows a two-page beginner guide as a dimmed, cancelable dialog. Page one shows the first image
 * with a next button, and page two shows the second image with previous and OK buttons. Clicks on
 * the buttons or on either image switch pages by toggling visibility. OK or the second image
 * stores firstInstall as false in CacheToolsUtil and dismisses.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

/**
 *
 * 新手使用指南对话框
 *
 */
public class TutorialTipsDialog {

    public static final class TutorialTipsBuilder extends BaseDialog.Builder {

        public ImageView guideImage1;
        public ImageView guideImage2;
        public ImageView nextButton;
        public ImageView previousButton;
        public ImageView okButton;

        public TutorialTipsBuilder(Context context) {
            super(context);

            setContentView(R.layout.tutorial_tips_dialog);
            setAnimStyle(-1);
            setBackgroundDimEnabled(true);
            setCancelable(true);

            guideImage1 =  (ImageView)findViewById(R.id.iv_novice_guide1);
            guideImage2 =  (ImageView)findViewById(R.id.iv_novice_guide2);
            nextButton = (ImageView)findViewById(R.id.iv_next_btn);
            previousButton = (ImageView)findViewById(R.id.iv_previous_btn);
            okButton = (ImageView)findViewById(R.id.iv_ok_btn);

            // All five views route to this builder's onClick, including the two images, which act
            // as next and OK.
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            guideImage1.setOnClickListener(this);
            guideImage2.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The base builder handles the click first, then the page switching below runs.
            super.onClick(view);
            // Tapping the first image advances just like the next button, hiding page one's views
            // and showing page two's.
            if (view.getId() == R.id.iv_next_btn || view.getId() == R.id.iv_novice_guide1) {
                guideImage1.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                guideImage2.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);

            } else if (view.getId() == R.id.iv_previous_btn) {
                guideImage1.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                guideImage2.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);

            } else if (view.getId() == R.id.iv_ok_btn || view.getId() == R.id.iv_novice_guide2) {
                /** 不再显示指南 */
                CacheToolsUtil.getInstance().putBoolean("firstInstall", false);
                // Dismisses only after the flag is written, so closing by OK or the second image
                // is what turns the guide off.
                dismiss();
            }
        }

    }
}
