/*
 * Holds a menu-list response as a list of MenuData entries. To open an entry, read type first,
 * because the url field is interpreted according to it. useOutside is a separate integer flag
 * checked alongside type.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;

/**
 * メニューリスト応答Beanクラス
 */
public class MenuItem {
    private ArrayList<MenuData> menu;

    public ArrayList<MenuData> getMenu() {
        return menu;
    }

    public static class MenuData {
        private String dispName;
        /** typeがurlの場合はURL、appの場合は画面キー */
        private String url;
        /** url または app */
        private String type;
        /** 1:外部ブラウザ */
        private int useOutside;

        public String getDispName() {
            return dispName;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public int getUseOutside() {
            return useOutside;
        }
    }
}
