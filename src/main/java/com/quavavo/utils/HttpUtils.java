/*
 * Sends every request through one shared asynchronous client, so a uid header set by addUser goes
 * with every later get, post and postJson call. Each call puts Constants.SERVER_URL in front of
 * the relative path and reports back through the JSON handler it is given.
 */
package com.quavavo.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavavo.Constants;

import org.json.JSONObject;

import java.util.Locale;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The client of the consent backend. Paths are relative to Constants.SERVER_URL.
 */
public class HttpUtils {
    /** The device's country; "US" players are exempt from the consent flow. */
    public static String locale = Locale.getDefault().getCountry();
    /**
     * Holds the id last given to addUser, and stays null until addUser is first called.
     */
    public static String uid;

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void addUser(String userId) {
        uid = userId;
        // Removing the header first keeps a single uid header when addUser runs more than once.
        client.removeHeader("uid");
        client.addHeader("uid", userId);
    }

    public static void get(String relPath, RequestParams params, JsonHttpResponseHandler handler) {
        client.get(Constants.SERVER_URL + relPath, params, handler);
    }

    public static void post(String relPath, RequestParams params, JsonHttpResponseHandler handler) {
        client.post(Constants.SERVER_URL + relPath, params, handler);
    }

    public static void postJson(String relPath, JSONObject body, Context context, JsonHttpResponseHandler handler) {
        // The body is sent as a JSON string entity rather than as form parameters. A null body
        // throws NullPointerException on toString.
        StringEntity entity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);
        client.post(context, Constants.SERVER_URL + relPath, entity, "application/json", handler);
    }
}
