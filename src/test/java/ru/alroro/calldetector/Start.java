package ru.alroro.calldetector;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alroro.calldetector.main.MainActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the stand-in server, then MainActivity under Robolectric, given
 * -Dphone=NUMBER as the "phone" extra and -Dupdate=true to tap "Update base" first. It prints what
 * the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.noPlayStore();
        String phone = System.getProperty("phone", "");

        Intent intent = new Intent(app, MainActivity.class);
        if (!phone.isEmpty()) intent.putExtra("phone", phone);
        // the user has allowed what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("started: " + shadowOf(app).getNextStartedService().getComponent().getShortClassName());
        AppHost.settle(() -> gone(activity, R.id.loading));

        if (Boolean.getBoolean("update")) {
            AppHost.bindableBaseService();
            activity.findViewById(R.id.updateBase).performClick();
            AppHost.settle(() -> gone(activity, R.id.updateProgress));
            if (!phone.isEmpty()) activity.findViewById(R.id.search).performClick();
            AppHost.settle(() -> gone(activity, R.id.loading));
        }
        AppHost.settle(() -> true);
        Thread.sleep(500);
        AppHost.settle(() -> true);
        print(activity);
        server.stop();
    }

    private static boolean gone(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.GONE;
    }

    private static void print(MainActivity activity) {
        System.out.println("base: " + text(activity, R.id.baseInfo));
        if (!gone(activity, R.id.message)) System.out.println("message: " + text(activity, R.id.message));
        if (!gone(activity, R.id.info))
            System.out.println("info: " + text(activity, R.id.region) + " | " + text(activity, R.id.operator));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.append(i == tabs.getSelectedTabPosition() ? " [" : " ")
                    .append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        if (tabs.getTabCount() > 0) System.out.println("tabs:" + titles);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
