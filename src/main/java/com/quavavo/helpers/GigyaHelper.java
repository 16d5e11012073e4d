/*
 * Shows sign-in screens through the Gigya SDK and runs a consent flow against the app's GDPR
 * endpoints through HttpUtils. getSchema fetches the consent schema, keeps it in the static
 * consentSchema and then calls login. login makes sure a stored device id exists, hands it to
 * HttpUtils and posts a login notice. setAccountInfo builds consent records from the cached schema
 * and posts them, so it sends nothing until getSchema has succeeded. grantConsent copies the
 * player's choice into MoPub's personal-information manager and into shared preferences, and
 * consentNotRequired reads it back from there.
 */
package com.quavavo.helpers;

import android.content.Context;

import com.gigya.android.sdk.Gigya;
import com.quavavo.utils.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GigyaHelper {
    static JSONObject consentSchema ;
    static int consentRequiredCode=206001;
    static int reserved=0;
    private static String GDPRUpdateAccountRequiredKey;
    private static String GDPRUserIDKey;
    private static String GDPRConsentGrantedKey;

    public static boolean isExempt() {
        // A null locale counts as not exempt. Only a locale equal to US, in any letter case, is
        // exempt.
        if (HttpUtils.locale==null) return false;
        return HttpUtils.locale.equalsIgnoreCase("US");
    }

    /**
     * Sign-in goes through the sign-in service's SDK.
     */
    public static boolean isUserLoggedIn() {
        return Gigya.getInstance().isLoggedIn();
    }

    /**
     * A player who has not signed in plays as a guest.
     */
    public static boolean isGuest() {
        return !isUserLoggedIn();
    }

    public static void showManageAccount() {
        Gigya.getInstance().showScreenSet("Default-ProfileUpdate");
    }

    public static void showLogin(boolean fromSettings, boolean forced) {
        Gigya.getInstance().showScreenSet("Default-RegistrationLogin");
    }

    public static void logout() {
        Gigya.getInstance().logout();
    }

    public static boolean consentNotRequired(){
        // True for an exempt locale, or when the stored consent flag that grantConsent writes is
        // set.
        return (isExempt()||SharedPreferencesHelper.isGDPRConsentGranted());
    }

    public static void grantConsent(boolean status) {
        final PersonalInfoManager mPersonalInformationManager = MoPub.getPersonalInformationManager();

        if (status) {
            // MoPub is updated before the stored flag, so both hold the same choice once the call
            // returns.
            mPersonalInformationManager.grantConsent();
        } else {
            mPersonalInformationManager.revokeConsent();
        }

        SharedPreferencesHelper.setGDPRConsentGranted(status);
    }

    public static void getSchema() {
        RequestParams requestParams = new RequestParams();

        HttpUtils.get("/gdpr/getConsentSchema",requestParams, new JsonHttpResponseHandler() {
            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("Gigya Response Object Schema" + response);
                // The schema is cached before login runs, so setAccountInfo can use it from then
                // on. On failure the cached schema stays as it was and login is not called.
                consentSchema=response;
                login();
            }

            @Override
            public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                if (response != null) {
                    System.out.println("Gigya ERROR Schema" + response.toString());
                    return;
                }
                System.out.println("Gigya ERROR Schema null error");
            }
        });
    }

    public static void login() {
        String udid = SharedPreferencesHelper.getGDPRUserId();

        // The id is created once, stored, and reused on later calls, so the same id is sent each
        // time.
        if (udid ==null) {
            udid = UUID.randomUUID().toString();
            SharedPreferencesHelper.setGDPRUserId(udid);
            System.out.println("Gigya UDID New " + udid);
        } else {
            System.out.println("Gigya UDID Stored " + udid);
        }

        // Hands the id to HttpUtils before the post below, which carries no parameters of its own.
        HttpUtils.addUser(udid);

        HttpUtils.post("/gdpr/notifyLogin",null,new JsonHttpResponseHandler() {
            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                int errcode= response.getInt("errorCode");
                String errmessage= response.getString("message");
                // Reading missingConsentList throws when the key is absent, which skips both
                // messages below. The catch is empty, and the response is still printed after it.
                response.getJSONArray("missingConsentList");
                // errorCode 206001 is the value held in consentRequiredCode, and 0 means no
                // consent is missing. Any other code prints nothing here.
                if (errcode== GigyaHelper.consentRequiredCode) {
                    System.out.println("Gigya Consents required" + errmessage);
                }
                else if (errcode==0) {
                    System.out.println("Gigya No consents required" );
                }
            } catch(JSONException e){
                }
                System.out.println("Gigya Response Object " + response);
            }

            @Override
            public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                System.out.println("Gigya ERROR Login" + response);
            }
        });
    }

    public static void setAccountInfo(Context context, boolean consentToMarketing, boolean isConsent) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
        // the literal 'Z' marks the timestamp as UTC
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date currentDate = new Date();
        JSONObject consumerUpdateData= new JSONObject();
        JSONArray consents= new JSONArray();
        JSONObject headsup = new JSONObject();
        JSONObject data = new JSONObject();
        String strCurrentDate = dateFormatter.format(currentDate );

            // Without a fetched schema there is nothing to build, so the method returns before any
            // request is sent.
            if (consentSchema== null) {
                System.out.println("GIGYA Consents are null");
                return;
            }
        try {
            // The current HttpUtils.uid and HttpUtils.locale are used here as the identifier and
            // the country.
            headsup.put("IndividualIdentifier", HttpUtils.uid);
            headsup.put("IdentifierType", "Device Id");
            headsup.put("IPPropertyName", "headsup");
            headsup.put("ChildrenProperty", "N");
            headsup.put("ConsentedBusinessEntity", "ExampleVentures");
            headsup.put("ConsentGeoLocationCountry", HttpUtils.locale);
            headsup.put("ConsentDateTime", strCurrentDate);

            try {
                        // A bad schema entry throws out of the whole loop, but the consents
                        // gathered before it are still sent.
                        JSONArray cns = consentSchema.getJSONArray("consents");
                        for (int i = 0; i < cns.length(); i++) {
                            JSONObject c = cns.getJSONObject(i);
                            String consentId = c.getString("consentId");
                            boolean isRequired = c.getBoolean("isRequired");
                            // Without marketing consent, every entry passes this test, only
                            // required ones are kept, and each is granted. With marketing consent,
                            // only ids containing MarketingOptIn are kept, required or not, with
                            // isConsent as the grant. Example: for a schema with a required
                            // privacy entry and an optional MarketingOptIn entry, (false, any)
                            // sends the privacy entry granted true, and (true, false) sends the
                            // MarketingOptIn entry granted false.
                            if (!consentToMarketing || consentId.contains("MarketingOptIn")) {
                                if (isRequired || consentToMarketing) {
                                    String strConsent = "By tapping Play I agree to the Terms of Service and I acknowledge the Privacy Policy";
                                    String strPolicyUrl = "http://www.studio.example/privacy/terms.html";

                                    // Ids starting with "privacy", in any letter case, get the
                                    // privacy policy address instead of the terms address.
                                    if (consentId.toLowerCase().startsWith("privacy")) {
                                        strPolicyUrl = "https://policies.studio.example/privacy";
                                    }

                                    // Marketing ids get an empty statement address and their own
                                    // consent text. Unlike the contains test above, this check is
                                    // case-sensitive and needs the prefix.
                                    if (consentId.startsWith("MarketingOptIn")) {
                                        strPolicyUrl = "";
                                        strConsent = "Example Studios may, based on my information, interests, in-app actions, and device data, send me tailored ads or offers from affiliates or third parties in this app, and tailored ads or offers on other apps, websites, and social media platforms.";
                                    }

                                    JSONObject policy = new JSONObject();
                                    policy.put("consentId", consentId);
                                    // Outside the marketing call the grant is always true, which
                                    // matches the Play statement placed in the tags.
                                    policy.put("isConsentGranted", (consentToMarketing) ? isConsent : true);

                                    JSONObject tags = new JSONObject();
                                    tags.put("GamePlatform", "Android");
                                    tags.put("ConsentMediaChannel", "Game");
                                    tags.put("ExpressConsentFlag", "Y");
                                    tags.put("ConsentDateTime", strCurrentDate);
                                    tags.put("ConsentLanguage", strConsent);
                                    tags.put("ConsentLegalStatementURL", strPolicyUrl);
                                    tags.put("ConsentVersion", "");

                                    policy.put("tags", tags);

                                    consents.put(policy);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        System.err.println("JsonException " + e);
                    }

            // The headsup record is nested under data, beside lang and the consents array.
            data.put("headsup", headsup);
            consumerUpdateData.put("data" ,data) ;
            consumerUpdateData.put("lang", "en");
            consumerUpdateData.put("consents", consents);
            }
        catch (JSONException e) {
            // If any put fails, the partly built body is still posted below.
            System.err.println("Gigya JSE " + e.toString());
            }
        System.out.println("Gigya Sending " + consumerUpdateData.toString());

        // The result is only printed; nothing here retries the request or records whether the
        // update was accepted.
        HttpUtils.postJson("/gdpr/setAccountInfo",consumerUpdateData,context, new JsonHttpResponseHandler() {
                @Override
                public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    System.out.println("Gigya Response Object " + response);
                }

                @Override
                public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    System.out.println("Gigya ERROR Info" + response + headers);
                }
            });
    }
}
