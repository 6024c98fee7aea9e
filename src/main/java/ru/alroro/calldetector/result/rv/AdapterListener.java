package ru.alroro.calldetector.result.rv;

/**
 * Интерфейс для связи адаптера списка и активити
 */
public interface AdapterListener {
    /**
     * Receives the adapter position the row had when it was last bound.
     */
    void OnItemClick(int position);
}
