/*
 * Sends the agent-related HTTP calls (login, agent lists, logout, sales-point validation,
 * forwarding a request and fetching a message) and reports each outcome through a listener
 * interface. Most operations have a Volley version queued on RequestSingleton; login, logout and
 * validation also have an OkHttp version enqueued on the inherited client. Each listener field is
 * read only when a response arrives, so callers must register it before starting a call, and a
 * listener left null means that result is dropped. Login results from every path go through
 * handleAgentResponse into onSuccess or onFailure. Volley delivers on the main thread, while
 * OkHttp callbacks, and so the listeners they call, run on a background thread.
 */
package rs.tellera.dsadocuments.repository;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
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
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.RequestSingleton;
import rs.tellera.dsadocuments.Settings;
import rs.tellera.dsadocuments.Utility;
import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.AgentForwardModel;
import rs.tellera.dsadocuments.models.Server;

public class AgentRepository extends RaiffRepository {
    /**
     * Content type of the JSON body posted by agentLoginOkHttp.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Listener fields start as null. Every response path checks for null before calling one,
     * except the fake-response branch of salesPointValidate.
     */
    private LoginCallback loginCallback = null;
    private LogoutCallback logoutCallback = null;
    private AgentsResponseListener agentsCallback = null;
    private SalesPointValidateCallback salesPointValidateCallback = null;
    private ForwardRequestListener forwardRequestListener = null;
    private MessageListener messageListener;
    private static final String TAG = "AgentRepository";

    /**
     * A setter only swaps the field. Changing a listener while a call is in flight sends that
     * call's result to the new listener.
     */
    public void setLoginCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    public void setLogoutCallback(LogoutCallback callback) {
        this.logoutCallback = callback;
    }

    public void setAgentsCallback(AgentsResponseListener callback) {
        this.agentsCallback = callback;
    }

    public void setSalesPointValidateCallback(SalesPointValidateCallback callback) {
        this.salesPointValidateCallback = callback;
    }

