/*
 * Builds a button menu from the "menu_list" preference and routes every tap through one listener.
 * Two fixed buttons, information and price info, are wired first. The stored JSON is parsed into a
 * MenuItem and laid out two buttons per inflated row, each tagged with its url or key, its type
 * and its outside flag. The listener opens a link or an in-app screen from those tags, and falls
 * back to the view id for the fixed buttons. If no menu is stored, a toast is shown,
 * MenuListIntentService is started and the screen is not logged.
 */
package jp.co.welrito.pflashtab.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.WebViewActivity;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.services.MenuListIntentService;
import jp.co.welrito.pflashtab.utils.Items.MenuItem;

import org.apache.commons.lang3.StringUtils;

/**
 * その他リスト
 */
public class MenuFragment extends BaseFragment {
    /**
     * Same key as the literal "caller" extra this file puts on the web view intent.
     */
    public static final String ARGS_CALLER = "caller";

    /**
     * Values of a button's type tag: "url" opens a link, and "app" switches to an in-app fragment.
     */
    private static final String TYPE_URL = "url";
    private static final String TYPE_APP = "app";
    private static final String SELECT_KEY_CHANGE_PASS = "change_pass";
    private static final String SELECT_KEY_MILEAGE = "mileage";

    /**
     * Request code used with startActivityForResult when a link opens in WebViewActivity.
     */
    private static final int REQUEST_CODE = 1;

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
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    /**
     * レイアウト生成完了後
     * @param view 画面
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        // 「お知らせ」ボタン押下
        view.findViewById(R.id.information_btn).setOnClickListener(mListener);
        // 「値段情報」ボタン押下
        view.findViewById(R.id.price_info_btn).setOnClickListener(mListener);

        // SharedPrefernce オブジェクト生成
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // 取得済みのメニューを取得
        String menuList = pref.getString("menu_list", "");

        //何もセットされてない場合はエラー、サーバより受信しに行く
        if (StringUtils.isEmpty(menuList)) {
            // The fixed buttons are already wired, so they still work with an empty menu.
            showToast(activity, getString(R.string.toast_network_error));

            //サービス起動
            activity.startService(new Intent(activity, MenuListIntentService.class));
            return;
        }

        LinearLayout menuHolder = view.findViewById(R.id.menu_holder);

        // The whole preference value is one MenuItem whose getMenu list holds the buttons.
        Type menuType = new TypeToken<MenuItem>(){}.getType();
        //メニュー内容をマッピング
        MenuItem menuItem = new GsonBuilder().create().fromJson(menuList, menuType);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // i steps by 2, one row per pair. With 5 items the rows start at 0, 2 and 4; at i=4, j=1
        // gives 5, so the second button is hidden.
        for (int i = 0; i < menuItem.getMenu().size(); i+=2) {
            // デバイス縦方向の横並びを固定とするため、縦に方向に２個ボタンを取る
            LinearLayout parentLayout = (LinearLayout)
                    inflater.inflate(R.layout.contents_menu_btn, null);

            for (int j = 0; j < 2; j++) {
                // 項目数が奇数の場合、余ったボタンを見せない
                if (i + j == menuItem.getMenu().size()) {
                    // INVISIBLE keeps the button's space in the row, so the last button keeps its
                    // place in the row.
                    parentLayout.getChildAt(j).setVisibility(View.INVISIBLE);
                    break;
                }

                MenuItem.MenuData menudata = menuItem.getMenu().get(i + j);

                // ボタンは基本は縦二つで横並び固定
                Button btn = ((Button) parentLayout.getChildAt(j));

                // ボタンに表示型名設定、タップイベントリスナー設定
                btn.setText(menudata.getDispName());
                btn.setOnClickListener(mListener);
                // The url field holds either a web address or an app key such as "mileage"; the
                // type tag decides which.
                btn.setTag(R.string.tag_select_key, menudata.getUrl());
                btn.setTag(R.string.tag_type, menudata.getType());
                btn.setTag(R.string.tag_outside_flag, menudata.getUseOutside());
            }

            menuHolder.addView(parentLayout);
        }

        menuHolder.refreshDrawableState();

        // Intent(ログ)
        Intent intent = new Intent(activity, LogIntentService.class);
        // log paraTable
        intent.putExtra("screen_name", getString(R.string.activity_title_menu));
        // Logged only once the menu has been built.
        activity.startService(intent);
    }

    /**
     * お知らせリスナ
     */
    private View.OnClickListener mListener = v -> {
        if (getActivity() == null) {
            return;
        }
        final MainActivity activity = (MainActivity) getActivity();
        int fragmentId=0;

        // The fixed buttons have no type tag, and a tag other than "url" or "app" matches no case;
        // both fall through to the id check below.
        if(v.getTag(R.string.tag_type) != null){
            switch ((String) v.getTag(R.string.tag_type)) {
                case TYPE_URL:
                    String url = (String)v.getTag(R.string.tag_select_key);
                    // Outside flag 1 logs the address and opens it in an outside app through
                    // ACTION_VIEW. Any other value opens WebViewActivity titled with the button's
                    // text.
                    if((Integer) v.getTag(R.string.tag_outside_flag) == 1){
                        // Intent(ログ)
                        Intent intent = new Intent(activity, LogIntentService.class);
                        // log paraTable
                        intent.putExtra("screen_name", getString(R.string.menu_outside_web)+ url);
                        activity.startService(intent);

                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }else{
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra(ARGS_URL, url);
                        intent.putExtra("title", ((Button) v).getText().toString());
                        intent.putExtra("caller", "menu");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, REQUEST_CODE);
                    }

                    return;
                case TYPE_APP:
                    String val = (String)v.getTag(R.string.tag_select_key);
                    // Only these two keys lead anywhere, to the password change or the mileage
                    // screen; unknown keys do nothing.
                    switch (val) {
                        case SELECT_KEY_CHANGE_PASS:
                            fragmentId = MainActivity.FRAGMENT_CHANGE_PASSWORD; break;
                        case SELECT_KEY_MILEAGE:
                            fragmentId = MainActivity.FRAGMENT_CX_MILEAGE;
                            break;
                        default:
                            return;
                    }
                    // changeFragment is called only when the key matched one of the two cases
                    // above.
                    activity.changeFragment(mFrameId, fragmentId);
                    return;
            }
        }

        //お知らせ
        int id = v.getId();
        // Buttons with neither of these ids do nothing.
        if (id == R.id.information_btn) {
            fragmentId = MainActivity.FRAGMENT_INFORMATION;
        } else if (id == R.id.price_info_btn) {
            fragmentId = MainActivity.FRAGMENT_PRICE_INFO;
        } else {
            return;
        }
        activity.changeFragment(mFrameId, fragmentId);
    };
}
