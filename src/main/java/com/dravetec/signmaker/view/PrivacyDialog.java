/*
 * Shows a non-cancelable consent dialog whose message contains two tappable titles that open
 * PrivacyActivity with 1 or 0. showPrivacy reads the "first" flag from the "LuckyPrivacy"
 * preferences and shows the dialog only while that flag is still absent or true. Accepting writes
 * false to the flag, so later calls return false without showing anything; rejecting writes
 * nothing. Either button reports to the caller's OnClickBottomListener and then dismisses.
 */
package com.dravetec.signmaker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.dravetec.signmaker.R;
import com.dravetec.signmaker.activity.PrivacyActivity;

public class PrivacyDialog extends Dialog {

    private TextView negtiveBn;
    private QMUIAlphaImageButton positiveBn;

    private TextView messageTv;
    public OnClickBottomListener onClickBottomListener;


    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }


    private void acceptPrivacy(View view) {
        // Writes the flag that showPrivacy reads, so the dialog is not shown again after
        // acceptance.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE)
                .edit().putBoolean("first", false).apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    private void rejectPrivacy(View view) {
        // Leaves the flag unset, so the next showPrivacy call shows the dialog again.
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(this::acceptPrivacy);
        negtiveBn.setOnClickListener(this::rejectPrivacy);
    }

    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        messageTv = findViewById(R.id.message);

    }

    private void refreshView() {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意并继续”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyActivity.start(getContext(), 1);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyActivity.start(getContext(), 0);
            }
        };
        // Offsets match the message text: 9 to 13 covers 用户协议 and 16 to 20 covers 隐私政策. Changing
        // the sentence means changing these indices too.
        spannable.setSpan(clickableSpan1, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(clickableSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(spannable);

        // The same ranges are coloured, and the text is set again so the TextView picks up the
        // colour spans.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6295FF")), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6295FF")), 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spannable);
    }


    /**
     * 尚未同意隐私协议时显示弹窗，返回是否显示
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener clickBottomListener) {
        // Defaults to true when the key was never written, so a fresh install shows the dialog.
        boolean first = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).getBoolean("first", true);
        if (first) {
            new PrivacyDialog(context, clickBottomListener).show();
        }
        return first;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back key and outside taps cannot close the dialog, leaving only the two buttons.
        setContentView(R.layout.dialog_privacy);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Views must be looked up before refreshView and initEvent, which both dereference them.
        initView();
        refreshView();
        initEvent();
    }


    @Override
    public void show() {
        super.show();
        // On the first show, super.show runs onCreate, so refreshView runs twice; later shows
        // rebuild the message only here.
        refreshView();
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
