/*
 * Shared static helpers for the app. They cover a persistent install id, the version name, and
 * Tink AEAD encryption of strings; the encryption keyset is kept in "pref" under "password_keyset"
 * and wrapped by an Android Keystore key, and "password_aad" supplies the associated data.
 * getEncrypt and getDecrypt must see the same aad value, so calling setPassAddStr makes earlier
 * ciphertexts impossible to decrypt. The file also maps price strings to color resources, formats
 * dates and lists which screens need authentication.
 */
package jp.co.welrito.pflashtab.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadFactory;
import com.google.crypto.tink.aead.AeadKeyTemplates;
import com.google.crypto.tink.config.TinkConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;

import org.apache.commons.lang3.StringUtils;

/**
 * @brief アプリ共通ユーティリティ
 */
public class AppUtil {
    /**
     * @brief ユニークIDをプリファレンスから取得
     * @param context もしくはFragment
     * @return ユニークID
     */
    public static String getUniqueId(Context context) {
        // A UUID is created on the first call and stored, so later calls return the same id until
        // the preferences are cleared.
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String uniqueId = pref.getString("unique_id", "");
        if (uniqueId.isEmpty()) {
            uniqueId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("unique_id", uniqueId);
            editor.apply();
        }
        return uniqueId;
    }

    /**
     * @brief アプリバージョン取得
     * @param context もしくはFragment
     * @return タブレットに格納してるバージョン
     */
    public static String getVersionName(Context context) {

        // Returns an empty string if the package cannot be found.
        String packageName = context.getPackageName();
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return versionName;
    }

