/*
 * Holds one Volley request queue for the process, created lazily on the first getInstance call.
 * That first call also installs a cookie manager that accepts all cookies as the default
 * CookieHandler, so connections that consult it share session cookies. Contexts passed on later
 * calls are ignored.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class RequestSingleton {
    private static RequestSingleton instance;
    private RequestQueue mQueue;

    private RequestSingleton(Context context){
        mQueue = Volley.newRequestQueue(context);
    }

    public static RequestSingleton getInstance(Context context){
        if(instance == null){
            CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
            instance = new RequestSingleton(context);
        }
        return instance;
    }

    public void addToRequestQueue(Request request){
        // Every request is logged through its toString before being queued.
        Log.d("REQUEST", request.toString());
        mQueue.add(request);
    }
}
