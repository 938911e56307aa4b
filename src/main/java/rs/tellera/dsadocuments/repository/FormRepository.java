/*
 * Fetches form definitions and submits filled forms to the server, reporting outcomes through
 * listener fields that callers set beforehand; each listener is checked for null, so an unset one
 * drops its event. The getForm overloads, getFormUpdate and getFormUpdateOkHttp all pass the raw
 * reply body to handleFormResponse, which unwraps the JSON envelope and notifies the form
 * listener. sendOKHttp builds a multipart body from the form's text fields plus image and PDF
 * files located through UploadSession and FileManager, posts it with OkHttp, reports to the send
 * listener and logs failures to Crashlytics. sendToCore posts a short form-encoded request and
 * notifies the core listener.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import rs.tellera.dsadocuments.FileManager;
import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.RequestSingleton;
import rs.tellera.dsadocuments.SecurityHelper;
import rs.tellera.dsadocuments.Settings;
import rs.tellera.dsadocuments.UploadSession;
import rs.tellera.dsadocuments.models.Field;
import rs.tellera.dsadocuments.models.Form;

public class FormRepository extends RaiffRepository {
    private final static String TAG = "FormRepository";
    /**
     * Receives the result of every form fetch; all fetch variants share it, so a reply reaches
     * whichever listener is set at the moment it arrives.
     */
    private FormRepositoryListener callback;
    private FormRepositorySaveListener saveCallback;
    /**
     * Receives the outcome of sendOKHttp, including the early failure raised when an image cannot
     * be decrypted.
     */
    private FormRepositorySendListener sendCallback;
    /**
     * Receives the outcome of sendToCore only.
     */
    private CoreSenderListener coreSendCallback;

    public FormRepository(Context context) {
        super(context);
    }

    public void setCallback(FormRepositoryListener callback) {
        this.callback = callback;
    }

    public void setSaveCallback(FormRepositorySaveListener saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void setSendCallback(FormRepositorySendListener sendCallback) {
        this.sendCallback = sendCallback;
    }

    public void setCoreSendCallback(CoreSenderListener coreSenderListener) {
        this.coreSendCallback = coreSenderListener;
    }

    /**
     * Fetches a form by numeric id as a GET query parameter; for example id 12 appends
     * "?formId=12" to the configured form URL.
     */
    public void getForm(int id) {
        String url = context.getResources().getString(R.string.api_form_url) + "?formId=" + id;

        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleFormResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Passes Volley's raw message rather than getError's text, and that
                        // message can be null.
                        if (callback != null)
                            callback.onFormFailed(error.getMessage());
                    }
                });


        // Sets a 6000 ms first timeout, Volley's default single retry and a backoff multiplier of
        // 2, so the retry waits 6000 + 6000 × 2 = 18000 ms.
        request.setRetryPolicy(
                new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0F));


        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fetches a form by POSTing proizvod, jmbg and roba as form-encoded parameters to the same
     * form URL. Volley takes them from getParams when it builds the body.
     */
    public void getForm(final String proizvod, final String jmbg, final String roba) {
        String url = context.getResources().getString(R.string.api_form_url);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleFormResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null)
                            callback.onFormFailed(getError(error));
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Proizvod", proizvod);
                params.put("Jmbg", jmbg);
                params.put("Roba", roba);
                return params;
            }
        };


        // Sets a 30000 ms timeout with the default retry and a backoff multiplier of 1, so the
        // single retry waits 60000 ms.
        request.setRetryPolicy(
                new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fetches an existing request's form through query parameters. String.format inserts the
     * values without encoding, so they must already be URL-safe.
     */
    public void getFormUpdate(String goods, String productCode, String process, String formId) {
        String baseUrl = context.getResources().getString(R.string.api_form_url);
        String url = String.format("%s?request=%s&productCode=%s&method=%s&requestId=%s", baseUrl, goods,
                productCode, process, formId);
        // When the fake-response setting is on, the canned reply is parsed synchronously and the
        // built URL is ignored, so the listener fires before this method returns.
        if (Settings.USE_FAKE_RESPONSE) {
            handleFormResponse(fakeResponse.getFormResponse());
        } else {

            StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            handleFormResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null)
                                callback.onFormFailed(getError(error));
                            error.printStackTrace();
                        }
                    });

            request.setRetryPolicy(
                    new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestSingleton.getInstance(context).addToRequestQueue(request);
        }
    }


    /**
     * OkHttp version of getFormUpdate with the same URL. Its callbacks run on an OkHttp worker
     * thread, so the listener is notified off the main thread.
     */
    public void getFormUpdateOkHttp(String goods, String productCode, String process, String formId) {
        String baseUrl = context.getResources().getString(R.string.api_form_url);
        String url = String.format("%s?request=%s&productCode=%s&method=%s&requestId=%s", baseUrl, goods,
                productCode, process, formId);
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Exceptions thrown while scheduling the call are reported the same way as network
        // failures.
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null)
                        callback.onFormFailed(e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // The body is read without checking the HTTP status, so error replies also
                    // reach handleFormResponse and are judged only by their content.
                    handleFormResponse(response.body().string());
                }
            });
        } catch (Exception e) {
            if (callback != null)
                callback.onFormFailed(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Parses the envelope into FormResponse, then parses its response string a second time into a
     * Form. A non-empty message takes precedence over any form: {"message":"X"} reports "X", while
     * {"response":null} yields a null Form and reports error_api. A body that Gson maps to null,
     * such as an empty string, fires no callback. Any parse exception is sent to Crashlytics and
     * reported with its message.
     */
    private void handleFormResponse(String body) {
        Log.d(TAG, body);
        try {
            FormResponse response = gson.fromJson(body, FormResponse.class);
            if (response != null) {
                if (response.message != null && !response.message.isEmpty()) {
                    if (callback != null)
                        callback.onFormFailed(response.message);
                } else {
                    Form form = gson.fromJson(response.response, Form.class);
                    if (form == null) {
                        if (callback != null)
                            callback.onFormFailed(context.getResources().getString(R.string.error_api));
                    } else {
                        if (callback != null)
                            callback.onFormSuccess(form);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (callback != null)
                callback.onFormFailed(e.getMessage());
        }
    }

    /**
     * Renders a request body as UTF-8 text by writing it into an okio Buffer. An IOException is
     * returned as a descriptive string instead of being thrown.
     */
    private String requestBodyToString(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "Failed to parse request body: " + e.getMessage();
        }
    }

    /**
     * Submits one page of a form. A formId above zero adds a requestId part; zero or less leaves
     * it out. Text parts come first, then JmbgPotvrda, then file parts, and the request is
     * enqueued only if every image decrypts.
     */
    public void sendOKHttp(
            Form form, int pageNumber, String confirmJmbg, String menica, String komentar, String process, int formId
    ) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        multipartBuilder.addFormDataPart("formId", String.valueOf(form.getId()));
        multipartBuilder.addFormDataPart("request", form.getZahtev());
        multipartBuilder.addFormDataPart("pageNumber", String.valueOf(pageNumber));
        multipartBuilder.addFormDataPart("method", process);
        if (formId > 0) {
            multipartBuilder.addFormDataPart("requestId", String.valueOf(formId));
        }
        // Sends every non-file field except a JmbgPotvrda field, matched trimmed and
        // case-insensitively. That field is replaced by the single confirmJmbg part added after
        // the loop.
        for (Field field : form.getFields()) {
            Log.d(TAG, "field: " + field.naziv);
            if (!Objects.equals(field.type.getNaziv(), "file") && !"JmbgPotvrda".equalsIgnoreCase(field.naziv.trim())) {
                // Overwrites the stored content of the Menica and Komentar fields on the Form
                // object itself, so the caller's form keeps these values after the call.
                if (field.naziv.equalsIgnoreCase("Menica")) {
                    field.content = menica;
                }
                if (field.naziv.equalsIgnoreCase("Komentar")) {
                    field.content = komentar;
                }

                // Null content is sent as an empty part, so the field name still appears in the
                // body.
                if (field.content == null) {
                    multipartBuilder.addFormDataPart(field.naziv, "");
                } else {
                    multipartBuilder.addFormDataPart(field.naziv, field.content);
                }
            }
        }
        multipartBuilder.addFormDataPart("JmbgPotvrda", confirmJmbg);

        SecurityHelper securityHelper = new SecurityHelper(context);
        // Running total of decrypted image bytes, used only for the Crashlytics size log. PDFs are
        // not counted.
        long size = 0L;
        for (Field field : form.getFields()) {
            if (Objects.equals(field.type.getNaziv(), "file")) {
                // Locates each file field's files through its upload identifier. An empty path
                // array adds nothing for that field.
                String identifier = UploadSession.getInstance().getFileIdentifier(field);
                String[] photoPaths = FileManager.getInstance(context).getFilePaths(identifier);
                MediaType mediumImageType = MediaType.get("image/jpg");
                if (photoPaths.length > 0) {
                    for (int i = 0; i < photoPaths.length; i++) {
                        // Paths that are neither an image nor a PDF are skipped without any error.
                        if (FileManager.getInstance(context).isImage(photoPaths[i])) {
                            // Part names combine the field name with the position in the full path
                            // list. For field X with paths [image, pdf] the parts are X_0.jpg and
                            // X_1.pdf, and both use X as the part name.
                            String fileName = String.format("%s_%s.jpg", field.naziv, i);
                            try {
                                byte[] decryptedFile = securityHelper.decryptFile(photoPaths[i]);
                                size += decryptedFile.length;
                                multipartBuilder.addFormDataPart(field.naziv, fileName, RequestBody.create(mediumImageType, decryptedFile));
                            } catch (Exception e) {
                                e.printStackTrace();
                                String[] errors = new String[]{e.getMessage()};
                                if (sendCallback != null) {
                                    sendCallback.onSendFailure(errors);
                                }
                                return;
                            }
                        } else if (FileManager.getInstance(context).isPdf(photoPaths[i])) {
                            String fileName = String.format("%s_%s.pdf", field.naziv, i);
                            // PDF bytes come from getFileContentWithoutEncryption rather than
                            // SecurityHelper, and they are not added to size.
                            multipartBuilder.addFormDataPart(field.naziv, fileName, RequestBody.create(MediaType.parse("application/pdf"), FileManager.getInstance(context).getFileContentWithoutEncryption(photoPaths[i])));
                        }
                    }
                }
            }
        }
        MultipartBody requestBody = multipartBuilder.build();
        String url = context.getResources().getString(R.string.api_form_send_url);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // The size is formatted once here so that every failure path below can log it.
        String formattedSize = Formatter.formatShortFileSize(context, size);
        try {

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    recordExceptionInFirebase("", e, process, formId, form, formattedSize, pageNumber);
                    String[] errors = new String[]{e.getMessage()};
                    if (sendCallback != null) {
                        sendCallback.onSendFailure(errors);
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // Runs on an OkHttp worker thread. The body is read before the try, so an
                    // IOException here escapes to OkHttp instead of reaching the send listener.
                    String body = response.body().string();
                    Log.d(TAG, body);
                    try {
                        // The server replies with a JSON array of messages. An empty array, or a
                        // body Gson maps to null, counts as success; a non-array body throws and
                        // is reported as a failure.
                        String[] messages = gson.fromJson(body, String[].class);

                        if (messages != null && messages.length > 0) {
                            if (sendCallback != null) {
                                // A first message starting with "login" calls logout with that
                                // message instead of the failure callback. Like the other
                                // outcomes, this branch runs only when a send listener is set.
                                if (messages[0].startsWith("login")) {
                                    logout(messages[0]);
                                } else {
                                    recordExceptionInFirebase(body, new RuntimeException(messages[0]), process, formId, form, formattedSize, pageNumber);
                                    sendCallback.onSendFailure(messages);
                                }
                            }
                        } else {
                            if (sendCallback != null) {
                                sendCallback.onSendSuccess();
                            }
                        }
                    } catch (Exception e) {
                        recordExceptionInFirebase(body, e, process, formId, form, formattedSize, pageNumber);
                        String[] errors = new String[]{e.getMessage()};
                        if (sendCallback != null) {
                            sendCallback.onSendFailure(errors);
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            recordExceptionInFirebase("", e, process, formId, form, formattedSize, pageNumber);
            String[] errors = new String[]{e.getMessage()};
            if (sendCallback != null) {
                sendCallback.onSendFailure(errors);
            }
            e.printStackTrace();
        }
    }

    /**
     * Writes the request context as Crashlytics log lines before recording the exception, so they
     * are attached to that report. body is "" when there is no reply, and form must be non-null
     * because its id and getZahtev value are logged.
     */
    private void recordExceptionInFirebase(String body, Exception e, String process, int formId, Form form, String size, int pageNumber) {
        FirebaseCrashlytics.getInstance().log("method: " + process);
        FirebaseCrashlytics.getInstance().log("requestId: " + String.valueOf(formId));
        FirebaseCrashlytics.getInstance().log("response: " + body);
        FirebaseCrashlytics.getInstance().log("formId: " + String.valueOf(form.getId()));
        FirebaseCrashlytics.getInstance().log("request: " + form.getZahtev());
        FirebaseCrashlytics.getInstance().log("size: " + size);
        FirebaseCrashlytics.getInstance().log("pageNumber: " + String.valueOf(pageNumber));

        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Posts form-encoded Proizvod and request values to the send.aspx path under baseUrl. A JSON
     * reply whose getErrorMessage is null or empty counts as success. A non-JSON reply reports a
     * fixed parse-error text, and transport errors report error_api.
     */
    public void sendToCore(String goods, String productCode) {
        String url = String.format("%s/aspx/dsa/send.aspx", baseUrl);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "sendToCore " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String error = getErrorMessage(jsonObject);

                            if (error == null || error.isEmpty()) {
                                if (coreSendCallback != null) {
                                    coreSendCallback.onSendSuccess();
                                }
                            } else {
                                if (coreSendCallback != null) {
                                    coreSendCallback.onSendFailure(error);
                                }
                            }
                        } catch (JSONException e) {
                            if (coreSendCallback != null) {
                                coreSendCallback.onSendFailure("Greška prilikom parsiranja API odgovora");
                            }
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d(TAG, "sendToCore " + error.getMessage());


                        if (coreSendCallback != null)
                            coreSendCallback.onSendFailure(context.getResources().getString(R.string.error_api));

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Proizvod", productCode);
                params.put("request", goods);
                return params;
            }
        };


        request.setRetryPolicy(
                new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Outcome of sendToCore; a failure carries one message.
     */
    public interface CoreSenderListener {
        void onSendSuccess();

        void onSendFailure(String error);
    }

    /**
     * Outcome of sendOKHttp; a failure carries the server's message array or a one-element array
     * holding an exception message.
     */
    public interface FormRepositorySendListener {
        void onSendSuccess();

        void onSendFailure(String[] errors);
    }

    public interface FormRepositorySaveListener {
        void onSaveSuccess();

        void onSaveFailed(String[] errors);
    }

    /**
     * Outcome of the form fetches. Reply bodies reach it through handleFormResponse, and transport
     * errors are reported directly.
     */
    public interface FormRepositoryListener {
        void onFormSuccess(Form form);

        void onFormFailed(String error);
    }

    /**
     * Envelope of form fetch replies: response holds the Form as a JSON string, and message holds
     * a server error text that takes precedence.
     */
    public class FormResponse {
        public String response;
        public String message;
    }
}
