package com.dravetec.signmaker;

/** The view ids the sign-maker screens look up, under the names they use. */
public final class ViewIds {
    public static final int top_bar = R.id.top_bar;
    public static final int webView = R.id.webView;
    public static final int crop_image = R.id.crop_image;
    public static final int tv_rotate = R.id.tv_rotate;
    public static final int tv_crop = R.id.tv_crop;
    public static final int fl_container = R.id.fl_container;
    public static final int recycler_sign = R.id.recycler_sign;
    public static final int qib_generate = R.id.qib_generate;
    public static final int et_content = R.id.et_content;
    public static final int iv_sign = R.id.iv_sign;
    public static final int tv_title = R.id.tv_title;
    public static final int btn_generate = R.id.btn_generate;
    public static final int btn_save = R.id.btn_save;
    public static final int rg_sign_type = R.id.rg_sign_type;
    public static final int paint_view = R.id.paint_view;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int btn_color_blue = R.id.btn_color_blue;
    public static final int btn_color_red = R.id.btn_color_red;
    public static final int btn_color_black = R.id.btn_color_black;
    public static final int tv_clear = R.id.tv_clear;
    public static final int sb_size = R.id.sb_size;
    public static final int tv_sign_writ = R.id.tv_sign_writ;
}
