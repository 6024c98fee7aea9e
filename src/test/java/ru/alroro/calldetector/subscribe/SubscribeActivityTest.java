/*
 * Checks that SubscribeActivity shows subscribe when no K_TOKEN_SUB_VIP is stored and cancel when
 * one is. Play Store is unavailable through AppHost.noPlayStore, so tapping subscribe stores
 * nothing, and only a direct onProductPurchased call stores a token.
 */
package ru.alroro.calldetector.subscribe;

import android.app.Application;
import android.view.View;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alroro.calldetector.AppHost;
import ru.alroro.calldetector.db.DatabaseParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.noPlayStore();
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending work finish before the next test.
        AppHost.settle(() -> true);
    }

    private SubscribeActivity open() {
        return Robolectric.buildActivity(SubscribeActivity.class).setup().get();
    }

    @Test
    public void withoutPlayStoreItStaysUnpaid() throws Exception {
        SubscribeActivity activity = open();

        assertEquals(View.VISIBLE, activity.subscribe.getVisibility());
        assertEquals(View.GONE, activity.cancel.getVisibility());
        activity.subscribe.performClick();
        // Without Play Store the tap must leave no token behind and keep the subscribe button.
        AppHost.settle(() -> true);
        assertNull(new DatabaseParams(app).getKey("K_TOKEN_SUB_VIP"));
        assertEquals(View.VISIBLE, activity.subscribe.getVisibility());
    }

    @Test
    public void storedTokenShowsCancel() {
        new DatabaseParams(app).setKey("K_TOKEN_SUB_VIP", "token-1");
        SubscribeActivity activity = open();

        assertEquals(View.VISIBLE, activity.cancel.getVisibility());
        assertEquals(View.GONE, activity.subscribe.getVisibility());
    }

    @Test
    public void deliveredPurchaseStoresItsToken() {
        SubscribeActivity activity = open();
        // The purchase JSON carries the product id and token "token-2"; the empty second argument
        // is the signature.
        activity.onProductPurchased(SubscribeActivity.KEY_SUB_VIP, new TransactionDetails(new PurchaseInfo(
                "{\"productId\":\"sub_vip_access\",\"purchaseToken\":\"token-2\",\"purchaseTime\":1}", "")));

        assertEquals("token-2", new DatabaseParams(app).getKey("K_TOKEN_SUB_VIP"));
        // Storing the delivered token must switch the screen to cancel at once.
        assertEquals(View.VISIBLE, activity.cancel.getVisibility());
    }
}
