/*
 * Describes goods grouped under a nickname, with each entry holding names, prices, counts and ids.
 * The outer class has no fields of its own and only scopes the nested types. Unlike most classes
 * beside it, every field here has a setter, so the objects can be built and changed in code as
 * well as read.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsOrderBean implements Serializable {

    /**
     * Serializable, like OrderGoodsBean, so a whole DataBean with its goods can be written out,
     * provided the list object assigned to order_goods is itself serializable.
     */
    public static class DataBean implements Serializable {

        private String nickname;
        private List<OrderGoodsBean> order_goods;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public List<OrderGoodsBean> getOrder_goods() {
            return order_goods;
        }

        /**
         * Stores the caller's list reference as is, without copying, so later changes to that list
         * show through getOrder_goods.
         */
        public void setOrder_goods(List<OrderGoodsBean> order_goods) {
            this.order_goods = order_goods;
        }

        /**
         * Unlike ShopOderListBean.DataBean.OrderGoodsBean, this keeps goods_num, cate_id, goods_id
         * and attr_id as ints, so an unset value reads as 0, not null, and cannot be told apart
         * from a real 0.
         */
        public static class OrderGoodsBean implements Serializable {

            private String attr_name;
            private String goods_name;
            private String goods_price;
            private int goods_num;
            /**
             * Prices, amounts and goods_total_ttx stay Strings, so any sum over the list has to
             * parse each one first.
             */
            private String attr_img;
            private String goods_amount;
            private String goods_total_ttx;
            private int cate_id;
            private int goods_id;
            private int attr_id;

            public String getAttr_name() {
                return attr_name;
            }

            public void setAttr_name(String attr_name) {
                this.attr_name = attr_name;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public void setGoods_price(String goods_price) {
                this.goods_price = goods_price;
            }

            public int getGoods_num() {
                return goods_num;
            }

            public void setGoods_num(int goods_num) {
                this.goods_num = goods_num;
            }

            public String getAttr_img() {
                return attr_img;
            }

            public void setAttr_img(String attr_img) {
                this.attr_img = attr_img;
            }

            public String getGoods_amount() {
                return goods_amount;
            }

            public void setGoods_amount(String goods_amount) {
                this.goods_amount = goods_amount;
            }

            public String getGoods_total_ttx() {
                return goods_total_ttx;
            }

            public void setGoods_total_ttx(String goods_total_ttx) {
                this.goods_total_ttx = goods_total_ttx;
            }

            public int getCate_id() {
                return cate_id;
            }

            public void setCate_id(int cate_id) {
                this.cate_id = cate_id;
            }

            public int getGoods_id() {
                return goods_id;
            }

            public void setGoods_id(int goods_id) {
                this.goods_id = goods_id;
            }

            public int getAttr_id() {
                return attr_id;
            }

            public void setAttr_id(int attr_id) {
                this.attr_id = attr_id;
            }
        }
    }
}
