/*
 * Handles search results for a ResultFragment by appending them or reporting failure. An empty
 * result and an error both call the fragment's fallback listener, which opens the web view. A
 * non-empty result is added to the fragment's list, and the RecyclerView adapter is told to
 * refresh.
 */
package ru.alroro.calldetector.result;

import android.util.Log;

import java.util.List;

import ru.alroro.calldetector.result.rv.ResultModel;
import ru.alroro.calldetector.services.google.GoogleResultListener;

class ResultListener implements GoogleResultListener {

    final ResultFragment fragment;

    ResultListener(ResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnComplete(List<ResultModel> resultModels) {
        if (resultModels.size() == 0) {
            if (fragment.listener != null)
                fragment.listener.OnFailed();
        } else {
            // Requires onStart to have created the list and the views to be bound; an empty result
            // never reaches this branch.
            fragment.resultModels.addAll(resultModels);
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }

        Log.d("ResultFragment_tag", "OnComplete: " + resultModels.size());
    }

    @Override
    public void OnFailed(String error) {
        try {
            if (fragment.listener != null)
                fragment.listener.OnFailed();

            Log.d("ResultFragment_tag", "OnFailed: " + error);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}
