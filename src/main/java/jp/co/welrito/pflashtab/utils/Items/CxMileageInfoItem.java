/*
 * Holds a mileage-information response on top of ResultCodeItem's result code and message. It
 * carries the holder's name, a course, a period, a point total, per-brand points, HTML blocks for
 * gold exchange and notes, and lists of selectable goods and methods. The fields have only
 * getters, so the object is read-only once filled. Item pairs a name with a point string, and
 * SelectItem pairs a numeric id with a display name.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;

/**
 * 建玉残(CXマイレージ)情報応答Beanクラス
 */
public class CxMileageInfoItem extends ResultCodeItem {
    /** 氏名(結果コード2の場合はメッセージ) */
    private String name;
    private int courseId;
    private String courseName;
    /** 対象期間 */
    private String fromTo;
    /**
     * The point is a String here and in Item, so callers get the text as received and must parse
     * it for any arithmetic.
     */
    private String point;
    private ArrayList<Item> brandPoint;
    /** 金交換(HTML) */
    private String goldExchange;
    private ArrayList<Item> selectExchange;
    /** 注意事項(HTML) */
    private String attention;
    /**
     * SelectItem here means the nested class below, not the top-level SelectItem in the same
     * package, even though both hold a name.
     */
    private ArrayList<SelectItem> goods;
    private ArrayList<SelectItem> method;

    public String getName() {
        return name;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFromTo() {
        return fromTo;
    }

    public String getPoint() {
        return point;
    }

    public ArrayList<Item> getBrandPoint() {
        return brandPoint;
    }

    public String getGoldExchange() {
        return goldExchange;
    }

    public ArrayList<Item> getSelectExchange() {
        return selectExchange;
    }

    public String getAttention() {
        return attention;
    }

    public ArrayList<SelectItem> getGoods() {
        return goods;
    }

    public ArrayList<SelectItem> getMethod() {
        return method;
    }

    /** 名称とポイント */
    public static class Item {
        private String name;
        private String point;

        public String getName() {
            return name;
        }

        public String getPoint() {
            return point;
        }
    }

    /** 選択肢 */
    public static class SelectItem {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
