/*
 * Rewrites the countries table from a downloaded list on a worker thread. doInBackground empties
 * the table, builds one multi-row insert and runs it as a single statement. Each progress event
 * carries a row's index as that row is added to the statement, before anything is written.
 * onPostExecute reports completion, and onCancelled closes the database, which
 * CountryRequest.cancel relies on for a running task.
 */
package ru.alroro.calldetector.services.countries;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

import ru.alroro.calldetector.db.DatabaseNumberPhones;
import ru.alroro.calldetector.db.enums.TableCountries;

/**
 * Запись данных о странах в базу
 */

public class CountryTask extends AsyncTask<Void, Integer, Void> {

    private DatabaseNumberPhones databaseCountries;
    private List<Country> countries;
    private CountryListener listener;
    CountryTask(DatabaseNumberPhones databaseCountries, List<Country> countries) {
        this.databaseCountries = databaseCountries;
        this.countries = countries;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        databaseCountries.clearCountries();
        SQLiteDatabase db = databaseCountries.getWritableDatabase();
        StringBuilder sb = new StringBuilder();
        int number = 0;
        for (Country oneCountry : countries) {
            // Each row is appended as (code, 'nameRu', 'nameEn', 'iso', 'numLength') followed by
            // ", ". For two countries the string therefore ends in ", ", and the substring below
            // cuts off those last two characters.
            sb.append(String.format("(%s, '%s', '%s', '%s', '%s'), ", oneCountry.getCode(), escape(oneCountry.getNameRu()), escape(oneCountry.getNameEn()), escape(oneCountry.getIso()), oneCountry.getNumLength()));
            publishProgress(number++);
        }
        // An empty list leaves the table empty.
        if (sb.length() != 0)
            db.execSQL(String.format("insert into %s (%s, %s, %s, %s, %s) values %s", TableCountries.TABLE_COUNTRIES.name(), TableCountries.KEY_CODE.name(), TableCountries.KEY_NAME_RU.name(), TableCountries.KEY_NAME_EN.name(), TableCountries.KEY_ISO.name(), TableCountries.KEY_NUM_LENGTH.name(), sb.toString().substring(0, sb.length()-2)));
        return null;
    }

    // Экранируем апострофы для строкового литерала SQL
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(listener != null){
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(listener != null){
            listener.onComplete();
        }
    }

    @Override
    protected void onCancelled() {
        databaseCountries.close();
    }

    public void setListener(CountryListener listener){
        this.listener = listener;
    }
}
