/*
 * Holds the body of a single news article, returned as one HTML string.
 */
package jp.co.welrito.pflashtab.utils.Items;

/**
 * ニュース詳細応答Beanクラス
 */
public class NewsDetailItem {
    /** 本文(HTML) */
    private String data;

    public String getData() {
        return data;
    }
}
