/*
 * Base for responses that carry a numeric result code and a message. Subclasses add their own
 * payload fields, and callers read both values through the getters.
 */
package jp.co.welrito.pflashtab.utils.Items;

/**
 * 結果コード付き応答Beanクラス
 */
public class ResultCodeItem {
    /** 結果コード */
    private int resultCode;
    /** メッセージ */
    private String message;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
