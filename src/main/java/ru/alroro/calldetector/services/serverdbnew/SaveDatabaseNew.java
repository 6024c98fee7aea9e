/*
 * Writes one downloaded page into the local database on a background thread. doInBackground
 * replaces the regions and operators tables when the page carries them, then appends the page's
 * codes. Each table is written with multi-row INSERT statements of up to 300 rows, built as text.
 * Row counts reach the listener through onProgressUpdate on the main thread, and onComplete fires
 * once the task ends without cancel; ServerdbNew chains these tasks page by page.
 */
package ru.alroro.calldetector.services.serverdbnew;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.db.DatabaseNumberPhones;
import ru.alroro.calldetector.db.enums.TableCodes;
import ru.alroro.calldetector.db.enums.TableOperators;
import ru.alroro.calldetector.db.enums.TableRegions;
import ru.alroro.calldetector.services.serverdbnew.models.Code;
import ru.alroro.calldetector.services.serverdbnew.models.Operator;
import ru.alroro.calldetector.services.serverdbnew.models.Region;
import ru.alroro.calldetector.services.serverdbnew.models.ResponseModel;

public class SaveDatabaseNew extends AsyncTask<Void, Integer, Void> {
    /**
     * The page to write; null regions or operators leave those tables untouched.
     */
    private ResponseModel list;
    private DatabaseNumberPhones databaseNumberPhones;
    private Listener listener;

    interface Listener {
        void onProgress(Integer progress);

        void onComplete();
    }

    SaveDatabaseNew(DatabaseNumberPhones databaseCodes, ResponseModel list) {
        this.databaseNumberPhones = databaseCodes;
        this.list = list;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Regions and operators come first and are cleared before reload, while codes are only
        // appended here; clearing codes is left to ServerdbNew on a version change.
        addRegions();

        addOperators();

        SQLiteDatabase db = databaseNumberPhones.getWritableDatabase();

        // ServerdbNew starts this task only for a page whose codes are present and non-empty.
        List<Code> codes = new ArrayList<>(list.getCodes());

        // i counts rows from 1, and each multiple of 300 flushes the buffer: 650 codes give two
        // INSERTs of 300 with progress 300 and 600, a last one of 50, then progress 650.
        int i = 1;
        StringBuilder insert = new StringBuilder();

        for (Code code : codes) {
            // Values go into the SQL text unquoted, in their string form.
            insert.append(String.format("(%s, %s, %s, %s, %s), ",
                    code.getCode(),
                    code.getInterval_from(),
                    code.getInterval_to(),
                    code.getOperator_id(),
                    code.getRegion_id()
            ));

            if (i % 300 == 0) {
                // The substring cuts the trailing ", " after the last row.
                db.execSQL(String.format(
                        "insert into %s (%s, %s, %s, %s, %s) values %s",
                        TableCodes.TABLE_CODES.name(), TableCodes.KEY_CODE.name(), TableCodes.KEY_INTERVAL_FROM.name(), TableCodes.KEY_INTERVAL_TO.name(), TableCodes.KEY_OPERATOR_ID.name(), TableCodes.KEY_REGION_ID.name(),
                        insert.toString().substring(0, insert.length() - 2)
                ));

                insert = new StringBuilder();
                publishProgress(i);
                i++;
            } else
                i++;
        }

        Log.d("qweqweqwe", "doInBackground: " + insert.toString());

        // Holds the rows after the last full batch; it is empty when the count is a multiple of
        // 300.
        if (insert.length() != 0) {
            db.execSQL(String.format(
                    "insert into %s (%s, %s, %s, %s, %s) values %s",
                    TableCodes.TABLE_CODES.name(), TableCodes.KEY_CODE.name(), TableCodes.KEY_INTERVAL_FROM.name(), TableCodes.KEY_INTERVAL_TO.name(), TableCodes.KEY_OPERATOR_ID.name(), TableCodes.KEY_REGION_ID.name(),
                    insert.toString().substring(0, insert.length() - 2)
            ));
        }

        // Reports the page's total, so the caller's offset plus this value ends at the end of the
        // page.
        publishProgress(codes.size());

        return null;
    }

    /**
     * Uses the same batching as codes; its counts go out through the same progress callback, so
     * the caller briefly sees region counts as progress.
     */
    private void addRegions() {
        if (list.getRegions() != null) {
            List<Region> regions = new ArrayList<>(list.getRegions());
            databaseNumberPhones.clearRegions();
            SQLiteDatabase db = databaseNumberPhones.getWritableDatabase();


            int i = 1;
            StringBuilder insert = new StringBuilder();
            for (Region region : regions) {
                // Экранируем кавычки в названии для SQL-литерала
                insert.append(String.format("(%s, '%s'), ", region.getId(), String.valueOf(region.getRegion()).replace("'", "''")));

                if (i % 300 == 0) {
                    db.execSQL(String.format(
                            "insert into %s (%s, %s) values %s",
                            TableRegions.TABLE_REGIONS.name(), TableRegions.KEY_ID.name(), TableRegions.KEY_REGION.name(),
                            insert.toString().substring(0, insert.length() - 2)
                    ));

                    insert = new StringBuilder();
                    publishProgress(i);
                    i++;
                } else
                    i++;
            }
            if (insert.length() != 0) {
                db.execSQL(String.format(
                        "insert into %s (%s, %s) values %s",
                        TableRegions.TABLE_REGIONS.name(), TableRegions.KEY_ID.name(), TableRegions.KEY_REGION.name(),
                        insert.toString().substring(0, insert.length() - 2)
                ));
            }
        }
    }

    /**
     * Mirrors addRegions for the operators table, including the quote escaping and the 300-row
     * batches.
     */
    private void addOperators() {
        if (list.getOperators() != null) {
            List<Operator> operators = new ArrayList<>(list.getOperators());
            databaseNumberPhones.clearOperators();
            SQLiteDatabase db = databaseNumberPhones.getWritableDatabase();

            int i = 1;
            StringBuilder insert = new StringBuilder();
            for (Operator operator : operators) {
                // Экранируем кавычки в названии для SQL-литерала
                insert.append(String.format("(%s, '%s'), ", operator.getId(), String.valueOf(operator.getOperator()).replace("'", "''")));

                if (i % 300 == 0) {
                    db.execSQL(String.format(
                            "insert into %s (%s, %s) values %s",
                            TableOperators.TABLE_OPERATORS.name(), TableOperators.KEY_ID.name(), TableOperators.KEY_OPERATOR.name(),
                            insert.toString().substring(0, insert.length() - 2)
                    ));

                    insert = new StringBuilder();
                    publishProgress(i);
                    i++;
                } else
                    i++;
            }
            if (insert.length() != 0) {
                db.execSQL(String.format(
                        "insert into %s (%s, %s) values %s",
                        TableOperators.TABLE_OPERATORS.name(), TableOperators.KEY_ID.name(), TableOperators.KEY_OPERATOR.name(),
                        insert.toString().substring(0, insert.length() - 2)
                ));
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * After cancel the page in hand is still written; the base is closed only then.
     */
    @Override
    protected void onCancelled() {
        databaseNumberPhones.close();
    }

    /**
     * Must be set before execute, or early progress and completion are lost.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
