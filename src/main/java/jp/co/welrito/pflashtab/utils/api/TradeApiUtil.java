/*
 * Helpers for the trade server: path and function-tag constants, building the query string that
 * opens a trade function for the logged-in user, clearing the session, and storing login results.
 * saveLoginData stores the session ID in the form produced by encryption, and getTradeParams sends
 * that stored value unchanged. saveLoginData only writes to the editor it is given, so the caller
 * must apply or commit it.
 */
package jp.co.welrito.pflashtab.utils.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.Items.AuthInquireItem;

public class TradeApiUtil {

    public static final boolean USE_SMART_DEVICE_MGR = false;
    /**
     * These paths start with a slash, so Retrofit resolves them against the host of the trade base
     * URL, replacing any path that URL has.
     */
    public static final String PATH_AUTH_APP = "/SmartPhoneTablet/Functions/Authenticate/Index.mvc";
    public static final String OP_TORIHIKI_KBN = "0";
    // 業務区分
    public static final String GYOMU_KBN_USER = "1";
    // 取引トレードでは2で固定です
    public static final String MS = "2";
    // 取引トレードでは1で固定です
    public static final String EXCLU_TB = "1";
    public static final String PATH_CHANGE_PASSWORD = "/SmartPhoneTablet/Functions/Authenticate/EncChangePassword.mvc";
    /**
     * Prefixes end in ? so getTradeParams output can be appended directly.
     */
    public static final String PATH_INQUIRE = "/hometradev2/HometradeV2?";
    public static final String PATH_SIMULATION_BAIBAI = "/hometradev2/BaibaiSimulation/BaibaiSimulation.aspx?";
    public static final String FUNC_TAG_INFORMATION = "InformationMobile";

    public static final String FUNC_TAG_SHINKI_CHUMON = "ShinkiChumon";
    public static final String FUNC_TAG_TATEGYOKU = "TategyokuRefMobile";
    public static final String FUNC_TAG_SHIKIRI_CHUMON = "ShikiriChumonMobile";
    public static final String FUNC_TAG_CHUMON_NAIYO_CHANGE = "ChumonNaiyoChangeMobile";
    public static final String FUNC_TAG_CHUMON_DELETE = "ChumonDelete";
    public static final String FUNC_TAG_CHUMON_RESULT = "ChumonResultRefMobile";
    public static final String FUNC_TAG_AZUKEIREKIN = "AzukeirekinRef";
    public static final String FUNC_TAG_SHOKOKIN_FUSOKU_OISHO = "ShokokinFusokuOishoRef";
    public static final String FUNC_TAG_BAIBAI_RIREKI = "BaibaiRirekiRefMobile";
    public static final String FUNC_TAG_PDF_DOWNLOAD = "PDFDownload";
    public static final String FUNC_TAG_MY_SHOHIN_ENTRY = "MyShohinEntry";
    public static final String FUNC_TAG_PRICE_INFO = "PriceInfo";
    public static final String PATH_PRICE_INFO = "/hometradev2/PriceInfo/PriceInfoSP.aspx?";
    public static final String POSITION_CONTAINER = "container";
    public static final String POSITION_CONTAINER_OUTER = "container_outer";

    public static String getTradeParams(String tag, SharedPreferences sharedPreferences){
        String session_id = sharedPreferences.getString("session_id", "");
        String branch_id = sharedPreferences.getString("branch_id", "");
        String user_id = sharedPreferences.getString("user_id", "");

        // ログインパラメータの暗号化
        // Build request Params
        String login_id = branch_id + user_id;
        // Branch and user IDs are joined before encoding; if both are empty, encryption returns
        // null and the query carries the text null.
        login_id = TradeApiUtil.encryption(login_id);
        // Request parameters

        return  "HTFunction=" + tag + "&SessionID=" + session_id + "&ItakushaCode=" + user_id + "&LoginID=" + login_id +
                "&GyomuKbn=" + GYOMU_KBN_USER + "&ExcluTB=" + EXCLU_TB;    }

    /**
     * Only the session ID is cleared; login and user values stay, and later trade params carry an
     * empty SessionID.
     */
    public static void reset(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("session_id", "");
        editor.apply();
    }

    /*
     * 文字列の暗号化を行う（失敗時は null）
     * @return String
     */
    public static String encryption(String plain){
        // cnt indexes the next byte, repeatCount is the current run length minus one, and pos is
        // the write position in the result.
        int cnt = 0;
        int lastasc = 0;
        int asc = -1;
        int repeatCount = 0;
        int pos = 0;
        try {
            if ((plain == null || plain.trim().equals(""))) {
                throw new IllegalArgumentException();
            }

            byte[] baval = plain.getBytes("US-ASCII");

            // The result holds at most nine bytes; a longer encoding overflows the array and ends
            // in the catch as null.
            byte[] baret = new byte[9];

            for(int bi : baval){

                asc = bi;

                // Each byte maps to 168 minus its value, for example digit 0 (48) to 120 and digit
                // 1 (49) to 119.
                lastasc = (72 - (asc - 48 ) * 2) + asc;

                // 次の文字と比較し、連続数を数える
                if(baval.length > ++cnt){
                    // A run of n equal bytes becomes the digit for n-1 followed by the mapped
                    // byte; for input 112 the result is 1wv.
                    if(bi == baval[cnt]){
                        repeatCount++;
                    }else{
                        if(repeatCount != 0){
                            baret[pos] = (byte) (48 + repeatCount);
                            pos++;
                        }
                        baret[pos] = (byte) lastasc;
                        pos++;
                        repeatCount = 0;
                    }
                }
            }

            // The last byte is never compared inside the loop, so its pending run count and mapped
            // value are flushed here.
            if(repeatCount != 0){
                baret[pos] = (byte) (48 + repeatCount);
                pos++;
            }

            baret[pos] = (byte) lastasc;
            pos++;

            // substring drops the unused tail of the fixed buffer.
            return new String(baret, "US-ASCII").substring(0, pos);

        } catch (Throwable t) {
            // Blank input, an overflowing result and any other failure all return null here.
            return null;
        }
    }

    public static void saveLoginData(Context context, SharedPreferences.Editor editor, String loginid, String password, AuthInquireItem item){
        // 保存 取引トレ用
        editor.putString("login_id", loginid);
        editor.putString("password", AppUtil.getEncrypt(context, password));
        editor.putString("session_id", TradeApiUtil.encryption(item.getSessionID()));
        // branch_id and user_id are the keys ApiClient reads into request headers when the same
        // preferences file is used.
        editor.putString("branch_id", item.getShitenCode());
        editor.putString("user_id", item.getItakushaCode());
        editor.putString("service_level", item.getServiceLvl());
        // 最終ログイン時間
        editor.putLong("last_access_time", Calendar.getInstance().getTimeInMillis());
    }

}
