/*
 * Robolectric tests that drive PurchaseHelper's purchase and inventory calls against
 * StoreBillingService and check what reaches their callbacks. Each test starts from reset
 * preferences and a null InventoryCache.CACHE. tearDown puts the static paid flag back to false,
 * so a test that sets it cannot carry a paid store into later tests.
 */
package com.quavavo.billingutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.store.StoreBillingService;
import com.quavavo.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    private static final String SKU = "com.wb.headsup.deck.test";

    @Before
    public void setUp() {
        Waits.resetPreferences();
        ReflectionHelpers.setStaticField(InventoryCache.class, "CACHE", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(StoreBillingService.class, "paid", false);
    }

    /**
     * Captures the callback's result in a one-slot array, since a lambda cannot assign a local.
     * buy returns null unless purchase calls back before it returns, and every callback here must
     * carry a null purchase.
     */
    private BillingResult buy() {
        final BillingResult[] answer = new BillingResult[1];
        new PurchaseHelper().purchase(SKU, (result, purchase) -> {
            answer[0] = result;
            assertNull(purchase);
        });
        return answer[0];
    }

    @Test
    public void theStoreAsShippedAnswersUnpaidAndThePurchaseFails() {
        BillingResult result = buy();
        assertEquals(StoreBillingService.RESULT_USER_CANCELED, result.getResponse());
        assertEquals("The purchase was not paid.", result.getMessage());
    }

    @Test
    public void aPaidAnswerStillMeetsVerificationAndFailsWithNoKey() {
        ReflectionHelpers.setStaticField(StoreBillingService.class, "paid", true);
        assertEquals(PurchaseHelper.RESULT_VERIFICATION_FAILED, buy().getResponse());
    }

    @Test
    public void restoreWithNothingOwnedKeepsNoPurchasesInTheCache() {
        final Inventory[] answer = new Inventory[1];
        // The callback keeps only the inventory; the next assertion throws a NullPointerException
        // if no callback ran before queryInventory returned.
        new PurchaseHelper().queryInventory(Arrays.asList(SKU), (result, inventory) -> answer[0] = inventory);
        assertTrue(answer[0].getmPurchaseMap().isEmpty());
        // the cache is read back from the preferences, as on the next start
        ReflectionHelpers.setStaticField(InventoryCache.class, "CACHE", null);
        Inventory cached = InventoryCache.get().getInventory();
        assertTrue(cached.getmSkuMap().containsKey(SKU));
        assertTrue(cached.getmPurchaseMap().isEmpty());
    }
}
