/*
 * Extends AccountBean with a list of DataBean groups, each holding a nickname, a list of CartBean
 * items and a group selection flag. Each item carries its own childIsSelect flag, and its quantity
 * can be changed through setGoods_num. Nothing here ties the two flags together, so a caller that
 * ticks a group must set every child itself and recompute the group when a child changes.
 */
package com.android.tiantianhaokan.bean;

import java.util.List;

public class ShoppingCartBean extends AccountBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String nickname;
        private List<CartBean> cart;
        /**
         * Starts false. Setting it does not touch the childIsSelect flags of the items in cart.
         */
        private boolean groupIsSelect;

        public String getNickname() {
            return nickname;
        }

        public List<CartBean> getCart() {
            return cart;
        }

        public boolean isGroupIsSelect() {
            return groupIsSelect;
        }

        public void setGroupIsSelect(boolean groupIsSelect) {
            this.groupIsSelect = groupIsSelect;
        }

        /**
         * Items are identified by several string ids, and only goods_num and childIsSelect can be
         * changed after the object is filled.
         */
        public static class CartBean {

            private String id;
            private String goods_id;
            private String attr_id;
            private String editor_id;
            private String cate_id;
            private String goods_name;
            private String attr_name;
            private String attr_img;
            /**
             * goods_price is a String while one_ttx_coin is a double, so a total such as price "5"
             * times quantity "3" means parsing both strings first: 5 times 3 gives 15.
             */
            private String goods_price;
            private String goods_num;
            /**
             * A primitive double, so it reads 0.0 when unset.
             */
            private double one_ttx_coin;
            private boolean childIsSelect;

            public String getId() {
                return id;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public String getAttr_id() {
                return attr_id;
            }

            public String getEditor_id() {
                return editor_id;
            }

            public String getCate_id() {
                return cate_id;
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

            public String getGoods_price() {
                return goods_price;
            }

            public String getGoods_num() {
                return goods_num;
            }

            /**
             * Stores the string as given, without any check that it is a positive number.
             */
            public void setGoods_num(String goods_num) {
                this.goods_num = goods_num;
            }

            public double getOne_ttx_coin() {
                return one_ttx_coin;
            }

            public boolean isChildIsSelect() {
                return childIsSelect;
            }

            public void setChildIsSelect(boolean childIsSelect) {
                this.childIsSelect = childIsSelect;
            }
        }
    }
}
