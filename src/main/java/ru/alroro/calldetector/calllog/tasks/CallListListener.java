/*
 * Callbacks of the call-log load: the count to expect, the rows read so far, the finished list, or
 * failure.
 */
package ru.alroro.calldetector.calllog.tasks;

import java.util.List;

import ru.alroro.calldetector.calllog.rv.CallModel;

public interface CallListListener {
    void onComplete(List<CallModel> list);
    void onMax(Integer maxValue);
    void onProgress(Integer progress);
    void onFailed();
}
