/*
 * Keeps phone codes, regions, operators and countries in SQLite tables built with plain SQL, and
 * queries them to describe a phone number. Table and column names are the name() of enum
 * constants, so renaming a constant renames the SQL identifier. onCreate builds all four tables,
 * and onUpgrade drops and rebuilds them, discarding every row; each clear method does the same for
 * one table. getInfo finds a number in codes, joined to regions and operators. getCountry and
 * getCountryNumber search countries by calling code and pick Russian or English names by the
 * device language.
 */
package ru.alroro.calldetector.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.alroro.calldetector.db.enums.TableCodes;
import ru.alroro.calldetector.db.enums.TableCountries;
import ru.alroro.calldetector.db.enums.TableOperators;
import ru.alroro.calldetector.db.enums.TableRegions;
import ru.alroro.calldetector.services.countries.Country;
import ru.alroro.calldetector.services.formatnumber.FormatNumber;
import ru.alroro.calldetector.services.formatnumber.NumberModel;
import ru.alroro.calldetector.services.serverdb.ServerdbModel;

/**
 * Управление базой данных
 */
public class DatabaseNumberPhones extends SQLiteOpenHelper {
    private final String TAG = "DatabaseNumber_tag";
    private final static String DATABASE_NAME = "DATABASE_NAME";
    /**
     * Raising VERSION makes the next open run onUpgrade, which leaves all four tables empty.
     */
    private final static Integer VERSION = 10;

    public DatabaseNumberPhones(@Nullable Context context) {
        // A null factory selects the default cursor factory. The file opens only on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a file without a schema. The create statements lack IF NOT EXISTS, so they
        // throw if a table already exists.
        createCodes(db);
        createRegions(db);
        createOperators(db);
        createCountries(db);
    }

    private void createCodes(SQLiteDatabase db) {
        // Columns here are nullable, and KEY_ID is an INTEGER PRIMARY KEY, so SQLite assigns it
        // when an insert leaves it out.
        db.execSQL(String.format("create table %s (" +
                        "%s integer primary key, " +
                        "%s integer, " +
                        "%s integer, " +
                        "%s integer, " +
                        "%s integer, " +
                        "%s integer " +
                        ")",
                TableCodes.TABLE_CODES.name(),
                TableCodes.KEY_ID.name(),
                TableCodes.KEY_CODE.name(),
                TableCodes.KEY_INTERVAL_FROM.name(),
                TableCodes.KEY_INTERVAL_TO.name(),
                TableCodes.KEY_OPERATOR_ID.name(),
                TableCodes.KEY_REGION_ID.name()));
    }

    private void createRegions(SQLiteDatabase db) {
        db.execSQL(String.format("create table %s (" +
                        "%s integer primary key, " +
                        "%s text " +
                        ")",
                TableRegions.TABLE_REGIONS.name(),
                TableRegions.KEY_ID.name(),
                TableRegions.KEY_REGION.name()));
    }

    private void createOperators(SQLiteDatabase db) {
        db.execSQL(String.format("create table %s (" +
                        "%s integer primary key, " +
                        "%s text " +
                        ")",
                TableOperators.TABLE_OPERATORS.name(),
                TableOperators.KEY_ID.name(),
                TableOperators.KEY_OPERATOR.name()));
    }

    private void createCountries(SQLiteDatabase db) {
        // Readers in this class find columns by name, so this column order does not affect their
        // queries.
        db.execSQL(String.format("create table %s (" +
                        "%s integer primary key," +
                        "%s integer," +
                        "%s text," +
                        "%s text," +
                        "%s text," +
                        "%s integer" +
                        ")",
                TableCountries.TABLE_COUNTRIES.name(),
                TableCountries.KEY_ID.name(),
                TableCountries.KEY_CODE.name(),
                TableCountries.KEY_NAME_RU.name(),
                TableCountries.KEY_NAME_EN.name(),
                TableCountries.KEY_ISO.name(),
                TableCountries.KEY_NUM_LENGTH.name()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion: every upgrade discards all rows and rebuilds the four
        // empty tables through onCreate.
        dropCodes(db);
        dropOperators(db);
        dropRegions(db);
        dropCountries(db);
        onCreate(db);
    }

    private void dropCodes(SQLiteDatabase db) {
        // IF EXISTS lets the drop succeed when the table is absent, so clearing or upgrading such
        // a file does not throw.
        db.execSQL("drop table if exists " + TableCodes.TABLE_CODES.name());
    }

    private void dropOperators(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TableOperators.TABLE_OPERATORS.name());
    }

    private void dropRegions(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TableRegions.TABLE_REGIONS.name());
    }

