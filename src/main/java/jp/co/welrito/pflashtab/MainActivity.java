/*
 * Shows the main screen as three frames (frame_1 to frame_3), each holding a BaseFragment picked
 * by a numeric fragment id. On start, setAllFragment reads each slot's fragment id and arguments
 * from the "pref" preferences, falling back to market, chart and news, and setFragment maps each
 * id to a fragment class. When an id needs auth and no session_id is stored, setFragment shows the
 * inquire-login fragment instead. Header buttons act on the frame chosen through
 * OnClickSelectFragment, saveFrames writes frames back under the slot keys that setFragmentBySave
 * reads, and a chart result is held in flags until onResume applies it.
 */
package jp.co.welrito.pflashtab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.fragments.ChangePasswordFragment;
import jp.co.welrito.pflashtab.fragments.ChartFragment;
import jp.co.welrito.pflashtab.fragments.ContractMonthFragment;
import jp.co.welrito.pflashtab.fragments.CxMileageFragment;
import jp.co.welrito.pflashtab.fragments.InquireFragment;
import jp.co.welrito.pflashtab.fragments.InquireLoginFragment;
import jp.co.welrito.pflashtab.fragments.MarketFragment;
import jp.co.welrito.pflashtab.fragments.MenuFragment;
import jp.co.welrito.pflashtab.fragments.NewsFragment;
import jp.co.welrito.pflashtab.fragments.OrderMenuFragment;
import jp.co.welrito.pflashtab.fragments.QuotationFragment;
import jp.co.welrito.pflashtab.fragments.TradeWebViewFragment;
import jp.co.welrito.pflashtab.fragments.WebViewFragment;
import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.Items.MarqueeItem;
import jp.co.welrito.pflashtab.utils.Items.NewsListItem;
import jp.co.welrito.pflashtab.utils.Items.SelectItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * メイン画面画面 - アクティビティ
 */
