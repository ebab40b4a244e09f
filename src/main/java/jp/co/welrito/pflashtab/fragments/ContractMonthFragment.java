/*
 * Shows a live table of contract months for one tag. On view creation it logs the screen name
 * through LogIntentService, fetches the month list over REST to build the rows, and opens a socket
 * connection that is handed this fragment and the method name updateContractMonthView for
 * tab-separated updates. Rows are matched to updates by a view tag equal to the trimmed contract
 * month field, and "***" and "**" lines bracket a block of rows that rebuilds the list. The socket
 * is created in onViewCreated and onResume and closed in onPause and onDestroy; a null check keeps
 * at most one open per fragment. Tapping a row opens the FRAGMENT_CQ screen for that month.
 */
package jp.co.welrito.pflashtab.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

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

public class ContractMonthFragment extends BaseFragment {
    /**
     * Open socket connection, or null when none is running; connectStart creates one only while
     * this is null, so onViewCreated followed by onResume does not open two.
     */
    private SocketUtil mSocketUtil = null;
    /**
     * Number of rows received in the current "***" block; "**" trims and pads the list using it.
     * It is reset to 0 on "***" and raised by one per block row.
     */
    private int mCmCnt = 5;
    /**
     * True between a "***" and a "**" line; while set, each data line inserts a new row at the top
     * instead of updating an existing row by tag.
     */
    private boolean mHistoricalFlag = false;
    /**
     * Row tap handler: builds the arguments for FRAGMENT_CQ from this fragment's tag, display name
     * and spot flag, plus a unit tag made from the tag name and the tapped month.
     */
    private View.OnClickListener mListListener = view -> {
        final MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity == null) {
            return;
        }

        final TextView contractMonthLabel = view.findViewById(R.id.contract_month_label);
        // Slashes are removed from the shown label, so a label "AB/CD" yields the unit suffix
        // "ABCD". Blank padding rows have no listener, so only labelled rows reach here.
        final String contractMonth = contractMonthLabel.getText().toString().replace("/", "");

