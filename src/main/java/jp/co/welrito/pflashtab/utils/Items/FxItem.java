/*
 * Holds an exchange-rate response as a list of entries, each naming a currency pair and giving its
 * bid and ask as strings. Unlike several sibling responses, it carries no result code.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;

/**
 * 為替レート応答Beanクラス
 */
public class FxItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        /** 通貨ペア(usdjpy, eurjpy, eurusd) */
        private String type;
        private String bid;
        private String ask;

        public String getType() {
            return type;
        }

        public String getBid() {
            return bid;
        }

        public String getAsk() {
            return ask;
        }
    }
}
