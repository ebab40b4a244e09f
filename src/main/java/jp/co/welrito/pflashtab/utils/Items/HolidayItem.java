/*
 * Holds a list of holiday dates as yyyyMMdd strings, the format that HolidayTimeline in ChartView
 * parses.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;

/**
 * 休祭日応答Beanクラス
 */
public class HolidayItem {
    /** 休祭日(yyyyMMdd) */
    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}
