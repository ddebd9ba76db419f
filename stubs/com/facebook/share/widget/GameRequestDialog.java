// Stand-in for the Facebook SDK (sign-in service): opens the game request screen and reads its answer.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * show() starts ACTION_GAME_REQUEST for GAME_REQUEST_CODE with the content as extras. The answer:
 * RESULT_OK -> onSuccess(Result) read from RESULT_REQUEST_ID and RESULT_RECIPIENTS (String array
 * list); RESULT_CANCELED -> onCancel; anything else -> onError.
 */
public class GameRequestDialog {
    /** The real SDK's game request code (0xface + 4). */
    public static final int GAME_REQUEST_CODE = 0xface + 4;

    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    /** Recipients, a String array list (absent when none were set). */
    public static final String EXTRA_RECIPIENTS = "to";
    public static final String EXTRA_DATA = "data";

    public static final String RESULT_REQUEST_ID = "request";
    /** Recipients the request went to, a String array list. */
    public static final String RESULT_RECIPIENTS = "to";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** Replaces any game request callback registered earlier on this CallbackManager. */
    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(GAME_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(Result.from(data));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("game request failed, result code " + resultCode));
                }
            }
        });
    }

    /**
     * No content checks are made here; the real dialog rejects content without a message.
     */
    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra(EXTRA_MESSAGE, content.getMessage());
        intent.putExtra(EXTRA_TITLE, content.getTitle());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<String>(content.getRecipients()));
        }
        intent.putExtra(EXTRA_DATA, content.getData());
        activity.startActivityForResult(intent, GAME_REQUEST_CODE);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        private Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        /** Missing data gives a null request id and no recipients. */
        private static Result from(Intent data) {
            String requestId = data != null ? data.getStringExtra(RESULT_REQUEST_ID) : null;
            List<String> recipients = data != null ? data.getStringArrayListExtra(RESULT_RECIPIENTS) : null;
            return new Result(requestId, recipients != null ? recipients : new ArrayList<String>());
        }

        /** JSON text: {"requestId": ..., "to": [...]}. */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("requestId", requestId);
                json.put("to", new JSONArray(recipients));
            } catch (JSONException e) {
                return "{Result: requestId: " + requestId + ", to: " + recipients + "}";
            }
            return json.toString();
        }
    }
}
