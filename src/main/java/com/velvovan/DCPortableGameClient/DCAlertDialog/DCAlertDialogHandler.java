/*
 * Turns each SHOW_ALERT_DIALOG message into an AlertDialog on the main looper and sends the
 * pressed button back to native code. Each button gets its own ButtonListener, which holds the
 * request's nAlertID. Several open dialogs therefore report their clicks separately. The activity
 * is held only weakly, so a message that arrives after the activity is collected is logged and
 * dropped, and native code never hears about that alert.
 */
package com.velvovan.DCPortableGameClient.DCAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Shows the game's alert dialogs on the main thread. A SHOW_ALERT_DIALOG message carries a
 * DCAlertDialogMessage; the button pressed is reported back to native code by its index.
 */
public class DCAlertDialogHandler extends Handler {

    /**
     * The only `what` value handleMessage acts on. A sender must put a DCAlertDialogMessage in
     * `obj`.
     */
    public static final int SHOW_ALERT_DIALOG = 2;

    /**
     * Indexes sent to native code. They differ from DialogInterface's negative BUTTON_* values,
     * which is why onClick ignores its `which` argument.
     */
    private static final int BUTTON_OK = 0;
    private static final int BUTTON_CANCEL = 1;
    private static final int BUTTON_NEUTRAL = 2;

    private WeakReference<Activity> _activityRef = null;

    public DCAlertDialogHandler(Activity activity) {
        // Binding to the main looper means the dialog is built on the UI thread whatever thread
        // sends the message.
        super(Looper.getMainLooper());
        _activityRef = new WeakReference<>(activity);
    }

    /**
     * The request for one dialog. A button is shown only for a text that is not empty.
     */
    public static class DCAlertDialogMessage {
        /**
         * Passed back unchanged with the button index, so the caller can match a click to its
         * request.
         */
        public int nAlertID;
        public String sTitle;
        public String sMsg;
        public String sOKBtnText;
        public String sCancelBtnText;
        public String sNeutralBtnText;

        public DCAlertDialogMessage(int nAlertID, String sTitle, String sMsg, String sOKBtnText, String sCancelBtnText, String sNeutralBtnText) {
            this.nAlertID = nAlertID;
            this.sTitle = sTitle;
            this.sMsg = sMsg;
            this.sOKBtnText = sOKBtnText;
            this.sCancelBtnText = sCancelBtnText;
            this.sNeutralBtnText = sNeutralBtnText;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes return before `obj` is read.
        if (msg.what != SHOW_ALERT_DIALOG) {
            return;
        }
        Activity activity = _activityRef.get();
        if (activity == null) {
            Log.d("DCAlertDialogHandler", "Activity is gone, dialog not shown");
            return;
        }

        // `obj` must be a DCAlertDialogMessage. A null `obj` fails at the first field read below.
        final DCAlertDialogMessage dialogMsg = (DCAlertDialogMessage) msg.obj;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(dialogMsg.sTitle);
        builder.setMessage(dialogMsg.sMsg);
        // Example: labels "Yes", "No" and "" give a positive and a negative button and no neutral
        // button. If all three labels are null or "", the dialog has no buttons.
        if (isNotEmpty(dialogMsg.sOKBtnText)) {
            builder.setPositiveButton(dialogMsg.sOKBtnText, new ButtonListener(dialogMsg.nAlertID, BUTTON_OK));
        }
        if (isNotEmpty(dialogMsg.sCancelBtnText)) {
            builder.setNegativeButton(dialogMsg.sCancelBtnText, new ButtonListener(dialogMsg.nAlertID, BUTTON_CANCEL));
        }
        if (isNotEmpty(dialogMsg.sNeutralBtnText)) {
            builder.setNeutralButton(dialogMsg.sNeutralBtnText, new ButtonListener(dialogMsg.nAlertID, BUTTON_NEUTRAL));
        }
        // Dismissing by back or an outside touch calls no ButtonListener, so no index is reported.
        builder.create().show();
    }

    private static boolean isNotEmpty(String sText) {
        // Null-safe. A label of only spaces still counts as non-empty and gets a button.
        return sText != null && sText.length() > 0;
    }

    /**
     * Built once per button when the dialog is built, so both values are fixed before any click.
     */
    private static class ButtonListener implements DialogInterface.OnClickListener {
        private final int nAlertID;
        private final int nButtonIndex;

        ButtonListener(int nAlertID, int nButtonIndex) {
            this.nAlertID = nAlertID;
            this.nButtonIndex = nButtonIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs on the UI thread. It reports the stored index, e.g. 1 for the negative button,
            // and not the framework's `which` value.
            nativeOnAlertDialogButtonClicked(nAlertID, nButtonIndex);
        }
    }

    // Implemented in Native Code
    private static native void nativeOnAlertDialogButtonClicked(int nAlertID, int nButtonIndex);
}
