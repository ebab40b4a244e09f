/*
 * Holds a version-check response: the latest version, a store URL, an action flag and a message.
 * Only message has a setter, so callers can replace that text after the response is read.
 */
package jp.co.welrito.pflashtab.utils.Items;

/**
 * バージョンチェック応答Beanクラス
 */
public class VersionCheckItem {
    /** 最新バージョン */
    private String version;
    /** ストアURL */
    private String marketUrl;
    /** アクションフラグ */
    private int actionFlag;
    /** メッセージ */
    private String message;

    public String getVersion() {
        return version;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public int getActionFlag() {
        return actionFlag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
