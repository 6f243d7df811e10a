/*
 * Carries a list of order DataBeans, each with summary strings, an int status and a list of
 * OrderGoodsBean lines. OderDetailsBean.DataBean.OrderGoodsBean extends this OrderGoodsBean, so a
 * change here also changes the detail lines.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class ShopOderListBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String nickname;
        private String createtime_text;
        private String status_text;
        private String amount;
        /**
         * goods_total_num is a String, so it is not a sum worked out here, and a caller that needs
         * a number must parse it.
         */
        private String goods_total_num;
        private String total_ttx;
        /**
         * An int, unlike status_text, so a missing status reads as 0 and cannot be told apart from
         * a real 0.
         */
        private int status;
        private List<OrderGoodsBean> order_goods;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCreatetime_text() {
            return createtime_text;
        }

        public String getStatus_text() {
            return status_text;
        }

        public String getAmount() {
            return amount;
        }

        public String getGoods_total_num() {
            return goods_total_num;
        }

        public String getTotal_ttx() {
            return total_ttx;
        }

        public int getStatus() {
            return status;
        }

        public List<OrderGoodsBean> getOrder_goods() {
            return order_goods;
        }

        /**
         * Not Serializable, and neither is its subclass in OderDetailsBean. Every field is a
         * read-only String.
         */
        public static class OrderGoodsBean {

            private String g_order_id;
            private String goods_name;
            private String attr_name;
            private String attr_img;
            private String goods_amount;
            /**
             * A String here but an int in GoodsOrderBean, so moving a line between the two types
             * means parsing, for example "2" to 2.
             */
            private String goods_num;

            public String getG_order_id() {
                return g_order_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getAttr_name() {
                return attr_name;
            }

            public String getAttr_img() {
                return attr_img;
            }

            public String getGoods_amount() {
                return goods_amount;
            }

            public String getGoods_num() {
                return goods_num;
            }
        }
    }
}
