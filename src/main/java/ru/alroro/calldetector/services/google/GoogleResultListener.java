/*
 * Callbacks for a search: parsed results on success, a text body on failure.
 */
package ru.alroro.calldetector.services.google;

import java.util.List;

import ru.alroro.calldetector.result.rv.ResultModel;

public interface GoogleResultListener {
    void OnComplete(List<ResultModel> body);
    void OnFailed(String body);
}
