/*
 * Hosts one of two dialog-style screens, chosen by the int extra under TYPE: an answer-intercept
 * prompt with a message and link, or a payment-success notice. onCreate reads the extras, builds
 * the matching inner helper and binds the message and, for the prompt, the URL. The helper's
 * inflated view then becomes the activity's whole content. Each helper paints rounded backgrounds
 * in code and wires buttons that finish this activity.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.R;
import com.app.receiver.VideoReceiver;
import com.app.ui.YYBaseActivity;
import com.app.util.DrawableUtil;
import com.app.util.ToastUtil;

public class DialogActivity extends YYBaseActivity {

    /**
     * Intent extra keys read in onCreate: the screen type goes under TYPE, the HTML text under MSG
     * and the link under URL.
     */
    public static final String TYPE = "type";
    public static final String MSG = "msg";
    public static final String URL = "url";
    public static final int ANSWER_INTERCEPT = 1; // 接听拦截提示
    public static final int PAY_SUCCEED = 2; // 支付成功提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The default -1 matches neither constant, so a missing or unknown type sets no
            // content view and the activity opens showing nothing from this class.
            int type = intent.getIntExtra(TYPE, -1);
            if (type == ANSWER_INTERCEPT) {
                String msg = intent.getStringExtra(MSG);
                String url = intent.getStringExtra(URL);
                // Passing this makes the helper's context the activity itself, so each finish call
                // in the helpers closes this screen.
                AnswerInterceptDialog dialog = new AnswerInterceptDialog(this);
                dialog.bind(msg, url);
                setContentView(dialog.getView());
            } else if (type == PAY_SUCCEED) {
                String msg = intent.getStringExtra(MSG);
                PaySucceedDialog dialog = new PaySucceedDialog(this);
                dialog.bind(msg);
                setContentView(dialog.getView());
            }
        }
    }

    /**
     * Builds the answer-intercept view. The ok button has no listener until bind runs, so bind
     * must follow construction.
     */
    private class AnswerInterceptDialog {

        private YYBaseActivity context;
        private View view;
        private TextView tvContent;
        private View ok;

        public AnswerInterceptDialog(YYBaseActivity context) {
            super();
            this.context = context;
            this.view = View.inflate(context, R.layout.answer_intercept, null);
            // The panel gets a white rounded rectangle with 10dp corners. The two buttons use 20dp
            // corners, ok in orange and cancel in grey.
            view.findViewById(R.id.rl).setBackgroundDrawable(
                    DrawableUtil.createRoundRect(Color.WHITE, Color.WHITE,
                            ToastUtil.dip2px(10.0F)));
            ok = view.findViewById(R.id.tv_ok);
            ok.setBackgroundDrawable(DrawableUtil.createRoundRect(
                    Color.parseColor("#ffff8b6f"), Color.parseColor("#ffff8b6f"),
                    ToastUtil.dip2px(20.0F)));
            View cancel = view.findViewById(R.id.tv_cancel);
            cancel.setBackgroundDrawable(DrawableUtil.createRoundRect(
                    Color.parseColor("#D2D2D2"), Color.parseColor("#D2D2D2"),
                    ToastUtil.dip2px(20.0F)));
            // Cancel only closes the activity; no broadcast is sent.
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tvContent = (TextView) view.findViewById(R.id.tv_content);
        }

        public View getView() {
            return view;
        }

        public void bind(String msg, final String url) {
            // An empty or null msg keeps the layout's default text. Otherwise the msg is parsed as
            // HTML, so markup in it is rendered rather than shown.
            if (!TextUtils.isEmpty(msg)) {
                tvContent.setText(Html.fromHtml(msg));
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no URL the ok tap is ignored. Otherwise the cancel-video-invite
                    // broadcast goes out first, then the web view opens with the URL and an empty
                    // title, and this screen finishes.
                    if (!TextUtils.isEmpty(url)) {
                        // 发送广播取消视频邀请
                        VideoReceiver.send(new Intent(
                                "com.huizheng.lasq.CANCEL_VIDEO_INVITE"));
                        context.showWebViewActivity(url, "");
                        context.finish();
                    }
                }
            });
        }
    }

    /**
     * Payment-success notice with just a message and one close button. That button is wired in the
     * constructor, so bind only sets the text.
     */
    private class PaySucceedDialog {

        private YYBaseActivity context;
        private View view;
        private TextView tvContent;

        public PaySucceedDialog(final YYBaseActivity context) {
            super();
            this.context = context;
            view = View.inflate(context, R.layout.pay_succeed, null);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            view.findViewById(R.id.rl).setBackgroundDrawable(
                    DrawableUtil.createRoundRect(Color.WHITE, Color.WHITE,
                            ToastUtil.dip2px(10.0F)));
            View cancel = view.findViewById(R.id.tv_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.finish();
                }
            });
            // The close button is styled like the intercept dialog's ok button, orange with 20dp
            // corners.
            cancel.setBackgroundDrawable(DrawableUtil.createRoundRect(
                    Color.parseColor("#ffff8b6f"), Color.parseColor("#ffff8b6f"),
                    ToastUtil.dip2px(20.0F)));
        }

        public void bind(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                tvContent.setText(Html.fromHtml(msg));
            }
        }

        public View getView() {
            return view;
        }
    }
}
