/*
 * Callbacks for saving countries: row-index progress, completion and failure.
 */
package ru.alroro.calldetector.services.countries;

public interface CountryListener {
    void onProgress(Integer progress);
    void onComplete();
    void onFailed();
}
