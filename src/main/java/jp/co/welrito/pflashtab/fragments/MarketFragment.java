/*
 * Shows the market list stored under the "mst_list" preference and keeps it current from a socket
 * feed. onViewCreated logs the screen, parses the list into MarketAdapter, wires the drag helper
 * and the order button, then calls connectStart. onResume reconnects, and onPause and onDestroy
 * close the socket, so mSocketUtil is only held between resume and pause. connectStart gives
 * SocketUtil this fragment and the name of updateMarketView, which matches each tab-separated
 * message to a row by tag name and writes its fields. The order button toggles a reorder mode;
 * leaving it saves the dragged order back to "mst_list".
 */
package jp.co.welrito.pflashtab.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.adapters.MarketAdapter;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.services.MstListIntentService;
import jp.co.welrito.pflashtab.utils.Items.MarketItem;
import jp.co.welrito.pflashtab.utils.Items.MstShouhinItem;
import jp.co.welrito.pflashtab.utils.SocketUtil;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 市況
 */
public class MarketFragment extends BaseFragment {

    /**
     * テレグラムソケットユーティリティクラス
     */
    private SocketUtil mSocketUtil = null;
    // 市況一覧アダプタ
    private MarketAdapter mAdapter;

    /**
     * 初期化
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return 画面
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_market, container, false);
    }

    /**
     * レイアウト生成完了後
     * @param view 画面
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getActivity returns null once the fragment is detached, so nothing below runs in that
        // state.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Intent(ログ)
        Intent intent = new Intent(activity, LogIntentService.class);
        // log paraTable
        intent.putExtra("screen_name", getString(R.string.activity_title_market));
        // The screen is logged before the mst_list check, so it is logged even when the list is
        // missing.
        activity.startService(intent);

        // SharedPrefernce オブジェクト生成
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // pref xml からセット
        String mstList = pref.getString("mst_list", "");
        //何もセットされてない場合はエラー
        if (StringUtils.isEmpty(mstList)) {
            // This path returns before the adapter and list are built and before connectStart.
            // mAdapter stays null until a later onViewCreated finds mst_list set, and until then no
            // socket is opened.
            showToast(activity, getString(R.string.toast_network_error));

            //サービス起動
            activity.startService(new Intent(activity, MstListIntentService.class));
            return;
        }

        //表示対象一覧を生成
        Type type = new TypeToken<ArrayList<MarketItem.Data>>(){}.getType();
        // The stored JSON may have been written by mChangeOrderListener as MstShouhinItem.Data;
        // Gson fills MarketItem.Data fields whose names match and leaves the rest at their
        // defaults.
        ArrayList<MarketItem.Data> data = new GsonBuilder().create().fromJson(mstList, type);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Row taps go to mListViewListener, which opens the detail screen for the tapped row.
        mAdapter = new MarketAdapter(data, activity.getApplicationContext(), mListViewListener);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        // The RecyclerView's own size does not depend on how many rows the adapter holds, so the
        // list can skip re-measuring when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mAdapter);
        mHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(mHelper);

        //並び替えボタン
        view.findViewById(R.id.change_order_btn).setOnClickListener(mChangeOrderListener);

        //接続開始
        connectStart();
    }

    /**
     * 市況電文更新処理(封筒取り)
     * @param valueString 電文データ(タブ区切り)
     */
    @SuppressWarnings("unused")
    public void updateMarketView(@NonNull String valueString){
        // Nothing in this file calls this method directly; connectStart passes its name to
        // SocketUtil as a string, so a rename must change both. split keeps trailing empty fields,
        // so "A\t1\t\t" yields four values.
        String values[] = valueString.split("\\t", -1);
        // The array overload does all the work; this overload only splits the raw message.
        updateMarketView(values);
    }

