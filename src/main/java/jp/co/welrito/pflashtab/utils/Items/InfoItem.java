/*
 * Holds a notice response: ResultCodeItem's result code and message, plus a list of notices, each
 * with a title, a date-time string and a detail text.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;

/**
 * お知らせ応答Beanクラス
 */
public class InfoItem extends ResultCodeItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String title;
        /** 日時 */
        private String nitiji;
        private String detail;

        public String getTitle() {
            return title;
        }

        public String getNitiji() {
            return nitiji;
        }

        public String getDetail() {
            return detail;
        }
    }
}
