/*
 * Carries the contract-month list reply as a list of Data rows, one per contract month, each
 * holding display names, a spot flag and string-typed price fields together with previous values
 * and update flags. The class does no arithmetic or comparison: every price is kept as the string
 * it was given. Each pre* value and update* flag is stored independently of its current value, so
 * whatever fills a row must set all three to keep them consistent. Unlike MarketItem, it does not
 * extend ResultCodeItem.
 */
package jp.co.welrito.pflashtab.utils.Items;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 限月一覧用の応答Beanクラス
 */
public class ContractMonthItem {
    /**
     * Has no initial value, so getData returns null until setData is called; the list passed in is
     * stored itself, not copied.
     */
    private ArrayList<Data> data;

    /**
     * Non-static inner class, so each row is tied to an enclosing ContractMonthItem instance and
     * must be created through one.
     */
    public class Data {
        @Expose
        private String tagnameFmt = "";
        /**
         * String fields start as "", so getters return an empty string rather than null unless a
         * setter or deserializer stores null.
         */
        private String tagnameLong = "";
        private String tagname = "";
        private String dispname = "";
        /**
         * Starts at "0", unlike the other strings, and is held as a String here, while
         * MarketItem.Data keeps its spot flag as an int.
         */
        private String spotFlag = "0";

        private String preSettlement = "";
        private String open = "";
        private String high = "";
        /**
         * preHigh and updateHigh are plain fields, so setting high changes neither, and a caller
         * that tracks a new high must set all three itself. The same holds for low, current and
         * volume, and for currentHour with its update flag only.
         */
        private String preHigh = "";
        /**
         * Starts false, so a freshly created row reports no updates until a flag is set.
         */
        private boolean updateHigh = false;
        private String low = "";
        private String preLow = "";
        private boolean updateLow = false;
        private String current = "";
        private String preCurrent = "";
        private boolean updateCurrent = false;
        private String change = "";
        private String ask = "";
        private String bid = "";
        private String volume = "";
        private boolean updateVolume = false;
        private String preVolume = "";
        private String settlement = "";
        private String currentHour = "";
        private boolean updateCurrentHour = false;
        /**
         * cb and cbStatus are kept as separate strings, with no check that they agree.
         */
        private String cb = "";
        private String cbStatus = "";


        public String getTagnameFmt() {
            return tagnameFmt;
        }

        public void setTagnameFmt(String tagnameFmt) {
            this.tagnameFmt = tagnameFmt;
        }

        public String getTagnameLong() {
            return tagnameLong;
        }

        public void setTagnameLong(String tagnameLong) {
            this.tagnameLong = tagnameLong;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public String getDispname() {
            return dispname;
        }

        public void setDispname(String dispname) {
            this.dispname = dispname;
        }

        public String getSpotFlag() {
            return spotFlag;
        }

        public void setSpotFlag(String spotFlag) {
            this.spotFlag = spotFlag;
        }

        public String getPreSettlement() {
            return preSettlement;
        }

        public void setPreSettlement(String preSettlement) {
            this.preSettlement = preSettlement;
        }

        public String getOpen() {
            return open;
        }

        public void setOpen(String open) {
            this.open = open;
        }

        public String getHigh() {
            return high;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public String getPreHigh() {
            return preHigh;
        }

        public void setPreHigh(String preHigh) {
            this.preHigh = preHigh;
        }

        public boolean isUpdateHigh() {
            return updateHigh;
        }

        public void setUpdateHigh(boolean updateHigh) {
            this.updateHigh = updateHigh;
        }

        public String getLow() {
            return low;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public String getPreLow() {
            return preLow;
        }

        public void setPreLow(String preLow) {
            this.preLow = preLow;
        }

        public boolean isUpdateLow() {
            return updateLow;
        }

        public void setUpdateLow(boolean updateLow) {
            this.updateLow = updateLow;
        }

        public String getCurrent() {
            return current;
        }

        public void setCurrent(String current) {
            this.current = current;
        }

        public String getPreCurrent() {
            return preCurrent;
        }

        public void setPreCurrent(String preCurrent) {
            this.preCurrent = preCurrent;
        }

        public boolean isUpdateCurrent() {
            return updateCurrent;
        }

        public void setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
        }

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public String getAsk() {
            return ask;
        }

        public void setAsk(String ask) {
            this.ask = ask;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getPreVolume() {
            return preVolume;
        }

        public void setPreVolume(String preVolume) {
            this.preVolume = preVolume;
        }

        public boolean isUpdateVolume() {
            return updateVolume;
        }

        public void setUpdateVolume(boolean updateVolume) {
            this.updateVolume = updateVolume;
        }

        public String getSettlement() {
            return settlement;
        }

        public void setSettlement(String settlement) {
            this.settlement = settlement;
        }

        public String getCurrentHour() {
            return currentHour;
        }

        public void setCurrentHour(String currentHour) {
            this.currentHour = currentHour;
        }

        public boolean isUpdateCurrentHour() {
            return updateCurrentHour;
        }

        public void setUpdateCurrentHour(boolean updateCurrentHour) {
            this.updateCurrentHour = updateCurrentHour;
        }

        public String getCb() {
            return cb;
        }

        public void setCb(String cb) {
            this.cb = cb;
        }

        public String getCbStatus() {
            return cbStatus;
        }

        public void setCbStatus(String cbStatus) {
            this.cbStatus = cbStatus;
        }
    }

    /**
     * Returns the stored list itself, so changes made through it alter this item.
     */
    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }
}
