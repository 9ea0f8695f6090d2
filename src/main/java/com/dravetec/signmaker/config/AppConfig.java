package com.dravetec.signmaker.config;

/** Texts the policy pages show. */
public class AppConfig {
    /** The customer-service QQ the pages name (none set). */
    public static String qq = "";
    /** What VIP gives, shown on the purchase notes page. */
    public static String vipContent = "会员可不限次数使用签名、印章、日期等全部功能。";
}
