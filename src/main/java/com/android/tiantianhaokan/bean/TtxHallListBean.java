/*
 * Extends AccountBean with a list of DataBean entries, each an OderListBean.DataBean with one
 * extra button text string.
 */
package com.android.tiantianhaokan.bean;

import java.util.List;

public class TtxHallListBean extends AccountBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Inherits all of OderListBean.DataBean's fields, including setCertificates_text.
     */
    public static class DataBean extends OderListBean.DataBean {

        private String order_type_button_text;

        public String getOrder_type_button_text() {
            return order_type_button_text;
        }
    }
}
