/*
 * Carries a symbol-data reply as a ResultCodeItem plus a list of Data rows, one per symbol. Each
 * row holds names, a contract month, string-typed prices alongside their previous values, a state,
 * circuit-breaker fields, an int spot flag and four boolean update flags. No member computes
 * anything: each update flag and pre* value is set independently of the current value beside it,
 * so the code that fills a row must keep them in step.
 */
package jp.co.welrito.pflashtab.utils.Items;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 銘柄データの応答Beanクラス
 */
public class MarketItem extends ResultCodeItem {

    /**
     * Starts null, so getData returns null until setData runs; the list is stored and returned by
     * reference.
     */
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so a row can only be created through an enclosing MarketItem
     * instance.
     */
    public class Data {
        @Expose
        private String tagname = "";
        @Expose
        private String dispname = "";
        private String contractMonth = "";
        private String current = "";
        private String preCurrent = "";
        private String high = "";
        private String preHigh = "";
        private String low = "";
        private String preLow = "";
        private String change = "";
        private String volume = "";
        private String state = "";

        /**
         * circuitBreaker and cbStatus are independent strings, with no check that they agree.
         */
        private String circuitBreaker = "";
        private String cbStatus = "";
        @Expose
        private int spotFlag = 0;
        /**
         * Update flags start false and change only through their setters; setting high, low,
         * current or state does not raise them.
         */
        private boolean highUpdateFlag = false;
        private boolean lowUpdateFlag = false;
        private boolean currentUpdateFlag = false;
        private boolean stateUpdateFlag = false;


        /**
         * The accessor spells TagName with a capital N, although the field is tagname. By default
         * Gson reads fields directly, so the accessor name does not affect the JSON key.
         */
        public String getTagName() {
            return tagname;
        }

        public void setTagName(String tagname) {
            this.tagname = tagname;
        }

        public String getDispName() {
            return dispname;
        }

        public void setDispName(String dispname) {
            this.dispname = dispname;
        }

        public String getContractMonth() {
            return contractMonth;
        }

        public void setContractMonth(String contractMonth) {
            this.contractMonth = contractMonth;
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

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCircuitBreaker() {
            return circuitBreaker;
        }

        public void setCircuitBreaker(String circuitBreaker) {
            this.circuitBreaker = circuitBreaker;
        }

        public String getCbStatus() {
            return cbStatus;
        }

        public void setCbStatus(String cbStatus) {
            this.cbStatus = cbStatus;
        }

        public boolean getHighUpdateFlag() {
            return highUpdateFlag;
        }

        public void setHighUpdateFlag(boolean highUpdateFlag) {
            this.highUpdateFlag = highUpdateFlag;
        }

        public boolean getLowUpdateFlag() {
            return lowUpdateFlag;
        }

        public void setLowUpdateFlag(boolean lowUpdateFlag) {
            this.lowUpdateFlag = lowUpdateFlag;
        }

        public boolean getCurrentUpdateFlag() {
            return currentUpdateFlag;
        }

        public void setCurrentUpdateFlag(boolean currentUpdateFlag) {
            this.currentUpdateFlag = currentUpdateFlag;
        }

        public int getSpotFlag() {
            return spotFlag;
        }

        public void setSpotFlag(int spotFlag) {
            this.spotFlag = spotFlag;
        }

        public boolean getStateUpdateFlag() {
            return stateUpdateFlag;
        }

        public void setStateUpdateFlag(boolean stateUpdateFlag) {
            this.stateUpdateFlag = stateUpdateFlag;
        }
    }
}
