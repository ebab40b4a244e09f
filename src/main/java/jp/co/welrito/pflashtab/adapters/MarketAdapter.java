/*
 * Feeds a RecyclerView with market rows from a MarketItem.Data list that the adapter keeps by
 * reference and reorders in place. onCreateViewHolder inflates a row and attaches the shared click
 * listener. onBindViewHolder fills the row, tags it with its item for that listener, and flashes
 * high, low and current when the item's update flags are set. Each bind then saves the shown
 * values as the previous ones, which makes them the baseline for the next bind.
 */
package jp.co.welrito.pflashtab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.utils.AnimationUtil;
import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.Items.MarketItem;

/**
 * マーケット用アダプタークラス
 */
public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MarketViewHolder>{
    private Context context;

    /**
     * Set on each row root made in onCreateViewHolder; it can read the bound item from the
     * tag_select_item tag set during binding.
     */
    private View.OnClickListener listViewListener;
    //listArray
    private ArrayList<MarketItem.Data> list;

    public MarketAdapter(
            ArrayList<MarketItem.Data> list
            ,Context context
            ,View.OnClickListener listViewListener){
        this.list = list;
        this.context = context;
        this.listViewListener = listViewListener;
    }
    //一覧
    public ArrayList<MarketItem.Data> getList(){
        return this.list;
    }

    @Override
    public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_market, parent, false);

        v.setOnClickListener(listViewListener);

        return new MarketViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MarketAdapter.MarketViewHolder holder, int position) {
        LinearLayout linearLayout = holder.mView;

        // Any exception in binding is caught and dropped, ending the bind there, so later steps
        // for this item are skipped, including saving the previous values.
        try {
            // Position 0 takes the odd background, so rows counted from one alternate odd, even,
            // odd.
            if (position % 2 == 0) {
                linearLayout.setBackgroundResource(R.drawable.list_item_odd);
            } else {
                linearLayout.setBackgroundResource(R.drawable.list_item_even);
            }

            //view取得
            TextView dispName = linearLayout.findViewById(R.id.disp_name);
            TextView contractMonth = linearLayout.findViewById(R.id.contract_month);

            MarketItem.Data data = list.get(position);

            // This tag lets the shared click listener get this row's item from the clicked view.
            linearLayout.setTag(R.string.tag_select_item, data);

            dispName.setText(data.getDispName());
            contractMonth.setText(data.getContractMonth());

            TextView current = linearLayout.findViewById(R.id.current);
            TextView high = linearLayout.findViewById(R.id.high);
            TextView low = linearLayout.findViewById(R.id.low);
            TextView change = linearLayout.findViewById(R.id.change);
            ImageView state = linearLayout.findViewById(R.id.state);
            TextView volume = linearLayout.findViewById(R.id.volume);

            current.setText(data.getCurrent());
            high.setText(data.getHigh());
            low.setText(data.getLow());
            change.setText(data.getChange());
            volume.setText(data.getVolume());

            change.setTextColor(context.getColor(AppUtil.getColorByValue(data.getChange())));

            int textBase = context.getColor(R.color.text_base);
            int textUp = context.getColor(R.color.up);
            int textDown = context.getColor(R.color.down);

            // State "1" shows the up arrow and "2" the down arrow; any other value clears the
            // image and makes the background transparent, so a recycled row drops an earlier
            // arrow.
            switch (data.getState()) {
                case "1":
                    state.setImageResource(R.drawable.ic_arrow_up);
                    break;
                case "2":
                    state.setImageResource(R.drawable.ic_arrow_down);
                    break;
                default:
                    state.setImageDrawable(null);
                    state.setBackgroundColor(context.getColor(android.R.color.transparent));
                    break;
            }

            // Circuit breaker marks "*" and "D" color the contract month by breaker status;
            // otherwise the base color is set so a recycled row loses an earlier breaker color.
            if(data.getCircuitBreaker().equals("*")
                    || data.getCircuitBreaker().equals("D")){
                contractMonth.setTextColor(context.getColor(
                        AppUtil.getColorByCb(data.getCbStatus())));
            }

            else{
                contractMonth.setTextColor(textBase);
            }

            String curHigh = data.getHigh();
            // A flash needs both the new and previous high to match an optional minus then digits
            // and dots, and the high flag set; the values are compared as text, so "105" after
            // "104" flashes in the up color and an unchanged "105" uses the base color.
            if(curHigh.matches("-?[\\d\\.]+") && data.getPreHigh().matches("-?[\\d\\.]+")) {
                if (data.getHighUpdateFlag()) {
                    int color = textBase;
                    if (!curHigh.equals(data.getPreHigh())) {
                        color = textUp;
                    }
                    AnimationUtil.updateAnimation(high, color, textBase);
                    // Clearing the flag stops a later rebind of the same item, such as after
                    // scrolling, from replaying the flash.
                    data.setHighUpdateFlag(false);
                } else {
                    high.setTextColor(textBase);
                }
            } else {
                high.setTextColor(textBase);
            }



            String curLow = data.getLow();
            // Same rule as the high, but a changed low uses the down color.
            if(curLow.matches("-?[\\d\\.]+") && data.getPreLow().matches("-?[\\d\\.]+")) {
                if (data.getLowUpdateFlag()) {
                    int color = textBase;
                    if (!curLow.equals(data.getPreLow())) {
                        color = textDown;
                    }
                    AnimationUtil.updateAnimation(low, color, textBase);
                    data.setLowUpdateFlag(false);
                } else {
                    low.setTextColor(textBase);
                }
            } else {
                low.setTextColor(textBase);
            }


            String curCurrent = data.getCurrent();
            // The current price is compared as numbers: 101.5 after 101.0 gives the up color,
            // 100.0 after 101.0 the down color, equal values the base color; a string such as
            // "1..2" passes the pattern but makes parseDouble throw into the catch.
            if(curCurrent.matches("-?[\\d\\.]+") && data.getPreCurrent().matches("-?[\\d\\.]+")) {
                if (data.getCurrentUpdateFlag()) {
                    data.setCurrentUpdateFlag(false);

                    Double cur = Double.parseDouble(data.getCurrent());
                    Double pre = Double.parseDouble(data.getPreCurrent());
                    int color = textBase;

                    if (cur.compareTo(pre) == 1) { // 上昇
                        color = textUp;
                    } else if (cur.compareTo(pre) == -1) { // 下降
                        color = textDown;
                    }

                    AnimationUtil.updateAnimation(current, color, textBase);

                } else {
                    current.setTextColor(textBase);
                }
            } else {
                current.setTextColor(textBase);
            }

            // These saved values are what the next bind compares against; they are written whether
            // or not any flag was set.
            data.setPreHigh(curHigh);
            data.setPreLow(curLow);
            data.setPreCurrent(curCurrent);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    //データ取得
    public MarketItem.Data getItem(int position){
        return this.list.get(position);
    }

    /**
     * Removes the item at from, then inserts it at to in the shortened list: moving 0 to 2 in [A,
     * B, C] gives [B, C, A]. No notify call is made, so the caller must update the RecyclerView.
     */
    public void move(int from,int to){
        if(from==to){
            return;
        }
        MarketItem.Data selected = this.list.get(from);

        this.list.remove(from);
        this.list.add(to, selected);
    }

    //tag名称からposit取得
    public int getItemPosByTagName(String tagName){
        // Linear search returning the first item whose tag name equals tagName, or -1 when none
        // does.
        for (int i = 0; i < this.list.size(); i++) {
            MarketItem.Data item = this.list.get(i);

            if(item.getTagName().equals(tagName)){
                return i;
            }
        }

        return -1;
    }

    static class MarketViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mView;

        MarketViewHolder(LinearLayout v) {
            super(v);
            mView= v;
        }
    }

}
