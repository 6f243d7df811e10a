/*
 * Holds the parsed reply of a configuration request. The reply has a top-level envelope with a
 * numeric code, a message, a time string and one DataBean payload. The payload carries the
 * server's settings, mostly as plain strings, plus four small nested objects. Each field name
 * doubles as its JSON key for Gson, except the one @SerializedName override for the key "default".
 * Every class in the tree implements Serializable, so the whole object can be written out in one
 * piece. No class holds logic, so any parsing, range checks or null handling falls to the caller.
 */
package com.android.tiantianhaokan.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The envelope only stores references: getData returns the same DataBean instance it was given, so
 * a change made through one holder is seen by every other holder. No serialVersionUID is declared,
 * so the runtime derives one from the class members. Adding, removing or renaming a field
 * therefore changes that value, and a copy serialized before the change can no longer be read
 * back.
 */
public class ConfigBean implements Serializable {

    /**
     * A primitive int, so a reply with no code key leaves it at 0 rather than null, and callers
     * cannot tell a missing code from an explicit 0.
     */
    private int code;
    private String msg;
    /**
     * Kept as the raw text the server sent; nothing here parses it into a date or a number.
     */
    private String time;
    /**
     * Null when the reply has no data object or sends JSON null, so check it before calling any
     * DataBean getter.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Numeric and on/off values here are declared String, so a JSON number such as 5 is read in as
     * the text "5" and the caller must parse it. Integer.parseInt on a field whose key was absent
     * receives null and throws NumberFormatException.
     */
    public static class DataBean implements Serializable {

        private String name;
        private String beian;
        private String cdnurl;
        private String version;
        private String timezone;
        private String forbiddenip;
        /**
         * Maps a nested JSON object. Like the other three nested beans, it stays null if the key
         * is missing.
         */
        private LanguagesBean languages;
        private String fixedpage;
        private CategorytypeBean categorytype;
        private ConfiggroupBean configgroup;
        /**
         * The mail_ group is all strings, the port included, so a port sent as 465 arrives as
         * "465" and must be converted before use as an int.
         */
        private String mail_type;
        private String mail_smtp_host;
        private String mail_smtp_port;
        private String mail_smtp_user;
        private String mail_smtp_pass;
        private String mail_verify_type;
        private String mail_from;
        private String kefu;
        private String level_desc;
        /**
         * The _off switches are strings; comparing with the literal on the left, as in
         * "1".equals(getSee_off()), gives false for a null field instead of throwing.
         */
        private String see_off;
        private String refined_off;
        private String goods_off;
        private String bill_off;
        private String bill_link_url;
        private String bill_b_true_desc;
        private String bill_img;
        private String app_upgrade;
        private String user_level_desc;

        private String code_count; //注册账号次数 每个IP

        private String code_ip_count; //注册 账号次数 限制
        /**
         * Nested object holding four string fields; see YunxunBean below.
         */
        private YunxunBean yunxun;

        private String p_share_power;      //分享权益
        private String j_share_power;      //分享得佣金

        private String hot_content;
        private String all_ttx_coin;
        /**
         * Being a String, this switch must be compared as text. For example,
         * "1".equals(getPcode_off()) is true only for exactly "1", and it also yields false rather
         * than throwing when the key was absent.
         */
        private String pcode_off;         //激活码开关 0 关闭 1 开启

        private String ttx_float_up_down;      //天天币 语音 点击事件 开关 0 关闭 1 开启
        private String host;

        private String base_power;         //权益基数
        private String min_gain;         //最小 天天币
        /**
         * Upper bound paired with min_gain, and nothing here enforces min <= max. With min "1" and
         * max "5", a caller counting whole values between them gets 5 - 1 + 1 = 5, but a reversed
         * pair would give a negative span.
         */
        private String max_gain;
        private String min_read_see;           //最小 获得权益数量
        /**
         * Pairs with min_read_see the same way as max_gain with min_gain; both are unvalidated
         * strings.
         */
        private String max_read_see;
        private String see_valid_time;         //权益有效期 单位 小时换
        private String bei_power;
        private String ttx_down;
        private String ttx_up;

