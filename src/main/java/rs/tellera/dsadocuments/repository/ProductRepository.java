/*
 * Fetches product lists and resubmittable application products from the server tagged Server.DSA
 * and hands them to listener interfaces. Each request is wrapped by the base class into a JSON
 * envelope that names a backend path, a method and a server. That envelope is posted to the single
 * apiUrl, either through the shared Volley queue or through the OkHttp client built by the base
 * class. The reply's "response" field holds a JSON array as text, which is parsed element by
 * element with Gson. Results and errors reach the caller only through the listener set beforehand:
 * product calls go to the product callback and resubmit calls to the resubmit callback.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.RequestSingleton;
import rs.tellera.dsadocuments.models.Product;
import rs.tellera.dsadocuments.models.Resubmit;
import rs.tellera.dsadocuments.models.ResubmitProduct;
import rs.tellera.dsadocuments.models.Server;

public class ProductRepository extends RaiffRepository {
    private static final String TAG = "ProductRepository";
    /**
     * Receives the results of both product-listing methods; while it is null, those results and
     * errors are dropped.
     */
    private ProductRepositoryCallback callback;
    /**
     * Receives the results of resubmitList only; while it is null, those results and errors are
     * dropped.
     */
    private ProductResubmitRepositoryCallback resubmitCallback;

    public void setCallback(ProductRepositoryCallback callback) {
        this.callback = callback;
    }
    public void setResubmitCallback(ProductResubmitRepositoryCallback callback) {
        this.resubmitCallback = callback;
    }

    public ProductRepository(Context context) {
        super(context);
    }

    //Get Products
    public void listProductsResource(String pointOfSaleId, String productId) {
        // The path is built from the optional ids: a null or empty pointOfSaleId gives
        // "/products/", pointOfSaleId "12" gives "/products/pointsofsale/12", and adding productId
        // "7" gives "/products/pointsofsale/12/7"; productId is ignored when pointOfSaleId is
        // missing.
        String path = "/products/";
        if (pointOfSaleId != null && pointOfSaleId.length() > 0) {
            path += "pointsofsale";
            path += "/" + pointOfSaleId;
            if (productId != null && productId.length() > 0) {
                path += "/" + productId;
            }
        }
        // A fresh list is made for each call and filled inside the listener once the reply
        // arrives; it is final so the anonymous listener can capture it.
        final ArrayList<Product> products = new ArrayList<>();
        Log.d(TAG, path);
        // The HTTP call is a POST to apiUrl, while the envelope from getParams carries the real
        // path with method GET.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST, apiUrl, getParams(path, Server.DSA),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A non-null message in the reply means the server reported an error,
                            // even though the HTTP exchange succeeded.
                            String errMsg = getErrorMessage(response);
                            Log.d(TAG, response.toString());
                            if (errMsg == null) {
                                // The "response" value is read as a string and parsed again, so it
                                // must contain a JSON array serialized as text; an empty array
                                // yields an empty list passed to onSuccess.
                                String productsData = response.getString("response");
                                JSONArray responseJSON = new JSONArray(productsData);
                                for (int i = 0; i < responseJSON.length(); i++) {
                                    JSONObject object = responseJSON.getJSONObject(i);
                                    // Each element is turned back into text and mapped onto
                                    // Product by Gson, matching JSON keys to field names.
                                    Product product = gson.fromJson(object.toString(), Product.class);
                                    products.add(product);
                                }
                                onSuccess(products);
                            }
                            else {
                                onFailure(errMsg);
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a missing "response" field or a value
                            // that is not an array, becomes the generic API error text.
                            e.printStackTrace();
                            onFailure(context.getResources().getString(R.string.error_api));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // getError maps the Volley error to a message from string resources and, for 401
                // or 403, also opens the login screen.
                onFailure(getError(error));
            }
        });
        // Adding request to request queue
        RequestSingleton.getInstance(context).addToRequestQueue(jsonObjReq);
    }

    /**
     * Performs the same request and parsing as listProductsResource, but sends it through the
     * OkHttp client, whose cookie jar and 300-second timeouts come from the base class.
     */
    public void listProductsResourceOkHttp(String pointOfSaleId, String productId) {
        String path = "/products/";
        if (pointOfSaleId != null && pointOfSaleId.length() > 0) {
            path += "pointsofsale";
            path += "/" + pointOfSaleId;
            if (productId != null && productId.length() > 0) {
                path += "/" + productId;
            }
        }
        final ArrayList<Product> products = new ArrayList<>();
        Log.d(TAG, path);
        // The envelope JSON is serialized and sent as the raw body with the application/json media
        // type.
        RequestBody body = RequestBody.create(getParams(path, Server.DSA).toString(), MEDIA_TYPE_JSON);
        Request request = new Request.Builder()
                .url(apiUrl)
                .post(body)
                .build();
        try {
            // enqueue returns at once and runs the callback on an OkHttp worker thread, not the
            // main thread, so callback implementations must switch threads before touching views.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {
                    // Error
                    e.printStackTrace();
                    // Qualified with ProductRepository.this because inside the anonymous Callback
                    // the name onFailure resolves to Callback's own method, which takes different
                    // arguments.
                    ProductRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    try {
                        // The body can be read only once, so its text is kept here and parsed from
                        // this string.
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        String errMsg = getErrorMessage(jsonObject);
                        // This logs the OkHttp response object (status line and URL), not the
                        // body.
                        Log.d(TAG, response.toString());
                        if (errMsg == null) {
                            String productsData = jsonObject.getString("response");
                            JSONArray responseJSON = new JSONArray(productsData);
                            for (int i = 0; i < responseJSON.length(); i++) {
                                JSONObject object = responseJSON.getJSONObject(i);
                                Product product = gson.fromJson(object.toString(), Product.class);
                                products.add(product);
                            }
                            // The unqualified call reaches the outer onSuccess because Callback
                            // declares no method of that name.
                            onSuccess(products);
                        }
                        else {
                            ProductRepository.this.onFailure(errMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ProductRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                    }
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while enqueuing; failures of the request itself
            // arrive in the callback above.
            e.printStackTrace();
            onFailure(e.getMessage());
        }
    }

    /**
     * Posts a Resubmit entity to /applications/resubmitlist and reports ResubmitProduct items to
     * the resubmit callback; the Resubmit constructor takes officerId first, then id, then
     * pointOfSaleId.
     */
    public void resubmitList(String id, String pointOfSaleId, String officerId) {
        Resubmit resubmit = new Resubmit(officerId, id, pointOfSaleId);
        // Serialized to a JSON string, which postParams stores as the envelope's "content" text
        // rather than as a nested object.
        String strEntity = gson.toJson(resubmit);

        final ArrayList<ResubmitProduct> products = new ArrayList<>();
        Log.d(TAG, "request: " + strEntity);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST, apiUrl, postParams("/applications/resubmitlist", strEntity, Server.DSA),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errMsg = getErrorMessage(response);
                            Log.d(TAG, response.toString());
                            if (errMsg == null) {
                                String productsData = response.getString("response");
                                JSONArray responseJSON = new JSONArray(productsData);
                                for (int i = 0; i < responseJSON.length(); i++) {
                                    JSONObject object = responseJSON.getJSONObject(i);
                                    ResubmitProduct product = gson.fromJson(object.toString(), ResubmitProduct.class);
                                    products.add(product);
                                }
                                onSuccessResubmit(products);
                            }
                            else {
                                onFailureResubmit(errMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailureResubmit(context.getResources().getString(R.string.error_api));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the product requests, errors here go to the resubmit callback, so a
                // caller that set only the product callback never hears of them.
                onFailureResubmit(getError(error));
            }
        });

        // Volley retry policy: a first timeout of 6000 ms, up to 2 retries and a backoff
        // multiplier of 2, so the timeouts grow 6000, 18000 and 54000 ms across at most three
        // attempts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(6000,2,2));
        // Adding request to request queue
        RequestSingleton.getInstance(context).addToRequestQueue(jsonObjReq);
    }

    /**
     * Requests the unfiltered list, with path "/products/", through the OkHttp variant.
     */
    public void listProductsResource() {
        listProductsResourceOkHttp(null, null);
    }

    /**
     * Does nothing when no product callback is registered.
     */
    private void onSuccess(ArrayList<Product> products) {
        if (callback != null) {
            callback.onProductsSuccess(products);
        }
    }

    /**
     * Shared entry for product failures from both transports and from the catch blocks above.
     */
    protected void onFailure(String message) {
        if (callback != null) {
            callback.onProductsFailure(message);
        }
    }

    private void onSuccessResubmit(ArrayList<ResubmitProduct> products) {
        if (resubmitCallback != null) {
            resubmitCallback.onResubmitProductsSuccess(products);
        }
    }

    protected void onFailureResubmit(String message) {
        if (resubmitCallback != null) {
            resubmitCallback.onResubmitProductsFailure(message);
        }
    }

    /**
     * Implemented by the caller and registered with setCallback before any listing call, since
     * results are not stored for later delivery.
     */
    public interface ProductRepositoryCallback {
        void onProductsSuccess(ArrayList<Product> products);
        void onProductsFailure(String error);
    }

    public interface ProductResubmitRepositoryCallback {
        void onResubmitProductsSuccess(ArrayList<ResubmitProduct> products);
        void onResubmitProductsFailure(String error);
    }
}
