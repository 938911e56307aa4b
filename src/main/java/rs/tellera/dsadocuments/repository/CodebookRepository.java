/*
 * Loads codebook entries as Codebook items from two endpoints and delivers them to one of two
 * listeners. getCodebook and getCodebookOkHttp post a JSON body built by getParams to apiUrl and
 * parse a "response" array with Gson. getStatuses and getReasons are fixed lookups through the
 * OkHttp path. getRelatedList and getList post a form to the list_url resource, read the reply
 * with readListResponse and build entries with Codebook.createCodebooks. Every path except
 * getRelatedList reports to CodebookListener through onSuccess and onFailure, while getRelatedList
 * reports only to ListListener.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.RequestSingleton;
import rs.tellera.dsadocuments.models.Codebook;
import rs.tellera.dsadocuments.models.ListResponseModel;
import rs.tellera.dsadocuments.models.Server;

/**
 * Listeners are plain fields that each setter call replaces. When none is set, results are
 * dropped.
 */
public class CodebookRepository extends RaiffRepository {
    private static final String TAG = "CodebookRepository";
    private CodebookListener callback;

    public interface CodebookListener {
        void onCodebookSuccess(ArrayList<Codebook> codebook);

        void onCodebookFailure(String message);
    }

    /**
     * Set for getRelatedList; no other method here reads it.
     */
    private ListListener listCallback;

    public interface ListListener {
        void onRelatedListSuccess(ArrayList<Codebook> codebook);

        void onRelatedListFailure(String message);
    }

    public void setListCallback(ListListener callback) {
        this.listCallback = callback;
    }

    public void setCallback(CodebookListener callback) {
        this.callback = callback;
    }

    public CodebookRepository(Context context) {
        super(context);
    }

    /**
     * Passes the path string "/lookuplist/SC2STOMN" as the code, so the lookup is built by
     * getParams and sent through the OkHttp client.
     */
    public void getStatuses() {
        getCodebookOkHttp(String.format("/lookuplist/%s", "SC2STOMN"));
    }

    /**
     * Same as getStatuses, with the code "sc2razod" in the path.
     */
    public void getReasons() {
        getCodebookOkHttp(String.format("/lookuplist/%s", "sc2razod"));
    }

