/*
 * Holds the password-change reply from the backend: a success flag, a message string and an error
 * record of the nested type declared in AuthInquireItem. All three are stored and returned
 * unchanged, with no validation.
 */
package jp.co.welrito.pflashtab.utils.Items;

/**
 * バックエンド内部サーバから返答するパスワード変更応答Beanクラス
 */
public class ChangePasswordItem {
    /** 成功/失敗サイン */
    private boolean Status;
    /** エラーコード */
    private String Message;
    /** ExtraError*/
    private AuthInquireItem.ExtraError ExtraError;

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

    public AuthInquireItem.ExtraError getExtraError() {
        return ExtraError;
    }

    public void setExtraError(AuthInquireItem.ExtraError extraError) {
        ExtraError = extraError;
    }

}
