/*
 * Enum of three constants with no fields or methods.
 */
package ru.alroro.calldetector.db.enums;

public enum  TableOperators {
    TABLE_OPERATORS,
    KEY_ID,
    KEY_OPERATOR
}
