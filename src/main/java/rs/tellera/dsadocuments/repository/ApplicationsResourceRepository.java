/*
 * Fetches request-related resource lists and cancels requests over HTTP, turning JSON replies into
 * model lists for registered listeners. Callers set listeners through the setters first, then
 * start a call. Each reply is parsed in the request's callback and handed to onSuccess,
 * onSuccessSingle or the cancel listener. The ApplicationResource list can come from Volley, from
 * OkHttp, or from a canned reply when Settings.USE_FAKE_RESPONSE is set, and all three paths end
 * in handleApplicationsResourceResponse. Failures from any list call go through one onFailure,
 * which tells both list listeners, so a listener can hear of failures from a call it did not
 * start.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.RequestSingleton;
import rs.tellera.dsadocuments.Settings;
import rs.tellera.dsadocuments.models.ApplicationResource;
import rs.tellera.dsadocuments.models.ApplicationResourceRequest;
import rs.tellera.dsadocuments.models.Option;

/**
 * Listeners are held in plain fields. A later setter call replaces the earlier listener, and when
 * none is set, results are dropped without notice.
 */
public class ApplicationsResourceRepository extends RaiffRepository {
    private final static String TAG = "ApplicationsRepository";
    private ApplicationsResourceCallback callback;
    private ApplicationResourceCallback callbackSingleResource;
    /**
     * Used only by cancelRequest; onFailure never reaches it.
     */
    private RequestCancelCallback requestCancelCallback;

    /**
     * Receives the parsed ApplicationResource list from
     * listApplicationsResource(ApplicationResourceRequest) or its OkHttp variant. Its failure
     * method is also called when the Option list call fails.
     */
    public interface ApplicationsResourceCallback {
        void onApplicationsResourceSuccess(ArrayList<ApplicationResource> applicationsResource);

        void onApplicationsResourceFailure(String message);
    }

    /**
     * Receives Option items from the GET form of listApplicationsResource. Its failure method is
     * also called when the other list calls fail.
     */
    public interface ApplicationResourceCallback {
        void onApplicationResourceSuccess(ArrayList<Option> applicationResource);

        void onApplicationResourceFailure(String message);
    }

    public interface RequestCancelCallback {
        void onRequestCancelSuccess();
        void onRequestCancelFailure(String message);
    }


    public void setRequestCancelCallback(RequestCancelCallback requestCancelCallback) {
        this.requestCancelCallback = requestCancelCallback;
    }

    public void setCallback(ApplicationsResourceCallback callback) {
        this.callback = callback;
    }

    /**
     * Overloads the setCallback above. Java picks one by the argument's static type, so a bare
     * null argument would not compile without a cast.
     */
    public void setCallback(ApplicationResourceCallback callback) {
        this.callbackSingleResource = callback;
    }

    public ApplicationsResourceRepository(Context context) {
        super(context);
    }

