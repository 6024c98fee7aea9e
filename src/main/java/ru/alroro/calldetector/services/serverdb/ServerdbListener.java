/*
 * Progress callbacks for the code download: total, rows so far, end and failure.
 */
package ru.alroro.calldetector.services.serverdb;

public interface ServerdbListener {
    void onMax(Integer max);

    void onProgress(Integer progress);

    void onComplete();

    void onFailed();
}
