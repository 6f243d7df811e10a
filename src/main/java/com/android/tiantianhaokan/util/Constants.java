/*
 * Collects shared string constants: local folder names, keys for cached page data, type and
 * channel codes, fixed portal page URLs, and Bundle keys in a nested class.
 */
package com.android.tiantianhaokan.util;

/**
 * Several codes share a value: BANNER_INFORMATION_TYPE and SEARCH_INFORMATION_TYPE are both "1",
 * as are HOTSPORT_IMG_TYPE and HOTSPORT_CHANNEL_TYPE, so a code has meaning only in its context.
 * NOTICE_URL and SHARE_H5_URL end in a slash with no number, unlike the other portal links.
 */
public class Constants {
    public static final String APP_FOLDER = "CN_MJKJ";//更目录
    public static final String APP_CACH_DATA_FOLDER = "CACH_MJKJ";

    /**文章数据*/
    public static final String ARTICLE_PAGE_DATA = "ARTICLE_PAGE_DATA";

    /**视频数据*/
    public static final String VIDEO_PAGE_DATA = "VIDEO_PAGE_DATA";

    /**行业等级*/
    public static final String GRADE_PAGE_DATA = "GRADE_PAGE_DATA";

    /**天天精选 获取今日要闻分类*/
    public static final String ALLLIST_PAGE_DATA = "ALLLIST_PAGE_DATA";

    /**天天精选搜索*/
    public static final String CHEARCHLIST_PAGE_DATA = "CHEARCHLIST_PAGE_DATA";

    /**天天精选*/
    public static final String OFCHOICE_PAGE_DATA = "OFCHOICE_PAGE_DATA";

    /***类型-文章*/
    public static final String BANNER_INFORMATION_TYPE = "1";
    /***类型-搜索至信息*/
    public static final String SEARCH_INFORMATION_TYPE = "1";
    /***类型-搜索至商品*/
    public static final String SEARCH_GOODS_TYPE = "2";

    /**类型-视频*/
    public static final String HOTSPORT_VIDEO_TYPE = "2";
    /**类型-爆料*/
    public static final String HOTSPORT_IMG_TYPE = "1";
    /**频道-爆料*/
    public static final String HOTSPORT_CHANNEL_TYPE = "1";
    /**频道-天天精选*/
    public static final String OFCHOICE_CHANNEL_TYPE = "2";

    /**隐私政策*/
    public static final String PRIVACY_POLICY_URL = "http://portal.example/article/2";
    /**用户注册协议*/
    public static final String USER_PROTOCOL_URL = "http://portal.example/article/1";
    /**联系我们*/
    public static final String CONTACT_US_URL = "http://portal.example/article/7";
    /**公司简介*/
    public static final String COMPANY_PROFILE_URL = "http://portal.example/article/4";
    /**操作手册*/
    public static final String MANUAL_OF_OPERATION_URL = "http://portal.example/article/5";
    /**关于我们*/
    public static final String ABOUT_US_URL = "http://portal.example/article/3";
    /**合作事宜*/
    public static final String COLLABORATE_URL = "http://portal.example/article/6";
    /**平台公告*/
    public static final String NOTICE_URL = "http://portal.example/article/";
    /**客服链接*/
    public static final String CUSTOM_SERVICE_URL = "http://portal.example/article/8";
    /**分享H5链接*/
    public static final String SHARE_H5_URL = "http://portal.example/share/";

    /**Bundle */
    public static final class BundleKey{
        /**
         * Each Bundle key string equals its field name, and the sender and receiver must use the
         * same constant.
         */
        public static final String PAGE_TAG_ID = "PAGE_TAG_ID";
        public static final String SPECIAL_LIST = "SPECIAL_LIST";
    }



}