        /**
         * reminder_time and cancel_complate_time are raw strings with no unit or format fixed
         * here. The spelling "complate" is the JSON key and must stay as written for the field to
         * be filled.
         */
        private String reminder_time;
        private String cancel_complate_time;
        private String base_read_see;

        /**
         * Accessors follow the underscore field names, as in getUser_level_desc rather than
         * getUserLevelDesc. Gson reads and writes the fields directly by reflection, so these
         * methods serve app code only.
         */
        public String getUser_level_desc() {
            return user_level_desc;
        }

        public void setUser_level_desc(String user_level_desc) {
            this.user_level_desc = user_level_desc;
        }

        public String getApp_upgrade() {
            return app_upgrade;
        }

        public void setApp_upgrade(String app_upgrade) {
            this.app_upgrade = app_upgrade;
        }

        public String getBill_img() {
            return bill_img;
        }

        public void setBill_img(String bill_img) {
            this.bill_img = bill_img;
        }

        public String getBill_b_true_desc() {
            return bill_b_true_desc;
        }

        public void setBill_b_true_desc(String bill_b_true_desc) {
            this.bill_b_true_desc = bill_b_true_desc;
        }

        public String getBill_link_url() {
            return bill_link_url;
        }

        public void setBill_link_url(String bill_link_url) {
            this.bill_link_url = bill_link_url;
        }

        public String getBill_off() {
            return bill_off;
        }

        public void setBill_off(String bill_off) {
            this.bill_off = bill_off;
        }

        /**
         * These three setters sit ahead of their getters; the order has no effect, and each pair
         * still works on the same field.
         */
        public void setSee_off(String see_off) {
            this.see_off = see_off;
        }

        public void setRefined_off(String refined_off) {
            this.refined_off = refined_off;
        }

        public void setGoods_off(String goods_off) {
            this.goods_off = goods_off;
        }

        public String getSee_off() {
            return see_off;
        }

        public String getRefined_off() {
            return refined_off;
        }

        public String getGoods_off() {
            return goods_off;
        }

        public String getLevel_desc() {
            return level_desc;
        }

        public void setLevel_desc(String level_desc) {
            this.level_desc = level_desc;
        }

        public String getKefu() {
            return kefu;
        }

