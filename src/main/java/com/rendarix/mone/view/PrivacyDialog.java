/*
 * Shows a privacy consent dialog that closes only through its two buttons, and uses the
 * "LuckyPrivacy" preferences to decide whether it appears at all. showPrivacy opens it unless
 * consent for "4.0.3" is already stored, and only the positive button stores that, so declining
 * leaves it due again. The text with its tappable policy links is built in show(), after the base
 * show has run onCreate and bound the views.
 */
package com.rendarix.mone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.rendarix.mone.R;
import com.dravetec.signmaker.activity.PrivacyActivity;
import com.rendarix.mone.util.click.NoFastClickUtils;

public class PrivacyDialog extends Dialog {
    private TextView mNegtiveBtn;
    private QMUIAlphaImageButton mPositiveBtn;
    private TextView mMessageText;
    /**
     * Required; both buttons call it without a null check.
     */
    private final OnClickBottomListener onClickBottomListener;

    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * Returns true when the dialog was opened, so the caller can wait for the listener instead of
     * going on. On a fresh install the defaults "1.0" and true make show true; once "4.0.3" and
     * false are stored it is false, and any other stored version brings the dialog back.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        String version = sharedPreferences.getString("version", "1.0");
        boolean first = sharedPreferences.getBoolean("first", true);
        boolean show = !version.equals("4.0.3") || first;
        if (show) {
            new PrivacyDialog(context, onClickBottomListener).show();
        }
        return show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        setCanceledOnTouchOutside(false);
        // Neither outside taps nor the back key close it, so the user has to pick one of the two
        // buttons.
        setCancelable(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        mPositiveBtn.setOnClickListener(v -> {
            if (NoFastClickUtils.isFastClick())
                return;
            // The consent record is written before the callback, so a showPrivacy call made from
            // onPositiveClick already sees it; apply() saves to disk asynchronously.
            getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit()
                    .putBoolean("first", false)
                    .putString("version", "4.0.3")
                    .apply();
            onClickBottomListener.onPositiveClick();
            dismiss();
        });
        mNegtiveBtn.setOnClickListener(v -> {
            if (NoFastClickUtils.isFastClick())
                return;
            // Nothing is stored here, so the next showPrivacy call shows the dialog again.
            onClickBottomListener.onNegtiveClick();
            dismiss();
        });
    }

    private void refreshView() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("(1)《隐私政策》中我们如何收集和使用您的个人信息。\n" +
                "(2)《隐私政策》中我们如何共享、转让、公开披露您的个人信息。\n" +
                "用户协议和隐私政策说明：\n" +
                "阅读完整的《用户协议》和《隐私政策》了解详情信息内容。");
        // The offsets are fixed character positions in the text above and must be recounted if it
        // changes. The first line with its newline is 27 characters, so the second 隐私政策 lies at 31
        // to 35. The last line starts at 72, putting 用户协议 at 78 to 82 and 隐私政策 at 85 to 89. Type 0
        // goes on each 隐私政策 and type 1 on 用户协议.
        spannableStringBuilder
                .setSpan(getClickSpan(0),
                        4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder
                .setSpan(getClickSpan(0),
                        31, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder
                .setSpan(getClickSpan(1),
                        78, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder
                .setSpan(getClickSpan(0),
                        85, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder
                .setSpan(getColorSpan(),
                        4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder
                .setSpan(getColorSpan(),
                        31, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder
                .setSpan(getColorSpan(),
                        78, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder
                .setSpan(getColorSpan(),
                        85, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        mMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        mMessageText.setText(spannableStringBuilder);
    }

    private ClickableSpan getClickSpan(int type) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), type);
            }

            // Left empty so the default link color and underline are not applied; the color comes
            // from getColorSpan instead.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
    }

    private ForegroundColorSpan getColorSpan() {
        return new ForegroundColorSpan(Color.parseColor("#6295FF"));
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show(), because the first show triggers onCreate, which binds
        // mMessageText; before that the field is null.
        refreshView();
    }

    private void initView() {
        mNegtiveBtn = findViewById(R.id.negtive);
        mPositiveBtn = findViewById(R.id.positive);
        mMessageText = findViewById(R.id.message);
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
