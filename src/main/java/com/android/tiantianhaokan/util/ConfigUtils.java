/*
 * Turns a JSON configuration string into a ConfigBean once, in the constructor, and keeps only its
 * data object. Each getter then returns one setting from that object as a string. When the parsed
 * config has no data object, every getter returns an empty string. Otherwise the getter returns
 * the bean's value as is, which may itself be null.
 */
package com.android.tiantianhaokan.util;

import com.android.tiantianhaokan.bean.ConfigBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 配置参数
 */
public class ConfigUtils {
    private ConfigBean.DataBean mConfigBean;
    /**
     * Raw JSON as given to the constructor; the getters read only mConfigBean.
     */
    private String mJson;

    public ConfigUtils(String json) {
        this.mJson = json;
        // The TypeToken supplies the ConfigBean Type that ParseUtils.Gson2Object takes.
        Type mType = new TypeToken<ConfigBean>() {}.getType();
        ConfigBean mBean = (ConfigBean) ParseUtils.Gson2Object(mJson, mType);
        // mBean is used without a null check, so the JSON must parse to a ConfigBean object; only
        // a missing data field is tolerated, through the getters' checks.
        mConfigBean =  mBean.getData();
    }
    /**看频道 成为分享员*/
    public String getJSharePower(){
        // The same pattern repeats in every getter below: null data gives "", so in that case
        // callers see an empty string rather than null.
        if (mConfigBean != null){
            return mConfigBean.getJ_share_power();
        }else {
            return "";
        }
    }
    /**公司 成为分享员*/
    public String getPSharePower(){
        if (mConfigBean != null){
            return mConfigBean.getP_share_power();
        }else {
            return "";
        }
    }

    /**客服 url*/
    public String getCustomerServiceUrl(){
        if (mConfigBean != null){
            return mConfigBean.getKefu();
        }else {
            return "";
        }
    }

    /**天天精选 秒杀时限*/
    public String getSeeValidTime(){
        if (mConfigBean != null){
            return mConfigBean.getSee_valid_time();
        }else {
            return "";
        }
    }

    /**{c_user_title}分享员*/
    public String getLevelDesc(){
        if (mConfigBean != null){
            return mConfigBean.getLevel_desc();
        }else {
            return "";
        }
    }

    /**首页banner 下あ 入口按钮*/
    public String getSee_off(){
        if (mConfigBean != null){
            return mConfigBean.getSee_off();
        }else {
            return "";
        }
    }

    /**天天精选 频道设置*/
    public String getRefined_off(){
        if (mConfigBean != null){
            return mConfigBean.getRefined_off();
        }else {
            return "";
        }
    }

    /**商品购买*/
    public String getGoods_off(){
        if (mConfigBean != null){
            return mConfigBean.getGoods_off();
        }else {
            return "";
        }
    }

    /**APP升级*/
    public String getApp_upgrade(){
        // Like the other settings, the upgrade value is passed through as the raw string from the
        // config, and this class does not interpret it.
        if (mConfigBean != null){
            return mConfigBean.getApp_upgrade();
        }else {
            return "";
        }
    }

    /**平台邀请码*/
    public String getPcode_off(){
        if (mConfigBean != null){
            return mConfigBean.getPcode_off();
        }else {
            return "";
        }
    }

    /**发票控制-总开关*/
    public String getBill_off(){
        if (mConfigBean != null){
            return mConfigBean.getBill_off();
        }else {
            return "";
        }
    }

    /**发票填写地址*/
    public String getBill_link_url(){
        if (mConfigBean != null){
            return mConfigBean.getBill_link_url();
        }else {
            return "";
        }
    }

    /**发票b端真实时间*/
    public String getBill_b_true_desc(){
        if (mConfigBean != null){
            return mConfigBean.getBill_b_true_desc();
        }else {
            return "";
        }
    }

    /**发票状态下的图片*/
    public String getBill_img(){
        if (mConfigBean != null){
            return mConfigBean.getBill_img();
        }else {
            return "";
        }
    }

    /**用户等级说明*/
    public String getUser_level_desc(){
        if (mConfigBean != null){
            return mConfigBean.getUser_level_desc();
        }else {
            return "";
        }
    }

}
