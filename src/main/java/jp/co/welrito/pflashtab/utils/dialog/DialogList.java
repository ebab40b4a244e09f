/*
 * Shows a list of SelectItem data in a dialog with no title bar and a transparent window
 * background. The item list comes from the ITEM argument, and FRAME_ID and ACTIVITY_ID come from
 * the same arguments Bundle read in onCreateView. Tapping a row passes the chosen item and this
 * dialog's arguments to changeFragment on the host, when the host is a MainActivity or a
 * ChartActivity.
 */
package jp.co.welrito.pflashtab.utils.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import jp.co.welrito.pflashtab.ChartActivity;
import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.adapters.SelectItemAdapter;
import jp.co.welrito.pflashtab.utils.Items.SelectItem;

public class DialogList extends DialogFragment {
    public static final String ITEM = "item";
    public static final String FRAME_ID = "frame_id";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String TAG_SELECT_TAGNAME = "select_tagname";
    public static final String TAG_SELECT_TAGUNIT = "select_tag_unit";

    private int mFrameId = 0;
    private int mActivityId = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        ArrayList data = args.getParcelableArrayList(ITEM);
        mFrameId = args.getInt(FRAME_ID);
        mActivityId = args.getInt(ACTIVITY_ID);

        View view = inflater.inflate(R.layout.dialog_list, container, false);
        SelectItemAdapter adapter = new SelectItemAdapter(getContext(), data);

        ListView listView = view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.deferNotifyDataSetChanged();
        listView.setOnItemClickListener(mListViewListener);

        return view;
    }

    private AdapterView.OnItemClickListener mListViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // After the dialog's view is destroyed, getView returns null; the tap is then ignored
            // instead of failing.
            if (null == getView()) {
                return;
            }
            ListView listView = getView().findViewById(android.R.id.list);
            // The item is read from the adapter on the current list view, so it matches the row
            // that is shown.
            SelectItemAdapter adapter = (SelectItemAdapter) listView.getAdapter();
            SelectItem.Data itemData = adapter.getItem(position);
            // With any other host activity the tap does nothing, and nothing in this listener
            // dismisses the dialog.
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Passes the whole arguments Bundle, so the receiver can read FRAME_ID,
                // ACTIVITY_ID and the other entries from it.
                mainActivity.changeFragment(itemData , getArguments());
            } else if (getActivity() instanceof ChartActivity) {
                ChartActivity chartActivity = (ChartActivity) getActivity();
                chartActivity.changeFragment(itemData , getArguments());
            }
        }
    };
}
