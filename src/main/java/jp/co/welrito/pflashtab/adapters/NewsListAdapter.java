/*
 * Supplies an AdapterView with news rows from a caller-owned NewsListItem.Data list, each row
 * showing provider, hour and headline on alternating backgrounds.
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
import jp.co.welrito.pflashtab.utils.Items.NewsListItem;

/**
 * ニュース用リストアダプタークラス
 */
public class NewsListAdapter extends BaseAdapter {
    //リストデータ
    private ArrayList<NewsListItem.Data> list;

    private LayoutInflater layoutInflater;

    public NewsListAdapter(Context context, ArrayList<NewsListItem.Data> list){
        super();

        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }



    @Override
    public NewsListItem.Data getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused; inflating with a null
        // parent means the root's layout parameters are not resolved against the list.
        View view = layoutInflater.inflate(R.layout.list_item_news, null);

        // Position 0 gets the odd background, the same pattern as the market list.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.list_item_odd);
        } else {
            view.setBackgroundResource(R.drawable.list_item_even);
        }

        NewsListItem.Data data = this.list.get(position); // 表示データ取得

        TextView provider = view.findViewById(R.id.provider);
        TextView hour =  view.findViewById(R.id.hour);
        TextView title = view.findViewById(R.id.title);

        provider.setText(data.getProvider());
        hour.setText(data.getHour());
        title.setText(data.getHeadline());

        return view;
    }
}
