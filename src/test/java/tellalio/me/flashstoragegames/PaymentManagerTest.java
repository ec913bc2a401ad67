/*
 * Tests PaymentManager against BillingClient's controllable behaviour. connected builds a manager
 * and waits for the startConnection callback. purchased turns the callback-based isPurchased into
 * a plain value by waiting for its first answer. The tests cover the cached purchase status, a
 * failed purchase query, and product details with their retries.
 */
package tellalio.me.flashstoragegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tellalio.me.flashstoragegames.src.PaymentManager;

public class PaymentManagerTest extends AppTestBase {
    static PaymentManager connected() throws InterruptedException {
        PaymentManager payments = new PaymentManager(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        List<Boolean> connected = new ArrayList<>();
        // The callback only signals readiness; the list lets the waiting lambda see that it has
        // run.
        payments.startConnection(() -> connected.add(true));
        waitFor(() -> !connected.isEmpty());
        return payments;
    }

    static Boolean purchased(PaymentManager payments) throws InterruptedException {
        List<Boolean> answer = new ArrayList<>();
        payments.isPurchased(answer::add);
        waitFor(() -> !answer.isEmpty());
        // Only the first answer is returned, and any later ones are ignored.
        return answer.get(0);
    }

    @Test
    public void theStatusIsCachedUntilRemovedThenBillingIsAskedAgain() throws Exception {
        PaymentManager payments = connected();
        assertFalse(purchased(payments));
        BillingClient.standInAddPurchase("premium_package");
        // Still false: the first answer was cached, so the new purchase is not seen.
        assertFalse(purchased(payments));

        // Removing the cached status sends the next call back to billing, which now reports the
        // purchase.
        payments.removePurchaseStatus();
        assertTrue(purchased(payments));
    }

    @Test
    public void aFailedPurchaseQueryCountsAsUnpaid() throws Exception {
        // With billing unavailable the purchase query fails, and the manager answers false even
        // though a purchase exists.
        BillingClient.standInSetUnavailable(true);
        BillingClient.standInAddPurchase("premium_package");
        assertFalse(purchased(connected()));
    }

    @Test
    public void productDetailsComeFromBillingOrAfterTheRetriesNull() throws Exception {
        PaymentManager payments = connected();
        List<SkuDetails> details = new ArrayList<>();
        payments.getProductDetails("premium_package", details::add);
        waitFor(() -> !details.isEmpty());
        assertEquals("Premium Package", details.get(0).getTitle());

        List<SkuDetails> unknown = new ArrayList<>();
        payments.getProductDetails("no_such_product", unknown::add);
        // five retries, two seconds apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(unknown.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, unknown.size());
        assertEquals(null, unknown.get(0));
    }
}
