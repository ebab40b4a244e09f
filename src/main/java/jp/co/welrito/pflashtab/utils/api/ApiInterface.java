package jp.co.welrito.pflashtab.utils.api;

import io.reactivex.Observable;

import java.util.HashMap;

import jp.co.welrito.pflashtab.utils.Items.AuthInquireItem;
import jp.co.welrito.pflashtab.utils.Items.ChangePasswordItem;
import jp.co.welrito.pflashtab.utils.Items.ChartDatasetItem;
import jp.co.welrito.pflashtab.utils.Items.ChartOhlcItem;
import jp.co.welrito.pflashtab.utils.Items.ContractMonthItem;
import jp.co.welrito.pflashtab.utils.Items.CxMileageInfoItem;
import jp.co.welrito.pflashtab.utils.Items.FxItem;
import jp.co.welrito.pflashtab.utils.Items.HolidayItem;
import jp.co.welrito.pflashtab.utils.Items.InfoItem;
import jp.co.welrito.pflashtab.utils.Items.MarqueeItem;
import jp.co.welrito.pflashtab.utils.Items.MenuItem;
import jp.co.welrito.pflashtab.utils.Items.MstShouhinItem;
import jp.co.welrito.pflashtab.utils.Items.NewsDetailItem;
import jp.co.welrito.pflashtab.utils.Items.NewsListItem;
import jp.co.welrito.pflashtab.utils.Items.NewsProviderItem;
import jp.co.welrito.pflashtab.utils.Items.ResultCodeItem;
import jp.co.welrito.pflashtab.utils.Items.VersionCheckItem;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    /** メニューリスト
     * @param dataTag String
     * @return MenuItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Call<MenuItem> getMenuList(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** 新着ニュースリスト＞プロバイダリスト
     * @param dataTag String
     * @return NewsProviderItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Call<NewsProviderItem> getNewsProviderList(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** 新着ニュースリスト＞ニュースリスト
     * @param dataTag String
     * @param provider String
     * @return NewsListItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_XML_DATA )
    Call<NewsListItem> getNewsList(
            @Field( ApiUtil.DATA_TAG ) String dataTag,
            @Field( "provider" ) String provider
    );

    /** 新着ニュース＞ニュース詳細
     * @param dataTag String
     * @param uID String
     * @param dday String
     * @param keys String
     * @return NewsDetailItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_XML_DATA )
    Call<NewsDetailItem> getNewsDetail(
            @Field( ApiUtil.DATA_TAG ) String dataTag,
            @Field( "uID" ) String uID,
            @Field( "dday" ) String dday,
            @Field( "keys" ) String keys
    );

    /** 指数、WTI、Gold、Silver
     * @param dataTag String
     * @return FxItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_XML_DATA )
    Call<FxItem> getFx(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** マーキー＞ショートニュース
     * @param dataTag String
     * @return MarqueeItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_XML_DATA )
    Call<MarqueeItem> getMarquee(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** マーキー＞インフォメーション
     * @param dataTag String
     * @return InfoItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_XML_DATA )
    Call<InfoItem> getInfo(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** 建玉残情報
     * @param dataTag String
     * @return CxMileageInfoItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_XML_DATA )
    Call<CxMileageInfoItem> getCxMileageInfo(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** 建玉残送信
     * @param dataTag String
     * @param itemCd int
     * @param cxMile String
     * @param course int
     * @return ResultCodeItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_XML_DATA )
    Call<ResultCodeItem> sendCxMileageRequest(
            @Field( ApiUtil.DATA_TAG ) String dataTag,
            @Field( "goods_id" ) int itemCd,
            @Field( "num" ) String cxMile,
            @Field( "send_method_id" ) int course
    );

    /** 商品マスタ
     * @param dataTag String
     * @return MstShouhinItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Call<MstShouhinItem> getMstList(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** 清算区変更
     * @param dataTag String
     * @param defaultFlag int
     * @param tagName String
     * @param threeMonthDelivery int
     * @return ContractMonthItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Call<ContractMonthItem> getCmList(
            @Field( ApiUtil.DATA_TAG ) String dataTag,
            @Field( "default_flag" ) int defaultFlag,
            @Field( "tagname" ) String tagName,
            @Field( "three_month_delivery" ) int threeMonthDelivery
    );

    /** タイムマーケット、OHLC
     * @param dataTag String
     * @param interval int
     * @param unitCnt int
     * @param contracts String
     * @param time HashMap
     * @return ChartDatasetItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Observable<ChartDatasetItem> getChartData(
            @Field( ApiUtil.DATA_TAG ) String dataTag,
            @Field( "unitId" ) int interval,
            @Field( "unitCnt" ) int unitCnt,
            @Field( "tagname" ) String contracts,
            @FieldMap HashMap<String, String> time);

    /** OHLC
     * @param dataTag String
     * @param interval int
     * @param unitCnt int
     * @param contracts String
     * @return ChartOhlcItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Observable<ChartOhlcItem> getOhlcData(
            @Field( ApiUtil.DATA_TAG ) String dataTag,
            @Field( "unitId" ) int interval,
            @Field( "unitCnt" ) int unitCnt,
            @Field( "tagname" ) String contracts
    );

    /** 休日
     * @param dataTag String
     * @return HolidayItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Observable<HolidayItem> getHoliday(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** アプリのバージョンチェック
     * @param dataTag String
     * @return VersionCheckItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Call<VersionCheckItem> getVersionCheck(
            @Field( ApiUtil.DATA_TAG ) String dataTag
    );

    /** ログ
     * @param dataTag String
     * @param path String
     * @return VersionCheckItem
     */
    @FormUrlEncoded
    @POST( ApiUtil.PATH_DB_DATA )
    Call<VersionCheckItem> sendLog(
            @Field( ApiUtil.DATA_TAG ) String dataTag,
            @Field( "screen_name" ) String path
    );

    /** 認証
     * @param login_id String
     * @param password String
     * @param uuid String
     * @param goouKbn String
     * @param useSmartDeviceMgr boolean
     * @return AuthInquireItem
     */
    @FormUrlEncoded
    @POST( TradeApiUtil.PATH_AUTH_APP )
    Call<AuthInquireItem> loginInquire(
            @Field( "loginId" ) String login_id,
            @Field( "password" ) String password,
            @Field( "deviceId" ) String uuid,
            @Field( "gyomuKbn" ) String goouKbn,
            @Field( "useSmartDeviceIDKanri" ) boolean useSmartDeviceMgr
    );

    /** パスワード変更
     * @param shitenCode String
     * @param itakushaCode String
     * @param sessionId String
     * @param gyomuKbn String
     * @param userId String
     * @param oldPassword String
     * @param newPassword String
     * @return ChangePasswordItem
     */
    @FormUrlEncoded
    @POST( TradeApiUtil.PATH_CHANGE_PASSWORD )
    Call<ChangePasswordItem> changePassword(
            @Field( "shitenCode" ) String shitenCode,
            @Field( "itakushaCode" ) String itakushaCode,
            @Field( "sessionid" ) String sessionId,
            @Field( "gyomuKbn" ) String gyomuKbn,
            @Field( "userId" ) String userId,
            @Field( "oldPassword" ) String oldPassword,
            @Field( "newPassword" ) String newPassword
    );

}
