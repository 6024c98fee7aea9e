/*
 * Runs the app once in a fixed order. First come the server, providers and permissions, then
 * MainActivity, then optional update, call log, subscribe and ring steps, and each step prints
 * what the screen shows. quiet() follows each action so background work and posted UI updates
 * finish before views are read. The FloatService intent is taken right after MainActivity starts,
 * before later steps start anything else. The call log result is handed back to MainActivity
 * before print, so the main screen shows the picked call.
 */
package ru.alroro.calldetector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ru.alroro.calldetector.calllog.CallLogActivity;
import ru.alroro.calldetector.main.MainActivity;
import ru.alroro.calldetector.result.ResultFragment;
import ru.alroro.calldetector.services.FloatService;
import ru.alroro.calldetector.services.basecodes.ServiceBaseCodesNew;
import ru.alroro.calldetector.subscribe.SubscribeActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the stand-in server, then MainActivity under Robolectric, driven by
 * system properties as a user and a phone would drive it, printing what the screens show. Not part
 * of the test run.
 * -Dphone=N the "phone" extra; -Dupdate=true taps "Update base" first (and "Cancel" when the server
 * is down), then searches N again;
 * -Dcalls=N1,N2 the phone's call log, newest first: the start opens it and taps the first call;
 * -Dsubscribe=true taps the first names row; -Dring=N rings the phone from N, with
 * -Dcontacts=N1,N2 in the contacts; -Dserver=down leaves the server off.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        // The server is started and then stopped, so the proxy properties still point at its port
        // and requests fail there.
        boolean down = "down".equals(System.getProperty("server"));
        if (down) server.stop();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.noPlayStore();
        AppHost.phoneProviders();
        // Dates are 0, -1, -2 and so on, so the first listed number is the newest and the
        // provider's descending sort keeps the given order. With calls=A,B, A is dated 0 and B is
        // dated -1.
        for (String number : list("calls"))
            AppHost.calls.add(new Object[]{number, (long) -AppHost.calls.size(), null, CallLog.Calls.INCOMING_TYPE});
        for (String number : list("contacts"))
            AppHost.contacts.add(new Object[]{"Contact", number});
        // the user has allowed what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        String phone = System.getProperty("phone", "");

        Intent intent = new Intent(app, MainActivity.class);
        // An empty property leaves the extra off.
        if (!phone.isEmpty()) intent.putExtra("phone", phone);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Kept for the ring step, which starts FloatService from this intent.
        Intent floatService = shadowOf(app).getNextStartedService();
        quiet();
        if (Boolean.getBoolean("update")) {
            // Set up before the tap, so a bindService to ServiceBaseCodesNew during the update
            // gets this service's binder.
            ServiceController<ServiceBaseCodesNew> service = AppHost.bindableBaseService();
            activity.findViewById(R.id.updateBase).performClick();
            if (down) { // get_settings.php does not answer and the progress stays: the user taps "Cancel"
                quiet();
                activity.findViewById(R.id.updateBaseCancel).performClick();
                // Unbinding through the controller delivers the unbind to the service, as a real
                // unbind would.
                service.unbind();
            }
            // Throws from settle if the progress view never becomes GONE.
            AppHost.settle(() -> activity.findViewById(R.id.updateProgress).getVisibility() == View.GONE);
            // Repeats the search so the result reflects the base after the update.
            if (!phone.isEmpty()) activity.findViewById(R.id.search).performClick();
            quiet();
        }
        if (!AppHost.calls.isEmpty()) {
            activity.findViewById(R.id.calllog).performClick();
            // Robolectric only records the started activity, so CallLogActivity is built by hand
            // from that intent. The same intent later identifies the result delivered back.
            Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
            CallLogActivity callLog = Robolectric.buildActivity(CallLogActivity.class, opened).setup().get();
            RecyclerView rows = callLog.findViewById(R.id.recyclerView);
            AppHost.settle(() -> rows.getChildCount() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the info lines start after a second
            quiet();
            // Each row's info text may span lines, and newlines become spaces so one call fits on
            // one line.
            for (int i = 0; i < rows.getChildCount(); i++)
                System.out.println("call: " + text(rows.getChildAt(i), R.id.title) + " | "
                        + text(rows.getChildAt(i), R.id.info).replace('\n', ' '));
            // The tap on the newest call sets the activity's result, which is then delivered to
            // MainActivity as if the screen had returned.
            rows.getChildAt(0).performClick();
            shadowOf(activity).receiveResult(opened, shadowOf(callLog).getResultCode(), shadowOf(callLog).getResultIntent());
            quiet();
        }
        print(activity);

        if (Boolean.getBoolean("subscribe")) {
            // namesPage returns null when no page is named "Names", so this line then throws. The
            // first row is tapped.
            RecyclerView names = namesPage(activity).getView().findViewById(R.id.recyclerView);
            names.getChildAt(0).performClick();
            Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            quiet();
            System.out.println("subscribe screen: subscribe " + shown(subscribe, R.id.subscribe) + ", cancel " + shown(subscribe, R.id.cancel));
        }
        String ring = System.getProperty("ring", "");
        if (!ring.isEmpty()) {
            // Overlay drawing is allowed, so FloatService can add its windows.
            ShadowSettings.setCanDrawOverlays(true);
            // Started with flags 0 and start id 1 from the intent MainActivity sent at launch.
            FloatService service = Robolectric.buildService(FloatService.class, floatService).create().startCommand(0, 1).get();
            // the window manager holds the activities' windows too: a card is a window added by the ring
            ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WindowManager.class));
            // The window count before the ring tells whether the ring added a card.
            int before = windowManager.getViews().size();
            // The ringing state with the incoming number is what FloatService reacts to.
            shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, ring);
            quiet();
            List<View> windows = windowManager.getViews();
            // The newest window is the card, but it is only read when the count grew.
            View card = windows.get(windows.size() - 1);
            System.out.println(windows.size() == before ? "ringing " + ring + ": no card" : "ringing " + ring + ": card "
                    + text(card, R.id.region) + " | " + text(card, R.id.operator) + " | names: "
                    + names(shadowOf((WebView) card.findViewById(R.id.web))));
        }
        server.stop();
    }

    /** The names markup, or the loading text while it has not come. */
    private static String names(ShadowWebView web) {
        // Content loaded with a base URL is preferred over plain loadData content.
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadData().data;
    }

    private static List<String> list(String property) {
        String value = System.getProperty(property, "");
        // Split on commas with no trimming, so "a, b" gives "a" and " b".
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    /**
     * Idles, then sleeps half a second of real time so background threads can finish, then idles
     * again to run what they posted. Each settle runs at least one 50 ms idle round.
     */
    private static void quiet() throws InterruptedException {
        AppHost.settle(() -> true);
        Thread.sleep(500);
        AppHost.settle(() -> true);
    }

    private static String shown(Activity activity, int id) {
        // INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static ResultFragment namesPage(MainActivity activity) {
        // Pages are matched by their displayed name.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ResultFragment && ((ResultFragment) fragment).getName(activity).equals("Names"))
                return (ResultFragment) fragment;
        return null;
    }

    private static void print(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        System.out.println("base: " + text(screen, R.id.baseInfo));
        if (shown(activity, R.id.message).equals("shown")) System.out.println("message: " + text(screen, R.id.message));
        // The operator is appended only when its view is visible.
        if (shown(activity, R.id.info).equals("shown"))
            System.out.println("info: " + text(screen, R.id.region)
                    + (shown(activity, R.id.operator).equals("shown") ? " | " + text(screen, R.id.operator) : ""));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        // The selected tab's title is bracketed, for example " GOOGLE YANDEX [Names]".
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.append(i == tabs.getSelectedTabPosition() ? " [" : " ")
                    .append(text(tabs.getTabAt(i).getCustomView(), R.id.title))
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        if (tabs.getTabCount() > 0) System.out.println("tabs:" + titles);
        // Prints one line per ResultFragment. A line holds the page's message if shown, the last
        // loaded URL if the web layout is shown, and its rows, each marked ", VIP only" when its
        // available view is visible.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof ResultFragment)) continue;
            View page = fragment.getView();
            StringBuilder shows = new StringBuilder(((ResultFragment) fragment).getName(activity) + " page:");
            if (page.findViewById(R.id.message).getVisibility() == View.VISIBLE) shows.append(" ").append(text(page, R.id.message));
            if (page.findViewById(R.id.webLayout).getVisibility() == View.VISIBLE)
                shows.append(" ").append(shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
            RecyclerView rows = page.findViewById(R.id.recyclerView);
            // Rows are listed only while the list itself is visible.
            for (int i = 0; rows.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++)
                shows.append(" [").append(text(rows.getChildAt(i), R.id.title)).append(rows.getChildAt(i)
                        .findViewById(R.id.available).getVisibility() == View.VISIBLE ? ", VIP only]" : "]");
            System.out.println(shows);
        }
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // absent.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