        final Bundle bundle = new Bundle();
        bundle.putString(ARGS_TAGNAME, mTagName);
        bundle.putString(ARGS_DISPNAME, mDispName);
        bundle.putInt(ARGS_SPOT_FLAG, mSpotFlag);
        bundle.putString(ARGS_TAGUNIT, mTagName + contractMonth);
        mainActivity.changeFragment(mFrameId, MainActivity.FRAGMENT_CQ, bundle);
    };
    /**
     * Back button returns the frame to FRAGMENT_MARKET.
     */
    private View.OnClickListener mBackBtnListener = view -> {
        final MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity == null) {
            return;
        }
        mainActivity.changeFragment(mFrameId, MainActivity.FRAGMENT_MARKET);
    };
    /**
     * Opens the brand picker, passing FRAGMENT_CM so the picker targets this screen type.
     */
    private View.OnClickListener mSelectBrandBtnListener = view -> {
        final MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity == null) {
            return;
        }
        mainActivity.showSelectBrandDialog(mFrameId, MainActivity.FRAGMENT_CM);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contract_month, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
        if (appCompatActivity == null) {
            return;
        }

        // Screen name is the title, then " - ", then the display name with the tag in full-width
        // parentheses; it is sent to LogIntentService under "screen_name".
        final String screenName = getString(R.string.activity_title_cotract_month) + " - " + mDispName + "（" + mTagName + "）";
        final Intent intent = new Intent(appCompatActivity, LogIntentService.class);
        intent.putExtra("screen_name", screenName);
        appCompatActivity.startService(intent);

        final TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(mDispName);
        final View backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(mBackBtnListener);

        final View selectBrandBtn = view.findViewById(R.id.change_brand_btn);
        selectBrandBtn.setOnClickListener(mSelectBrandBtnListener);

        // The socket starts before the REST list exists; live lines that arrive first find no
        // tagged row, and setData returns on the null layout.
        connectStart();

        setMonth();
    }

    /**
     * Handles one socket line. getView must not be null here, since requireNonNull throws
     * otherwise.
     */
    public void updateContractMonthView(final String message) {
        final LinearLayout listView = Objects.requireNonNull(
                getView()).findViewById(R.id.list_holder);

        if (message.trim().equals("**")) {
            // Marker closing the historical rows: trim the list and pad it back to six rows

            mHistoricalFlag = false;

            // Drops rows past mCmCnt. After "***" cleared the list this normally removes nothing,
            // but it cuts any extra rows, e.g. eight children with mCmCnt 3 leave three.
            while (listView.getChildCount() > mCmCnt) {
                listView.removeViewAt(mCmCnt);
            }

            // Pads with blank rows up to six, e.g. mCmCnt 4 adds rows at index 4 and 5; these rows
            // get no click listener.
            if (mCmCnt < 6) {
                for (int i = mCmCnt; i < 6; i++) {
                    final LinearLayout listItemView = (LinearLayout) LayoutInflater.from(
                            getActivity()).
                            inflate(R.layout.list_item_contract_month, null, false);
                    listItemView.setBackgroundResource(R.drawable.list_item_odd);

                    listView.addView(listItemView, i);
                }
            }

            // Every row was inflated with the odd background, so repainting even indexes gives the
            // striped pattern.
            for (int i = 0; i < listView.getChildCount(); i++) {
                final LinearLayout listItemLayout = (LinearLayout) listView.getChildAt(i);
                if (i % 2 == 0) {
                    listItemLayout.setBackgroundResource(R.drawable.list_item_even);
                }
            }
            return;
        } else if (message.trim().equals("***")) {
            // Marker opening the historical rows: rebuild the list from scratch

            mHistoricalFlag = true;
            // Counting restarts so that "**" knows how many rows this block produced.
            mCmCnt = 0;

            listView.removeAllViews();
            return;
        }

        // The -1 limit keeps trailing empty fields, so a line ending in tabs still has every index
        // up to its last separator.
        final String[] data = message.split("\\t", -1);

        if (mHistoricalFlag) {

            // Counted before insertion so that "**" trims and pads against the number of block
            // rows.
            mCmCnt ++;

            final LinearLayout listItemView =(LinearLayout) LayoutInflater.from(getActivity()).
                    inflate(R.layout.list_item_contract_month, null, false);
            listItemView.setBackgroundResource(R.drawable.list_item_odd);
            listItemView.setOnClickListener(mListListener);

            // Inserted at index 0, so block rows end up in reverse arrival order with the last one
            // on top.
            listView.addView(listItemView, 0);

            // Index 0 is the row just added.
            final LinearLayout firstLayout = (LinearLayout)listView.getChildAt(0);
            setData(data, firstLayout);

        } else {

            // Live updates go to the row whose tag equals the month field; findViewWithTag returns
            // null when no row carries it, such as untagged REST rows, and setData then does
            // nothing.
            final String tagName = data[ApiUtil.CM_CONTRACT_MONTH].trim();
            final LinearLayout layout = listView.findViewWithTag(tagName);
            setData(data, layout);
        }
    }

    /**
     * Writes one parsed line into a row; a field of "#" leaves that view unchanged. Any exception,
     * such as an index past the end of data or a failed number parse, is swallowed, keeping the
     * fields already written.
     */
    private void setData(final String[] data, final LinearLayout layout) {

        if (layout == null) {
            return;
        }

        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity == null) {
            return;
        }
        final int textColorBase = activity.getColor(R.color.text_base);
        final int textColorUp = activity.getColor(R.color.up);
        final int textColorDown = activity.getColor(R.color.down);

        try {
            final String tagName = data[ApiUtil.CM_CONTRACT_MONTH].trim();
            // The tag is what later live lines match on in updateContractMonthView.
            layout.setTag(tagName);

            final TextView contractMonthLabel = layout.findViewById(R.id.contract_month_label);
            contractMonthLabel.setText(tagName);

            String current = data[ApiUtil.CM_CURRENT].trim();
            final TextView currentTextView = layout.findViewById(R.id.current);
            if (!current.equals("#")) {

                final String beforeCurrentString = currentTextView.getText().toString();

                // A flash runs only when both the old and the new text look numeric: higher gives
                // the up colour, lower the down colour, and equal keeps current_text. For example,
                // 101.5 after 101.0 flashes in the up colour.
                if ((beforeCurrentString.matches("-?[\\d\\.]+")) && (current.matches("-?[\\d\\.]+"))) {

                    int textColor = activity.getColor(R.color.current_text);

                    final Double newCurrent = Double.parseDouble(current);
                    final Double beforeCurrent = Double.parseDouble(beforeCurrentString);

                    if (newCurrent.compareTo(beforeCurrent) == 1) {
                        textColor = textColorUp;
                    } else if (newCurrent.compareTo(beforeCurrent) == -1) {
                        textColor = textColorDown;
                    }

                    AnimationUtil.updateAnimation(currentTextView, textColor, activity.getColor(R.color.current_text));
                }
                currentTextView.setText(current);
            }

            String change = data[ApiUtil.CM_CHANGE].trim();
            final TextView changeTextView = layout.findViewById(R.id.change);
            if (!change.equals("#")) {
                changeTextView.setText(change);
                // The colour comes from AppUtil.getColorByValue applied to the change text.
                changeTextView.setTextColor(activity.getColor(AppUtil.getColorByValue(change)));
            }

            String ask = data[ApiUtil.CM_ASK].trim();
            final TextView askTextView = layout.findViewById(R.id.ask);
            if (!ask.equals("#")) {
                askTextView.setText(ask);
            }

            String bid = data[ApiUtil.CM_BID].trim();
            final TextView bidTextView = layout.findViewById(R.id.bid);
            if (!bid.equals("#")) {
                bidTextView.setText(bid);
            }

            String settlementYesterday = data[ApiUtil.CM_PRESETTLEMENT].trim();
            final TextView settlementYesterdayTextView =
                    layout.findViewById(R.id.pre_settlement);
            if (!settlementYesterday.equals("#")) {
                settlementYesterdayTextView.setText(settlementYesterday);
            }

            String open = data[ApiUtil.CM_OPEN].trim();
            final TextView openTextView = layout.findViewById(R.id.open);
            if (!open.equals("#")) {
                openTextView.setText(open);
            }

            String high = data[ApiUtil.CM_HIGH].trim();
            final TextView highTextView = layout.findViewById(R.id.high);
            if (!high.equals("#")) {
                final String beforeHigh = highTextView.getText().toString();
                if ((beforeHigh.matches("-?[\\d\\.]+")) && (high.matches("-?[\\d\\.]+"))) {
                    // A new high differing from the shown one flashes in the up colour; an equal
                    // value flashes in the base colour.
                    final int textColor = beforeHigh.equals(high) ? textColorBase : textColorUp;
                    AnimationUtil.updateAnimation(highTextView, textColor, textColorBase);
                }
                highTextView.setText(high);
            }

            String low = data[ApiUtil.CM_LOW].trim();
            final TextView lowTextView = layout.findViewById(R.id.low);
            if (!low.equals("#")) {
                final String beforeLow = lowTextView.getText().toString();
                if ((beforeLow.matches("-?[\\d\\.]+")) && (low.matches("-?[\\d\\.]+"))) {
                    // A new low differing from the shown one flashes in the down colour; an equal
                    // value uses the base colour.
                    final int textColor = beforeLow.equals(low) ? textColorBase : textColorDown;
                    AnimationUtil.updateAnimation(lowTextView, textColor, textColorBase);
                }
                lowTextView.setText(low);
            }

            String volume = data[ApiUtil.CM_VOLUME].trim();
            final TextView volumeTextView = layout.findViewById(R.id.volume);
            if (!volume.equals("#")) {
                final String beforeVolume = volumeTextView.getText().toString();
                if ((beforeVolume.matches("-?[\\d\\.]+")) && (volume.matches("-?[\\d\\.]+"))) {
                    // Volume always flashes in the base colour when both values are numeric.
                    AnimationUtil.updateAnimation(volumeTextView, textColorBase, textColorBase);
                }
                volumeTextView.setText(volume);
            }

            String currentHour = data[ApiUtil.CM_CURRENTHOUR].trim();
            final TextView currentHourTextView = layout.findViewById(R.id.current_hour);
            if (!currentHour.equals("#")) {
                if (currentHour.matches("-?[\\d\\.]+")) {
                    // A numeric time such as "0930" is shown as "09:30"; a numeric value shorter
                    // than four characters throws here, and the remaining fields of the line are
                    // skipped.
                    currentHour = currentHour.substring(0, 2) + ":" + currentHour.substring(2, 4);
                }
                final String beforeCurrentHour =
                        currentHourTextView.getText().toString();
                // Flashes only when the previous text was already in h:m form, so the first fill
                // of a blank row does not animate.
                if (beforeCurrentHour.matches("\\d+:\\d+")) {
                    AnimationUtil.updateAnimation(currentHourTextView, textColorBase, textColorBase);
                }
                currentHourTextView.setText(currentHour);
            }

            final String settlementFlg = data[ApiUtil.CM_CIRCUITBREAKER].trim();
            if (!settlementFlg.equals("#")) {
                // The status field picks the colour through AppUtil.getColorByCb for both breaker
                // kinds; any other flag restores the base label colour and clears the marker.
                final String cb = data[ApiUtil.CM_CB_STATUS].trim();

                // "D" and "*" mark a circuit breaker on the contract month
                switch (settlementFlg) {
                    case "D":
                        final int textColor = activity.getColor(AppUtil.getColorByCb(cb));
                        contractMonthLabel.setTextColor(textColor);
                        final TextView cbTextView = layout.findViewById(R.id.cb);
                        cbTextView.setText("DCB");
                        cbTextView.setTextColor(textColor);
                        break;
                    case "*":
                        final int scbColor = activity.getColor(AppUtil.getColorByCb(cb));
                        contractMonthLabel.setTextColor(scbColor);
                        final TextView scbTextView = layout.findViewById(R.id.cb);
                        scbTextView.setText("SCB");
                        scbTextView.setTextColor(scbColor);
                        break;
                    default:
                        contractMonthLabel.setTextColor(textColorBase);
                        final TextView defaultCbTextView = layout.findViewById(R.id.cb);
                        defaultCbTextView.setText("");
                        break;
                }
            }

            String settlement = data[ApiUtil.CM_SETTLEMENT].trim();
            final TextView settlementTextView = layout.findViewById(R.id.settlement);
            // "0" clears the settlement text rather than showing a zero.
            if (settlement.equals("0")) {
                settlementTextView.setText("");
            } else if (!settlement.equals("#")) {
                settlementTextView.setText(settlement);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Requests the month list once with getCmList("getContractMonth", 0, mTagName, 0) and builds
     * one striped, clickable row per returned item, then pads with blank rows to six. The list
     * view is looked up now, so getView must not be null when this is called.
     */
    private void setMonth() {
        final LinearLayout listView = Objects.requireNonNull(
                getView()).findViewById(R.id.list_holder);

        final ApiInterface apiService = ApiClient.getClient(getActivity()).
                create(ApiInterface.class);
        final Call<ContractMonthItem> call = apiService.getCmList("getContractMonth", 0, mTagName, 0);
        call.enqueue(new Callback<ContractMonthItem>() {
            @Override
            public void onResponse(
                    Call<ContractMonthItem> call,
                    Response<ContractMonthItem> response) {

                // Either may be null if the fragment was detached before the response arrived;
                // then the result is dropped.
                final MainActivity activity = (MainActivity)getActivity();
                final View rootView = getView();

                if ((activity == null) || (rootView == null)) {
                    return;
                }

                // A non-200 code or a missing body shows the server error toast, and no rows are
                // built.
                if (response.code() != 200 || response.body() == null) {
                    showToast(activity,getString(R.string.toast_server_error));
                    return;
                }

                // Rows already present, for example from a "***" block that arrived over the
                // socket first, are kept, and the REST list is ignored so rows are not duplicated.
                if (listView.getChildCount() > 0) {
                    return;
                }

                final int contractMonthSize = response.body().getData().size();
                for (int i = 0; i < contractMonthSize; i++) {
                    final LinearLayout listItemLayout = (LinearLayout)LayoutInflater.from(
                            getActivity()).
                            inflate(R.layout.list_item_contract_month, null, false);

                    if (i % 2 == 0) {
                        listItemLayout.setBackgroundResource(R.drawable.list_item_even);
                    } else {
                        listItemLayout.setBackgroundResource(R.drawable.list_item_odd);
                    }

                    final TextView contractMonthLabel =
                            listItemLayout.findViewById(R.id.contract_month_label);
                    // A freshly inflated row normally has an empty label, so it takes the
                    // formatted name of item i.
                    if (StringUtils.isEmpty(contractMonthLabel.getText())) {
                        contractMonthLabel.setText(response.body().getData().get(i).getTagnameFmt());
                    }

                    listItemLayout.setOnClickListener(mListListener);
                    listView.addView(listItemLayout);
                }

                // For example, four months add blank rows at index 4 (even background) and 5 (odd
                // background).
                if (contractMonthSize < 6) {
                    for (int i = contractMonthSize; i < 6; i++) {
                        final LinearLayout listItemView =(LinearLayout) LayoutInflater.from(getActivity()).
                                inflate(R.layout.list_item_contract_month, null, false);
                        if (i % 2 == 0) {
                            listItemView.setBackgroundResource(R.drawable.list_item_even);
                        } else {
                            listItemView.setBackgroundResource(R.drawable.list_item_odd);
                        }
                        listView.addView(listItemView, i);
                    }
                }
            }

            @Override
            public void onFailure(Call<ContractMonthItem> call, Throwable t) {
                // Transport failures show the network error toast when the fragment is still
                // attached.
                final MainActivity activity = (MainActivity)getActivity();
                final View rootView = getView();
                if ((activity == null) || (rootView == null)) {
                    return;
                }
                showToast(activity, getString(R.string.toast_network_error));
            }
        });
    }

    /**
     * Called from onResume; it only reuses connectStart, which does nothing while a socket already
     * exists.
     */
    private void prepareRestart() {
        connectStart();
    }

    /**
     * Host and port come from string resources, and the port string is parsed as an int. The
     * connection is given the update method name, this fragment and the tag, and it is started
     * right after creation.
     */
    private void connectStart() {
        if (mSocketUtil == null) {
            mSocketUtil = new SocketUtil(
                    getString(R.string.telegram_host),
                    Integer.parseInt(getString(R.string.telegram_port_contract_month)),
                    "updateContractMonthView",
                    this,
                    mTagName);
            mSocketUtil.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareRestart();
    }

    /**
     * Finishing and clearing the socket here lets the next onResume open a fresh one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSocketUtil != null) {
            mSocketUtil.finish();
            mSocketUtil = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSocketUtil != null) {
            mSocketUtil.finish();
            mSocketUtil = null;
        }
    }
}
