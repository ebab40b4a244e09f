/*
 * Holds the authentication-inquiry reply from the backend server as a plain bean: a success flag,
 * a session token, a service level, branch and consignor identifiers, an error message string, a
 * password-change alert flag and a nested error record. Every field is set and read through direct
 * accessors with no validation, so values are only as complete as whatever filled them. The one
 * derived value is isExistsMidoiKiyaku, which turns the string flag into a boolean by comparing it
 * with MIDOI_KIYAKU_EXISTS. The nested ExtraError type is also reused by ChangePasswordItem.
 */
package jp.co.welrito.pflashtab.utils.Items;

/**
 * バックエンド内部サーバから返答する認証要求応答Beanクラス
 */
public class AuthInquireItem {
    /** 成功/失敗サイン */
    private boolean Status;
    /** トークン */
    private String SessionID;
    /** サービスレベル */
    private String ServiceLvl;
    /** 未到期契約区分有無 */
    private String MidoiKiyakuKbnUmu;
    /** エラーコード */
    private String Message;
    /** 支店コード*/
    private String ShitenCode;
    /** 委託者コード*/
    private String ItakushaCode;
    /** 委託者名前*/
    private String ItakushaName;
    /** ExtraError*/
    private ExtraError ExtraError;
    /** パスワード変更アラートフラグ*/
    private boolean PassWordChangeAlertFlg;

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getShitenCode() {
        return ShitenCode;
    }

    public void setShitenCode(String shitenCode) {
        ShitenCode = shitenCode;
    }

    public String getItakushaCode() {
        return ItakushaCode;
    }

    public void setItakushaCode(String itakushaCode) {
        ItakushaCode = itakushaCode;
    }

    public String getSessionID() {
        return SessionID;
    }

    public void setSessionID(String sessionID) {
        SessionID = sessionID;
    }

    public String getItakushaName() {
        return ItakushaName;
    }

    public void setItakushaName(String itakushaName) {
        ItakushaName = itakushaName;
    }

    public String getServiceLvl() {
        return ServiceLvl;
    }

    public void setServiceLvl(String serviceLvl) {
        ServiceLvl = serviceLvl;
    }

    public ExtraError getExtraError() {
        return ExtraError;
    }

    public void setExtraError(ExtraError extraError) {
        ExtraError = extraError;
    }

    /**
     * Value of MidoiKiyakuKbnUmu that means an unexpired contract exists; any other value,
     * including null, counts as absent.
     */
    public static final String MIDOI_KIYAKU_EXISTS = "1";

    public String getMidoiKiyakuKbnUmu() {
        return MidoiKiyakuKbnUmu;
    }

    /**
     * 未到来区分有無は"1"の場合
     */
    public boolean isExistsMidoiKiyaku() {
        // Calling equals on the constant rather than on the field keeps a null field from
        // throwing: null, "0" or "" all give false, and only "1" gives true.
        return MIDOI_KIYAKU_EXISTS.equals(MidoiKiyakuKbnUmu);
    }

    public void setMidoiKiyakuKbnUmu(String midoiKiyakuKbnUmu) {
        MidoiKiyakuKbnUmu = midoiKiyakuKbnUmu;
    }

    public boolean isPassWordChangeAlertFlg() {
        return PassWordChangeAlertFlg;
    }

    public void setPassWordChangeAlertFlg(boolean passWordChangeAlertFlg) {
        PassWordChangeAlertFlg = passWordChangeAlertFlg;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing AuthInquireItem and must be
     * created through one, e.g. outer.new ExtraError(); its three strings start null.
     */
    public class ExtraError {
        private String ShoriKbn;
        private String ErrorCode;
        private String ErrorMessage;

        public String getShoriKbn() {
            return ShoriKbn;
        }

        public void setShoriKbn(String shoriKbn) {
            ShoriKbn = shoriKbn;
        }

        public String getErrorCode() {
            return ErrorCode;
        }

        public void setErrorCode(String errorCode) {
            ErrorCode = errorCode;
        }

        public String getErrorMessage() {
            return ErrorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            ErrorMessage = errorMessage;
        }
    }
}
