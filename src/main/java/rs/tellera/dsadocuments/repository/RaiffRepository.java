/*
 * Base for repositories that talk to the backend: reads three endpoint URLs from string resources
 * and builds one Gson instance and one OkHttp client per repository. Subclasses wrap each backend
 * call in a JSON envelope from getParams or postParams and send it. They then use getErrorMessage
 * or getInnerExceptionErrorMessage to decide whether the reply is an error, and getError to turn
 * Volley transport errors into messages from string resources. A 401 or 403 handled by getError
 * also starts the login activity.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import rs.tellera.dsadocuments.FakeResponse;
import rs.tellera.dsadocuments.LoginActivity;
import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.Settings;

class RaiffRepository {

    protected String baseUrl;
    protected String apiUrl;
    protected String apiFormUrl;
    protected FakeResponse fakeResponse;
    /**
     * Used for string resources, cookie storage and starting the login activity, and kept for the
     * repository's whole lifetime.
     */
    protected final Context context;
    protected Gson gson;
    /**
     * Cookies received by the OkHttp client are persisted through SharedPreferences, so they
     * survive app restarts; they apply only to calls made through client.
     */
    ClearableCookieJar cookieJar;
    OkHttpClient client;
    MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    RaiffRepository(Context context) {
        baseUrl = context.getResources().getString(R.string.dsa_base_url);
        apiUrl = context.getResources().getString(R.string.api_url);
        apiFormUrl = context.getResources().getString(R.string.api_form_url);

        this.context = context;
        fakeResponse = new FakeResponse(context);

        gson = new Gson();
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this.context));
        // Connect, write and read each wait up to 300 seconds, and OkHttp does not retry on its
        // own after a connection failure.
        client = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .cookieJar(cookieJar)
                .build();

        // Fake response
        if (Settings.USE_FAKE_RESPONSE) {
            // When Settings.USE_FAKE_RESPONSE is set, "fail" is appended to each of the three URLs
            // after they are read.
            baseUrl += "fail";
            apiUrl += "fail";
            apiFormUrl += "fail";
        }
    }

    /**
     * Returns the reply's "message" field as the error, or null for success; an absent, empty or
     * literal "null" message counts as success, so {"message":"null"} gives null and
     * {"message":"Bad id"} gives "Bad id". A JSON failure is reported to Crashlytics and returns
     * the generic API error text, which callers treat as a failure.
     */
    protected String getErrorMessage(JSONObject response) {
        try {
            if (response.has("message") && response.get("message").toString().length() > 0 && !"null".equals(response.get("message").toString())) {
                return response.get("message").toString();
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return context.getResources().getString(R.string.error_api);
        }
    }

    /**
     * Checks the outer message first, then parses "response" as a JSON object string and returns
     * its "error-message" when "error-code" is neither "0" nor "null"; for example a response of
     * "{\"error-code\":5,\"error-message\":\"Expired\"}" gives "Expired". Null means no error,
     * which is also the result when the code is non-zero but the message is empty.
     */
    protected String getInnerExceptionErrorMessage(JSONObject response) {
        try {
            String errMess = getErrorMessage(response);
            if (errMess != null) {
                return errMess;
            } else {
                if (response.has("response")) {
                    // Throws JSONException when "response" is not a JSON object, which leads to
                    // the generic error text below.
                    JSONObject jsonObjectResponse = new JSONObject(response.get("response").toString());
                    if (jsonObjectResponse.has("error-code")) {
                        if (!"0".equals(jsonObjectResponse.get("error-code").toString()) && !"null".equals(jsonObjectResponse.get("error-code").toString())) {
                            // getString throws when "error-message" is missing, which also ends in
                            // the generic error text.
                            String errdescr = jsonObjectResponse.getString("error-message");
                            if (errdescr != null && errdescr.length() > 0) {
                                return errdescr;
                            }
                        } else return null;
                    } else return null;
                } else return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.error_api);
        }
        return null;
    }

    /**
     * Starts from the unknown-error text and narrows it: without an HTTP response, only the exact
     * classes TimeoutError and NoConnectionError are recognized; with one, statuses 404, 400, 500,
     * 401 and 403 get their own texts, and any other status keeps the unknown text.
     */
    protected String getError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        String errMessage = context.getResources().getString(R.string.error_api_unknown);
        if (networkResponse == null) {
            if (error.getClass().equals(TimeoutError.class)) {
                // Show timeout error message
                errMessage = context.getResources().getString(R.string.error_api_request_timeout);
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errMessage = context.getResources().getString(R.string.error_api_failed_to_connect_to_server);
            }
        }
        else if (networkResponse.statusCode == 404) {
            errMessage = context.getResources().getString(R.string.error_api_resource_not_found);
        } else if (networkResponse.statusCode == 401 || networkResponse.statusCode == 403) {
            // Authorization failures send the user to login and return early, which skips the
            // logging and the Crashlytics report below.
            errMessage = context.getResources().getString(R.string.error_api_unauthorized);
            logout(errMessage);
            return errMessage;
        } else if (networkResponse.statusCode == 400) {
            errMessage = context.getResources().getString(R.string.error_api_status_code_400);
        } else if (networkResponse.statusCode == 500) {
            errMessage = context.getResources().getString(R.string.error_api);
        }

        error.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(error);
        Log.i("Error", errMessage);

        return errMessage;
    }

    /**
     * Opens LoginActivity with the message passed as the "errorMessage" extra.
     */
    protected void logout(String errorMessage) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("errorMessage", errorMessage);
        context.startActivity(intent);
    }

    /**
     * Envelope for reads, holding the backend path, the method GET and the target server; the
     * caller posts it as the body to apiUrl.
     */
    protected JSONObject getParams(String path, String server) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("url", path);
            jsonParam.put("method", "GET");
            jsonParam.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam;
    }

    /**
     * Envelope for writes: setObject is stored as a string under "content", so it must already be
     * serialized JSON text.
     */
    protected JSONObject postParams(String url, String setObject, String server) {
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("url", url);
            jsonParam.put("method", "POST");
            jsonParam.put("content", setObject);
            jsonParam.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam;
    }
}
