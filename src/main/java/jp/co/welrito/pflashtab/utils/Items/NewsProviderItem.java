/*
 * Holds a news-provider response as a list of pairs, each giving a provider's key alongside the
 * name to show for it.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;

/**
 * ニュースプロバイダ応答Beanクラス
 */
public class NewsProviderItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String providerKey;
        private String providerName;

        public String getProviderKey() {
            return providerKey;
        }

        public String getProviderName() {
            return providerName;
        }
    }
}
