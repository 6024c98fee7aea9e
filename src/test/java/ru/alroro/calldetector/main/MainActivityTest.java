/*
 * Drives MainActivity against a StubServer and the seeded base. The tests cover permission
 * requests and the FloatService start on launch, and search results with the info line and three
 * pages. They also cover empty input, the Names page from the server or after a server failure,
 * the phone extra, and the info tap. Each test starts a fresh server in setUp and stops it in
 * tearDown. searched() grants permissions, types the number, taps search and waits for the loading
 * view to hide.
 */
package ru.alroro.calldetector.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alroro.calldetector.AppHost;
import ru.alroro.calldetector.R;
import ru.alroro.calldetector.result.ResultFragment;
import ru.alroro.calldetector.services.FloatService;
import ru.alroro.calldetector.subscribe.SubscribeActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.noPlayStore();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.settle(() -> true); // lets ButterKnife's debounced clicks through again
        server.stop();
    }

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity searched(String number) throws InterruptedException {
        // Both permissions are granted before start so the Names page can run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        MainActivity activity = start(null);
        activity.numberPhone.setText(number);
        activity.search.performClick();
        // settle throws if loading never becomes GONE.
        AppHost.settle(() -> activity.loading.getVisibility() == View.GONE);
        return activity;
    }

    private static ResultFragment page(MainActivity activity, String name) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ResultFragment && ((ResultFragment) fragment).getName(activity).equals(name))
                return (ResultFragment) fragment;
        // Throws with the page name, so a missing page fails the test clearly.
        throw new AssertionError("no page " + name);
    }

    private static TextView pageMessage(ResultFragment page) {
        return page.getView().findViewById(R.id.message);
    }

    @Test
    public void startOpensTheLayoutAsksPermissionsAndStartsTheCallWatch() {
        AppHost.seedBase();
        MainActivity activity = start(null);

        // With no permission granted, start requests phone state and contacts together.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // seedBase inserted one code row.
        assertEquals("Codes in the base: 1", activity.baseInfo.getText().toString());
        assertEquals(View.VISIBLE, activity.logo.getVisibility());
    }

    @Test
    public void searchShowsTheInfoLineAndOnePagePerSearchType() throws Exception {
        AppHost.seedBase();
        // The spaced and dashed input resolves like +79161500000, so region and operator come from
        // the seeded 916 row.
        MainActivity activity = searched("+7 916 150-00-00");

        assertEquals("Kazakhstan or Russia Moscow", activity.region.getText().toString());
        assertEquals("MTS", activity.operator.getText().toString());
        assertEquals(View.VISIBLE, activity.info.getVisibility());
        assertEquals(View.GONE, activity.logo.getVisibility());
        TabLayout tabs = activity.tabLayout;
        assertEquals(3, tabs.getTabCount());
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++)
            titles[i] = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText().toString();
        // The tabs follow TypeSearchPage order.
        assertArrayEquals(new String[]{"GOOGLE", "YANDEX", "Names"}, titles);
    }

    @Test
    public void numberWithoutCodeShowsOnlyTheCountries() throws Exception {
        AppHost.seedBase();
        // No code row exists for 903, so only the countries show and the operator view is hidden.
        MainActivity activity = searched("+79031234567");

        assertEquals("Kazakhstan or Russia", activity.region.getText().toString());
        assertEquals(View.GONE, activity.operator.getVisibility());
    }

    @Test
    public void emptyFieldStartsNoSearchAndSaysSo() {
        MainActivity activity = start(null);
        // With an empty field no search starts. The message shows, the pager stays hidden, and
        // close hides the message.
        activity.search.performClick();

        assertEquals(View.VISIBLE, activity.message.getVisibility());
        assertEquals("Enter a phone number", activity.message.getText().toString());
        assertEquals(View.GONE, activity.viewPager.getVisibility());
        activity.close.performClick();
        assertEquals(View.GONE, activity.message.getVisibility());
    }

    @Test
    public void namesTabListsTheServersNamesAndARowOpensSubscribe() throws Exception {
        // The base is not seeded here, so the two names come from the StubServer's data.
        MainActivity activity = searched("+79161234567");
        RecyclerView list = page(activity, "Names").getView().findViewById(R.id.recyclerView);
        AppHost.settle(() -> list.getChildCount() == 2);

        // Once the names load, the pager moves to the Names page.
        assertEquals(TypeSearchPage.NAMES, activity.viewPager.getCurrentItem());
        TextView plain = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("Ivan Petrov", plain.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.available).getVisibility());
        assertEquals("Ivan", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // Only the second row shows the available mark.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.available).getVisibility());

        list.getChildAt(1).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void namesFailureShowsNoResultsAndMovesToTheGooglePage() throws Exception {
        // The server is stopped before the search, so the names request fails.
        server.stop();
        MainActivity activity = searched("+79161234567");
        TextView message = pageMessage(page(activity, "Names"));
        AppHost.settle(() -> message.getVisibility() == View.VISIBLE);
        // After the failure the pager moves to the Google page.
        AppHost.settle(() -> activity.viewPager.getCurrentItem() == TypeSearchPage.GOOGLE);

        assertEquals("No results", message.getText().toString());
        WebView web = page(activity, "GOOGLE").getView().findViewById(R.id.web);
        // The plus sign is URL-encoded as %2B.
        assertEquals("https://www.google.com/search?q=%2B79161234567", shadowOf(web).getLastLoadedUrl());
        // The Yandex URL is checked only after switching to its page and idling.
        activity.viewPager.setCurrentItem(TypeSearchPage.YANDEX);
        AppHost.settle(() -> true);
        WebView yandex = page(activity, "YANDEX").getView().findViewById(R.id.web);
        assertEquals("https://www.yandex.com/search/?text=%2B79161234567", shadowOf(yandex).getLastLoadedUrl());
    }

    @Test
    public void namesWithoutPhoneStatePermissionSaySo() throws Exception {
        // No permission is granted here, so the Names page reports that.
        MainActivity activity = start(null);
        activity.numberPhone.setText("+79161234567");
        activity.search.performClick();
        AppHost.settle(() -> activity.loading.getVisibility() == View.GONE);

        assertEquals("No permission to read the phone state", pageMessage(page(activity, "Names")).getText().toString());
    }

    @Test
    public void phoneExtraFillsTheFieldAndSearches() throws Exception {
        AppHost.seedBase();
        Intent intent = new Intent(app, MainActivity.class).putExtra("phone", "+79161500000");
        MainActivity activity = start(intent);
        // The extra alone starts the search, with no tap.
        AppHost.settle(() -> activity.loading.getVisibility() == View.GONE);

        assertEquals("+79161500000", ((EditText) activity.numberPhone).getText().toString());
        assertEquals("MTS", activity.operator.getText().toString());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
    }

    @Test
    public void infoTapShowsTheCardForTheSearchedNumber() throws Exception {
        AppHost.seedBase();
        MainActivity activity = searched("+79161500000");
        // Cleared so the next started service is the one from the info tap, not the one started at
        // launch.
        shadowOf(app).clearStartedServices();
        activity.info.performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        assertEquals("+79161500000", started.getStringExtra("phone"));
        // The card's intent carries the searched number and the app's package name.
        assertEquals(app.getPackageName(), started.getStringExtra("appPackage"));
    }

    /** Pages in TypeSearch order. */
    private interface TypeSearchPage {
        /**
         * Indexes compared against viewPager.getCurrentItem().
         */
        int GOOGLE = 0, YANDEX = 1, NAMES = 2;
    }
}