    public void setForwardRequestListener(ForwardRequestListener callback) {
        this.forwardRequestListener = callback;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public AgentRepository(Context context) {
        super(context);
    }

    /**
     * Filled by agentLogin, agentLoginOkHttp and the fake-response path, all through
     * handleAgentResponse.
     */
    public interface LoginCallback {
        void onLoginSuccess(Agent agent);
        void onLoginFailed(String error);
    }

    public interface LogoutCallback {
        void onLogoutSuccess();
        void onLogoutFailed(String error);
    }

    public interface AgentsResponseListener {
        void onAgentsLoaded(ArrayList<Agent> agents);
        void onAgentsFailed(String error);
    }

    /**
     * A failure carries every message the server returned, or one generic error_api message when
     * nothing could be parsed.
     */
    public interface SalesPointValidateCallback {
        void onSalesPointValidateSuccess();
        void onSalesPointValidateFailure(String[] errors);
    }

    public interface ForwardRequestListener {
        void onForwardSuccess();
        void onForwardFailure(String error);
    }

    public interface MessageListener {
        void onMessageReceived(String message);
    }

    /**
     * Puts agent and password into the path segments and wraps the path with getParams for
     * Server.DSA. The result is posted as a JSON body to apiUrl.
     */
    public void agentLogin(String agent, String password) {
        String path = String.format("/agentlogin/%s/%s", agent, password);
        JSONObject params = getParams(path, Server.DSA);
        // With fake responses on, no request is sent and the canned login response is handled at
        // once. A JSONException there is only printed, so loginCallback gets no callback at all.
        if (Settings.USE_FAKE_RESPONSE) {
            try {
                handleAgentResponse(fakeResponse.getLoginResponse());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, apiUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // handleAgentResponse reports normal success and server errors itself. Only
                    // exceptions thrown while it parses reach the catch below.
                    handleAgentResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, a Gson parse error as well as a missing "response" key, is
                    // reported as the generic error_api text and not as the exception message.
                    onFailure(context.getResources().getString(R.string.error_api));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (Settings.USE_FAKE_RESPONSE) {
                    try {
                        handleAgentResponse(fakeResponse.getLoginResponse());
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                error.printStackTrace();
                // getError turns the VolleyError into the text handed to onLoginFailed.
                onFailure(getError(error));
            }
        });
        // Long timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                34_000,
                0,
                0.0F));
        // Queued on the shared RequestSingleton queue, so the response arrives later on the main
        // thread.
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Sends the same path and params as agentLogin, but over OkHttp, with no fake-response branch
     * and with the default retry and timeout settings of the inherited client.
     */
    public void agentLoginOkHttp(String agent, String password) {
        String path = String.format("/agentlogin/%s/%s", agent, password);
        JSONObject params = getParams(path, Server.DSA);

        // The JSONObject built by getParams is turned into text and sent as an application/json
        // body.
        RequestBody body = RequestBody.create(params.toString(), JSON);
        Request request = new Request.Builder().url(apiUrl).post(body).build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // The outer class is named because this anonymous Callback has its own
                    // onFailure(Call, IOException). A plain call would not reach the repository's
                    // onFailure(String).
                    AgentRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    JSONObject jo = null;
                    // Catching Throwable covers a null body, invalid JSON and Gson errors alike.
                    // All of them become error_api.
                    try {
                        jo = new JSONObject(response.body().string());
                        Log.d("AgentLogin", jo.toString());
                        handleAgentResponse(jo);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        AgentRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only reached if building or enqueuing the call throws. The raw exception message is
            // passed on, which may be null.
            onFailure(e.getMessage());
        }
    }

    /**
     * Success is decided only by getErrorMessage returning null. The "response" value is then
     * turned back into text and mapped by Gson onto Agent. A missing "response" key throws
     * JSONException to the caller.
     */
    private void handleAgentResponse(JSONObject response) throws JSONException {
        Log.d(TAG, "agentLogin response:" + response);
        String error = getErrorMessage(response);
        if (error == null) {
            onSuccess(gson.fromJson(response.get("response").toString(), Agent.class));
        } else {
            onFailure(error);
        }
    }

    /**
     * Shorthand for the unfiltered list. Both path segments are left out.
     */
    public void getAgents() {
        getAgents(null, null);
    }

    public void getAgents(String salesPointNumber) {
        getAgents(salesPointNumber, null);
    }

    /**
     * Builds the path step by step, and divisionNumber counts only after a sales point. Example:
     * ("12", "3") gives "/agents/12/3", ("12", null) gives "/agents/12", and (null, "3") gives
     * just "/agents".
     */
    public void getAgents(String salesPointNumber, String divisionNumber) {
        String path = "/agents";
        if (salesPointNumber != null) {
            path = path.concat("/" + salesPointNumber);

            if (divisionNumber != null) {
                path = path.concat("/" + divisionNumber);
            }
        }
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, apiUrl, getParams(path, Server.DSA), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respJSON) {
                try {
                    ArrayList<Agent> agentsList = new ArrayList<>();
                    Log.d(TAG, "getAgents response:" + respJSON);
                    String error = getErrorMessage(respJSON);
                    if (error == null) {
                        // Android's getString turns a non-string value into its JSON text. So this
                        // works whether "response" holds an array or a string containing one.
                        String resp = respJSON.getString("response");
                        JSONArray arr = new JSONArray(resp);

                        // Each element is mapped on its own. An empty array still counts as
                        // success and passes an empty list to onAgentsLoaded.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json = arr.getJSONObject(i);

                            Agent agent = gson.fromJson(json.toString(), Agent.class);
                            agentsList.add(agent);
                        }

                        if (agentsCallback != null) {
                            agentsCallback.onAgentsLoaded(agentsList);
                        }
                    } else {
                        onAgentsFailure(error);
                    }

                } catch (Exception e) {
                    // One bad element drops the whole list. The listener then gets only error_api
                    // and no partial result.
                    e.printStackTrace();
                    if (agentsCallback!= null) {
                        agentsCallback.onAgentsFailed(context.getResources().getString(R.string.error_api));
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (agentsCallback!= null) {
                    agentsCallback.onAgentsFailed(getError(error));
                }
            }
        });
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The path is /agentpointsofsales/<salesPoint>/<authorization>. The parsing and listener
     * handling are the same as in getAgents and report to the same agentsCallback.
     */
    public void getAgentsWithAuthorization(String salesPointNumber, String authorization) {
        String path = String.format("/agentpointsofsales/%s/%s", salesPointNumber, authorization);
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, apiUrl, getParams(path, Server.DSA), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respJSON) {
                try {
                    ArrayList<Agent> agents = new ArrayList<>();
                    Log.d(TAG, "getAgentsWithAuthorization response:" + respJSON);
                    String error = getErrorMessage(respJSON);

                    if (error == null) {
                        String resp = respJSON.getString("response");
                        JSONArray arr = new JSONArray(resp);

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json = arr.getJSONObject(i);

                            Agent agent = gson.fromJson(json.toString(), Agent.class);
                            agents.add(agent);
                        }

                        if (agentsCallback!= null) {
                            agentsCallback.onAgentsLoaded(agents);
                        }

                    } else {
                        onAgentsFailure(error);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (agentsCallback!= null) {
                        agentsCallback.onAgentsFailed(context.getResources().getString(R.string.error_api));
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (agentsCallback!= null) {
                    agentsCallback.onAgentsFailed(getError(error));
                }
            }
        });
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    public void logout() {
        // The dialog needs a context that can show windows. Both listener branches dismiss it, so
        // it closes whatever the outcome.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Odjava...");
        pd.show();
        String url = baseUrl + "/aspx/login/logout.aspx";
        // The response body is ignored. Any reply counts as a finished logout.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                if (logoutCallback != null) {
                    logoutCallback.onLogoutSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                error.printStackTrace();
                // a failed logout request still counts as logged out
                if (logoutCallback != null) {
                    logoutCallback.onLogoutSuccess();
                }
            }
        });
        RequestSingleton.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Every outcome counts as success: a network failure, any HTTP status, or an exception while
     * enqueuing. No progress dialog is shown, and the callback may run on a background thread.
     */
    public void logoutOkHttp() {
        String url = baseUrl + "/aspx/login/logout.aspx";
        Request request = new Request.Builder().url(url).get().build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutSuccess();
                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // Closes the unread response so its connection is released.
                    response.close();
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutSuccess();
                    }
                }
            });
        } catch (Exception e) {
            if (logoutCallback != null) {
                logoutCallback.onLogoutSuccess();
            }
        }
    }

    /**
     * Posts sales_point as a form field to the validation page. The reply should be a JSON array
     * of message strings.
     */
    public void salesPointValidate(final String salesPointId) {
        String url = baseUrl + "/aspx/login/sales_point_validate.aspx";
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    // a non-empty array of messages means validation failed
                    String[] errors = gson.fromJson(response, String[].class);
                    // Gson returns null for an empty body, so both an empty reply and "[]" count
                    // as success. For example, ["Closed"] gives a failure with one message.
                    if (errors == null || errors.length <= 0) {
                        if (salesPointValidateCallback != null) {
                            salesPointValidateCallback.onSalesPointValidateSuccess();
                        }
                    } else {
                        if (salesPointValidateCallback != null) {
                            salesPointValidateCallback.onSalesPointValidateFailure(errors);
                        }
                    }
                } catch (Exception e) {
                    // A reply that is not a string array becomes a one-element array holding
                    // error_api.
                    String[] errors = new String[] {
                            context.getResources().getString(R.string.error_api)
                    };
                    if (salesPointValidateCallback != null) {
                        salesPointValidateCallback.onSalesPointValidateFailure(errors);
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With fake responses on, any network error counts as a successful validation.
                if (Settings.USE_FAKE_RESPONSE) {
                    salesPointValidateCallback.onSalesPointValidateSuccess();
                    return;
                }
                String[] errors = new String[] {
                        getError(error)
                };
                if (salesPointValidateCallback != null) {
                    salesPointValidateCallback.onSalesPointValidateFailure(errors);
                }
            }
        }) {
            // Volley form-encodes this map as the POST body of the StringRequest.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sales_point", salesPointId);
                return params;
            }
        };
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Applies the same rules as salesPointValidate over OkHttp. Here an empty or null array means
     * success and any non-empty array means failure. Results arrive on a background thread.
     */
    public void salesPointValidateOkHttp(final String salesPointId) {
        String url = baseUrl + "/aspx/login/sales_point_validate.aspx";

        RequestBody body = new FormBody.Builder()
                .add("sales_point", salesPointId)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String[] errors = new String[] {
                            context.getResources().getString(R.string.error_api)
                    };
                    if (salesPointValidateCallback != null) {
                        salesPointValidateCallback.onSalesPointValidateFailure(errors);
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // The body can be read only once, so it is kept in data for both logging and
                    // parsing.
                    String data = response.body().string();
                    Log.d(TAG, "onResponse: " + data);
                    String[] errors;
                    try {
                        errors = gson.fromJson(data, String[].class);
                    } catch (JsonSyntaxException e) {
                        errors = new String[] {
                                context.getResources().getString(R.string.error_api)
                        };
                    }
                    if (errors != null && errors.length > 0) {
                        if (salesPointValidateCallback != null) {
                            salesPointValidateCallback.onSalesPointValidateFailure(errors);
                        }
                    } else {
                        if (salesPointValidateCallback != null) {
                            salesPointValidateCallback.onSalesPointValidateSuccess();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached only when enqueuing itself throws. It reports the same generic message as a
            // network failure.
            String[] errors = new String[] {
                    context.getResources().getString(R.string.error_api)
            };
            if (salesPointValidateCallback != null) {
                salesPointValidateCallback.onSalesPointValidateFailure(errors);
            }
            e.printStackTrace();
        }
    }

    /**
     * The model is turned into JSON by Gson and then parsed again into a JSONObject, because
     * JsonObjectRequest takes a JSONObject as its body. If that parse fails, nothing is sent and
     * the listener gets the exception message.
     */
    public void forwardRequest(final AgentForwardModel model) {
        String url = baseUrl + "/aspx/requests/agent.aspx";
        String json = gson.toJson(model);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (forwardRequestListener != null) {
                forwardRequestListener.onForwardFailure(e.getMessage());
            }
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respJSON) {
                try {
                    Log.d(TAG, "forwardRequest response:" + respJSON);
                    String error = getErrorMessage(respJSON);
                    // Unlike login, an empty error string also counts as success here.
                    if (error == null || error.isEmpty()) {
                        if (forwardRequestListener != null) {
                            forwardRequestListener.onForwardSuccess();
                        }
                    } else {
                        if (forwardRequestListener != null) {
                            forwardRequestListener.onForwardFailure(error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (forwardRequestListener != null) {
                        // A parse exception in the handler is reported as error_api.
                        forwardRequestListener.onForwardFailure(context.getResources().getString(R.string.error_api));
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (forwardRequestListener != null) {
                    forwardRequestListener.onForwardFailure(getError(error));
                }
            }
        });
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fetches a text message by GET and reads the "response" key from the JSON reply. An empty
     * message is ignored. HTML is stripped before the message reaches messageListener.
     */
    public void getMessage() {
        String url = baseUrl + "/aspx/dsa/message.aspx";
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jo = new JSONObject(response);
                    String message = jo.getString("response");
                    // A missing key makes getString throw, which lands in the catch. An empty
                    // string returns here without calling the listener.
                    if (message == null || message.length() == 0) {
                        return;
                    }
                    if (messageListener != null) {
                        messageListener.onMessageReceived(Utility.stripHtml(message));
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed. The listener never hears about a failed fetch.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Shared by both agent-list methods for errors reported by the server, so the null check lives
     * in one place.
     */
    private void onAgentsFailure(String error) {
        if (agentsCallback != null) {
            agentsCallback.onAgentsFailed(error);
        }
    }

    /**
     * Shared by every login path, so a missing loginCallback drops a successful login without
     * notice.
     */
    private void onSuccess(Agent agent) {
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(agent);
        }
    }

    /**
     * Shared by every login failure path, whether the error text comes from the server, getError
     * or error_api.
     */
    private void onFailure(String error) {
        if (loginCallback != null) {
            loginCallback.onLoginFailed(error);
        }
    }

}