    private void dropCountries(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TableCountries.TABLE_COUNTRIES.name());
    }

    /**
     * очистить коды
     */
    public void clearCodes() {
        // Dropping and recreating empties the table and resets it to the createCodes schema. The
        // database is left open here.
        SQLiteDatabase db = getWritableDatabase();
        dropCodes(db);
        createCodes(db);
    }

    /**
     * очистить операторов
     */
    public void clearOperators() {
        SQLiteDatabase db = getWritableDatabase();
        dropOperators(db);
        createOperators(db);
    }

    /**
     * очистить регионы
     */
    public void clearRegions() {
        SQLiteDatabase db = getWritableDatabase();
        dropRegions(db);
        createRegions(db);
    }

    /**
     * очистить страны
     */
    public void clearCountries() {
        SQLiteDatabase db = getWritableDatabase();
        dropCountries(db);
        createCountries(db);
    }

    /**
     * получить информацию о номере телефона
     */
    @Nullable
    public ServerdbModel getInfo(String incomingNumber) {
        ServerdbModel sm = null;
        // A number without digits (empty or a text label) returns null before any database
        // access. A null number throws NullPointerException at this point.
        if (incomingNumber.replaceAll("[^0-9]", "").isEmpty()) return null;
        // FormatNumber splits the number into an operator part, which is matched against the code
        // column, and a number part, which must fall inside the interval.
        NumberModel nm = new FormatNumber().format(incomingNumber);
        SQLiteDatabase db = getReadableDatabase();
        // Matches a code row whose code equals the operator part and whose interval contains the
        // number, bounds included. With intervalFrom 1000000 and intervalTo 1999999, the numbers
        // 1000000, 1500000 and 1999999 match. The left joins keep the code row when its region
        // or operator is missing, giving null names.
        String sql = String.format("select * from %s cc " +
                        "left join %s cr on cr.%s = cc.%s " +
                        "left join %s co on co.%s = cc.%s " +
                        "where cc.%s = ? AND cc.%s <= ? AND cc.%s >= ?",
                TableCodes.TABLE_CODES.name(),
                TableRegions.TABLE_REGIONS.name(), TableRegions.KEY_ID.name(), TableCodes.KEY_REGION_ID.name(),
                TableOperators.TABLE_OPERATORS.name(), TableOperators.KEY_ID.name(), TableCodes.KEY_OPERATOR_ID.name(),
                TableCodes.KEY_CODE.name(),
                TableCodes.KEY_INTERVAL_FROM.name(),
                TableCodes.KEY_INTERVAL_TO.name());
        Log.d(TAG, "getInfo: " + sql);
        // The number part passes through Integer.valueOf. Leading zeros are dropped, so "0012345"
        // binds as "12345"; it holds at most seven digits.
        Cursor cursor = db.rawQuery(sql, new String[]{
                nm.getOperator(),
                String.valueOf(Integer.valueOf(nm.getNum())),
                String.valueOf(Integer.valueOf(nm.getNum()))
        });

        // Only the first matching row is read; when intervals overlap, SQLite decides which one
        // comes first.
        if (cursor.moveToFirst()) {
            // If an enum name matches no result column, getColumnIndex returns -1 and the getter
            // throws, so the names must match the tables created above.
            sm = new ServerdbModel(
                    cursor.getInt(cursor.getColumnIndex(TableCodes.KEY_CODE.name())),
                    cursor.getInt(cursor.getColumnIndex(TableCodes.KEY_INTERVAL_FROM.name())),
                    cursor.getInt(cursor.getColumnIndex(TableCodes.KEY_INTERVAL_TO.name())),
                    cursor.getString(cursor.getColumnIndex(TableOperators.KEY_OPERATOR.name())),
                    cursor.getString(cursor.getColumnIndex(TableRegions.KEY_REGION.name()))
            );
        }
        cursor.close();
        // Closes the database object; the next call to any method here reopens it through
        // getReadableDatabase or getWritableDatabase.
        db.close();
        return sm;
    }

    /**
     * получить страну
     */
    @NonNull
    public List<Country> getCountry(String code) {
        // The list is never null: it stays empty when code is null or empty, or when no row has
        // that code.
        List<Country> countries = new ArrayList<>();
        if (code != null && !code.isEmpty()) {
            SQLiteDatabase db = getReadableDatabase();
            // code is bound as text, and the column's integer affinity makes SQLite compare it as
            // a number, so "7" matches code 7.
            Cursor cursor = db.rawQuery(String.format("select * from %s where %s = ?",
                    TableCountries.TABLE_COUNTRIES.name(), TableCountries.KEY_CODE.name()), new String[]{code});
            // Any default language containing "ru" selects nameRu, otherwise nameEn. It is read
            // once per call.
            boolean isRu = Locale.getDefault().getLanguage().toLowerCase().contains("ru");
            // Several countries can share a code, so each matching row is added.
            if (cursor.moveToFirst()) {
                do {
                    countries.add(new Country(
                            cursor.getInt(cursor.getColumnIndex(TableCountries.KEY_CODE.name())),
                            cursor.getString(cursor.getColumnIndex(isRu ? TableCountries.KEY_NAME_RU.name() : TableCountries.KEY_NAME_EN.name())),
                            cursor.getString(cursor.getColumnIndex(TableCountries.KEY_ISO.name())),
                            cursor.getInt(cursor.getColumnIndex(TableCountries.KEY_NUM_LENGTH.name()))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return countries;
    }

    /**
     * получить страну на основе кода и номера
     */
    @NonNull
    public List<Country> getCountryNumber(String number) {
        Log.d(TAG, "getCountry: " + number);
        List<Country> countries = new ArrayList<>();
        // Numbers of fewer than 7 digits give an empty list. Formatting characters do not count
        // toward the length.
        if (number != null && !number.isEmpty() && number.replaceAll("[^0-9]", "").length() >= 7) {
            String digits = number.replaceAll("[^0-9]", "");
            // An 11-digit number starting with 8 gets 7 in place of that 8, so 89161234567 becomes
            // 79161234567. Numbers starting with 84, 852, 853 or 855 stay unchanged.
            if (digits.charAt(0) == '8' && digits.length() == 11) {
                if (!digits.substring(0, 2).equals("84")
                    && !digits.substring(0, 3).equals("852")
                    && !digits.substring(0, 3).equals("853")
                    && !digits.substring(0, 3).equals("855")) {
                    digits = "7" + digits.substring(1);
                }
            }
            Log.d(TAG, "getCountryNumber: " + digits);
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            // ищем код страны длиной от 3 до 1 цифры
            for (int i = 3; i > 0; --i) {
                String code = digits.substring(0, i);
                // Closes the previous attempt's cursor; the last cursor stays open for reading
                // below.
                if (cursor != null) cursor.close();
                // Both values are written into the SQL text as unquoted numbers, so a prefix "044"
                // compares as 44. A row must match the code and the total digit count, so a number
                // of the wrong length finds nothing.
                cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s AND %s = %s",
                        TableCountries.TABLE_COUNTRIES.name(), TableCountries.KEY_CODE.name(), code,
                        TableCountries.KEY_NUM_LENGTH.name(), digits.length()), null);
                Log.d(TAG, "getCountryNumber: "+String.format("SELECT * FROM %s WHERE %s = %s AND %s = %s",
                        TableCountries.TABLE_COUNTRIES.name(), TableCountries.KEY_CODE.name(), code,
                        TableCountries.KEY_NUM_LENGTH.name(), digits.length()));
                if (cursor.moveToFirst()) break;
            }
            boolean isRu = Locale.getDefault().getLanguage().toLowerCase().contains("ru");
            // If no prefix matched, the cursor from the one-digit attempt is empty and the list
            // stays empty.
            if (cursor.moveToFirst()) {
                do {
                    countries.add(new Country(
                            cursor.getInt(cursor.getColumnIndex(TableCountries.KEY_CODE.name())),
                            cursor.getString(cursor.getColumnIndex(isRu ? TableCountries.KEY_NAME_RU.name() : TableCountries.KEY_NAME_EN.name())),
                            cursor.getString(cursor.getColumnIndex(TableCountries.KEY_ISO.name())),
                            cursor.getInt(cursor.getColumnIndex(TableCountries.KEY_NUM_LENGTH.name()))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return countries;
    }

    /**
     * получить количество кодов телефонных
     */
    public int sizeCodes() {
        // The count is the number of rows in a cursor over every column of codes; an empty table
        // leaves size at 0.
        int size = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TableCodes.TABLE_CODES.name(), null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            size = cursor.getCount();
        }
        cursor.close();
        return size;
    }
}