public class MainActivity extends AuthAppActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on CHART and
     * CHART_CONFIG and ignores the other three.
     */
    public static final int REQUEST_CODE_CHART = 1;
    public static final int REQUEST_CODE_CHART_CONFIG = 2;
    public static final int REQUEST_CODE_NEWS = 3;
    public static final int REQUEST_CODE_SIMULATION = 4;
    public static final int REQUEST_CODE_OVERSEAS = 5;

    /**
     * Fragment ids stored under "save_fragment_id_N" and switched on in setFragment, so changing a
     * value changes what an already saved layout restores.
     */
    public static final int FRAGMENT_MARKET = 1;
    public static final int FRAGMENT_CM = 2;
    public static final int FRAGMENT_CQ = 3;
    public static final int FRAGMENT_CHART = 4;
    public static final int FRAGMENT_NEWS = 5;

    /**
     * Ids 13 to 18 here, and the order ids 21 to 25 and 31 to 32 below, all open the same
     * TradeWebViewFragment, told apart by ARGS_FUNC_ID.
     */
    public static final int FRAGMENT_INQUIRE_LOGIN = 10;
    public static final int FRAGMENT_CHANGE_PASSWORD = 11;
    public static final int FRAGMENT_INQUIRE = 12;
    public static final int FRAGMENT_AZUKEIREKIN = 13;
    public static final int FRAGMENT_CHUMON_RESULT = 14;
    public static final int FRAGMENT_TATEGYOKU = 15;
    public static final int FRAGMENT_BAIBAI_RIREKI = 16;
    public static final int FRAGMENT_SHOKOKIN_FUSOKU_OISHO = 17;
    public static final int FRAGMENT_BUSINESS_FORMAT_DOWNLOAD = 18;

    public static final int FRAGMENT_ORDER_MENU = 20;
    public static final int FRAGMENT_SHINKI_CHUMON = 21;
    public static final int FRAGMENT_SHIKIRI_CHUMON = 22;
    public static final int FRAGMENT_CHUMON_NAIYO_CHANGE = 23;
    public static final int FRAGMENT_CHUMON_DELETE = 24;
    public static final int FRAGMENT_MY_SHOHIN_ENTRY = 25;

    public static final int FRAGMENT_MENU = 30;

    public static final int FRAGMENT_INFORMATION = 31;
    public static final int FRAGMENT_PRICE_INFO = 32;
    public static final int FRAGMENT_WEBVIEW = 33;

    public static final int FRAGMENT_CX_MILEAGE = 34;
    public static final int FRAGMENT_CX_MILEAGE_REQUEST = 35;

    /**
     * View id of the selected frame, or 0 when none is selected; changeFragment refuses 0 with a
     * toast and resets this to 0 after each switch.
     */
    private int mSelectedFrame = 0;
    private int mSelectedFragment = 0;

    /**
     * Set by onActivityResult and read and cleared by chartUpdate in onResume, so a chart settings
     * result refreshes only the chart in that frame.
     */
    private int mChartUpdateFrameId;
    private boolean mChartUpdateFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void start() {
        super.start();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Builds the three frames only when the fragment manager holds no fragments, so a
        // recreated activity whose fragments were restored does not stack a second set on top. The
        // header buttons of the layout just set are wired either way.
        if (fragmentManager.getFragments().size() == 0) {
            setAllFragment();
        }
        setBtnListener();
    }

    private void setAllFragment() {
        // The "pref" file is shared by setFragment, setFragmentBySave and saveFrames, and holds
        // both the saved slots and session_id.
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        int[] frameIds = {
                R.id.frame_1,
                R.id.frame_2,
                R.id.frame_3
        };
        // Used for a slot with no saved id; for example, on a first run the frames show market
        // (1), chart (4) and news (5).
        int[] defaultFragmentIds = {
                FRAGMENT_MARKET,
                FRAGMENT_CHART,
                FRAGMENT_NEWS
        };
        int i = 0;
        for (int frameId : frameIds) {
            // The slot index follows the order of frameIds (frame_1 is 0), the same mapping that
            // saveFrames uses when it writes.
            int fragmentId = sharedPreferences.getInt("save_fragment_id_" + i, defaultFragmentIds[i]);
            // All three replaces go into one transaction, so the frames change together at the
            // single commit.
            setFragmentBySave(fragmentTransaction, frameId, fragmentId, i);
            i++;
        }
        // The layout replaces what the frames show, so back leaves the screen.
        fragmentTransaction.commit();
    }


    /**
     * Rebuilds a frame's arguments from slot i; missing strings come back as null, and the spot
     * flag and func id come back as 0.
     */
    public void setFragmentBySave(FragmentTransaction fragmentTransaction, int frameId, int fragmentId, int i) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);

        Bundle bundle = new Bundle();

        bundle.putString(BaseFragment.ARGS_TAGNAME, sharedPreferences.getString("save_fragment_id_tagname_" + i, null));
        bundle.putString(BaseFragment.ARGS_TAGUNIT, sharedPreferences.getString("save_fragment_id_tagunit_" + i, null));
        bundle.putString(BaseFragment.ARGS_DISPNAME, sharedPreferences.getString("save_fragment_id_dispname_" + i, null));
        bundle.putString(BaseFragment.ARGS_UNITNAME, sharedPreferences.getString("save_fragment_id_unitname_" + i, null));
        bundle.putInt(BaseFragment.ARGS_SPOT_FLAG, sharedPreferences.getInt("save_fragment_id_spotflag_" + i, 0));
        bundle.putString(BaseFragment.ARGS_URL, sharedPreferences.getString("save_fragment_id_url_" + i, null));
        // The restored func id can still be overwritten by setFragment when it redirects to login.
        bundle.putInt(BaseFragment.ARGS_FUNC_ID, sharedPreferences.getInt("save_func_id_" + i, 0));

        setFragment(
                fragmentTransaction,
                frameId,
                fragmentId,
                bundle
        );
    }

    /**
     * Only adds a replace to the caller's transaction, so the caller must commit. The frame and
     * fragment ids go into the bundle before any login redirect. For example, requesting
     * FRAGMENT_TATEGYOKU (15) with no session shows InquireLoginFragment, whose bundle holds
     * fragment id 15 and func id 15.
     */
    public void setFragment(
            FragmentTransaction fragmentTransaction,
            int frameId,
            int fragmentId,
            Bundle bundle
    ) {
        SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);

        bundle.putInt(BaseFragment.ARGS_FRAME_ID, frameId);
        bundle.putInt(BaseFragment.ARGS_FRAGMENT_ID, fragmentId);

        // An auth-only id with an empty session_id is redirected to login, and ARGS_FUNC_ID
        // records the destination so that callMain can reopen it after login; a mileage request is
        // recorded as the plain mileage screen.
        if (AppUtil.isRequireAuth(fragmentId)
                && StringUtils.isEmpty(preferences.getString("session_id", ""))) {
            if (fragmentId == FRAGMENT_CX_MILEAGE_REQUEST) {
                fragmentId = FRAGMENT_CX_MILEAGE;
            }
            bundle.putInt(BaseFragment.ARGS_FUNC_ID, fragmentId);
            fragmentId = FRAGMENT_INQUIRE_LOGIN;
        }

        // An id with no case falls to default and adds nothing, so that frame keeps its current
        // fragment.
        switch (fragmentId) {
            case FRAGMENT_MARKET:
                MarketFragment marketFragment = new MarketFragment();
                marketFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, marketFragment);
                break;

            case FRAGMENT_CM:
                ContractMonthFragment cmFragment = new ContractMonthFragment();
                cmFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, cmFragment);
                break;

            case FRAGMENT_CQ:
                QuotationFragment quotationFragment = new QuotationFragment();
                quotationFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, quotationFragment);
                break;

            case FRAGMENT_CHART:
                ChartFragment chartFragment = new ChartFragment();
                chartFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, chartFragment);
                break;

            case FRAGMENT_NEWS:
                NewsFragment newsFragment = new NewsFragment();
                newsFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, newsFragment);
                break;

            case FRAGMENT_INQUIRE:
                InquireFragment inquireFragment = new InquireFragment();
                inquireFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, inquireFragment);
                break;

            case FRAGMENT_INQUIRE_LOGIN:
                InquireLoginFragment inquireLoginFragment = new InquireLoginFragment();
                inquireLoginFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, inquireLoginFragment);
                break;

            case FRAGMENT_CHANGE_PASSWORD:
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                changePasswordFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, changePasswordFragment);
                break;

            case FRAGMENT_AZUKEIREKIN:
            case FRAGMENT_CHUMON_RESULT:
            case FRAGMENT_TATEGYOKU:
            case FRAGMENT_BAIBAI_RIREKI:
            case FRAGMENT_SHOKOKIN_FUSOKU_OISHO:
            case FRAGMENT_BUSINESS_FORMAT_DOWNLOAD:
            case FRAGMENT_SHINKI_CHUMON:
            case FRAGMENT_SHIKIRI_CHUMON:
            case FRAGMENT_CHUMON_NAIYO_CHANGE:
            case FRAGMENT_CHUMON_DELETE:
            case FRAGMENT_MY_SHOHIN_ENTRY:
            case FRAGMENT_INFORMATION:
            case FRAGMENT_PRICE_INFO:
                TradeWebViewFragment tradeWebViewFragment = new TradeWebViewFragment();
                tradeWebViewFragment.setArguments(bundle);
                // The func id is set to the requested id, which tells the shared web view fragment
                // which function to show.
                bundle.putInt(BaseFragment.ARGS_FUNC_ID, fragmentId);
                fragmentTransaction.replace(frameId, tradeWebViewFragment);
                break;

            case FRAGMENT_ORDER_MENU:
                OrderMenuFragment orderMenuFragment = new OrderMenuFragment();
                orderMenuFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, orderMenuFragment);
                break;

            case FRAGMENT_MENU:
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, menuFragment);
                break;

            case FRAGMENT_WEBVIEW:
                WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, webViewFragment);
                break;

            case FRAGMENT_CX_MILEAGE:
            case FRAGMENT_CX_MILEAGE_REQUEST:
                CxMileageFragment cxMileageFragment = new CxMileageFragment();
                cxMileageFragment.setArguments(bundle);
                fragmentTransaction.replace(frameId, cxMileageFragment);
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the frame selection. The view's tag_frame_id tag holds the frame's view id. Tapping
     * the selected frame again deselects it; tapping another frame clears all highlights first and
     * then selects the new one.
     */
    public void OnClickSelectFragment(View view) {
        if (mSelectedFrame != 0) {
            View frameView = findViewById(mSelectedFrame);
            frameView.findViewById(R.id.header_title_holder).setBackgroundColor(getColor(R.color.bg_base));
            frameView.findViewById(R.id.select_activity_btn).setActivated(false);
            // Same frame tapped again: its highlight was just cleared, so the selection ends here.
            if (mSelectedFrame == (int) view.getTag(R.string.tag_frame_id)) {
                mSelectedFrame = 0;
                return;
            } else {
                // Clears the button state and header colour of every frame, not only the old one.
                setSelectActivityBtnStatus(false);
            }
        }
        mSelectedFrame = (int) view.getTag(R.string.tag_frame_id);
        findViewById(mSelectedFrame).findViewById(R.id.header_title_holder).setBackgroundColor(getColor(R.color.header_title_holder_selected_bg));
        view.setVisibility(View.VISIBLE);
        view.setActivated(true);
    }

    public void changeFragment(int frameId, int fragmentId) {
        changeFragment(frameId, fragmentId, new Bundle());
    }

    /**
     * Header buttons pass mSelectedFrame, so 0 here means the user picked no frame first.
     */
    public void changeFragment(int frameId, int fragmentId, Bundle bundle) {
        if (frameId == 0) {
            Toast.makeText(getApplicationContext(), R.string.toast_error_unselected_frame, Toast.LENGTH_SHORT).show();
            return;
        }
        mSelectedFrame = 0;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setFragment(fragmentTransaction, frameId, fragmentId, bundle);
        fragmentTransaction.commit();
    }

    /**
     * Fetches the marquee text asynchronously through Retrofit. A 500 status, a null body (as
     * Retrofit gives for unsuccessful responses) or a failed call all blank the text.
     */
    public void setMarquee() {
        // The info button is hidden before each request so it shows only for an info response.
        findViewById(R.id.marquee_info_btn).setVisibility(View.GONE);
        ApiInterface apiService = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        Call<MarqueeItem> call = apiService.getMarquee("GetMarquee");
        call.enqueue(new Callback<MarqueeItem>() {

            @Override
            public void onResponse(Call<MarqueeItem> call, Response<MarqueeItem> response) {
                int statusCode = response.code();
                TextView marqueeTextView = findViewById(R.id.marquee);

                if (statusCode == 500) {
                    marqueeTextView.setText("");
                    return;
                }
                if (response.body() == null) {
                    marqueeTextView.setText("");
                    return;
                }
                MarqueeItem data = response.body();

                // Tap link info
                if (data.getTypeId() == ApiUtil.MARQUEE_TYPE_INFO) {
                    findViewById(R.id.marquee_info_btn).setVisibility(View.VISIBLE);
                }
                marqueeTextView.setText(data.getData());
            }

            @Override
            public void onFailure(Call<MarqueeItem> call, Throwable t) {
                TextView marqueeTextView = findViewById(R.id.marquee);
                marqueeTextView.setText("");
            }
        });
    }

    // region OnClick
    public void OnClickSimulation(View view) {
        Intent intent = new Intent(getApplicationContext(), SimulationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is not handled in onActivityResult, so returning from the simulation
        // changes nothing here.
        startActivityForResult(intent, REQUEST_CODE_SIMULATION);
    }

    public void OnClickNews(View view) {
        Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
        // The news item comes from the tapped view's tag and reaches NewsActivity as the "item"
        // extra.
        intent.putExtra("item", (NewsListItem.Data) view.getTag(R.string.tag_news_item));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, REQUEST_CODE_NEWS);
    }

    public void OnClickChart(View view) {
        // Copies the chart settings of the fragment in the tapped frame. If no fragment matches,
        // ChartActivity starts with no extras. The cast assumes every fragment held by the manager
        // is a BaseFragment.
        int frameId = (Integer) view.getTag(R.string.tag_frame_id);
        Intent intent = new Intent(getApplicationContext(), ChartActivity.class);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (baseFragment.getFrameId() != frameId) {
                continue;
            }
            intent.putExtra(BaseFragment.ARGS_TAGNAME, baseFragment.getTagName());
            intent.putExtra(BaseFragment.ARGS_DISPNAME, baseFragment.getDispName());
            intent.putExtra(BaseFragment.ARGS_TAGUNIT, baseFragment.getTagUnit());
            intent.putExtra(BaseFragment.ARGS_UNITNAME, baseFragment.getUnitName());
            intent.putExtra(BaseFragment.ARGS_SPOT_FLAG, baseFragment.getSpotFlag());
            break;
        }
        // On a result_code_ok return, onActivityResult marks the chart in the returned frame for
        // refresh.
        startActivityForResult(intent, REQUEST_CODE_CHART);
    }
    // endregion

    public void setBtnListener() {
        // Rebuilds all three frames from the saved preferences, so unsaved changes to frames are
        // dropped.
        findViewById(R.id.header_menu_save_display_btn).setOnClickListener(view -> {
            setAllFragment();
            Toast.makeText(getApplicationContext(), getString(R.string.toast_info_home), Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.header_menu_top_btn).setOnClickListener(view -> {
            // Like the other header buttons, this acts on mSelectedFrame and shows the
            // unselected-frame toast when no frame is selected.
            changeFragment(mSelectedFrame, FRAGMENT_MARKET);
        });
        findViewById(R.id.header_menu_chart_btn).setOnClickListener(view -> {
            Bundle settingCMBundle = new Bundle();
            BaseFragment settingCMBaseFragment = null;
            // Take over the settings of a contract-month/quotation fragment in another frame;
            // a second match discards the one found so far
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                if (baseFragment.getFrameId() == mSelectedFrame) {
                    continue;
                }
                if (baseFragment.getFragmentId() != FRAGMENT_CM && baseFragment.getFragmentId() != FRAGMENT_CQ) {
                    continue;
                }
                if (settingCMBaseFragment != null) {
                    settingCMBaseFragment = null;
                    continue;
                }
                settingCMBaseFragment = baseFragment;
            }
            if (settingCMBaseFragment != null) {
                // setFragment then overwrites the frame id and fragment id in this bundle, so only
                // the tag, unit and spot settings carry over.
                settingCMBundle = settingCMBaseFragment.getFragmentArgs();
            }
            changeFragment(mSelectedFrame, FRAGMENT_CHART, settingCMBundle);

        });
        findViewById(R.id.header_menu_news_btn).setOnClickListener(view -> {
            changeFragment(mSelectedFrame, FRAGMENT_NEWS);
        });
        findViewById(R.id.header_menu_inquire_btn).setOnClickListener(view -> {
            changeFragment(mSelectedFrame, FRAGMENT_INQUIRE);
        });
        findViewById(R.id.header_menu_order_btn).setOnClickListener(view -> {
            changeFragment(mSelectedFrame, FRAGMENT_ORDER_MENU);
        });
        findViewById(R.id.header_menu_menu_btn).setOnClickListener(view -> {
            changeFragment(mSelectedFrame, FRAGMENT_MENU);
        });
        findViewById(R.id.header_menu_save_btn).setOnClickListener(view -> {
            // Each fragment's state goes to the slot of its own frame; see saveFrames for the
            // frame-to-slot mapping.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                saveFrames(baseFragment);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.toast_info_save), Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.header_menu_overseas_btn).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra(BaseFragment.ARGS_URL, getString(R.string.url_overseas_value));
            intent.putExtra("title", getString(R.string.header_menu_btn_overseas));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, REQUEST_CODE_OVERSEAS);
        });
        // Replaces every frame with a fresh instance carrying the same arguments, in one commit,
        // and then reloads the marquee.
        findViewById(R.id.header_menu_update_btn).setOnClickListener(view -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                updateFragment(fragmentTransaction, baseFragment);
            }
            fragmentTransaction.commit();
            setMarquee();
            Toast.makeText(getApplicationContext(), getString(R.string.toast_info_update), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * A frame whose fragment has no select button is skipped entirely, including its header colour
     * reset.
     */
    public void setSelectActivityBtnStatus(boolean status) {
        for (int frameId : new int[]{R.id.frame_1, R.id.frame_2, R.id.frame_3}) {
            View selectButton = findViewById(frameId).findViewById(R.id.select_activity_btn);
            if (selectButton != null) {
                selectButton.setActivated(status);
                findViewById(frameId).findViewById(R.id.header_title_holder).setBackgroundColor(getColor(R.color.bg_base));
            }
        }
    }

    /**
     * Applies a choice from a selection dialog. The unit fields are copied only when the open
     * dialog is "select_tag_unit". The target frame and fragment come from the literal bundle keys
     * "frame_id" and "activity_id", not from the ARGS constants.
     */
    public void changeFragment(SelectItem.Data data, Bundle bundle) {
        bundle.putInt(BaseFragment.ARGS_SPOT_FLAG, data.getSpotFlag());
        bundle.putString(BaseFragment.ARGS_DISPNAME, data.getDispname());
        bundle.putString(BaseFragment.ARGS_TAGNAME, data.getTagname());
        if ("select_tag_unit".equals(mDialogTag)) {
            bundle.putString(BaseFragment.ARGS_TAGUNIT, data.getValue());
            bundle.putString(BaseFragment.ARGS_UNITNAME, data.getName());
        }
        changeFragment(bundle.getInt("frame_id"), bundle.getInt("activity_id"), bundle);
        dismissDialog();
    }

    @Override
    public void callMain() {
        setSelectActivityBtnStatus(false);
        // Runs after a login. Every frame still showing inquire-login is replaced by the fragment
        // recorded in its func id, keeping that fragment's arguments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (baseFragment.getFragmentId() == FRAGMENT_INQUIRE_LOGIN) {
                changeFragment(baseFragment.getFrameId(), baseFragment.getmFuncId(), baseFragment.getFragmentArgs());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The marquee is refreshed on every resume.
        setMarquee();
        // onActivityResult runs before onResume, so a chart result that was just received is
        // applied here.
        chartUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is compared with the result_code_ok resource rather than
        // Activity.RESULT_OK.
        if (
                (requestCode == REQUEST_CODE_CHART
                        || requestCode == REQUEST_CODE_CHART_CONFIG)
                        && resultCode == getResources().getInteger(R.integer.result_code_ok)
        ) {
            mChartUpdateFlag = true;
            // A missing intent or extra gives 0, which matches no frame's view id, so chartUpdate
            // then refreshes nothing.
            mChartUpdateFrameId = data != null ? data.getIntExtra(BaseFragment.ARGS_FRAME_ID, 0) : 0;
        }
    }

    /**
     * フレームを保存する
     *
     * @param baseFragment フレームのフラグメント
     */
    private void saveFrames(BaseFragment baseFragment) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int i = 0;
        // Maps a frame to slot 0 to 2; for example, frame_3 gives i = 2 and keys such as
        // "save_fragment_id_2". A frame id not listed falls through to slot 0.
        switch (baseFragment.getFrameId()) {
            case R.id.frame_1:
                break;
            case R.id.frame_2:
                i = 1;
                break;
            case R.id.frame_3:
                i = 2;
                break;
        }

        editor.putInt("save_fragment_id_" + i, baseFragment.getFragmentId());
        editor.putString("save_fragment_id_tagname_" + i, baseFragment.getTagName());
        editor.putString("save_fragment_id_tagunit_" + i, baseFragment.getTagUnit());
        editor.putString("save_fragment_id_dispname_" + i, baseFragment.getDispName());
        editor.putString("save_fragment_id_unitname_" + i, baseFragment.getUnitName());
        editor.putInt("save_fragment_id_spotflag_" + i, baseFragment.getSpotFlag());
        editor.putString("save_fragment_id_url_" + i, baseFragment.getUrl());
        editor.putInt("save_func_id_" + i, baseFragment.getmFuncId());
        // apply() writes asynchronously, so a setAllFragment called right after still reads the
        // new values from the in-memory preferences.
        editor.apply();
    }


    //OnClick
    @Override
    public void OnClickCallAuth(View view) {
        // The tapped frame becomes the selected frame before the login flow starts.
        mSelectedFrame = (Integer) view.getTag(R.string.tag_frame_id);
        mSelectedFragment = (Integer) view.getTag(R.string.tag_fragment_id);
        callAuthAppByUser(CALL_TYPE_LOGIN);
    }

    /**
     * フラグメントの更新
     *
     * @param fragmentTransaction フラグメントトランザクション
     * @param baseFragment        ベースフラグメント
     */
    private void updateFragment(FragmentTransaction fragmentTransaction, BaseFragment baseFragment) {
        // Builds a new instance of the same fragment id from the current state, and passes it
        // through setFragment, so the login redirect applies again if the session has gone.
        Bundle bundle = new Bundle();

        bundle.putString(BaseFragment.ARGS_DISPNAME, baseFragment.getDispName());
        bundle.putString(BaseFragment.ARGS_UNITNAME, baseFragment.getUnitName());
        bundle.putString(BaseFragment.ARGS_TAGNAME, baseFragment.getTagName());
        bundle.putString(BaseFragment.ARGS_TAGUNIT, baseFragment.getTagUnit());
        bundle.putInt(BaseFragment.ARGS_SPOT_FLAG, baseFragment.getSpotFlag());
        bundle.putString(BaseFragment.ARGS_URL, baseFragment.getUrl());
        bundle.putInt(BaseFragment.ARGS_FUNC_ID, baseFragment.getmFuncId());

        setFragment(fragmentTransaction, baseFragment.getFrameId(), baseFragment.getFragmentId(), bundle);
    }

    /**
     * チャート更新
     */
    private void chartUpdate() {
        // Only chart fragments in the frame recorded by onActivityResult are rebuilt; the flag and
        // frame id are cleared so later resumes do nothing.
        if (!mChartUpdateFlag) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (baseFragment.getFragmentId() != FRAGMENT_CHART) {
                continue;
            }
            if (baseFragment.getFrameId() != mChartUpdateFrameId) {
                continue;
            }
            updateFragment(fragmentTransaction, baseFragment);
        }
        fragmentTransaction.commit();
        mChartUpdateFlag = false;
        mChartUpdateFrameId = 0;
    }

}
