/*
 * Callback pair for a background task: a result map on success, or an Android Message on failure.
 */
package plobalapps.android.baselib.listener;

import android.os.Message;

import java.util.LinkedHashMap;

public interface TaskListener {

    void onTaskCompleted(LinkedHashMap<String, Object> result);

    void onTaskFailed(Message message);
}
