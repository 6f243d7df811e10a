/*
 * Holds one DataBean describing a single order: its ids, amounts, logistics strings, an int
 * status, an address and its goods lines. The nested types reuse others: GoodsAddressBean is an
 * AddressListBean.DataBean, and OrderGoodsBean extends ShopOderListBean.DataBean.OrderGoodsBean.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class OderDetailsBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String g_order_sn;
        private String amount;
        private String total_ttx;
        private String createtime_text;
        private String logistics_company;
        private String logistics_number;
        /**
         * An int here, as in ShopOderListBean.DataBean, so an unset status reads as 0.
         */
        private int status;
        private GoodsAddressBean goods_address;
        private List<OrderGoodsBean> order_goods;

        public String getId() {
            return id;
        }

        public String getG_order_sn() {
            return g_order_sn;
        }

        public String getAmount() {
            return amount;
        }

        public String getTotal_ttx() {
            return total_ttx;
        }

        public String getCreatetime_text() {
            return createtime_text;
        }

        public String getLogistics_company() {
            return logistics_company;
        }

        public String getLogistics_number() {
            return logistics_number;
        }

        public int getStatus() {
            return status;
        }

        public GoodsAddressBean getGoods_address() {
            return goods_address;
        }

        public List<OrderGoodsBean> getOrder_goods() {
            return order_goods;
        }

        /**
         * Adds nothing, so it has exactly the fields and getters of AddressListBean.DataBean under
         * a name of its own.
         */
        public static class GoodsAddressBean extends AddressListBean.DataBean {
        }

        /**
         * Inherits g_order_id, goods_name, attr_name, attr_img, goods_amount and goods_num from
         * the parent line type and adds three more strings. A detail line can therefore be passed
         * wherever the parent type is expected.
         */
        public static class OrderGoodsBean extends ShopOderListBean.DataBean.OrderGoodsBean {

            private String goods_id;
            private String goods_price;
            private String goods_total_ttx;

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public String getGoods_total_ttx() {
                return goods_total_ttx;
            }
        }
    }
}
