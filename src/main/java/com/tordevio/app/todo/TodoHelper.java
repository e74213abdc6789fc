package com.tordevio.app.todo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.app.videos.VideoActivity;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.google.gson.Gson;

import java.util.HashMap;

public class TodoHelper {
    private static final String LOG_TAG = TodoHelper.class.getName();

    public static Intent buildIntentForTodo(
        final Activity activity, final Todo todo) {
        Intent intent = null;
        switch(todo.getTodoType()) {
            case SCAN_FLOW:
                if (todo.getMetadataFormCode() != null) {
                    // If there is metadata, launch doc props form
                    intent = new Intent(activity, DocumentPropertiesActivity.class);
                    ScanFlowHelper.fillDocPropsIntent(
                            intent, null, new HashMap<>(),
                            todo.getData(),
                            todo.getScanType(),
                            todo.getMetadataFormCode(),
                            BatchScanControl.fromActionProperties(todo.getProperties()),
                            todo.getAddPageUsesDocumentType());
                } else {
                    intent = new Intent(activity, PageListActivity.class);
                    ScanFlowHelper.fillPageListIntent(
                            intent,
                            new HashMap<>(),
                            todo.getData(),
                            todo.getScanType(),
                            BatchScanControl.fromActionProperties(todo.getProperties()));
                    // Only the page-list branch sets ARG_PASSTHRU.
                    intent.putExtra("ARG_PASSTHRU", true);
                }

                break;
            case TRANSACTION_EDITOR:
                if (todo.getFormCode() != null) {
                    intent = new Intent(activity, NewConversationFormActivity.class);
                    intent.putExtra("ARG_FORM_CODE", todo.getFormCode());
                    if (todo.getData() != null) {
                        Gson gson = new Gson();
                        intent.putExtra("ARG_FIELD_JSON",
                                gson.toJson(todo.getData()));
                    }
                } else {
                    // Without a form code, the plain new-conversation screen opens with no extras.
                    intent = new Intent(activity, NewConversationActivity.class);
                }

                break;
            case WATCH_VIDEO:
                // Launch video player activity
                intent = new Intent(activity, VideoActivity.class);
                intent.putExtra("VIDEO_HANDLE", todo.getVideoHandle());
                Log.d(LOG_TAG, "Video Handle: " + todo.getVideoHandle());
        }

        return intent;
    }
}
