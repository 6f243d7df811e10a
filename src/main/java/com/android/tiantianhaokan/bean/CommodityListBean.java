/*
 * A reply listing goods entries. Each DataBean holds names, category, price and coin amounts as
 * strings, two image strings, content, an editor id and a list of AttrBean variants, each with its
 * own price and coin amount. Every number arrives as a string and must be parsed by callers before
 * any arithmetic.
 */
package com.android.tiantianhaokan.bean;

import java.util.List;

public class CommodityListBean extends AccountBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String goods_name;
        private String cate_name;
        /**
         * A string, not a number, so "12.50" and an empty string are equally possible here.
         */
        private String base_price;
        private String ttx_coin;
        private String big_img;
        private String small_img;
        private String content;
        private String editor_id;
        private String cate_id;
        private String nickname;
        /**
         * null when the entry lists no variants; each variant carries its own price, separate from
         * base_price.
         */
        private List<AttrBean> attr;

        public String getId() {
            return id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getCate_name() {
            return cate_name;
        }

        public String getBase_price() {
            return base_price;
        }

        public String getTtx_coin() {
            return ttx_coin;
        }

        public String getBig_img() {
            return big_img;
        }

        public String getSmall_img() {
            return small_img;
        }

        public String getContent() {
            return content;
        }

        public String getEditor_id() {
            return editor_id;
        }

        public String getCate_id() {
            return cate_id;
        }

        public String getNickname() {
            return nickname;
        }

        public List<AttrBean> getAttr() {
            return attr;
        }

        /**
         * Static, so an AttrBean holds no reference to the goods entry it belongs to; goods_id is
         * its only tie back.
         */
        public static class AttrBean {

            private String id;
            private String goods_id;
            private String attr_name;
            private String attr_img;
            /**
             * Also a string, and nothing here relates it to the goods entry's base_price.
             */
            private String goods_price;
            private String ttx_coin;

            public String getId() {
                return id;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public String getAttr_name() {
                return attr_name;
            }

            public String getAttr_img() {
                return attr_img;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public String getTtx_coin() {
                return ttx_coin;
            }
        }
    }
}
