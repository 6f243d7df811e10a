/*
 * Holds a list of entries, each with title, read_num, difficult and file strings plus a list of
 * answer strings. Unlike GradeChannelBean it has no code field, and every value is read-only
 * through getters.
 */
package com.android.tiantianhaokan.two;

import java.io.Serializable;
import java.util.List;

public class GradeListBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private String read_num;
        private String difficult;
        private List<String> answer;
        private String file;

        public String getTitle() {
            return title;
        }

        public String getRead_num() {
            return read_num;
        }

        public String getDifficult() {
            return difficult;
        }

        public List<String> getAnswer() {
            return answer;
        }

        public String getFile() {
            return file;
        }
    }
}
