/*
 * Holds one quote-board row of three strings (ask count, price and the mBitCnt count), fixed at
 * construction, since the class offers getters but no setters.
 */
package jp.co.welrito.pflashtab.utils.Items;

/**
 * 気配値items
 */
public class QuotationItem {

    private String mAskCnt;
    private String mPrice;
    private String mBitCnt;

    public QuotationItem(String mAskCnt, String mPrice, String mBitCnt) {
        this.mAskCnt = mAskCnt;
        this.mPrice = mPrice;
        this.mBitCnt = mBitCnt;
    }

    public String getAskCnt() {
        return mAskCnt;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getBitCnt() {
        return mBitCnt;
    }

}
