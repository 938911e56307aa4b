/*
 * Loads goods and their product by posting a JSON request built by getParams to apiUrl, through
 * either Volley or OkHttp. Both paths parse the same envelope. When getErrorMessage finds no
 * error, the response member is mapped to a GoodsContainer, and the listener receives the product
 * first and the items second; otherwise it gets a failure message. The no-argument getGoods uses
 * the OkHttp path, and every notification is checked against the single listener field.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.RequestSingleton;
import rs.tellera.dsadocuments.models.Goods;
import rs.tellera.dsadocuments.models.GoodsContainer;
import rs.tellera.dsadocuments.models.Product;
import rs.tellera.dsadocuments.models.Server;

public class GoodsRepository extends RaiffRepository {
    private final static String TAG = "GoodsRepository";
    private GoodsRepositoryCallback callback;

    public GoodsRepository(Context context) {
        super(context);
    }

    public void setCallback(GoodsRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the request path from id; for example "7" gives "/goods/7" and null gives "/goods".
     * The id is inserted as given.
     */
    public void getGoods(String id) {
        String request;
        if (id != null) {
            request = String.format("/goods/%s", id);
        } else {
            request = "/goods";
        }
        Log.d(TAG, "request: " + request);
        JSONObject jsonObject = getParams(request, Server.DSA);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, apiUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GoodsContainer container = new GoodsContainer();
                        try {
                            Log.d(TAG, "response: " + response.toString());
                            String error = getErrorMessage(response);
                            // Only a null error counts as success; an empty error string is passed
                            // on to onFailure.
                            if (error == null) {
                                // A missing response member makes JSONObject.get throw, which is
                                // reported as error_api.
                                container = gson.fromJson(response.get("response").toString(), GoodsContainer.class);
                                if (callback != null) {
                                    // The product is delivered before the items, so it has already
                                    // reached the listener when onGoodsSuccess fires.
                                    callback.onGoodsSuccessProduct(container.getProduct());
                                }
                                onSuccess(container.getItems());
                            } else {
                                onFailure(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(context.getResources().getString(R.string.error_api));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onFailure(getError(error));
                    }
                });

        RequestSingleton.getInstance(context).addToRequestQueue(jsonRequest);
    }

    /**
     * Sends the same request as getGoods over OkHttp. The callbacks run on an OkHttp worker thread
     * rather than the main thread.
     */
    public void getGoodsOkHttp(String id) {
        String request;
        if (id != null) {
            request = String.format("/goods/%s", id);
        } else {
            request = "/goods";
        }
        Log.d(TAG, "request: " + request);
        JSONObject jsonObject = getParams(request, Server.DSA);

        RequestBody body = RequestBody.create(jsonObject.toString(), MEDIA_TYPE_JSON);
        Request httpRequest = new Request.Builder()
                .url(apiUrl)
                .post(body)
                .build();

        try {
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // The call is qualified because, inside the Callback, the name onFailure
                    // resolves to Callback's own two-argument method and hides the outer
                    // one-argument overload.
                    GoodsRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    GoodsContainer container = new GoodsContainer();
                    // The body is read outside the try, so an IOException here escapes to OkHttp
                    // instead of notifying the listener.
                    String data = response.body().string();
                    try {

                        Log.d(TAG, "response: " + data);
                        JSONObject jsonObject = new JSONObject(data);
                        String error = getErrorMessage(jsonObject);
                        if (error == null) {
                            container = gson.fromJson(jsonObject.get("response").toString(), GoodsContainer.class);
                            if (callback != null) {
                                callback.onGoodsSuccessProduct(container.getProduct());
                            }
                            onSuccess(container.getItems());
                        } else {
                            GoodsRepository.this.onFailure(error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GoodsRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e.getMessage());
        }
    }

    /**
     * Fetches the full list through the OkHttp path with a null id, which requests "/goods".
     */
    public void getGoods() {
        getGoodsOkHttp(null);
    }

    /**
     * Both helpers drop the event when no listener is set.
     */
    private void onSuccess(Goods[] goods) {
        if (callback != null)
            callback.onGoodsSuccess(goods);
    }

    private void onFailure(String message) {
        if (callback != null)
            callback.onGoodsFailure(message);
    }

    public interface GoodsRepositoryCallback {
        void onGoodsSuccess(Goods[] goods);

        void onGoodsSuccessProduct(Product products);

        void onGoodsFailure(String message);
    }

}
