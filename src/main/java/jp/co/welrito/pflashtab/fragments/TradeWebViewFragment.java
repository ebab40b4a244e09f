/*
 * Displays pages of the trading site in a WebView for the screen chosen by mFuncId. When the
 * stored preferences hold a session id, getUrl builds the address from a fixed path, the method
 * for that screen, the common trade parameters and the frame number, and along the way it sets the
 * title and logs the screen. Without a session id the fragment logs out instead. The WebViewClient
 * checks each finished page for the session-error text and logs out when it is found, and it hides
 * the WebView when the main page's host cannot be resolved.
 */
package jp.co.welrito.pflashtab.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.utils.api.TradeApiUtil;

import org.apache.commons.lang3.StringUtils;

public class TradeWebViewFragment extends WebViewFragment {

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_trade_webview, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    MainActivity activity = (MainActivity) getActivity();
    Bundle bundle = getArguments();
    if (activity == null || bundle == null) { return;}
    // Session data is read from the private "pref" preferences.
    SharedPreferences prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

    // A missing or empty session id means no trading page can be opened, so logout runs and
    // loading is skipped.
    if (StringUtils.isEmpty(prefs.getString("session_id", ""))) {
      logout();
      return;
    }

    String url = getUrl(prefs);

    mWebView.loadUrl(url);
    mWebView.setWebViewClient(webViewClient);
  }

  /**
   * Returns "" for an unknown mFuncId, or for FRAGMENT_MY_SHOHIN_ENTRY without its permission flag. When a view and
   * activity are attached, it also sets the title and logs the screen.
   */
  private String getUrl(SharedPreferences prefs) {
    StringBuilder url = new StringBuilder();
    // The default address is the base URL plus the HometradeV2 path ending in "?", so the
    // getTradeParams output becomes the query.
    url.append(getString(R.string.url_trade_base));
    url.append("/hometradev2/HometradeV2?");
    String method;
    int titleResId;

    // Each case picks the title resource and the method name sent to the site.
    switch (mFuncId) {
      case MainActivity.FRAGMENT_INFORMATION:
        titleResId = R.string.activity_title_information;
        method = "InformationMobile";
        break;
      case MainActivity.FRAGMENT_PRICE_INFO:
        // The price info discards the default path and uses its own page with a fixed query; the common
        // parameters are still appended after it.
        url = new StringBuilder(getString(R.string.url_trade_base));
        url.append("/hometradev2/PriceInfo/PriceInfoSP.aspx?").append("OPTorihikiKbn=0&ms=2&");
        titleResId = R.string.activity_title_price_info;
        method = "PriceInfo";
        break;
      case MainActivity.FRAGMENT_AZUKEIREKIN:
        titleResId = R.string.activity_title_azukeirekin;
        method = "AzukeirekinRef";
        break;
      case MainActivity.FRAGMENT_CHUMON_RESULT:
        titleResId = R.string.activity_title_chumon_result;
        method = "ChumonResultRefMobile";
        break;
      case MainActivity.FRAGMENT_TATEGYOKU:
        titleResId = R.string.activity_title_tategyoku;
        method = "TategyokuRefMobile";
        break;
      case MainActivity.FRAGMENT_BAIBAI_RIREKI:
        titleResId = R.string.activity_title_baibai_rireki;
        method = "BaibaiRirekiRefMobile";
        break;
      case MainActivity.FRAGMENT_SHOKOKIN_FUSOKU_OISHO:
        titleResId = R.string.activity_title_shokokin_fusoku_oisho;
        method = "ShokokinFusokuOishoRef";
        break;
      case MainActivity.FRAGMENT_BUSINESS_FORMAT_DOWNLOAD:
        titleResId = R.string.activity_title_business_form_download;
        method = "PDFDownload";
        break;
      case MainActivity.FRAGMENT_SHINKI_CHUMON:
        titleResId = R.string.activity_title_shinki_chumon;
        method = "ShinkiChumon";
        break;
      case MainActivity.FRAGMENT_SHIKIRI_CHUMON:
        titleResId = R.string.activity_title_shikiri_chumon;
        method = "ShikiriChumonMobile";
        break;
      case MainActivity.FRAGMENT_CHUMON_NAIYO_CHANGE:
        titleResId = R.string.activity_title_chumon_naiyo_change;
        method = "ChumonNaiyoChangeMobile";
        break;
      case MainActivity.FRAGMENT_CHUMON_DELETE:
        titleResId = R.string.activity_title_chumon_delete;
        method = "ChumonDelete";
        break;
      case MainActivity.FRAGMENT_MY_SHOHIN_ENTRY:
        // 表示許可フラグが立っている場合のみ表示し、フラグは一度で戻す
        if (!prefs.getBoolean("auth_my_shohin_entry", false)) {
          logout();
          return "";
        }
        // Clearing the flag means a later opening needs the flag set again or ends in logout;
        // apply stores the change without waiting for the write.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("auth_my_shohin_entry", false);
        editor.apply();
        titleResId = R.string.activity_title_my_shohin_entry;
        method = "MyShohinEntry";
        break;
      default:
        return "";
    }

    // The frame number follows "container" directly, so frame_2 gives "...&Position=container1".
    url.append(TradeApiUtil.getTradeParams(method, prefs)).append("&Position=container").append(getFrameNo());

    // The title and the log need an attached view and activity; the URL is returned either way.
    if (getView() != null && getActivity() != null) {
      ((TextView) getView().findViewById(R.id.title)).setText(titleResId);
      // ログを送信
      Intent intent = new Intent(getActivity(), LogIntentService.class);
      intent.putExtra("screen_name", getString(titleResId));
      getActivity().startService(intent);
    }
    return url.toString();
  }

  private int getFrameNo() {
    // Maps the hosting frame to 0-2; any other id also yields 0, the same as frame_1.
    switch (mFrameId) {
      case R.id.frame_1:
        return 0;
      case R.id.frame_2:
        return 1;
      case R.id.frame_3:
        return 2;
    }
    return 0;
  }

  private WebViewClient webViewClient = new WebViewClient() {
    @Override
    public void onPageFinished(WebView view, String url) {
      if (view == null) {return;}

      // The body is read through jQuery's $, so the check relies on the page defining it; the
      // callback receives the result as a JSON string, which contains() searches for the error
      // message.
      view.evaluateJavascript(
          "$('body').html()",
          value -> {
            // Exceptions from the check are caught and ignored, leaving the page as it is.
            try {
              // セッションエラーの文言が表示されていればログアウト
              if (getActivity() == null) { return;}
              if (value.contains(getString(R.string.cxtrade_session_error_message))) {
                logout();
              }
            } catch (Exception ignored) {
            }
          });
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      int errorCode = error.getErrorCode();
      // ホスト名の解決に失敗した場合
      if (errorCode == ERROR_HOST_LOOKUP && request.isForMainFrame() && getActivity() != null && getView() != null) {
        // Only host-lookup failures of the page itself hide it. This overload also fires for
        // subresources, whose failures leave the page shown.
        view.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
      }
    }
  };
}
