/*
 * Drives CallLogActivity over AppHost's fake call log. The tests cover the order of rows, info
 * lines built from the seeded base, the 100-row cap, the permission request, and the result
 * returned to MainActivity for both a tap and back. setUp clears the static provider lists before
 * each test. Each test adds its calls before building the activity, because the provider reads
 * those lists when it is queried.
 */
package ru.alroro.calldetector.calllog;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alroro.calldetector.AppHost;
import ru.alroro.calldetector.R;
import ru.alroro.calldetector.main.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.noPlayStore();
        AppHost.phoneProviders();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCallsAndATapSearchesTheNumberOnTheMainScreen() throws Exception {
        AppHost.seedBase();
        // Dates 2000, 3000 and 1000 give the row order 3000 (Ivan), 2000, 1000.
        AppHost.calls.add(new Object[]{"+79031234567", 2000L, null, CallLog.Calls.OUTGOING_TYPE});
        AppHost.calls.add(new Object[]{"+79161500000", 3000L, "Ivan", CallLog.Calls.INCOMING_TYPE});
        AppHost.calls.add(new Object[]{"+79219999999", 1000L, null, CallLog.Calls.MISSED_TYPE});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.calllog).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CallLogActivity.class.getName(), opened.getComponent().getClassName());

        CallLogActivity callLog = Robolectric.buildActivity(CallLogActivity.class, opened).setup().get();
        // The condition also waits for the third row's info, because info lines fill in later than
        // the rows appear.
        AppHost.settle(() -> callLog.recyclerView.getChildCount() == 3
                && !callLog.callModelList.get(2).getInfo().isEmpty());
        View first = callLog.recyclerView.getChildAt(0);
        assertEquals("Ivan", text(first, R.id.title));
        assertEquals("+79161500000", text(first, R.id.number));
        // +79161500000 falls in the seeded 916 interval 1000000..1999999, so it gets region and
        // operator. +79031234567 has no code row, so it gets only the countries.
        assertEquals("Kazakhstan or Russia Moscow\nMTS", text(first, R.id.info));
        View second = callLog.recyclerView.getChildAt(1);
        assertEquals("+79031234567", text(second, R.id.title));
        // A call with no cached name shows its number as the title and hides the separate number
        // line.
        assertEquals(View.GONE, second.findViewById(R.id.number).getVisibility());
        assertEquals("Kazakhstan or Russia", text(second, R.id.info));
        assertEquals("+79219999999", text(callLog.recyclerView.getChildAt(2), R.id.title));

        // The tap finishes the activity with RESULT_OK, and the result is handed to main by hand.
        first.performClick();
        assertTrue(callLog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(callLog).getResultCode());
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(callLog).getResultIntent());
        // Main searches the returned number, so the test waits for its loading view to hide.
        AppHost.settle(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("+79161500000", ((TextView) main.findViewById(R.id.numberPhone)).getText().toString());
        assertEquals("MTS", ((TextView) main.findViewById(R.id.operator)).getText().toString());
    }

    @Test
    public void listsAtMostTheHundredNewestCalls() throws Exception {
        // Dates run from 0 to 149. The newest is i = 149, giving "+7916100" + 1149 =
        // "+79161001149".
        for (long i = 0; i < 150; i++)
            AppHost.calls.add(new Object[]{"+7916100" + (1000 + i), i, null, CallLog.Calls.INCOMING_TYPE});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        CallLogActivity callLog = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        AppHost.settle(() -> callLog.callAdapter.getItemCount() > 0);

        // Only 100 of the 150 calls are kept, newest first.
        assertEquals(100, callLog.callAdapter.getItemCount());
        assertEquals("+79161001149", callLog.callModelList.get(0).getNumber());
    }

    @Test
    public void withoutCallLogPermissionItAsks() {
        // No permission was granted, so the activity requests READ_CALL_LOG when it is created.
        CallLogActivity callLog = Robolectric.buildActivity(CallLogActivity.class).setup().get();

        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG},
                shadowOf(callLog).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void backReturnsNothingAndTheMainScreenStaysAsItWas() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.calllog).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        CallLogActivity callLog = Robolectric.buildActivity(CallLogActivity.class, opened).setup().get();
        // Back with no pick finishes the activity with RESULT_CANCELED. Main receives null data
        // and keeps an empty field and a hidden pager.
        callLog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(callLog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(callLog).getResultCode());
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals("", ((TextView) main.findViewById(R.id.numberPhone)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.viewPager).getVisibility());
    }
}
