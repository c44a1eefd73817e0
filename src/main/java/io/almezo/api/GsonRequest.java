/*
 * Volley request that decodes a JSON body into an instance of a given class with Gson. The
 * constructors choose the HTTP method: explicit, GET, or POST with a JSON body. The result goes to
 * a listener attached afterwards through setListener, because the superclass is given no listener.
 * parseNetworkResponse runs first, recording the status code and raw text that the getters later
 * return. Decoding failures become ParseError responses routed to the error listener.
 */
package io.almezo.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request for retrieving a T type object at a given URL that converts the
 * Json response automatically.
 *
 * @param <T> JSON type of response expected
 */
public class GsonRequest<T> extends JsonRequest<T> {
    /**
     * Dates in the JSON are parsed with this pattern, e.g. "2016-03-01 14:05:00".
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Set only through setListener; while null, successful results are silently dropped in
     * deliverResponse.
     */
    private Response.Listener<T> mListener;
    /**
     * Filled in by parseNetworkResponse; stays 0 until a response has been parsed.
     */
    private int mStatusCode;
    /**
     * Stays null if the body could not be decoded with the response charset.
     */
    private String mRawJson;
    private final Class<T> clazz;
    private final Map<String, String> headers;

    public GsonRequest(String url, int method, Class<T> clazz, Map<String, String> headers, Response.ErrorListener errorListener) {
        super(method, url, null, null, errorListener);
        this.clazz = clazz;
        this.headers = headers;
    }
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, null, errorListener);
        this.clazz = clazz;
        this.headers = headers;
    }
    public GsonRequest(String url, String jsonBody, Class<T> clazz, Map<String, String> headers,
                       Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonBody, null, errorListener);
        this.clazz = clazz;
        this.headers = headers;
    }

    /**
     * 指定监听器
     *
     * @param listener 监听器
     */
    public void setListener(Response.Listener<T> listener) {
        mListener = listener;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getRawJson() {
        return mRawJson;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to the superclass headers rather than sending none.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) mListener.onResponse(response);

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Recorded before decoding, so the status is available even when parsing then fails.
        mStatusCode = response.statusCode;
        Response<T> result;
        try {
            // Charset comes from the Content-Type header, with HttpHeaderParser's default when
            // none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            mRawJson = json;
            // Cache entry is built from the response headers, so Volley's normal caching rules
            // apply to the decoded object.
            result = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds become a ParseError, which Volley hands to the error listener
            // instead of deliverResponse.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
