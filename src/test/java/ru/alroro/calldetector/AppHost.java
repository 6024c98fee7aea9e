/*
 * Builds what surrounds the app in Robolectric tests. It starts a StubServer on port 0 with the
 * stubs/data directory and points the JVM's HTTP proxy properties at the port it reports. It seeds
 * the local SQLite base, makes the billing service unbindable, and registers ServiceBaseCodesNew's
 * binder for bindService. It also serves the call log and contacts from the static lists calls and
 * contacts through PhoneProvider. Those lists are shared state: phoneProviders clears them, a test
 * fills them, and the provider reads them again on every query.
 */
package ru.alroro.calldetector;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ru.alroro.calldetector.db.DatabaseNumberPhones;
import ru.alroro.calldetector.db.enums.TableCodes;
import ru.alroro.calldetector.db.enums.TableCountries;
import ru.alroro.calldetector.db.enums.TableOperators;
import ru.alroro.calldetector.db.enums.TableRegions;
import ru.alroro.calldetector.services.basecodes.ServiceBaseCodesNew;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone and the app's server do around the app under Robolectric: the stand-in server
 * reached through the JVM's proxy, the call log and contacts providers, the binding of
 * ServiceBaseCodesNew and a phone without Play Store billing.
 */
public class AppHost {

    /**
     * The system properties outlive the server, so after stop() requests still go to that port and
     * find nothing there.
     */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(0, Paths.get("stubs/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Runs the main looper until the condition holds, while background work and requests finish. */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 50 ms of looper time plus 20 ms of real sleep, which is 25 s of
        // simulated time and at least 10 s of wall time before it gives up. The condition is
        // checked only after an idle round, so even a condition that is already true runs one
        // round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            // The real sleep gives background threads time to finish and post their results to the
            // main looper.
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not settle");
    }

    /** A phone with no Play Store: the billing service cannot be bound. */
    public static void noPlayStore() {
        // After this, a bindService with that action fails.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    /** Android creates ServiceBaseCodesNew for bindService; Robolectric only hands on its binder. */
    public static ServiceController<ServiceBaseCodesNew> bindableBaseService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate. The binder from onBind is registered for that
        // component, so a bindService to ServiceBaseCodesNew receives it. The controller is
        // returned so the caller can unbind it.
        ServiceController<ServiceBaseCodesNew> controller = Robolectric.buildService(ServiceBaseCodesNew.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceBaseCodesNew.class),
                controller.get().onBind(new Intent(app, ServiceBaseCodesNew.class)));
        return controller;
    }

    /** A local base with the code 916 1000000..1999999 (MTS, Moscow) and the two countries of code 7. */
    public static void seedBase() {
        // One code row maps 916 with the interval 1000000..1999999 to operator id 1 and region id
        // 1. Both country rows carry code 7 and a number length of 11.
        SQLiteDatabase db = new DatabaseNumberPhones(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert(TableCodes.TABLE_CODES.name(), null, values(TableCodes.KEY_CODE, 916, TableCodes.KEY_INTERVAL_FROM, 1000000,
                TableCodes.KEY_INTERVAL_TO, 1999999, TableCodes.KEY_OPERATOR_ID, 1, TableCodes.KEY_REGION_ID, 1));
        db.insert(TableOperators.TABLE_OPERATORS.name(), null, values(TableOperators.KEY_ID, 1, TableOperators.KEY_OPERATOR, "MTS"));
        db.insert(TableRegions.TABLE_REGIONS.name(), null, values(TableRegions.KEY_ID, 1, TableRegions.KEY_REGION, "Moscow"));
        for (String[] name : new String[][]{{"Казахстан", "Kazakhstan"}, {"Россия", "Russia"}})
            db.insert(TableCountries.TABLE_COUNTRIES.name(), null, values(TableCountries.KEY_CODE, 7,
                    TableCountries.KEY_NAME_RU, name[0], TableCountries.KEY_NAME_EN, name[1], TableCountries.KEY_NUM_LENGTH, 11));
    }

    /**
     * Takes alternating keys and values. Each key is an enum constant whose name() becomes the
     * column, and each value is stored as its string form. For example, (KEY_CODE, 916) puts "916"
     * under "KEY_CODE". An odd count throws ArrayIndexOutOfBoundsException, and a non-enum key
     * throws ClassCastException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put(((Enum<?>) pairs[i]).name(), String.valueOf(pairs[i + 1]));
        return values;
    }

    /** Rows of the phone's call log (number, date, cached name, type) and contacts (name, number). */
    public static final List<Object[]> calls = new ArrayList<>();
    /**
     * Each contact row is {name, number}.
     */
    public static final List<Object[]> contacts = new ArrayList<>();
    /** Every cursor the provider has handed out. */
    public static final List<Cursor> cursors = new ArrayList<>();

    /**
     * The lists are static, so rows from an earlier test are cleared first. One PhoneProvider
     * class is then registered under both the call log and the contacts authority.
     */
    public static void phoneProviders() {
        calls.clear();
        contacts.clear();
        cursors.clear();
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
    }

    public static class PhoneProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = rows(uri, selectionArgs);
            // Each returned cursor is recorded so a test can inspect it afterwards.
            cursors.add(cursor);
            return cursor;
        }

        private Cursor rows(Uri uri, String[] selectionArgs) {
            // Call log rows come out sorted by date, newest first, and _ID is the row's position
            // in insertion order. Dates 2000, 3000, 1000 give 3000 (id 1), 2000 (id 0), 1000 (id
            // 2). The date must be a Long or the cast throws. Projection, selection and sort order
            // are ignored.
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                        CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE});
                List<Object[]> sorted = new ArrayList<>(calls);
                sorted.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
                for (Object[] c : sorted)
                    cursor.addRow(new Object[]{calls.indexOf(c), c[0], c[1], c[2], c[3]});
                return cursor;
            }
            // Phone queries match only when the number equals the first selection argument
            // exactly. With no arguments, every contact is returned.
            if (uri.getPath().contains("phones")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (Object[] c : contacts)
                    if (selectionArgs == null || c[1].equals(selectionArgs[0]))
                        cursor.addRow(c);
                return cursor;
            }
            // Any other contacts URI gets one row per contact, with its index as _ID and
            // HAS_PHONE_NUMBER "1".
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (Object[] c : contacts)
                cursor.addRow(new Object[]{contacts.indexOf(c), c[0], "1"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports a successful start. The write methods below change nothing and report no
            // rows affected.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
