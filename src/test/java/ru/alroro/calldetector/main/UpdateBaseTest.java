/*
 * Robolectric tests of the base update started from MainActivity. Each test starts a stub server,
 * opens the activity, calls AppHost.bindableBaseService, taps updateBase and waits with
 * AppHost.settle until the progress bar is gone. It then checks the "Codes in the base" text, the
 * table row counts and the stored K_VERSION_BASE and K_SIZE_BASE params. earlierBase seeds a prior
 * state, so one test can keep an older code under the same version "3" while another expects it
 * cleared under version "2". The failure test also swaps its server midway and installs a crash
 * collector that tearDown removes.
 */
package ru.alroro.calldetector.main;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ru.alroro.calldetector.AppHost;
import ru.alroro.calldetector.db.DatabaseNumberPhones;
import ru.alroro.calldetector.db.DatabaseParams;
import ru.alroro.calldetector.db.enums.TableCodes;
import ru.alroro.calldetector.db.enums.TableCountries;
import ru.alroro.calldetector.db.enums.TableOperators;
import ru.alroro.calldetector.db.enums.TableRegions;
import ru.alroro.calldetector.services.basecodes.ServiceBaseCodesNew;
import ru.alroro.calldetector.services.serverdb.InfoCodes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateBaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by every test; tearDown stops only the current instance, so a test that replaces it
     * must stop the old one first.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // The failure test installs a JVM-wide collector as the default handler; resetting it here
        // keeps later tests in the same JVM from having their uncaught exceptions silently
        // collected.
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }

    /**
     * The table name is the enum constant's own name: rows(TableCountries.TABLE_COUNTRIES) counts
     * table "TABLE_COUNTRIES". Each call opens a new helper on the app's database.
     */
    private long rows(Enum<?> table) {
        return DatabaseUtils.queryNumEntries(new DatabaseNumberPhones(app).getReadableDatabase(), table.name());
    }

    /** The base after an earlier update of the given version: one code of its own, 999. */
    private void earlierBase(String version) {
        ContentValues code = new ContentValues();
        // Interval 0..9999999 covers every seven-digit tail, so any number whose code part is 999
        // matches this row.
        code.put(TableCodes.KEY_CODE.name(), 999);
        code.put(TableCodes.KEY_INTERVAL_FROM.name(), 0);
        code.put(TableCodes.KEY_INTERVAL_TO.name(), 9999999);
        new DatabaseNumberPhones(app).getWritableDatabase().insert(TableCodes.TABLE_CODES.name(), null, code);
        DatabaseParams params = new DatabaseParams(app);
        // "3" is the version the first test expects after a full update from the stub data, so
        // passing "3" means "same version" and "2" means "older version".
        params.setKey("K_VERSION_BASE", version);
        params.setKey("K_SIZE_BASE", "6");
    }

    /**
     * Runs one full update. Both wait conditions must hold, so the wait ends only once the
     * progress is hidden and all five countries are stored.
     */
    private MainActivity update() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.bindableBaseService();
        activity.updateBase.performClick();
        AppHost.settle(() -> activity.updateProgress.getVisibility() == View.GONE && rows(TableCountries.TABLE_COUNTRIES) == 5);
        return activity;
    }

    @Test
    public void updateFillsTheCodesAndTheCountriesFromTheServer() throws Exception {
        server = AppHost.startServer();
        MainActivity activity = update();

        // Six is the code count of the stub data; the progress maximum and the stored K_SIZE_BASE
        // below are expected to equal it.
        assertEquals("Codes in the base: 6", activity.baseInfo.getText().toString());
        assertEquals(View.VISIBLE, activity.updateBase.getVisibility());
        assertEquals(View.GONE, activity.updateBaseCancel.getVisibility());
        assertEquals(6, activity.updateProgress.getMax());
        assertEquals(4, rows(TableOperators.TABLE_OPERATORS));
        assertEquals(4, rows(TableRegions.TABLE_REGIONS));
        DatabaseParams params = new DatabaseParams(app);
        assertEquals("3", params.getKey("K_VERSION_BASE"));
        assertEquals("6", params.getKey("K_SIZE_BASE"));
        // End-to-end check that an imported code interval resolves a full number to its region
        // name.
        assertEquals("Moscow region", new InfoCodes(app).getInfo("+79162500000").getRegion());
    }

    @Test
    public void sameVersionResumesFromTheStoredCount() throws Exception {
        server = AppHost.startServer();
        earlierBase("3");
        MainActivity activity = update();

        assertEquals("Codes in the base: 6", activity.baseInfo.getText().toString());
        // The seeded 999 row should still match: +79991234567 splits into code 999 and tail
        // 1234567, which lies inside 0..9999999.
        assertNotNull(new InfoCodes(app).getInfo("+79991234567"));
    }

    @Test
    public void newVersionClearsTheCodesFirst() throws Exception {
        server = AppHost.startServer();
        earlierBase("2");
        MainActivity activity = update();

        assertEquals("Codes in the base: 6", activity.baseInfo.getText().toString());
        // With stored version "2" against the server's "3", the seeded 999 row is expected to be
        // gone.
        assertNull(new InfoCodes(app).getInfo("+79991234567"));
    }

    @Test
    public void cancelUnbindsAndHidesTheProgress() throws Exception {
        server = AppHost.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The controller is kept so the test can finish the unbind on the service side itself.
        ServiceController<ServiceBaseCodesNew> service = AppHost.bindableBaseService();
        activity.updateBase.performClick();
        assertEquals(View.VISIBLE, activity.updateProgress.getVisibility());
        // An always-true condition just lets the queued work run once before the cancel tap.
        AppHost.settle(() -> true);
        activity.updateBaseCancel.performClick();

        // Waits until the app has released a service connection; only then is the controller
        // unbound and the hidden progress awaited.
        AppHost.settle(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
        service.unbind();
        AppHost.settle(() -> activity.updateProgress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.updateBase.getVisibility());
    }

    @Test
    public void failedCodesRequestEndsWithTheProgressHiddenAndTheNextTapLoadsTheBase() throws Exception {
        Path data = Files.createTempDirectory("data");
        // The folder has settings but no codes.tsv, and an empty countries.tsv.
        Files.copy(Paths.get("stubs/data/settings.properties"), data.resolve("settings.properties"));
        // no codes and an empty country list
        Files.createFile(data.resolve("countries.tsv"));
        // Crashes on any thread land in this list, which must be empty at the end across both
        // attempts.
        List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Port 0 lets the system pick a free port, which is read back for the proxy port.
        server = new StubServer(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.bindableBaseService();
        activity.updateBase.performClick();
        AppHost.settle(() -> activity.updateProgress.getVisibility() == View.GONE);

        // After the failed request the base must still show zero codes, and the update button must
        // be offered again.
        assertEquals("Codes in the base: 0", activity.baseInfo.getText().toString());
        assertEquals(View.VISIBLE, activity.updateBase.getVisibility());

        // The old server is stopped here because tearDown stops only the one in the field.
        server.stop();
        server = AppHost.startServer();
        AppHost.bindableBaseService();
        activity.updateBase.performClick();
        AppHost.settle(() -> activity.updateProgress.getVisibility() == View.GONE && rows(TableCountries.TABLE_COUNTRIES) == 5);
        assertEquals("Codes in the base: 6", activity.baseInfo.getText().toString());
        assertEquals(new ArrayList<>(), crashes);
    }
}