    /**
     * Posts the request model as JSON and reports ApplicationResource items. The URL and JSON are
     * built before the fake-reply check, though the fake path uses neither.
     */
    public void listApplicationsResource(ApplicationResourceRequest resource) {
        String url = context.getResources().getString(R.string.api_requests_url);
        String jsonData = gson.toJson(resource);

        if (Settings.USE_FAKE_RESPONSE) {
            handleApplicationsResourceResponse(fakeResponse.getApplicationsResourceResponse());
            return;
        }


        // The Gson output is parsed again into a JSONObject because JsonObjectRequest takes a
        // JSONObject body. A parse failure goes to onFailure and nothing is sent.
        JSONObject postData = null;
        try {
            postData = new JSONObject(jsonData);
        } catch (JSONException jsonException) {
            Log.d(TAG, jsonException.getMessage());
            onFailure(jsonException.getMessage());
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleApplicationsResourceResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                onFailure(getError(error));
            }
        });
        // The first timeout is 30000 ms (30 s); the retry count and backoff multiplier are
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Sends the same request as listApplicationsResource through the shared OkHttp client. It has
     * no fake-reply branch and logs the outgoing JSON to Crashlytics.
     */
    public void listApplicationsResourceOkHttp(ApplicationResourceRequest resource) {
        String url = context.getResources().getString(R.string.api_requests_url);
        String jsonData = gson.toJson(resource);
        FirebaseCrashlytics.getInstance().log("REQUEST: " + jsonData);

        RequestBody body = RequestBody.create(jsonData, MEDIA_TYPE_JSON);
        Request request = new Request.Builder().url(url)
                .post(body)
                .build();


        try {
            // enqueue returns at once, and the callbacks below run on an OkHttp worker thread, so
            // listeners are called off the main thread. The outer catch only covers errors thrown
            // while building or enqueuing the call.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Qualified with the outer class because the anonymous Callback declares its
                    // own onFailure(Call, IOException).
                    ApplicationsResourceRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    try {
                        // The body can be read only once, so it is kept in responseString and
                        // parsed from there. A body that is not JSON lands in the catch and is
                        // reported with the exception text.
                        String responseString = response.body().string();
                        FirebaseCrashlytics.getInstance().log("ApplicationsRepository response: "+ response);
                        handleApplicationsResourceResponse(new JSONObject(responseString));
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        ApplicationsResourceRepository.this.onFailure(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            onFailure(e.getMessage());
        }
    }

    /**
     * A null from getErrorMessage means success. Any other value goes to onFailure as is, and the
     * whole reply is also recorded in Crashlytics. The "response" field is read as text and parsed
     * again as a JSON array, so it may hold an array or a string containing one. Each element is
     * turned back into text and mapped by Gson to ApplicationResource. An empty array gives
     * success with an empty list. A missing field or bad JSON gives the generic error_api text,
     * not the exception message.
     */
    private void handleApplicationsResourceResponse(JSONObject response) {
        try {
            Log.d(TAG, response.toString());
            String error = getErrorMessage(response);
            if (error == null) {
                ApplicationResource item = null;
                ArrayList<ApplicationResource> applicationResources = new ArrayList<>();
                String jsonData = response.getString("response");
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    item = gson.fromJson(object.toString(), ApplicationResource.class);
                    applicationResources.add(item);
                }
                onSuccess(applicationResources);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(response.toString()));
                onFailure(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            onFailure(context.getResources().getString(R.string.error_api));
        }
    }

    /**
     * GETs the Option list for one request. For example, id 42, type "A" and typeUkey "B" give
     * baseUrl + "/aspx/dsa/request.aspx?requestId=42&request=A&productCode=B", with each value
     * placed into the query as String.format prints it.
     */
    public void listApplicationsResource(int id,String type,String typeUkey) {
        String url = String.format("%s/aspx/dsa/request.aspx?requestId=%s&request=%s&productCode=%s",baseUrl,id,type,typeUkey);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                Option item = null;
                ArrayList<Option> applicationResource = new ArrayList<>();
                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // Parses the same way as handleApplicationsResourceResponse, but only
                    // JSONException is caught here, and the reply is not recorded in Crashlytics.
                    String error = getErrorMessage(jsonResponse);
                    if (error == null) {
                        String jsonData = jsonResponse.getString("response");
                        JSONArray array = new JSONArray(jsonData);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            item = gson.fromJson(object.toString(), Option.class);
                            applicationResource.add(item);
                        }
                        onSuccessSingle(applicationResource);
                    } else {
                        onFailure(error);
                    }

                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    onFailure(context.getResources().getString(R.string.error_api));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                onFailure(getError(error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Posts a form with requestId, request and reason to the request_cancel page under the
     * dsa_base_url resource. It reports only to requestCancelCallback and never touches the list
     * listeners.
     */
    public void cancelRequest(int requestId, String requestName,String reason) {
        String apiUrl = context.getResources().getString(R.string.dsa_base_url) + "/aspx/requests/request_cancel.aspx";
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {
                JSONObject response = null;
                try {
                    response = new JSONObject(responseText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (requestCancelCallback != null)
                        requestCancelCallback.onRequestCancelFailure(e.getMessage());
                    return;
                }
                // Unlike the list calls, an empty error string counts as success here; only a
                // non-empty one is a failure.
                String error = getErrorMessage(response);
                if (error != null && !error.isEmpty()) {
                    if (requestCancelCallback != null)
                        requestCancelCallback.onRequestCancelFailure(error);
                } else {
                    if (requestCancelCallback != null)
                        requestCancelCallback.onRequestCancelSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (requestCancelCallback != null) requestCancelCallback.onRequestCancelFailure(getError(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // below line we are creating a map for
                // storing our values in key and value pair.
                Map<String, String> params = new HashMap<String, String>();

                // on below line we are passing our key
                // and value pair to our parameters.
                params.put("requestId", String.valueOf(requestId));
                params.put("request", requestName);
                params.put("reason", reason);

                // at last we are returning our params.
                return params;
            }
        };


        // Uses a shorter first timeout than the list calls, 15000 ms, with the same default
        // retries and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Both list listeners are told, because the failure does not record which call it came from.
     */
    private void onFailure(String errorMessage) {
        if (callback != null) callback.onApplicationsResourceFailure(errorMessage);
        if (callbackSingleResource != null)
            callbackSingleResource.onApplicationResourceFailure(errorMessage);
    }

    /**
     * Success goes only to the listener of the matching call type; onSuccessSingle does the same
     * for Option lists.
     */
    private void onSuccess(ArrayList<ApplicationResource> applicationsResources) {
        if (callback != null) callback.onApplicationsResourceSuccess(applicationsResources);
    }

    private void onSuccessSingle(ArrayList<Option> applicationsResources) {
        if (callbackSingleResource != null)
            callbackSingleResource.onApplicationResourceSuccess(applicationsResources);
    }


}
