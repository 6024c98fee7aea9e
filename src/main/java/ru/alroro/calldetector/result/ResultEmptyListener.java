/*
 * Handles search results for a ResultFragment by appending them to its list or reporting failure.
 * An empty list and an error both call the fragment's fallback listener, which shows the web view.
 * A non-empty list is added to the fragment's resultModels, and the RecyclerView adapter is told
 * to refresh.
 */
package ru.alroro.calldetector.result;

import android.util.Log;

import java.util.List;

import ru.alroro.calldetector.result.rv.ResultModel;
import ru.alroro.calldetector.services.google.GoogleResultListener;

class ResultEmptyListener implements GoogleResultListener {

    final ResultFragment fragment;

    ResultEmptyListener(ResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnComplete(List<ResultModel> resultModels) {
        if (resultModels.size() == 0) {
            Log.d("ResultFragment_tag", "OnFailed: isEmpty: ");
            if (fragment.listener != null)
                fragment.listener.OnFailed();
        } else {
            // Relies on the fragment's onStart having created resultModels and on its views still
            // being bound.
            fragment.resultModels.addAll(resultModels);
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
        Log.d("ResultFragment_tag", "OnComplete: " + resultModels.size());
    }

    @Override
    public void OnFailed(String error) {
        // A NullPointerException raised while running the fallback, for example once the
        // fragment's views are unbound, is printed instead of being propagated.
        try {

            if (fragment.listener != null)
                fragment.listener.OnFailed();

            Log.d("ResultFragment_tag", "OnFailed: " + error);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}