    /**
     * @brief AES暗号化するためのaad設定
     * @param context もしくはFragment
     */
    public static void setPassAddStr(Context context) {
        // Builds 22 characters drawn from the 62-character alphabet below; nextInt(62) covers
        // exactly the indexes of that string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 22; i++) {
            sb.append(str.charAt(random.nextInt(62)));
        }
        // Overwrites any earlier value, which also changes the associated data used by getEncrypt
        // and getDecrypt.
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("password_aad", sb.toString());
        editor.apply();
    }

    /**
     * The android-keystore scheme makes Tink encrypt the stored keyset with the Keystore key under
     * this alias.
     */
    private static final String MASTER_KEY_URI = "android-keystore://pflashad_tablet";

    /**
     * @brief plain textを暗号化
     * @param context もしくはFragment
     * @param plainText 暗号化したい文字列
     * @return 暗号化されたBase64文字列
     */
    public static String getEncrypt(Context context, String plainText) {
        try {

            SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            // Tink must be registered before a primitive can be obtained; this runs on every call.
            TinkConfig.register();
            KeysetHandle keysetHandle = getOrGenerateNewKeysetHandle(context);
            // A keyset that cannot be loaded gives an empty string, the same as an encryption
            // failure.
            if (keysetHandle == null) return "";
            Aead aead = AeadFactory.getPrimitive(keysetHandle);
            // A missing aad preference falls back to empty associated data, which decryption must
            // then match. Strings are turned into bytes with the platform default charset.
            byte[] cipherText = aead.encrypt(plainText.getBytes(), pref.getString("password_aad", "").getBytes());
            // DEFAULT Base64 inserts line breaks; getDecrypt decodes with the same flag, which
            // accepts them.
            return Base64.encodeToString(cipherText, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /**
     * @brief AES暗号化した文字列を復号化
     * @param context もしくはFragment
     * @param cipherText 暗号文字列
     * @return 復号化された文字列
     */
    public static String getDecrypt(Context context, String cipherText) {
        try {
            SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            TinkConfig.register();
            KeysetHandle keysetHandle = getOrGenerateNewKeysetHandle(context);
            if (keysetHandle == null) return "";
            Aead aead = AeadFactory.getPrimitive(keysetHandle);
            // A different key or aad makes AEAD authentication fail, and this method then returns
            // "" instead of throwing.
            byte[] plainText = aead.decrypt(Base64.decode(cipherText.getBytes(), Base64.DEFAULT),
                    pref.getString("password_aad", "").getBytes());
            return new String(plainText);
        } catch (GeneralSecurityException e) {
            Log.d(AppUtil.class.getSimpleName(), e.getMessage());
            return "";
        }
    }

    /**
     * @brief keystoreからkeygen取得
     * @param context もしくはFragment
     * @return keygen保存されているSharedPrefに保存しているKeysetHandle
     */
    private static KeysetHandle getOrGenerateNewKeysetHandle(Context context) {

        try {
            // Reads the keyset from the "pref" file under "password_keyset", and creates and
            // stores a new AES256-GCM keyset if none is there.
            AndroidKeysetManager manager = new AndroidKeysetManager.Builder().withSharedPref(context, "password_keyset", "pref")
                    .withKeyTemplate(AeadKeyTemplates.AES256_GCM)
                    .withMasterKeyUri(MASTER_KEY_URI).build();
            return manager.getKeysetHandle();
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    /**
     * @brief 個別取引値の色
     * @param strVal 個別取引値
     * @return 色
     */
    public static int getColorByValue(String strVal) {
        // Example: "-1.5" gives down, "0" gives zero, and "0.0" or "12" give up, since only the
        // exact string "0" counts as zero.
        if (StringUtils.isEmpty(strVal)) {
            return R.color.zero;
        }
        if (strVal.startsWith("-")) {
            return R.color.down;
        } else if (strVal.equals("0")) {
            return R.color.zero;
        }
        return R.color.up;
    }

    /**
     * @brief 乖離率の色
     * @param strVal 乖離率
     * @return 色
     */
    public static int getColorByCb(String strVal) {
        // The value is a code rather than a number: anything that starts with "2" gives down,
        // exactly "1" gives up, and everything else, including empty, gives zero.
        if (StringUtils.isEmpty(strVal)) {
            return R.color.zero;
        }
        if (strVal.startsWith("2")) {
            return R.color.down;
        } else if (strVal.equals("1")) {
            return R.color.up;
        }
        return R.color.zero;
    }

    /**
     * @brief dateValue変換
     * @param date 変換したいDate object
     * @param format 表示の形式
     * @return 表示させる時間
     */
    public static String getViewDate(Date date, String format) {
        // A new formatter is made on every call, with the caller's pattern, Japanese locale and
        // the default time zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPAN);
        return sdf.format(date);
    }

    /**
     * @brief 認証が必要なタブを決める
     * @param funcId funcId
     * @return 必要であればtrue
     */
    public static boolean isRequireAuth(int funcId) {
        // Only the screen ids listed here return true; every other id, including unknown ones,
        // needs no authentication.
        switch (funcId) {
            case MainActivity.FRAGMENT_CHANGE_PASSWORD:
            case MainActivity.FRAGMENT_INQUIRE:
            case MainActivity.FRAGMENT_AZUKEIREKIN:
            case MainActivity.FRAGMENT_CHUMON_RESULT:
            case MainActivity.FRAGMENT_TATEGYOKU:
            case MainActivity.FRAGMENT_BAIBAI_RIREKI:
            case MainActivity.FRAGMENT_SHOKOKIN_FUSOKU_OISHO:
            case MainActivity.FRAGMENT_ORDER_MENU:
            case MainActivity.FRAGMENT_SHINKI_CHUMON:
            case MainActivity.FRAGMENT_SHIKIRI_CHUMON:
            case MainActivity.FRAGMENT_CHUMON_NAIYO_CHANGE:
            case MainActivity.FRAGMENT_CHUMON_DELETE:
            case MainActivity.FRAGMENT_MY_SHOHIN_ENTRY:
            case MainActivity.FRAGMENT_INFORMATION:
            case MainActivity.FRAGMENT_PRICE_INFO:
            case MainActivity.FRAGMENT_CX_MILEAGE:
            case MainActivity.FRAGMENT_CX_MILEAGE_REQUEST:
                return true;
            default:
                return false;
        }
    }
}
