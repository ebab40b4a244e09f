/*
 * Lists SelectItem.Data entries by name, inflating a fresh row on each getView call and tagging
 * each name view with its item's value.
 */
package jp.co.welrito.pflashtab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.utils.Items.SelectItem;

/**
 * カスタマイズ用リストアダプタークラス
 */
public class SelectItemAdapter extends BaseAdapter {
    //リストデータ
    private ArrayList<SelectItem.Data> list;

    private LayoutInflater layoutInflater;

    public SelectItemAdapter(Context context, ArrayList<SelectItem.Data> list){
        super();

        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }



    @Override
    public SelectItem.Data getItem(int position) {
        return this.list.get(position);
    }

    //リスト取得
    public ArrayList<SelectItem.Data> getList(){
        // Returns the backing list itself, so edits made through it change the adapter's rows.
        return this.list;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow rows when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_item_select_item, null);
        SelectItem.Data data = this.list.get(position); // 表示データ取得

        TextView name = view.findViewById(R.id.name);
        name.setText(data.getName());

        // The value tag under tag_select_key lets a click handler read the chosen item's value
        // from the name view alone.
        name.setTag(R.string.tag_select_key, data.getValue());
        return view;
    }
}
