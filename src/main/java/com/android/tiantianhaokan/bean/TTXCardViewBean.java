/*
 * Holds one transaction record for display as nine strings, set through a single constructor and
 * read or replaced through m-prefixed getters and setters. There is no parsing or checking, so
 * codes such as the type and in/out values stay as text.
 */
package com.android.tiantianhaokan.bean;

public class TTXCardViewBean {

    //------------------------------------------------------------------------------
    // 成员变量
    //------------------------------------------------------------------------------
    private String mOutOrInType;      // 转入或转出类型（ 1转入 2转出）
    private String mType;             // 交易类型 (1 天天币赠送 2 文章 3 视频  4 商家打赏 5 会员充值 6 用户提现 7 线下调整 8 积分转换)

    private String mBill;                     // 提现订单号
    private String mBuyerName;                // 买家Name
    private String mAmount;                   // 提现金额
    private String mTradingVolume;            // 交易量
    private String mExchangeDate;             // 兑换时间
    private String mExchangeStatus;           // 兑换状态
    private String mUploadPayVoucherType;     // 上传付款凭证状态

    /**
     * The parameter order is mType then mOutOrInType, the reverse of the field order above.
     * Swapping these two arguments still compiles since both are String, and would put an in/out
     * code such as "1" into mType, where 1 means something else.
     */
    public TTXCardViewBean(String mType,String mOutOrInType, String mBill, String mBuyerName,
                           String mAmount, String mTradingVolume, String mExchangeDate,
                           String mExchangeStatus, String mUploadPayVoucherType) {
        this.mType = mType;
        this.mOutOrInType = mOutOrInType;
        this.mBill = mBill;
        this.mBuyerName = mBuyerName;
        this.mAmount = mAmount;
        this.mTradingVolume = mTradingVolume;
        this.mExchangeDate = mExchangeDate;
        this.mExchangeStatus = mExchangeStatus;
        this.mUploadPayVoucherType = mUploadPayVoucherType;
    }
    /**
     * Returns the trading type code as a string, for example "6". Compare it with "6".equals(...)
     * rather than ==, which tests identity instead of content.
     */
    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }
    public String getmOutOrInType() {
        return mOutOrInType;
    }

    public void setmOutOrInType(String mOutOrInType) {
        this.mOutOrInType = mOutOrInType;
    }
    public String getmBill() {
        return mBill;
    }

    public void setmBill(String mBill) {
        this.mBill = mBill;
    }

    public String getmBuyerName() {
        return mBuyerName;
    }

    public void setmBuyerName(String mBuyerName) {
        this.mBuyerName = mBuyerName;
    }

    public String getmAmount() {
        return mAmount;
    }

    public void setmAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getmTradingVolume() {
        return mTradingVolume;
    }

    public void setmTradingVolume(String mTradingVolume) {
        this.mTradingVolume = mTradingVolume;
    }

    public String getmExchangeDate() {
        return mExchangeDate;
    }

    public void setmExchangeDate(String mExchangeDate) {
        this.mExchangeDate = mExchangeDate;
    }

    public String getmExchangeStatus() {
        return mExchangeStatus;
    }

    public void setmExchangeStatus(String mExchangeStatus) {
        this.mExchangeStatus = mExchangeStatus;
    }

    /**
     * The status is whatever text the caller passed in; no set of allowed values is fixed here.
     */
    public String getmUploadPayVoucherType() {
        return mUploadPayVoucherType;
    }

    public void setmUploadPayVoucherType(String mUploadPayVoucherType) {
        this.mUploadPayVoucherType = mUploadPayVoucherType;
    }

}
