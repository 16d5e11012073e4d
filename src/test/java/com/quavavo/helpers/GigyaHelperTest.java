/*
 * Checks that analytics events wait for consent unless the locale is exempt, and that the consents
 * stored on the deck server satisfy the login check only once the required one has been sent.
 * setUp clears shared preferences, the static HttpUtils locale and the events captured by
 * SwrveSDK, then starts DeckServer. Each test therefore begins with no consent and no exemption.
 * tearDown clears the locale again because it is static and would otherwise reach later tests.
 */
package com.quavavo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.utils.HttpUtils;
import com.swrve.sdk.SwrveSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GigyaHelperTest {

    @Before
    public void setUp() throws Exception {
        Waits.resetPreferences();
        // A null locale is not exempt, as the first assertion of the first test expects.
        HttpUtils.locale = null;
        SwrveSDK.events.clear();
        DeckServer.start();
    }

    @After
    public void tearDown() {
        HttpUtils.locale = null;
    }

    @Test
    public void onlyUsIsExemptElsewhereSwrveEventsWaitForConsent() {
        assertFalse(GigyaHelper.isExempt());
        SwrveHelper.sendEvent(SwrveHelper.ROUND_START);
        // Without exemption or consent the event is held, so nothing has reached the SDK yet.
        assertTrue(SwrveSDK.events.isEmpty());

        // A lower-case "us" counts as exempt, so this ROUND_START goes straight out and is the
        // first entry of the expected list.
        HttpUtils.locale = "us";
        assertTrue(GigyaHelper.isExempt());
        SwrveHelper.sendEvent(SwrveHelper.ROUND_START);

        HttpUtils.locale = "DE";
        assertFalse(GigyaHelper.isExempt());
        // Under "DE" the first ROUND_COMPLETE is held; the expected list has one ROUND_START and
        // one ROUND_COMPLETE, so only one of the two DE events may reach the SDK and the event
        // sent under the null locale never does.
        SwrveHelper.sendEvent(SwrveHelper.ROUND_COMPLETE);
        GigyaHelper.grantConsent(true);
        SwrveHelper.sendEvent(SwrveHelper.ROUND_COMPLETE);
        assertEquals(List.of(SwrveHelper.ROUND_START, SwrveHelper.ROUND_COMPLETE), SwrveSDK.events);
    }

    @Test
    public void consentIsRequiredUntilTheRequiredConsentsAreSent() {
        Context context = RuntimeEnvironment.getApplication();
        // before the schema has arrived nothing is sent
        GigyaHelper.consentSchema = null;
        GigyaHelper.login();
        GigyaHelper.setAccountInfo(context, false, true);
        GigyaHelper.getSchema();
        Waits.until("the schema", () -> GigyaHelper.consentSchema != null);
        // The uid the server stores consents under; both query helpers below use it.
        String uid = SharedPreferencesHelper.getGDPRUserId();
        assertEquals("{}", consents(uid).toString());
        // Before any consent, notifyLogin answers with errorCode equal to consentRequiredCode.
        assertEquals(GigyaHelper.consentRequiredCode, notifyLogin(uid).optInt("errorCode"));

        // the marketing choice alone: only the marketing consent, and consent is still required
        GigyaHelper.setAccountInfo(context, true, false);
        Waits.until("the marketing consent", () -> consents(uid).length() == 1);
        assertEquals("{\"MarketingOptIn.offers\":false}", consents(uid).toString());
        // privacy.terms is still listed as missing.
        assertEquals("[\"privacy.terms\"]", notifyLogin(uid).optJSONArray("missingConsentList").toString());

        // without marketing: the required ones, granted
        GigyaHelper.setAccountInfo(context, false, true);
        Waits.until("the required consent", () -> consents(uid).length() == 2);
        assertTrue(consents(uid).optBoolean("privacy.terms"));
        // The default of -1 makes a reply without an errorCode fail instead of passing as 0.
        assertEquals(0, notifyLogin(uid).optInt("errorCode", -1));
    }

    private static JSONObject consents(String uid) {
        // Returns only the "consents" object of the reply, which is null if the reply has no such
        // object.
        return DeckServer.ask("GET", "/gdpr/consents?uid=" + uid, uid).optJSONObject("consents");
    }

    private static JSONObject notifyLogin(String uid) {
        return DeckServer.ask("POST", "/gdpr/notifyLogin", uid);
    }
}
