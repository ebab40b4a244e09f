/*
 * Shared constants for the API layer: relative script paths and the dataTag form field that
 * ApiInterface sends, the tag values that choose what the server returns, and column indexes for
 * reading tab-separated quote, market and contract-month records. Values that are not tags are
 * positions or codes compared against server output, so changing one changes how records are read.
 */
package jp.co.welrito.pflashtab.utils.api;

public class ApiUtil {

    /**
     * Tag values are sent as the dataTag field, for example MENU_TAG with getMenuList, and name
     * the server operation, so they must match what the server expects.
     */
    public static final String QUOTE_TAG = "1";
    /**
     * A single full-width space (U+3000).
     */
    public static final String CONTRACTMONTH_SPOT_NAME = "\u3000";

    public static final String OSHIRASE_TAG = "GetOshirase";
    public static final String VERSION_CHECK_TAG = "getNewVersion";
    public static final String NEWS_TAG = "GetNews";
    public static final String NEWS_PROVIDER_TAG = "getNewsProviderList";
    public static final String NEWS_DETAIL_TAG = "GetNewsDetail";
    public static final String LOG_TAG = "log";

    // 商品 Tag
    public static final String MST_TAG = "getMstList";
    public static final String HOLIDAY_TAG = "getHoliday";
    public static final String MST_SEND_STR = "hoge";

    // 建玉残情報 Tag
    public static final String CXMILEAGE_INQUIRE_TAG = "GetCxmileageInquire";
    public static final String CXMILEAGE_SEND_REQUEST_TAG = "SendCxmileageRequest";

    public static final String CHART_TAG = "getChartData";
    public static final String OHLC_TAG = "getOhlcData";
    public static final String MENU_TAG = "getOptionMenu";
    public static final String GOOD_ASK_TAG = "gs";
    public static final String GOOD_BID_TAG = "gb";
    public static final String ASK_TAG = "s";
    public static final String BID_TAG = "b";
    public static final String FX_TAG = "GetFx";
    public static final String CM_TAG = "getContractMonth";
    public static final String MARQUEE_TAG = "GetMarquee";
    public static final String CXMILEAGE_REQUEST_TAG = "GetCxmileageRequest";

    // Tag
    public static final String DATA_TAG = "dataTag";

    // 数値の正規表現
    public static final String VALUE_REGEX = "-?[\\d\\.]+";

    // アクションフラグ
    public static final int VERSION_CHECK_ACTION_FLAG_NOTHING = 1;
    public static final int VERSION_CHECK_ACTION_FLAG_MESSAGE = 2;
    public static final int VERSION_CHECK_ACTION_FLAG_STORE = 3;

    // 結果コード リクエスト送信
    public static final int API_RESULT_NOTHING = 0;
    public static final int API_RESULT_OK = 1;
    public static final int API_RESULT_ERROR = -1;
    /**
     * The mileage error is 2, apart from the generic -1, so a failure check cannot just test for a
     * negative result.
     */
    public static final int API_RESULT_ERROR_MILEAGE = 2;

    // ｸｰﾘｴｼﾞｭｰﾙの区切り
    public static final String SPLIT_STR = "\\t";

    // ｸｰﾘｴｼﾞｭｰﾙのﾀｲﾌﾟ添字
    public static final int QUOTE_TYPE = 0;

    // 配列のｻｲｽﾞ
    public static final int QUOTE_SIZE = 1;

    // ﾃﾞｰﾀ種別ごとのｻｲｽﾞ
    public static final int QUOTE_NUM = 1;
    public static final int QUOTE_CNT = 3;

    // ﾃﾞｰﾀのｽﾀｰﾄﾎﾟｼﾞｼｮﾝ
    public static final int QUOTE_VAL = 2;

