/*
 * Builds a dialog with no title bar and a transparent background from its arguments Bundle.
 * onCreateView inflates a layout, which is the base dialog layout unless LAYOUT_ID is given. It
 * then fills in the title, the positive and negative buttons and the message from the Bundle keys
 * declared here, and applies the cancelable flag. Each filler returns quietly when its view id is
 * missing from the inflated layout, so a custom layout may leave out any part. Arguments must be
 * set before the dialog is shown, because onCreateView reads them without a null check.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.welrito.pflashtab.R;

import org.apache.commons.lang3.StringUtils;

public class DialogBase extends DialogFragment {
    public static final String TITLE = "title";
    public static final String TITLE_ID = "titleId";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_LAYOUT_ID = "messageLayoutId";
    public static final String LAYOUT_ID = "layoutId";
    public static final String POSITIVE_ID = "positiveId";
    public static final String NEGATIVE_ID = "negativeId";
    public static final String CANCELABLE = "cancelable";
    /**
     * Value that hides the title or a button when given as TITLE_ID, POSITIVE_ID or NEGATIVE_ID.
     */
    public static final int VIEW_GONE = -1;

    // Dialogのタグ
    public static final String TAG_NETWORK_ERROR = "network_error";
    public static final String TAG_PERMISSION_ERROR = "permission_error";
    public static final String TAG_PERMISSION_PHONE = "permission_phone";
    public static final String TAG_UPDATE_INFO = "update_info";

    public static final String POSITIVE_TAG_STR = "positiveTagString";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window's own title bar so that only the layout's title view can show a
        // title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            // With a transparent window background, only the inflated layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args.getInt(LAYOUT_ID, R.layout.dialog_base);

        View view = inflater.inflate(layoutId, container, false);

        setTitle(view, args);
        setPositiveBtn(view, args);
        setNegativeBtn(view, args);

        setMessage(view, args, inflater);

        // Defaults to true, so the dialog can be cancelled unless CANCELABLE is passed as false.
        setCancelable(args.getBoolean(CANCELABLE, true));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelListner();
    }

    private void setTitle(final View view, final Bundle args) {
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        if (null == dialogTitle) {
            return;
        }

        // Order of choice: the literal TITLE text, then the TITLE_ID resource. If both are absent,
        // TITLE_ID reads as -1 and the title view is hidden.
        String title = args.getString(TITLE, "");
        if (!StringUtils.isEmpty(title)) {
            dialogTitle.setText(title);
            return;
        }

        int titleId = args.getInt(TITLE_ID, VIEW_GONE);

        if (titleId == VIEW_GONE) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setText(titleId);
        }
    }

    private void setMessage(final View view, final Bundle args, final LayoutInflater inflater) {
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        if (null == dialogMessage) {
            return;
        }

        // 固定メッセージ直接指定
        String message = args.getString(MESSAGE, "");
        if (!StringUtils.isEmpty(message)) {
            dialogMessage.setText(message);
            return;
        }

        // 固定メッセージ文字リソースID指定
        int messageId = args.getInt(MESSAGE_ID, 0);
        if (0 != messageId) {
            dialogMessage.setText(messageId);
            return;
        }

        // メッセージ自由部分ビューID指定
        int messageLayoutId = args.getInt(MESSAGE_LAYOUT_ID, 0);
        if (0 == messageLayoutId) {
            return;
        }

        // Inflated with no parent, so the root's layout_ attributes are not applied when the view
        // is added to the holder.
        View messageLayout = inflater.inflate(messageLayoutId, null, false);
        // A layout used with MESSAGE_LAYOUT_ID must contain message_holder, because this lookup
        // has no null check.
        LinearLayout messageHolder = view.findViewById(R.id.message_holder);

        // Clears whatever the holder already contains, so the custom view is its only child.
        messageHolder.removeAllViewsInLayout();
        messageHolder.addView(messageLayout);
    }

    private void setPositiveBtn(final View view, final Bundle args) {
        Button positiveBtn = view.findViewById(R.id.positive_btn);
        if (null == positiveBtn) {
            return;
        }

        // A missing key reads as 0, which keeps the layout's own label and skips the tag. A value
        // of -1 hides the button, and any other value is used as a string resource.
        int positiveBtnId = args.getInt(POSITIVE_ID);
        if (positiveBtnId == VIEW_GONE) {
            positiveBtn.setVisibility(View.GONE);
            return;
        } else if (positiveBtnId == 0) {
            return;
        } else {
            positiveBtn.setText(positiveBtnId);
        }

        // Only reached when a label resource was set, because the -1 and 0 branches return before
        // this point.
        String positiveBtnTag = args.getString(POSITIVE_TAG_STR);
        if (!StringUtils.isEmpty(positiveBtnTag)) {
            positiveBtn.setTag(R.string.tag_dialog_positive_btn, positiveBtnTag);
        }
    }

    private void setNegativeBtn(final View view, final Bundle args) {
        Button negativeBtn = view.findViewById(R.id.negative_btn);
        if (null == negativeBtn) {
            return;
        }

        // Follows the same rules as the positive button, but sets no tag.
        int negativeBtnId = args.getInt(NEGATIVE_ID);
        if (negativeBtnId == VIEW_GONE) {
            negativeBtn.setVisibility(View.GONE);
            return;
        } else if (negativeBtnId == 0) {
            return;
        } else {
            negativeBtn.setText(negativeBtnId);
        }
    }

    private void setCancelListner() {
    }
}
