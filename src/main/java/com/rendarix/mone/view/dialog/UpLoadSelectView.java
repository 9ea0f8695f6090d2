/*
 * Full-screen popup offering three upload types. Each tap reaches OnClick through the companion
 * binding class, which reports image as 1, Word as 2 and PDF as 3 to the callback and then
 * dismisses. Taps on the root layout or the close icon only dismiss.
 */
package com.rendarix.mone.view.dialog;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.dravetec.signmaker.R;

public class UpLoadSelectView extends FullScreenPopupView {
    private OnSelectCallBack onSelectCallBack;
    public UpLoadSelectView(Context context, OnSelectCallBack onSelectCallBack) {
        super(context);
        this.onSelectCallBack=onSelectCallBack;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Attaches the click handlers to the views in the layout returned by getImplLayoutId.
        ButterKnife.bind(this);
    }

    @Override
    protected int getImplLayoutId() {
        return com.rendarix.mone.R.layout.dialog_file_select;
    }

    @OnClick({R.id.iv_upload_pdf,R.id.iv_upload_word,R.id.iv_upload_image,com.rendarix.mone.R.id.rl_root,com.rendarix.mone.R.id.iv_close_select_file})
    public void OnClick(View view) {
        switch (view.getId()){
            case R.id.iv_upload_image://点击了选择图片上传
                // The callback may be null; then the tap only closes the popup.
                if(onSelectCallBack!=null){
                    onSelectCallBack.call(1);
                }
                break;
            case R.id.iv_upload_word://点击了选择Word上传
                if(onSelectCallBack!=null){
                    onSelectCallBack.call(2);
                }
                break;
            case R.id.iv_upload_pdf://点击了选择Pdf上传
                if(onSelectCallBack!=null){
                    onSelectCallBack.call(3);
                }
                break;
            default://关闭弹窗
                dismiss();
                break;
        }
        dismiss();
    }


    public  interface OnSelectCallBack{
        void call(int fileType);
    }

}