    /**
     * A new list is made for each call, so replies from overlapping calls fill separate lists. No
     * retry policy is set here, unlike the calls in ApplicationsResourceRepository.
     */
    public void getCodebook(String code) {
        ArrayList<Codebook> codebooks = new ArrayList<>();
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, apiUrl, getParams(code, Server.DSA), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG, response.toString());
                    String error = getErrorMessage(response);
                    // A null error means success. The "response" field is read as text and parsed
                    // again as a JSON array, and Gson maps each element. An empty array gives
                    // success with an empty list. Any exception, including a missing field, gives
                    // the generic error_api text.
                    if (error == null) {
                        Codebook codebook = null;
                        String jsonData = response.getString("response");
                        JSONArray array = new JSONArray(jsonData);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            codebook = gson.fromJson(object.toString(), Codebook.class);
                            codebooks.add(codebook);
                        }
                        onSuccess(codebooks);
                    } else {
                        onFailure(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * OkHttp version of getCodebook with the same parsing. Its callbacks run on an OkHttp worker
     * thread, so the listener is called off the main thread.
     */
    public void getCodebookOkHttp(String code) {
        ArrayList<Codebook> codebooks = new ArrayList<>();

        JSONObject postData = getParams(code, Server.DSA);
        RequestBody body = RequestBody.create(postData.toString(), MEDIA_TYPE_JSON);
        Request request = new Request.Builder().url(apiUrl)
                .post(body)
                .build();


        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // Qualified because the anonymous Callback declares its own onFailure(Call,
                    // IOException).
                    CodebookRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    try {
                        // The body is read once into a string. A body that is not JSON lands in
                        // the catch and is reported with the error_api text, not the exception
                        // message.
                        String responseString = response.body().string();
                        JSONObject res = new JSONObject(responseString);
                        Log.d(TAG, responseString);
                        String error = getErrorMessage(res);
                        if (error == null) {
                            Codebook codebook = null;
                            String jsonData = res.getString("response");
                            JSONArray array = new JSONArray(jsonData);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                codebook = gson.fromJson(object.toString(), Codebook.class);
                                codebooks.add(codebook);
                            }
                            onSuccess(codebooks);
                        } else {
                            CodebookRepository.this.onFailure(error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CodebookRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                    }

                }
            });

        } catch (Exception e) {
            // Only errors thrown while building or enqueuing the call reach this catch; network
            // failures arrive through the callback above.
            e.printStackTrace();
            onFailure(e.getMessage());
        }

    }

    /**
     * Posts a form to the list_url resource for values that depend on another field. The result
     * goes only to listCallback, never to CodebookListener.
     */
    public void getRelatedList(String url, String dependent_field, String value, String insert) {
        String list_url = context.getResources().getString(R.string.list_url);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, list_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Response", response);
                ListResponseModel listResponse = readListResponse(response);

                // A response with non-null fields wins even if a message is also present. A body
                // that is not JSON, or has neither, is a failure.
                if (listResponse != null && listResponse.fields != null) {
                    try {
                        // A failure while building entries from fields gets its own string
                        // resource instead of error_api.
                        ArrayList<Codebook> fields = Codebook.createCodebooks(listResponse.fields);
                        if (listCallback != null) {
                            listCallback.onRelatedListSuccess(fields);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listCallback != null)
                            listCallback.onRelatedListFailure(context.getResources().getString(R.string.neuspesno_parsiranje_vrednosti_sifarnika));
                    }

                } else if (listResponse != null && listResponse.message != null && !listResponse.message.isEmpty()) {
                    if (listCallback != null) listCallback.onRelatedListFailure(listResponse.message);
                } else {
                    Log.d(TAG, "getRelatedList: greska");
                    if (listCallback != null)
                        listCallback.onRelatedListFailure(context.getResources().getString(R.string.error_api));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listCallback != null) listCallback.onRelatedListFailure(getError(error));
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // below line we are creating a map for
                // storing our values in key and value pair.
                Map<String, String> params = new HashMap<String, String>();

                // on below line we are passing our key
                // and value pair to our parameters.
                params.put("url", url);
                params.put("name", dependent_field);
                params.put("value", value);
                // insert is left out of the form when null, while the other three keys are always
                // put, even when their values are null.
                if (insert != null)
                    params.put("insert", insert);

                // at last we are returning our params.
                return params;
            }
        };

        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Sends the same request and applies the same reply rules as getRelatedList, except that value
     * is also left out when null. The result goes to CodebookListener through onSuccess and
     * onFailure.
     */
    public void getList(String url, String key, String value, String insert) {
        String list_url = context.getResources().getString(R.string.list_url);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, list_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                ListResponseModel listResponse = readListResponse(response);

                // Uses the same order as getRelatedList: fields first, then a non-empty message,
                // otherwise the generic error.
                if (listResponse != null && listResponse.fields != null) {
                    try {
                        ArrayList<Codebook> fields = Codebook.createCodebooks(listResponse.fields);
                        CodebookRepository.this.onSuccess(fields);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(context.getResources().getString(R.string.neuspesno_parsiranje_vrednosti_sifarnika));
                    }
                } else if (listResponse != null && listResponse.message != null && !listResponse.message.isEmpty()) {
                    onFailure(listResponse.message);
                } else {
                    Log.d(TAG, "getRelatedList: greska");
                    onFailure(context.getResources().getString(R.string.error_api));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailure(getError(error));
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // below line we are creating a map for
                // storing our values in key and value pair.
                Map<String, String> params = new HashMap<String, String>();

                // on below line we are passing our key
                // and value pair to our parameters.
                params.put("url", url);
                params.put("name", key);
                if (value != null)
                    params.put("value", value);
                if (insert != null)
                    params.put("insert", insert);
                // at last we are returning our params.
                return params;
            }
        };

        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * A body that is not JSON gives null, as an empty one does.
     */
    private ListResponseModel readListResponse(String response) {
        // Only JsonSyntaxException is caught. The callers treat a null model like one with neither
        // fields nor message, so both end in the generic error.
        try {
            return gson.fromJson(response, ListResponseModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports only to CodebookListener; getRelatedList calls listCallback directly instead.
     */
    private void onFailure(String errorMessage) {
        if (callback != null) callback.onCodebookFailure(errorMessage);
    }

    private void onSuccess(ArrayList<Codebook> codebook) {
        if (callback != null) callback.onCodebookSuccess(codebook);
    }
}