    /**
     * 市況電文更新処理
     * @param values String[] 電文データ
     */
    private void updateMarketView(String[] values) {
        // Socket messages can arrive after the view is destroyed, so the view and list are checked
        // before any adapter access.
        if (getView() == null) {
            return;
        }
        final RecyclerView rv = getView().findViewById(R.id.recycler_view);
        if (rv == null) {
            return;
        }
        //何もない
        if(values[ApiUtil.MARKET_TAGNAME].trim().equals("**")) {
            return;
        }
        //初期化指示
        if(values[ApiUtil.MARKET_TAGNAME].trim().equals("***")) {
            // "***" clears the quote and update-flag fields of every row in place; tag name,
            // display name and spot flag are kept, so later messages still find their rows.
            for (int i = 0 ; i < mAdapter.getItemCount() ; i++) {
                MarketItem.Data item = mAdapter.getItem(i);
                item.setContractMonth("");
                item.setCurrent("");
                item.setHigh("");
                item.setLow("");
                item.setChange("");
                item.setState("");
                item.setVolume("");
                item.setCircuitBreaker("");
                item.setPreCurrent("");
                item.setPreHigh("");
                item.setPreLow("");
                item.setCurrentUpdateFlag(false);
                item.setHighUpdateFlag(false);
                item.setLowUpdateFlag(false);
            }

            // One full rebind after the loop, rather than one notify per row.
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Any exception, such as a message with fewer fields than the ApiUtil indexes expect, ends
        // the update. Fields set before the failure stay set, and notifyItemChanged is skipped.
        try {
            // -1 means the tag is not in this user's list, so the message is ignored.
            int pos = mAdapter.getItemPosByTagName(values[ApiUtil.MARKET_TAGNAME].trim());
            if (pos == -1) {
                return;
            }
            MarketItem.Data item = mAdapter.getItem(pos);

            //限日はすべて全角スペース固定
            if(item.getSpotFlag() == ApiUtil.CONTRACTMONTH_SPOT) {
                // A full-width space is written for spot rows whatever the message holds.
                item.setContractMonth("　");
            } else {
                item.setContractMonth(values[ApiUtil.MARKET_CONTRACTMONTH].trim());
            }

            String tempStr;

            // "#" means no new value. For high and low, "#" also clears the update flag. For
            // current, "#" leaves the flag as it was.
            tempStr = values[ApiUtil.MARKET_HIGH].trim();
            if(!tempStr.equals("#")) {
                item.setHigh(tempStr);
                item.setHighUpdateFlag(true);       //時価フラグ：更新あり
            } else {
                item.setHighUpdateFlag(false);
            }


            tempStr = values[ApiUtil.MARKET_LOW].trim();
            if(!tempStr.equals("#")) {
                item.setLow(tempStr);
                item.setLowUpdateFlag(true);        //時価フラグ：更新あり
            } else {
                item.setLowUpdateFlag(false);
            }

            tempStr = values[ApiUtil.MARKET_CURRENT].trim();
            if(!tempStr.equals("#")){
                item.setCurrent(tempStr);
                item.setCurrentUpdateFlag(true);    //時価フラグ：更新あり
            }

            tempStr = values[ApiUtil.MARKET_CHANGE].trim();
            if(!tempStr.equals("#")){
                item.setChange(tempStr);
            }

            // "0" is ignored along with "#", so a zero arrow keeps the previous state.
            tempStr = values[ApiUtil.MARKET_ARROW].trim();
            if(!tempStr.equals("0") && !tempStr.equals("#")){
                item.setState(tempStr);
            }

            tempStr = values[ApiUtil.MARKET_VOLUME].trim();
            if(!tempStr.equals("#")){
                item.setVolume(tempStr);
            }

            tempStr = values[ApiUtil.MARKET_CIRCUITBREAKER].trim();
            if(!tempStr.equals("#")){
                item.setCircuitBreaker(tempStr);
            }

            tempStr = values[ApiUtil.MARKET_CB_STATUS].trim();
            if(!tempStr.equals("#")){
                item.setCbStatus(tempStr);
            }
            // Only the changed row is redrawn.
            mAdapter.notifyItemChanged(pos);
        } catch (Exception e) {
            // 何もしない
        }
    }

    /**
     * 復帰時
     */
    private void prepareRestart(){
        // Resuming only has to reconnect, because the list and adapter built in onViewCreated
        // survive a pause.
        connectStart();
    }

    /**
     * ソケット通信実施
     */
    private void connectStart() {
        // The null check keeps one socket per fragment. onViewCreated and onResume both call this,
        // and only onPause and onDestroy clear the field, so the next resume opens a new one. A
        // fragment without its list opens none.
        if (mSocketUtil == null && mAdapter != null) {
            // Host and port come from string resources. The port must parse as an int, or parseInt
            // throws before any socket is created.
            mSocketUtil = new SocketUtil(
                    getString(R.string.telegram_host),
                    Integer.parseInt(getString(R.string.telegram_port_market)),
                    "updateMarketView", this,"pflashtab"
            );
            mSocketUtil.start();
        }
    }

    /**
     * 復帰時
     */
    @Override
    public void onResume() {
        super.onResume();

        // On the first display this follows onViewCreated, and connectStart's null check keeps it
        // from opening a second socket.
        prepareRestart();
    }

    /**
     * アプリ非活性化状態
     */
    @Override
    public void onPause() {
        super.onPause();

        //市況ソケット通信線を閉じる
        if (mSocketUtil != null) {
            mSocketUtil.finish();
            // Clearing the field lets the next onResume open a fresh connection.
            mSocketUtil = null;
        }
    }

    /**
     * 終了時
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //市況ソケット通信線を閉じる
        if (mSocketUtil != null) {
            // After onPause this field is already null; this branch only acts if a socket is still
            // held here.
            mSocketUtil.finish();
            mSocketUtil = null;
        }
    }

    // 市況タップ→詳細へ遷移
    private View.OnClickListener mListViewListener = v -> {
        //タップタグから選択値を取得
        final MainActivity activity = (MainActivity) getActivity();
        final View view = getView();
        if (activity == null || view == null) {
            return;
        }
        // While reorder mode is on, taps are ignored so that a drag does not also open a screen.
        if (view.findViewById(R.id.change_order_btn).isActivated()) {
            return;
        }

        // The row's tag must hold a MarketItem.Data. Spot rows (flag 1) open the quote board and
        // all others open the contract months.
        final MarketItem.Data data = (MarketItem.Data) v.getTag(R.string.tag_select_item);
        // The detail fragment receives the row's tag name, display name and spot flag.
        Bundle arg = new Bundle();
        arg.putString(ARGS_TAGNAME, data.getTagName());
        arg.putString(ARGS_DISPNAME, data.getDispName());
        arg.putInt(ARGS_SPOT_FLAG, data.getSpotFlag());

        if (data.getSpotFlag() == ApiUtil.CONTRACTMONTH_SPOT) {
            activity.changeFragment(mFrameId, MainActivity.FRAGMENT_CQ, arg);
        } else {
            activity.changeFragment(mFrameId, MainActivity.FRAGMENT_CM, arg);
        }
    };

    /**
     * Toggles reorder mode through the button's activated state. It does nothing while
     * select_activity_btn is activated. Entering the mode disables that button; leaving it saves
     * the new order and enables the button again.
     */
    private View.OnClickListener mChangeOrderListener = v -> {
        final Activity activity = getActivity();
        final View view = getView();
        if (activity == null || view == null) {
            return;
        }
        if (view.findViewById(R.id.select_activity_btn).isActivated()) {
            return;
        }

        if (v.isActivated()) {
            final RecyclerView rv = view.findViewById(R.id.recycler_view);
            final MarketAdapter adapter = (MarketAdapter) rv.getAdapter();
            if (adapter == null) {
                return;
            }
            SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

            //並び替え後の一覧をマスタ形式に変換して保存する
            String jsonStr = new Gson().toJson(adapter.getList());
            // A JSON round trip turns each MarketItem.Data into a MstShouhinItem.Data. Only fields
            // with matching names carry over, so the saved list keeps the master shape
            // onViewCreated reads.
            Type type = new TypeToken<ArrayList<MstShouhinItem.Data>>() {}.getType();
            ArrayList<MstShouhinItem.Data> list = new GsonBuilder().create().fromJson(jsonStr, type);
            jsonStr = new Gson().toJson(list);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("mst_list", jsonStr);
            // apply writes in the background. The next onViewCreated reads the list in this order.
            editor.apply();

            view.findViewById(R.id.select_activity_btn).setEnabled(true);
            v.setActivated(false);
        } else {
            view.findViewById(R.id.select_activity_btn).setEnabled(false);
            v.setActivated(true);
        }

    };

    //並び替えタッチイベント
    private ItemTouchHelper mHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        // Shared by onSelectedChanged, onMove and clearView during a single drag, so only one drag
        // is tracked at a time.
        int toPos = 0;
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag up and down is allowed only while the order button is activated. Otherwise no
            // drag or swipe flags are set, so rows cannot be moved or swiped.
            if (getView() != null && getView().findViewById(R.id.change_order_btn).isActivated()) {
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            } else {
                return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.END);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // The adapter's data is not moved here; only the last target is recorded. For example,
            // a row picked up at 1 and dragged past rows 2 and 3 leaves toPos at 3.
            toPos = target.getAdapterPosition();
            return true;
        }

        // Swiping is never enabled by getMovementFlags, so this has nothing to do.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            //Item削除時
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            //Item選択時
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // A row released without passing another stays where it was picked up.
                toPos = viewHolder.getAdapterPosition();
                // Without a context the colour lookup would fail, so the highlight is skipped;
                // toPos is already set.
                if (getContext() == null) {
                    return;
                }
                viewHolder.itemView.setBackgroundColor(getContext().getColor(R.color.drag_base));
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            // The super call resets the view state ItemTouchHelper changed during the drag.
            super.clearView(recyclerView, holder);

            //並び替え完了
            MarketAdapter adapter = (MarketAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            // The row moves once, on release. The holder still reports its starting position, so
            // the example above calls move(1, 3) and then rebinds every row; a row that passed no
            // other calls move(1, 1).
            adapter.move(holder.getAdapterPosition(), toPos);
            adapter.notifyDataSetChanged();
        }
    });
}
