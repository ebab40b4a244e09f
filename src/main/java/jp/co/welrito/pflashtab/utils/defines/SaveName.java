/*
 * Holds the string constants used as names for stored values: login and session data, saved screen
 * settings, chart indicator settings, news provider data and access times. Every value is distinct
 * from the others. Because of this, two constants never name the same entry, even where one value
 * begins with the text of another.
 */
package jp.co.welrito.pflashtab.utils.defines;

public class SaveName {
	/**
	 * The only value here without an underscore-separated field name.
	 */
	public static final String PREF_NAME = "pref";
	public static final String UNIQUE_ID = "unique_id";
	public static final String SESSION_ID = "session_id";
	public static final String USER_ID = "user_id";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_KEYSET = "password_keyset";
	public static final String PASSWORD_AAD = "password_aad";
	public static final String SERVICE_LEVEL = "service_level";
	public static final String EXISTS_MIDOI_KIYAKU = "midoi_kiyaku";
	public static final String AUTH_MY_SHOHIN_ENTRY = "auth_my_shohin_entry";
	public static final String MST_LIST = "mst_list";

	/**
	 * LOGIN_ID and SAVE_LOGIN_ID are separate entries, as are PASSWORD and SAVE_PASSWORD, so
	 * writing one leaves the other unchanged.
	 */
	public static final String LOGIN_ID = "login_id";
	public static final String SAVE_FUNC_ID = "save_func_id";
	public static final String SAVE_LOGIN_ID = "save_login_id";
	public static final String SAVE_PASSWORD = "save_password";
	public static final String SAVE_FRAGMENT_ID = "save_fragment_id";
	public static final String BRANCH_ID = "branch_id";
	/**
	 * These keys extend SAVE_FRAGMENT_ID's text with a suffix, so each one stays a separate entry
	 * from SAVE_FRAGMENT_ID itself. New related keys should follow the same pattern.
	 */
	public static final String SAVE_FRAGMENT_URL = "save_fragment_id_url";
	public static final String SAVE_FRAGMENT_UNITNAME = "save_fragment_id_unitname";
	public static final String SAVE_FRAGMENT_TAGNAME = "save_fragment_id_tagname";
	public static final String SAVE_FRAGMENT_TAGUNIT = "save_fragment_id_tagunit";
	public static final String SAVE_FRAGMENT_DISPNAME = "save_fragment_id_dispname";
	public static final String SAVE_FRAGMENT_SPOTFLAG = "save_fragment_id_spotflag";

	public static final String MENU_LIST = "menu_list";

	// チャート専用
	public static final String CHART_CONFIG_CANDLE_STICK = "chart_config_candle_stick"; // ローソク足
	public static final String CHART_CONFIG_AVARAGE_LINE_SHORT = "chart_config_avarage_line_short"; // 移動平均線：短期
	public static final String CHART_CONFIG_AVARAGE_LINE_MIDDLE = "chart_config_avarage_line_middle"; // 移動平均線：中期
	public static final String CHART_CONFIG_AVARAGE_LINE_LONG = "chart_config_avarage_line_long"; // 移動平均線：長期
	public static final String CHART_CONFIG_VALUE_AREA = "chart_config_value_area"; // 出来高
	public static final String CHART_CONFIG_BOLLINGER_BAND_AVERAGE_SPAN = "chart_config_bollinger_band_average_span"; // ボリンジャーバンド-平均期間：
	public static final String CHART_CONFIG_BOLLINGER_BAND_LINE_1 = "chart_config_bollinger_band_line_1"; // ボリンジャーバンド-許容幅1
	public static final String CHART_CONFIG_BOLLINGER_BAND_LINE_2 = "chart_config_bollinger_band_line_2"; // ボリンジャーバンド-許容幅2
	public static final String CHART_CONFIG_MACD_SHORT = "chart_config_macd_short"; // MACD-短期：
	public static final String CHART_CONFIG_MACD_LONG = "chart_config_macd_long"; // MACD-長期：
	public static final String CHART_CONFIG_MACD_SIGNAL = "chart_config_macd_signal"; // MACD-シグナル
	public static final String CHART_CONFIG_STOCHASTIC_K = "chart_config_stochastic_k"; // ストキャスティクス-%K：
	public static final String CHART_CONFIG_STOCHASTIC_D = "chart_config_stochastic_d"; // ストキャスティクス-%D：
	public static final String CHART_CONFIG_STOCHASTIC_D_SLOW = "chart_config_stochastic_d_slow"; // ストキャスティクス-スローK：
	public static final String CHART_CONFIG_RSI_AVERAGE_SPAN = "chart_config_rsi_average_span"; // ＲＳＩ-平均期間：
	public static final String CHART_CONFIG_TECHNICAL_AREA = "chart_config_technical_area"; // ＲＳＩ-設定値保持

	public static final String NEWS_PROVIDER_LIST = "news_provider_list";
	public static final String NEWS_PROVIDER_SAVE = "news_provider_save";
	public static final String LAST_ACCESS_TIME = "last_access_time";
	/**
	 * Adds "_time" to EXISTS_MIDOI_KIYAKU's text, so the two are separate entries.
	 */
	public static final String EXISTS_MIDOI_KIYAKU_TIME = "midoi_kiyaku_time";
}
