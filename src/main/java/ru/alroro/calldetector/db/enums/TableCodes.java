/*
 * Enum of seven constants with no fields or methods.
 */
package ru.alroro.calldetector.db.enums;

public enum TableCodes {
    TABLE_CODES,
    KEY_ID,
    KEY_CODE,
    KEY_INTERVAL_FROM,
    KEY_INTERVAL_TO,
    KEY_OPERATOR_ID,
    KEY_REGION_ID
}
