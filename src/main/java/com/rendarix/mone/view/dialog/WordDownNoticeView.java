/*
 * Bottom popup that prices a paid document download and hands the chosen payment to a callback.
 * onCreate multiplies the per-page price (member price for a VIP, normal price otherwise) by the
 * model's page count with BigDecimal. It shows the result and keeps its string as payPrice. The
 * buy button goes ahead only once the purchase-notice box is ticked, otherwise opening
 * BuyKnowDialog to tick it. It then passes payPrice with "wxpay" or "alipay", chosen by the WeChat
 * radio button.
 */
package com.rendarix.mone.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lxj.xpopup.core.BottomPopupView;
import com.dravetec.signmaker.R;
import com.dravetec.signmaker.activity.PrivacyActivity;
import com.rendarix.mone.entity.WordDownOrderModel;
import com.rendarix.mone.loginAndVip.UserManager;
import com.rendarix.mone.loginAndVip.ui.BuyKnowDialog;
import com.rendarix.mone.util.click.NoFastClickUtils;

import java.math.BigDecimal;

/**
 * 文档下载付费提示弹窗
 */
public class WordDownNoticeView extends BottomPopupView {
    private WordDownOrderModel payModel;
    @BindView(R.id.buyKnowCheck)
    CheckBox buyKnowCheck;
    @BindView(R.id.payWayWechat)
    RadioButton payWayWechat;
    @BindView(R.id.totalPrice)
    TextView totalPrice;
    @BindView(com.rendarix.mone.R.id.tv_price_all)
    TextView tv_price_all;
    @BindView(com.rendarix.mone.R.id.tv_imagesize)
    TextView tv_imagesize;
    @BindView(com.rendarix.mone.R.id.tv_memberPrice)
    TextView tv_memberPrice;
    @BindView(com.rendarix.mone.R.id.tv_normalPrice)
    TextView tv_normalPrice;
    /**
     * Set only in onCreate and read in onClick, so the amount sent is the same string that is
     * displayed.
     */
    private String payPrice;

    public interface OnWordDownCallBack {
        void payCall(String payPrice,String payWay);
    }

    protected OnWordDownCallBack onWordDownCallBack;


    public WordDownNoticeView(Context context, WordDownOrderModel model, OnWordDownCallBack onWordDownCallBack) {
        super(context);
        payModel = model;
        this.onWordDownCallBack = onWordDownCallBack;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ButterKnife.bind(this);
        // Both prices are parsed as BigDecimal, so they must be numeric strings; a null or
        // non-numeric value throws during onCreate.
        String memberPrice= payModel.getData().getMemberPrice();
        String normalPrice= payModel.getData().getNormalPrice();
        BigDecimal payPriceBigDecimal;
        if(UserManager.getInstance().isVip()){
            // Example: member price "0.5" and 12 pages give 6.0, since the product's scale is the
            // sum of the operands' scales; "6.0" is what is shown and paid.
            payPriceBigDecimal= new BigDecimal(memberPrice).multiply(new BigDecimal(payModel.getImageSize()));
        }else{
            payPriceBigDecimal= new BigDecimal(normalPrice).multiply(new BigDecimal(payModel.getImageSize()));
        }
        tv_price_all.setText(payPriceBigDecimal.toString());
        totalPrice.setText(payPriceBigDecimal.toString());
        payPrice = payPriceBigDecimal.toString();
        tv_imagesize.setText("当前文档为" + payModel.getImageSize() + "页，价格：");
        tv_normalPrice.setText(normalPrice);
        tv_memberPrice.setText(memberPrice);
    }

    @Override
    protected int getImplLayoutId() {
        return com.rendarix.mone.R.layout.dialog_word_down_notice;
    }

    @OnClick({com.rendarix.mone.R.id.bt_to_buy, com.rendarix.mone.R.id.iv_close, R.id.buyKnow})
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any branch runs.
        if (NoFastClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.buyKnow:
                PrivacyActivity.start(getContext(), 2);
                break;
            case com.rendarix.mone.R.id.bt_to_buy:
                // Both branches send the same payCall and dismiss, so a change to the payment
                // arguments has to be made in both.
                if (buyKnowCheck.isChecked()) {
                    if(onWordDownCallBack!=null){
                        if(payWayWechat.isChecked()){
                            onWordDownCallBack.payCall(payPrice,"wxpay");
                        }else{
                            onWordDownCallBack.payCall(payPrice,"alipay");
                        }
                    }
                    // Dismisses even when no callback was given.
                    dismiss();
                } else {
                    // 未勾选购买须知时先弹出须知，确认后自动勾选并继续支付
                    BuyKnowDialog buyKnowDialog = new BuyKnowDialog(getContext(), () -> {
                        buyKnowCheck.setChecked(true);
                        if(onWordDownCallBack!=null){
                            if(payWayWechat.isChecked()){
                                onWordDownCallBack.payCall(payPrice,"wxpay");
                            }else{
                                onWordDownCallBack.payCall(payPrice,"alipay");
                            }
                        }
                        dismiss();
                        // The callback passed to BuyKnowDialog has to return a value; null is
                        // returned.
                        return null;
                    });
                    buyKnowDialog.show();
                }
                break;
            default:
                // Reached by the close icon.
                dismiss();
                break;
        }
    }

}
