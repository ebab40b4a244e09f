/*
 * Holds a product-master response as a list of entries with a tag name, a display name and a spot
 * flag. Only the tag name has a getter.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;

/**
 * 商品マスタ応答Beanクラス
 */
public class MstShouhinItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * 保存形式(mst_list)はMarketItem.Dataと同じ項目名
     */
    public static class Data {
        private String tagname;
        private String dispname;
        private int spotFlag;

        public String getTagname() {
            return tagname;
        }
    }
}
