/*
 * Builds a centered, scale-animated confirmation dialog that back press or an outside touch cannot
 * cancel. It turns two fixed character ranges of its intro text into colored links that open the
 * policy page and the service page. Its continue button dismisses the dialog and hands the click
 * to a listener the caller supplies.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClick;

import com.hjq.base.action.AnimAction;

public class AgreementDialogs {
    //协议确认弹窗
    public static class AgreeConfirmDialog extends BaseDialog.Builder {

        public AgreeConfirmDialog(Context context, View.OnClickListener listener) {
            super(context);
            setContentView(R.layout.agreement_confirm_dialog);
            setAnimStyle(AnimAction.ANIM_SCALE);
            setGravity(Gravity.CENTER);
            setCancelable(false);
            registerListener = listener;

            introduceText = (TextView) findViewById(R.id.tv_rule_introduce);

            // Indexes 5 to 10 of the layout's intro text become the policy link; the text must be
            // at least 16 characters long, or setSpan throws for the second range below.
            SpannableString spannableString = new SpannableString(introduceText.getText());
            ClickableColorSpan ssLocation = new ClickableColorSpan(context, "#", "#FFFF791D");
            spannableString.setSpan(ssLocation, 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            introduceText.setText(spannableString);
            introduceText.setMovementMethod(LinkMovementMethod.getInstance());
            ssLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GDTUtils.openPolicyURL(context);
                }
            });

            // Copied from the text just set, so the first span is carried over; indexes 11 to 15
            // become the service link, next to the first range without overlapping it.
            SpannableString spannableString2 = new SpannableString(introduceText.getText());
            ClickableColorSpan ssLocation2 = new ClickableColorSpan(context, "#", "#FFFF791D");
            spannableString2.setSpan(ssLocation2, 11, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            introduceText.setText(spannableString2);
            introduceText.setMovementMethod(LinkMovementMethod.getInstance());
            ssLocation2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GDTUtils.openServiceURL(context);
                }
            });

            // Only these two views send their clicks to onClick below.
            setOnClickListener(R.id.tv_rule_cancel,R.id.tv_continue_shopping);
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_rule_cancel:{
                    dismiss();
                    break;
                }
                // Dismisses before forwarding, so the listener runs while the dialog is already
                // closing; with a null listener, continue only closes the dialog.
                case R.id.tv_continue_shopping:{
                    dismiss();
                    if (registerListener!=null){
                        registerListener.onClick(view);
                    }
                    break;
                }
            }
        }

        /**
         * Optional; set once in the constructor and called only from the continue branch.
         */
        private View.OnClickListener registerListener;
        private TextView introduceText;
    }
}
