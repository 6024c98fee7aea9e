/*
 * Enumerates three search kinds: GOOGLE, YANDEX and NAMES.
 */
package ru.alroro.calldetector;

public enum TypeSearch {
    GOOGLE,
    YANDEX,
    NAMES,
}
