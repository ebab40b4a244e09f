/*
 * Holds one marquee entry: a numeric type code and the string to display for it.
 */
package jp.co.welrito.pflashtab.utils.Items;

/**
 * マーキー応答Beanクラス
 */
public class MarqueeItem {
    /** 種別(1:ニュース 2:インフォメーション) */
    private int typeId;
    /** 表示文字列 */
    private String data;

    public int getTypeId() {
        return typeId;
    }

    public String getData() {
        return data;
    }
}
