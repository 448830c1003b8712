/*
 * Wraps a Volley StringRequest whose form fields come from the given map and whose outcome goes to
 * a ServiceListener. One RequestQueue serves every instance, and each instance remembers only its
 * latest request so that cancelRequest can stop it.
 */
package com.bradelia.mylibrary.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one form-encoded Volley StringRequest and reports its reply on the main thread.
 */
public class ServiceRequest {
    public interface ServiceListener {
        void onCompleteListener(String response);

        void onErrorListener();
    }

    /**
     * Static and built lazily from the application context, so it outlives any one screen and is
     * shared by all instances.
     */
    private static RequestQueue requestQueue;
    private final Context context;
    private StringRequest stringRequest;

    public ServiceRequest(Context context) {
        this.context = context;
    }

    public void makeServiceRequest(String url, int method, final HashMap<String, String> params, final ServiceListener listener) {
        // The VolleyError is dropped, so onErrorListener learns only that the request failed, not
        // why.
        stringRequest = new StringRequest(method, url, response -> listener.onCompleteListener(response),
                error -> listener.onErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // Volley turns this map into the form body for methods that carry a body, such as
                // POST; a GET sends no body, so these fields are not sent.
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Only the request from the last makeServiceRequest is cancelled, and Volley then delivers
     * neither callback for it.
     */
    public void cancelRequest() {
        if (stringRequest != null) {
            stringRequest.cancel();
        }
    }
}
