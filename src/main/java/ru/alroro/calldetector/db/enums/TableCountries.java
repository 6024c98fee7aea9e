/*
 * Enum of seven constants with no fields or methods.
 */
package ru.alroro.calldetector.db.enums;

public enum TableCountries {
    TABLE_COUNTRIES,
    KEY_NAME_RU,
    KEY_NAME_EN,
    KEY_ISO,
    KEY_NUM_LENGTH,
    KEY_ID,
    KEY_CODE
}
