/*
 * Loads canned server responses from the app's assets: login.json and requests.json are parsed
 * into JSONObject, form.json is returned as raw text.
 */
package rs.tellera.dsadocuments;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FakeResponse {
    protected final Context context;

    public FakeResponse(Context context) {
        this.context = context;
    }

    @Nullable
    public JSONObject getLoginResponse() {
        JSONObject response = null;
        try {
            // If parsing throws JSONException, the stack trace is printed and null is returned.
            response = new JSONObject(loadJSONFromAsset("login.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Nullable
    public JSONObject getApplicationsResourceResponse() {
        JSONObject response = null;
        try {
            response = new JSONObject(loadJSONFromAsset("requests.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Nullable
    public String getFormResponse() {
        return loadJSONFromAsset("form.json");
    }
    /**
     * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8; any
     * IOException gives null.
     */
    public String loadJSONFromAsset(String asset) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(asset);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

}