    // 板 データ位置
    public static final int QUOTE_OPEN = 1;
    /**
     * Board indexes start at 1, leaving 0 for QUOTE_TYPE, and pair each price with its time, so
     * open is 1 and its hour 2.
     */
    public static final int QUOTE_OPENHOUR = 2;
    public static final int QUOTE_HIGH = 3;
    public static final int QUOTE_HIGHHOUR = 4;
    public static final int QUOTE_LOW = 5;
    public static final int QUOTE_LOWHOUR = 6;
    public static final int QUOTE_CURRENT = 7;
    public static final int QUOTE_CURRENTHOUR = 8;
    public static final int QUOTE_CHANGE = 9;
    /**
     * Ask and bid each take two columns, price then count: 10-11 and 12-13.
     */
    public static final int QUOTE_ASK = 10;
    public static final int QUOTE_ASK_CNT = 11;
    public static final int QUOTE_BID = 12;
    public static final int QUOTE_BID_CNT = 13;

    /**
     * Indexes run without gaps up to 17, so a full board record has at least 18 columns after
     * splitting.
     */
    public static final int QUOTE_VOLUME = 14;
    public static final int QUOTE_SETTLEMENT = 15;
    public static final int QUOTE_CIRCUITBREAKER = 16;
    public static final int QUOTE_CB_STATUS = 17;


    // マーケットステータス
    public static final String MARKET_UPDATE_STR = "**";
    /**
     * Two and three asterisks are distinct markers; equals keeps them apart, while a prefix or
     * contains test on ** would also match ***.
     */
    public static final String MARKET_HISTORICAL_STR = "***";

    /**
     * Market rows are a separate layout from the board: current is 2 here but 7 there, so the two
     * index sets cannot be mixed.
     */
    public static final int MARKET_TAGNAME = 0;
    public static final int MARKET_CONTRACTMONTH = 1;
    public static final int MARKET_CURRENT = 2;
    public static final int MARKET_HIGH = 3;
    public static final int MARKET_LOW = 4;
    public static final int MARKET_CHANGE = 5;
    public static final int MARKET_ARROW = 6;
    public static final int MARKET_VOLUME = 7;
    public static final int MARKET_CIRCUITBREAKER = 8;
    public static final int MARKET_CB_STATUS = 9;

    public static final String MARKET_ARROW_BLANK = " ";
    /**
     * Arrow codes are text, not numbers; the blank arrow is the same single space as MARKET_BLANK.
     */
    public static final String MARKET_ARROW_UP = "1";
    public static final String MARKET_ARROW_DOWN = "2";
    public static final String MARKET_ARROW_NO_CHANGE = "0";
    public static final String MARKET_BLANK = " ";

    // サーキットブレイク
    public static final String CIRCUITBREAKER_DCB_STR = "D";
    public static final String CIRCUITBREAKER_SCB_STR = "*";
    public static final String CB_DCB_VIEW_STR = "DCB";
    public static final String CB_SCB_VIEW_STR = "SCB";

    // 清算区変更
    public static final int CM_CONTRACT_MONTH = 0;
    /**
     * Contract-month rows use a third layout, indexes 0 to 13, with the month at 0.
     */
    public static final int CM_PRESETTLEMENT = 1;
    public static final int CM_OPEN = 2;
    public static final int CM_HIGH = 3;
    public static final int CM_LOW = 4;
    public static final int CM_CURRENT = 5;
    public static final int CM_CHANGE = 6;
    public static final int CM_ASK = 7;
    public static final int CM_BID = 8;
    public static final int CM_VOLUME = 9;
    public static final int CM_SETTLEMENT = 10;
    public static final int CM_CURRENTHOUR = 11;
    public static final int CM_CIRCUITBREAKER = 12;
    public static final int CM_CB_STATUS = 13;

    public static final int CONTRACTMONTH_SPOT = 1;

    // 建玉残コース
    public static final int CXMILEAGE_COURSE_GOLD = 1;

    // マーキー
    public static final int MARQUEE_TYPE_NEWS = 1;
    public static final int MARQUEE_TYPE_INFO = 2;

    // その他
    public static final String NULL_STR = "#";

    // パス指定
    public static final String PATH_DB_DATA = "get_db_data_for_tablet.php";
    /**
     * Both paths are relative, so Retrofit resolves them against the client base URL; ApiInterface
     * sends menu, master, chart and version requests to the first and news lists, FX, marquee and
     * mileage requests to the second.
     */
    public static final String PATH_XML_DATA = "get_xml_data_for_tablet.php";

}
