/*
 * Shows a live quotation board for one contract. The tag unit (contract month) comes from the
 * fields or, when it is empty, is fetched as the first entry of the contract-month API. Once it is
 * known, the screen is logged, a 20-row price ladder is built and a socket connection is started
 * with this fragment and the name "updateQuotation". Each tab-separated message of type 1 rewrites
 * ladder rows and each message of type 2 rewrites the summary fields. The socket is closed on
 * pause and destroy and reopened on resume. mQuoteList keeps the last count per price so that
 * count changes can be animated up or down.
 */
package jp.co.welrito.pflashtab.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.utils.AnimationUtil;
import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.Items.ContractMonthItem;
import jp.co.welrito.pflashtab.utils.SocketUtil;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuotationFragment extends BaseFragment {
  /**
   * Connection that feeds updateQuotation; null means none is open, and that is the only state in
   * which connectStart creates a new one.
   */
  private SocketUtil mSocketUtil = null;
  /**
   * Ladder rows: 0-9 hold the ask side and 10-19 the bid side, with only rows 5-14 shown in the
   * collapsed view.
   */
  private final int LINE_CNT = 20;
  /**
   * True while all 20 rows are shown; toggled by mHolderListener.
   */
  private boolean mViewFull = false;
  /**
   * Last count seen per price string, filled by "b" and "s" entries and read to choose the
   * starting animation colour for the next count at the same price.
   */
  private Map<String,String> mQuoteList = new HashMap<>();

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_quotation, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if (activity == null) { return;}

    ((TextView) view.findViewById(R.id.title)).setText(mDispName);
    view.findViewById(R.id.back_btn).setOnClickListener(mBackBtnListener);
    view.findViewById(R.id.change_brand_btn).setOnClickListener(mSelectBrandBtnListener);
    // Spot contracts have no contract month, so the unit button is hidden rather than wired.
    if (mSpotFlag == ApiUtil.CONTRACTMONTH_SPOT) {
      view.findViewById(R.id.change_unit_btn).setVisibility(View.INVISIBLE);
    } else {
      view.findViewById(R.id.change_unit_btn).setOnClickListener(mSelectUnitBtnListener);
    }

    // With no tag unit given, the default month must be fetched first; sendLog and setMainView
    // then run from the callback, because both read mTagUnit.
    if (StringUtils.isEmpty(mTagUnit)) {
      ApiInterface apiInterface = ApiClient.getClient(activity).create(ApiInterface.class);
      final int funcId = 0; // 0固定
      final Call<ContractMonthItem> call = apiInterface.getCmList("getContractMonth", funcId, mTagName, 0);

      call.enqueue(new Callback<ContractMonthItem>() {
        @Override
        public void onResponse(Call<ContractMonthItem> call, Response<ContractMonthItem> response) {
          // The fragment may have been detached while the request was pending, so the activity and
          // view are looked up again and a missing one drops the response.
          MainActivity activity = (MainActivity) getActivity();
          View view = getView();
          if (activity == null || view == null) { return;}

          // A non-200 status, a null body or an empty list all give the same server-error toast
          // and leave mTagUnit empty, so no rows are built and no socket is started.
          if (response.code() != 200 || response.body() == null || response.body().getData().size() == 0) {
            showToast(activity, getString(R.string.toast_server_error));
            return;
          }

          // デフォルトの期近月を設定
          ContractMonthItem.Data contractMonth = response.body().getData().get(0);
          // The first entry of the list becomes the default month for the rest of the screen.
          mTagUnit = contractMonth.getTagnameLong();

          sendLog(activity);
          setMainView();
        }
        @Override
        public void onFailure(Call<ContractMonthItem> call, Throwable t) {
          MainActivity activity = (MainActivity) getActivity();
          if (activity == null) { return;}
          showToast(activity, getString(R.string.toast_network_error));
        }
      });
    } else {
      // The tag unit is already known, so the screen is built at once without a request.
      sendLog(activity);
      setMainView();
    }
  }

  private void sendLog(@NonNull AppCompatActivity activity) {
    // The screen name joins the quotation title, " - ", the display name and the tag unit in
    // full-width parentheses.
    String screenName = getString(R.string.activity_title_quotation) + " - " + mDispName + "（" + mTagUnit + "）";
    Intent intent = new Intent(activity, LogIntentService.class);
    intent.putExtra("screen_name", screenName);
    activity.startService(intent);
  }

  private void setMainView() {
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    View view = getView();
    if (activity == null || view == null) { return;}

    // For spot, a full-width space keeps the label from collapsing; otherwise mTagUnit needs at
    // least 11 characters, and characters 7-8 and 9-10 are joined with a slash, so "2006" at those
    // positions gives "20/06".
    mUnitName = (mSpotFlag == ApiUtil.CONTRACTMONTH_SPOT ? "　" : mTagUnit.substring(7,9) + "/" + mTagUnit.substring(9,11)); // 例）20/06
    ((TextView) view.findViewById(R.id.contract_unit)).setText(mUnitName);

    LinearLayout layout = view.findViewById(R.id.quotation_holder);
    layout.setOnClickListener(mHolderListener);

    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Builds the 20 empty ladder rows; their child order (0 ask count, 1 price, 2 bid count) is
    // what updateQuotationVal and the highlight loops index into.
    for (int i = 0; i < LINE_CNT; i++) {
      // Even rows get bg_base and odd rows the alternate colour, so rows 0, 2, 4 and so on share
      // one shade.
      int backgroundColor = (i % 2 == 0 ? activity.getColor(R.color.bg_base) : activity.getColor(R.color.strangely));

      @SuppressLint("InflateParams")
      LinearLayout lineView = (LinearLayout) inflater.inflate(R.layout.list_item_quotation,null);
      lineView.setBackgroundColor(backgroundColor);
      // Only rows 5-14 start visible, five ask and five bid rows around the middle;
      // mHolderListener can reveal the rest.
      if (i < 5 || i > 14) { lineView.setVisibility(View.GONE); }
      layout.addView(lineView);
    }

    // The feed starts only now that the rows exist and mTagUnit is set.
    connectStart();
  }

  /**
   * Handles one raw message: "**" and "***" after trimming return at once without calling
   * connectStart; any other message is split on tabs and dispatched by its type field.
   */
  public void updateQuotation(String socketStr) {
    if (socketStr.trim().equals("**")) { return;}
    if (socketStr.trim().equals("***")) {
      return;
    }

    // The -1 limit keeps trailing empty fields, so the ApiUtil index positions stay valid even
    // when the last fields are blank.
    String[] socketAry = socketStr.split("\\t", -1);
    if (socketAry[ApiUtil.QUOTE_TYPE].trim().equals("1")) {
      updateQuotationVal(socketAry);
    } else if (socketAry[ApiUtil.QUOTE_TYPE].trim().equals("2")) {
      updateQuotation(socketAry);
    }

    // connectStart does nothing while a connection exists, so this only opens one after
    // mSocketUtil has been cleared.
    connectStart();
  }

  @SuppressLint("SetTextI18n")
  private void updateQuotation(String[] socketAry) {
    View view = getView();
    Context context = getContext();
    if (context == null || view == null) { return;}

    // Base colour used to reset ladder highlights and the contract unit label.
    int textColor = context.getColor(R.color.text_base);
    String valStr;

    // 始値・始値時分
    valStr = socketAry[ApiUtil.QUOTE_OPEN].trim();
    // The time is read only when its price is present, so a time is never shown without a new
    // price.
    if (!valStr.equals("#")) {
      ((TextView) view.findViewById(R.id.open)).setText(valStr);
      valStr = socketAry[ApiUtil.QUOTE_OPENHOUR].trim();
      ((TextView) view.findViewById(R.id.open_hour)).setText(getHourFormat(valStr));
    }

    // 高値・高値時分
    valStr = socketAry[ApiUtil.QUOTE_HIGH].trim();
    if (!valStr.equals("#")) {
      ((TextView) view.findViewById(R.id.high)).setText(valStr);
      valStr = socketAry[ApiUtil.QUOTE_HIGHHOUR].trim();
      ((TextView) view.findViewById(R.id.high_hour)).setText(getHourFormat(valStr));
    }

    // 安値・安値時分
    valStr = socketAry[ApiUtil.QUOTE_LOW].trim();
    if (!valStr.equals("#")) {
      ((TextView) view.findViewById(R.id.low)).setText(valStr);
      valStr = socketAry[ApiUtil.QUOTE_LOWHOUR].trim();
      ((TextView) view.findViewById(R.id.low_hour)).setText(getHourFormat(valStr));
    }

    // 現在値・現在値時分
    String currentStr = socketAry[ApiUtil.QUOTE_CURRENT].trim();
    if (!currentStr.equals("#")) {
      ((TextView) view.findViewById(R.id.current)).setText(currentStr);
      ((TextView) view.findViewById(R.id.current_top)).setText(currentStr);

      valStr = socketAry[ApiUtil.QUOTE_CURRENTHOUR].trim();
      ((TextView) view.findViewById(R.id.current_hour)).setText(getHourFormat(valStr));

      // 現在値リストのハイライト
      LinearLayout layout = view.findViewById(R.id.quotation_holder);
      // Every ladder row whose price text equals the new current price turns current_text and all
      // others reset; for example, current "1500" highlights only the row showing "1500".
      for (int i = 0; i < LINE_CNT; i++) {
        LinearLayout lineHolder = (LinearLayout) layout.getChildAt(i);
        TextView priceView = (TextView) lineHolder.getChildAt(1);
        if (priceView.getText().equals(currentStr)) {
          priceView.setTextColor(context.getColor(R.color.current_text));
        } else {
          priceView.setTextColor(textColor);
        }
      }
    }

    // 前日比
    String changeStr = socketAry[ApiUtil.QUOTE_CHANGE].trim();
    // AppUtil.getColorByValue picks the colour from the change text, and it is applied to both the
    // main and the top copy.
    if (!changeStr.equals("#")) {
      ((TextView) view.findViewById(R.id.change)).setText(changeStr);
      ((TextView) view.findViewById(R.id.change)).setTextColor(context.getColor(AppUtil.getColorByValue(changeStr)));
      ((TextView) view.findViewById(R.id.change_top)).setText(changeStr);
      ((TextView) view.findViewById(R.id.change_top)).setTextColor(context.getColor(AppUtil.getColorByValue(changeStr)));
    }

    // ask値
    valStr = socketAry[ApiUtil.QUOTE_ASK].trim();
    if (!valStr.equals("#")) {
      // 変更アニメーションなし
      ((TextView) view.findViewById(R.id.ask)).setText(valStr);
    }

    // ask枚数
    valStr = socketAry[ApiUtil.QUOTE_ASK_CNT].trim();
    if (!valStr.equals("#")) {
      // 変更アニメーションなし
      ((TextView) view.findViewById(R.id.ask_cnt)).setText(valStr);
    }

    // Bid値
    valStr = socketAry[ApiUtil.QUOTE_BID].trim();
    if (!valStr.equals("#")) {
      // 変更アニメーションなし
      ((TextView) view.findViewById(R.id.bid)).setText(valStr);
    }

    // Bid枚数
    valStr = socketAry[ApiUtil.QUOTE_BID_CNT].trim();
    if (!valStr.equals("#")) {
      // 変更アニメーションなし
      ((TextView) view.findViewById(R.id.bit_cnt)).setText(valStr);
    }

    // 出来高
    valStr = socketAry[ApiUtil.QUOTE_VOLUME].trim();
    if (!valStr.equals("#")) {
      ((TextView) view.findViewById(R.id.volume)).setText(valStr);
    }

    // 決済値（0の場合はブランク）
    valStr = socketAry[ApiUtil.QUOTE_SETTLEMENT].trim();
    if (!valStr.equals("#")) {
      // A settlement of "0" clears the field instead of showing zero.
      if (valStr.equals("0")) {
        ((TextView) view.findViewById(R.id.settlement)).setText("");
      } else {
        ((TextView) view.findViewById(R.id.settlement)).setText(valStr);
      }
    }

    // 売買区分コードCB
    valStr = socketAry[ApiUtil.QUOTE_CIRCUITBREAKER].trim();
    if (!valStr.equals("#")) {
      // For "*" or "D" the contract unit label takes its colour from the CB status field via
      // AppUtil.getColorByCb; any other code restores the base colour.
      if (valStr.equals("*") || valStr.equals("D")) {
        valStr = socketAry[ApiUtil.QUOTE_CB_STATUS].trim();
        ((TextView) view.findViewById(R.id.contract_unit)).setTextColor(context.getColor(AppUtil.getColorByCb(valStr)));
      } else {
        ((TextView) view.findViewById(R.id.contract_unit)).setTextColor(textColor);
      }
    }
  }

  /**
   * Applies an order-book message: fields from index 2 on are comma lists whose first item picks
   * the action; "b" and "s" carry side, level, price and count, while "gb" and "gs" carry only a
   * price.
   */
  private void updateQuotationVal(String[] socketAry) {
    View view = getView();
    Context context = getContext();
    if (context == null || view == null) { return;}

    LinearLayout layout = view.findViewById(R.id.quotation_holder);
    for (int i = 2; i < socketAry.length; i++) {
      // For example, "b,1,1500,30" gives lineData {"b","1","1500","30"}: level 1, price 1500,
      // count 30.
      String[] lineData = socketAry[i].trim().split(",");

      int textColor = context.getColor(R.color.text_base);
      int beforeVal;
      LinearLayout lineHolder;
      TextView valView;
      TextView priceView;

      switch (lineData[0].trim()) {
        case "b":
          // Bid側（現在値から価格の安いロットへ）
          lineHolder = (LinearLayout) layout.getChildAt(9 + Integer.parseInt(lineData[1].trim()));
          valView = (TextView) lineHolder.getChildAt(2); // 枚数
          priceView = (TextView) lineHolder.getChildAt(1); // 気配値

          // Animation
          if (mQuoteList.containsKey(lineData[2].trim()) && lineHolder.getVisibility() == View.VISIBLE) {
            beforeVal = Integer.parseInt(StringUtils.defaultString(mQuoteList.get(lineData[2].trim()), "0"));
            int startColor = (beforeVal > Integer.parseInt(lineData[3].trim()) ? context.getColor(R.color.down) :
                              beforeVal < Integer.parseInt(lineData[3].trim()) ? context.getColor(R.color.up) : textColor);
            AnimationUtil.updateAnimation(valView, startColor, textColor);
          }

          valView.setText(lineData[3].trim()); // 枚数
          priceView.setText(lineData[2].trim()); // 気配値
          priceView.setTextColor(textColor);
          // 現在値だったら文字色を変更
          if (((TextView) view.findViewById(R.id.current)).getText().toString().equals(lineData[2].trim())) {
            // 一度リセット
            for (int qi = 0; qi < LINE_CNT; qi++) {
              LinearLayout lh = (LinearLayout) layout.getChildAt(qi);
              ((TextView) lh.getChildAt(1)).setTextColor(textColor);
            }
            priceView.setTextColor(context.getColor(R.color.current_text));
          }

          // データを退避
          if (!lineData[3].trim().equals("")) {
            if (mQuoteList.containsKey(lineData[2].trim())) { mQuoteList.remove(lineData[2].trim());}
            mQuoteList.put(lineData[2].trim(), lineData[3].trim());
          }
          break;
        // Scans only rows 10-19. The matching row's child 2 becomes the bid count, and ask rows
        // keep their colours.
        case "gb":
          // Bid値：一致する行をハイライトし、Bid値・Bid枚数を更新
          for (int li = 10; li < LINE_CNT; li++) {
            lineHolder = (LinearLayout) layout.getChildAt(li);
            priceView = (TextView) lineHolder.getChildAt(1);

            if (priceView.getText().equals(lineData[1].trim())) {
              // 現在値の行の場合（値のみ更新）
              priceView.setTextColor(context.getColor(R.color.current_text));
              valView = view.findViewById(R.id.bid);
              valView.setText(lineData[1].trim());
              valView = view.findViewById(R.id.bit_cnt);
              // The top bid count is copied from the ladder row's count column, so it shows
              // whatever the last "b" entry wrote there.
              valView.setText(((TextView) lineHolder.getChildAt(2)).getText());
            } else {
              priceView.setTextColor(textColor);
            }
          }
          break;
        case "s":
          // Ask側（現在値から価格の高いロットへ）
          lineHolder = (LinearLayout) layout.getChildAt(Math.abs(Integer.parseInt(lineData[1].trim()) - 10));
          valView = (TextView) lineHolder.getChildAt(0); // 枚数
          priceView = (TextView) lineHolder.getChildAt(1); // 気配値

          // Animation
          if (mQuoteList.containsKey(lineData[2].trim()) && lineHolder.getVisibility() == View.VISIBLE) {
            beforeVal = Integer.parseInt(StringUtils.defaultString(mQuoteList.get(lineData[2].trim()), "0"));
            int startColor = (beforeVal > Integer.parseInt(lineData[3].trim()) ? context.getColor(R.color.down) :
                              beforeVal < Integer.parseInt(lineData[3].trim()) ? context.getColor(R.color.up) : textColor);
            AnimationUtil.updateAnimation(valView, startColor, textColor);
          }

          valView.setText(lineData[3].trim()); // 枚数
          priceView.setText(lineData[2].trim()); // 気配値
          priceView.setTextColor(textColor);
          // 現在値だったら文字色を変更
          if (((TextView) view.findViewById(R.id.current)).getText().toString().equals(lineData[2].trim())) {
            // 一度リセット
            for (int qi = 0; qi < LINE_CNT; qi++) {
              LinearLayout lh = (LinearLayout) layout.getChildAt(qi);
              ((TextView) lh.getChildAt(1)).setTextColor(textColor);
            }
            priceView.setTextColor(context.getColor(R.color.current_text));
          }

          // データを退避
          if (!lineData[3].trim().equals("")) {
            if (mQuoteList.containsKey(lineData[2].trim())) { mQuoteList.remove(lineData[2].trim());}
            mQuoteList.put(lineData[2].trim(), lineData[3].trim());
          }
          break;
        case "gs":
          // Ask値：一致する行をハイライトし、ask値・ask枚数を更新
          for (int li = 0; li < 10; li++) {
            lineHolder = (LinearLayout) layout.getChildAt(li);
            priceView = (TextView) lineHolder.getChildAt(1);

            if (priceView.getText().equals(lineData[1].trim())) {
              // 現在値の行の場合（値のみ更新）
              priceView.setTextColor(context.getColor(R.color.current_text));
              valView = view.findViewById(R.id.ask);
              valView.setText(lineData[1].trim());
              valView = view.findViewById(R.id.ask_cnt);
              // Same as "gb" but over rows 0-9, and the top ask count is copied from child 0, the
              // ask count column.
              valView.setText(((TextView) lineHolder.getChildAt(0)).getText());
            } else {
              priceView.setTextColor(textColor);
            }
          }
          break;
      }
    }
  }

  @NonNull
  private String getHourFormat(String str) {
    // Turns a time string starting with hhmm into hh:mm: "0930" or "093015" becomes "09:30", and
    // anything shorter than 4 characters gives an empty string.
    if (str.length() < 4) {
      return "";
    } else {
      return str.substring(0,2) + ":" + str.substring(2,4);
    }
  }

  private void prepareRestart() {
    // Only asks connectStart, which opens nothing while a connection exists or while mTagUnit is
    // still empty.
    connectStart();
  }

  private void connectStart() {
    // A new connection needs both no open one and a known tag unit, which is passed with a
    // trailing dot.
    if (mSocketUtil == null && !StringUtils.isEmpty(mTagUnit)) {
      // Host and port come from string resources; the port string must parse as an int.
      mSocketUtil = new SocketUtil(getString(R.string.telegram_host),
                                   Integer.parseInt(getString(R.string.telegram_port_quotation)),
                                   "updateQuotation",
                                   this,
                                   mTagUnit + ".");
      mSocketUtil.start();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    prepareRestart();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Closing and clearing here lets onResume open a fresh connection through prepareRestart.
    if (mSocketUtil != null) {
      mSocketUtil.finish();
      mSocketUtil = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Repeats the onPause cleanup; after a pause it finds null and does nothing.
    if (mSocketUtil != null) {
      mSocketUtil.finish();
      mSocketUtil = null;
    }
  }

  private View.OnClickListener mHolderListener = view -> {
    // The listener is attached to quotation_holder itself, and findViewById also matches the view
    // it is called on, so layout is the clicked holder.
    LinearLayout layout = view.findViewById(R.id.quotation_holder);

    // Collapsing hides rows 0-4 and rows 15 onward, returning to the ten rows set up by
    // setMainView; expanding shows every row.
    if (mViewFull) {
      mViewFull = false;
      for (int i = 0; i < 5; i++) {
        layout.getChildAt(i).setVisibility(View.GONE);
      }
      for (int i = 15; i < layout.getChildCount(); i++) {
        layout.getChildAt(i).setVisibility(View.GONE);
      }
    } else {
      mViewFull = true;
      for (int i = 0; i < layout.getChildCount(); i++) {
        layout.getChildAt(i).setVisibility(View.VISIBLE);
      }
    }
  };

  private View.OnClickListener mBackBtnListener = view -> {
    MainActivity activity = (MainActivity) getActivity();
    if (activity == null) { return;}

    // Spot contracts go to the market list with no arguments. Others go to the contract months
    // carrying the tag, display name and spot flag.
    if (mSpotFlag == ApiUtil.CONTRACTMONTH_SPOT) {
      activity.changeFragment(mFrameId, MainActivity.FRAGMENT_MARKET);
    } else {
      Bundle args = new Bundle();
      args.putString(ARGS_TAGNAME, mTagName);
      args.putString(ARGS_DISPNAME, mDispName);
      args.putInt(ARGS_SPOT_FLAG, mSpotFlag);
      activity.changeFragment(mFrameId, MainActivity.FRAGMENT_CM, args);
    }
  };

  private View.OnClickListener mSelectBrandBtnListener = view -> {
    MainActivity activity = (MainActivity) getActivity();
    if (activity == null) { return;}
    // Opens the brand selection dialog, passing this frame and FRAGMENT_CQ.
    activity.showSelectBrandDialog(mFrameId, MainActivity.FRAGMENT_CQ);
  };

  private View.OnClickListener mSelectUnitBtnListener = view -> {
    MainActivity activity = (MainActivity) getActivity();
    if (activity == null) { return;}
    // Like the brand dialog, but also passes mTagName.
    activity.showSelectTagUnitDialog(mFrameId, MainActivity.FRAGMENT_CQ, mTagName);
  };
}