        public void setKefu(String kefu) {
            this.kefu = kefu;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBeian() {
            return beian;
        }

        public void setBeian(String beian) {
            this.beian = beian;
        }

        public String getCdnurl() {
            return cdnurl;
        }

        public void setCdnurl(String cdnurl) {
            this.cdnurl = cdnurl;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getTimezone() {
            return timezone;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public String getForbiddenip() {
            return forbiddenip;
        }

        public void setForbiddenip(String forbiddenip) {
            this.forbiddenip = forbiddenip;
        }

        public LanguagesBean getLanguages() {
            return languages;
        }

        public void setLanguages(LanguagesBean languages) {
            this.languages = languages;
        }

        public String getFixedpage() {
            return fixedpage;
        }

        public void setFixedpage(String fixedpage) {
            this.fixedpage = fixedpage;
        }

        public CategorytypeBean getCategorytype() {
            return categorytype;
        }

        public void setCategorytype(CategorytypeBean categorytype) {
            this.categorytype = categorytype;
        }

        public ConfiggroupBean getConfiggroup() {
            return configgroup;
        }

        public void setConfiggroup(ConfiggroupBean configgroup) {
            this.configgroup = configgroup;
        }

        public String getMail_type() {
            return mail_type;
        }

        public void setMail_type(String mail_type) {
            this.mail_type = mail_type;
        }

        public String getMail_smtp_host() {
            return mail_smtp_host;
        }

        public void setMail_smtp_host(String mail_smtp_host) {
            this.mail_smtp_host = mail_smtp_host;
        }

        public String getMail_smtp_port() {
            return mail_smtp_port;
        }

        public void setMail_smtp_port(String mail_smtp_port) {
            this.mail_smtp_port = mail_smtp_port;
        }

        public String getMail_smtp_user() {
            return mail_smtp_user;
        }

        public void setMail_smtp_user(String mail_smtp_user) {
            this.mail_smtp_user = mail_smtp_user;
        }

        public String getMail_smtp_pass() {
            return mail_smtp_pass;
        }

        public void setMail_smtp_pass(String mail_smtp_pass) {
            this.mail_smtp_pass = mail_smtp_pass;
        }

        public String getMail_verify_type() {
            return mail_verify_type;
        }

        public void setMail_verify_type(String mail_verify_type) {
            this.mail_verify_type = mail_verify_type;
        }

        public String getMail_from() {
            return mail_from;
        }

        public void setMail_from(String mail_from) {
            this.mail_from = mail_from;
        }

        /**
         * Returns the nested object itself, or null when the reply had no yunxun object.
         */
        public YunxunBean getYunxun() {
            return yunxun;
        }

        public void setYunxun(YunxunBean yunxun) {
            this.yunxun = yunxun;
        }

        public String getCode_count() {
            return code_count;
        }

        public void setCode_count(String code_count) {
            this.code_count = code_count;
        }

        public String getCode_ip_count() {
            return code_ip_count;
        }

        public void setCode_ip_count(String code_ip_count) {
            this.code_ip_count = code_ip_count;
        }

        public String getP_share_power() {
            return p_share_power;
        }

        public void setP_share_power(String p_share_power) {
            this.p_share_power = p_share_power;
        }

        public String getJ_share_power() {
            return j_share_power;
        }

        public void setJ_share_power(String j_share_power) {
            this.j_share_power = j_share_power;
        }

        public String getHot_content() {
            return hot_content;
        }

        public void setHot_content(String hot_content) {
            this.hot_content = hot_content;
        }

        public String getAll_ttx_coin() {
            return all_ttx_coin;
        }

        public void setAll_ttx_coin(String all_ttx_coin) {
            this.all_ttx_coin = all_ttx_coin;
        }

        public String getPcode_off() {
            return pcode_off;
        }

        public void setPcode_off(String pcode_off) {
            this.pcode_off = pcode_off;
        }

        public String getTtx_float_up_down() {
            return ttx_float_up_down;
        }

        public void setTtx_float_up_down(String ttx_float_up_down) {
            this.ttx_float_up_down = ttx_float_up_down;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getBase_power() {
            return base_power;
        }

        public void setBase_power(String base_power) {
            this.base_power = base_power;
        }

        public String getMin_gain() {
            return min_gain;
        }

        public void setMin_gain(String min_gain) {
            this.min_gain = min_gain;
        }

        public String getMax_gain() {
            return max_gain;
        }

        public void setMax_gain(String max_gain) {
            this.max_gain = max_gain;
        }

        public String getMin_read_see() {
            return min_read_see;
        }

        public void setMin_read_see(String min_read_see) {
            this.min_read_see = min_read_see;
        }

        public String getMax_read_see() {
            return max_read_see;
        }

        public void setMax_read_see(String max_read_see) {
            this.max_read_see = max_read_see;
        }

        /**
         * Returns the hours value as text, and the conversion is left to the caller; for example,
         * "24" becomes 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
         */
        public String getSee_valid_time() {
            return see_valid_time;
        }

        public void setSee_valid_time(String see_valid_time) {
            this.see_valid_time = see_valid_time;
        }

        public String getBei_power() {
            return bei_power;
        }

        public void setBei_power(String bei_power) {
            this.bei_power = bei_power;
        }

        public String getTtx_down() {
            return ttx_down;
        }

        public void setTtx_down(String ttx_down) {
            this.ttx_down = ttx_down;
        }

        public String getTtx_up() {
            return ttx_up;
        }

        public void setTtx_up(String ttx_up) {
            this.ttx_up = ttx_up;
        }

        public String getReminder_time() {
            return reminder_time;
        }

        public void setReminder_time(String reminder_time) {
            this.reminder_time = reminder_time;
        }

        public String getCancel_complate_time() {
            return cancel_complate_time;
        }

        public void setCancel_complate_time(String cancel_complate_time) {
            this.cancel_complate_time = cancel_complate_time;
        }

        public String getBase_read_see() {
            return base_read_see;
        }

        public void setBase_read_see(String base_read_see) {
            this.base_read_see = base_read_see;
        }

        /**
         * Filled from the nested yunxun object; a key missing inside that object leaves just that
         * one field null while the others are still set.
         */
        public static class YunxunBean implements Serializable {

            private String accountsid;
            private String token;
            private String appid;
            private String templateid;

            public String getAccountsid() {
                return accountsid;
            }

            public void setAccountsid(String accountsid) {
                this.accountsid = accountsid;
            }

            public String getToken() {
                return token;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }

            public String getTemplateid() {
                return templateid;
            }

            public void setTemplateid(String templateid) {
                this.templateid = templateid;
            }
        }

        /**
         * Two strings read from the languages object under the keys backend and frontend.
         */
        public static class LanguagesBean implements Serializable {

            private String backend;
            private String frontend;

            public String getBackend() {
                return backend;
            }

            public void setBackend(String backend) {
                this.backend = backend;
            }

            public String getFrontend() {
                return frontend;
            }

            public void setFrontend(String frontend) {
                this.frontend = frontend;
            }
        }

        /**
         * Holds the categorytype object's four string entries, one of which needs a renamed field.
         */
        public static class CategorytypeBean implements Serializable {

            /**
             * default is a Java keyword, so the field is named defaultX and this annotation maps
             * it back to the JSON key "default". Without it, Gson would look for a key named
             * defaultX and the field would stay null.
             */
            @SerializedName("default")
            private String defaultX;
            private String page;
            private String article;
            private String test;

            /**
             * The getter keeps the defaultX name, while the JSON side still uses default.
             */
            public String getDefaultX() {
                return defaultX;
            }

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public String getPage() {
                return page;
            }

            public void setPage(String page) {
                this.page = page;
            }

            public String getArticle() {
                return article;
            }

            public void setArticle(String article) {
                this.article = article;
            }

            public String getTest() {
                return test;
            }

            public void setTest(String test) {
                this.test = test;
            }
        }

        /**
         * Seven strings read from the configgroup object. Like the other nested beans, it
         * implements Serializable because writing out the outer object also writes this one, and a
         * non-Serializable member would make that write throw NotSerializableException.
         */
        public static class ConfiggroupBean implements Serializable {

            private String basic;
            private String email;
            private String dictionary;
            private String user;
            private String example;
            private String sms;
            private String ttx;

            public String getBasic() {
                return basic;
            }

            public void setBasic(String basic) {
                this.basic = basic;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getDictionary() {
                return dictionary;
            }

            public void setDictionary(String dictionary) {
                this.dictionary = dictionary;
            }

            public String getUser() {
                return user;
            }

            public void setUser(String user) {
                this.user = user;
            }

            public String getExample() {
                return example;
            }

            public void setExample(String example) {
                this.example = example;
            }

            public String getSms() {
                return sms;
            }

            public void setSms(String sms) {
                this.sms = sms;
            }

            /**
             * The last accessor pair; ttx matches the JSON key of the same name.
             */
            public String getTtx() {
                return ttx;
            }

            public void setTtx(String ttx) {
                this.ttx = ttx;
            }
        }
    }
}
