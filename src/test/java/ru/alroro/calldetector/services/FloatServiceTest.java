/*
 * Robolectric tests of FloatService, which reacts to call states and to direct floatApp calls by
 * showing a card in its window manager, a toast, or a notification. setUp starts the stub server,
 * has AppHost prepare phone providers and seed the code base, grants phone and contacts
 * permissions and allows overlays. Each test then starts the service with start, changes the call
 * state through the TelephonyManager shadow and counts cards through the shadow of
 * service.windowManager. tearDown runs pending work with settle before stopping the server.
 */
package ru.alroro.calldetector.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ru.alroro.calldetector.AppHost;
import ru.alroro.calldetector.main.MainActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    /**
     * Lies in the seeded code base (MTS, Moscow). It is both the ringing number and the number
     * expected in search URLs and the "phone" extra.
     */
    private static final String NUMBER = "+79161234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by every test that starts the service; the boot test leaves it null.
     */
    private FloatService service;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.phoneProviders();
        AppHost.seedBase();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Every test begins with overlay drawing allowed; the toast test withdraws it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.settle(() -> true);
        server.stop();
    }

    private FloatService start(Intent intent) {
        // Calls onCreate, then onStartCommand with flags 0 and start id 1. Most tests pass a null
        // intent.
        return Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1).get();
    }

    private List<View> cards() {
        // The cards are the views the service added to its window manager, so their count tells
        // whether a card is shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    private void call(int state) {
        // The shadow sets the state together with the incoming number, which comes with the state
        // to the service.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, NUMBER);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void ringingUnknownNumberShowsOneCardWithItsInfoAndNames() throws Exception {
        service = start(null);
        assertEquals("Number detection is on", notification(1).extras.getString(Notification.EXTRA_TEXT));
        call(TelephonyManager.CALL_STATE_RINGING);
        // The card, the operator text and the names page arrive separately, so the wait needs all
        // three before asserting.
        AppHost.settle(() -> cards().size() == 1 && service.operator.getText().length() > 0
                && shadowOf(service.webView).getLastLoadDataWithBaseURL() != null);

        // Code 7 belongs to two countries in the seeded base, so both names are joined with "or".
        assertEquals("Kazakhstan or Russia Moscow", service.region.getText().toString());
        assertEquals("MTS", service.operator.getText().toString());
        String names = shadowOf(service.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(names.contains("Ivan Petrov") && names.contains("Available with VIP only"));
        service.yandex.performClick();
        // Each search button loads its engine's URL with the raw number appended into the card's
        // own web view.
        assertEquals("https://www.yandex.com/search/?text=" + NUMBER, shadowOf(service.webView).getLastLoadedUrl());
        service.google.performClick();
        assertEquals("https://www.google.com/search?q=" + NUMBER, shadowOf(service.webView).getLastLoadedUrl());

        // A second number while a card is shown must not add another card.
        service.floatApp("+79031234567");
        assertEquals(1, cards().size());
        service.full.performClick();
        assertEquals(0, cards().size());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The extra holds the ringing number, not the one just passed to floatApp.
        assertEquals(NUMBER, opened.getStringExtra("phone"));
    }

    @Test
    public void contactsNumberShowsNoCard() throws Exception {
        AppHost.contacts.add(new Object[]{"Ivan", NUMBER});
        service = start(null);
        call(TelephonyManager.CALL_STATE_RINGING);
        // Settle, a half-second sleep and another settle give a lookup running off the main looper
        // time to finish, so a late card would still be caught.
        AppHost.settle(() -> true);
        Thread.sleep(500);
        AppHost.settle(() -> true);

        assertEquals(0, cards().size());
        // Every cursor the test providers handed out must have been closed by the service.
        for (Cursor cursor : AppHost.cursors)
            assertTrue(cursor.isClosed());
    }

    @Test
    public void answeringRemovesTheCard() throws Exception {
        service = start(null);
        call(TelephonyManager.CALL_STATE_RINGING);
        AppHost.settle(() -> cards().size() == 1);
        call(TelephonyManager.CALL_STATE_OFFHOOK);

        // No settle follows the off-hook state: the card must be gone at once.
        assertEquals(0, cards().size());
    }

    @Test
    public void offlineAsksAndOpensTheAppWhenTheCallEnds() throws Exception {
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        service = start(null);
        call(TelephonyManager.CALL_STATE_RINGING);
        AppHost.settle(() -> cards().size() == 1);

        assertEquals(View.VISIBLE, service.message.getVisibility());
        // The offline case is expected to post notification 1234567 as well as showing the message
        // in the card.
        assertNotNull(notification(1234567));
        service.yes.performClick();
        assertEquals(0, cards().size());
        // the ended call's state comes with no number
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The phone extra has to come from the ringing call remembered earlier.
        assertEquals(NUMBER, opened.getStringExtra("phone"));

        // An empty number is expected to post notification 2.
        service.floatApp("");
        assertNotNull(notification(2));
    }

    @Test
    public void withoutTheOverlayGrantTheInfoIsAToast() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        service = start(null);
        service.floatApp(NUMBER);

        assertEquals(0, cards().size());
        // Without the overlay permission the info becomes one toast: country, operator and region
        // joined by newlines.
        assertEquals("Kazakhstan or Russia\nMTS\nMoscow", ShadowToast.getTextOfLatestToast());
        call(TelephonyManager.CALL_STATE_IDLE);
        service.floatApp("+79031234567");
        // An unknown number after the call ended yields only the country line.
        assertEquals("Kazakhstan or Russia", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneExtraShowsTheCardForThatNumber() throws Exception {
        // Passing the app's own package with the phone extra makes the service show the card at
        // start.
        service = start(new Intent(app, FloatService.class).putExtra("phone", NUMBER).putExtra("appPackage", app.getPackageName()));
        AppHost.settle(() -> service.operator.getText().length() > 0);

        assertEquals(1, cards().size());
        assertEquals("MTS", service.operator.getText().toString());
    }

    @Test
    public void bootStartsTheCallWatch() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast, and the service start is then checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
