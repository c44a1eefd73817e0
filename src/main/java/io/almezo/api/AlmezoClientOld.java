/*
 * Wraps a small JSON REST API behind static methods. Each public call picks a URL, either a fixed
 * path under the base or an href stored on a model object, and hands it to a private GET, POST or
 * DELETE helper. Each helper builds a response handler that parses the body with the shared Gson
 * into the requested model class. It then forwards the status and result, or the raw body on
 * failure, to the caller's AlmezoApiHandler. Both HTTP clients are static and shared. The sync
 * flag selects the blocking client instead of the asynchronous one.
 */
package io.almezo.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import io.almezo.common.AppState;
import io.almezo.models.Address;
import io.almezo.models.CategoryList;
import io.almezo.models.Post;
import io.almezo.models.Shop;
import io.almezo.models.User;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class AlmezoClientOld {
    public static final String TAG = "AlmezoClient";
    private static final boolean DEBUG = true;
    /**
     * The fixed endpoints below are built by appending paths to this base, while calls driven by a
     * model object use the href stored on that object instead.
     */
    private static final String BASE_URL = "http://api.shop-service.example";
    private static final String USER_URL = BASE_URL + "/user";
    private static final String CATEGORY_URL = BASE_URL + "/category";
    private static final String JsonContentType = "application/json; charset=utf-8";

    /**
     * Two shared clients: the asynchronous one returns at once and calls back later, while the
     * sync one runs the request and its callbacks on the calling thread before returning.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();

    /**
     * Shared by every helper for both request bodies and response parsing, so dates are written
     * and read in this one pattern.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();


    /**
     * Sends a parameterless GET to the category endpoint; the parsed CategoryList reaches
     * handler.onSuccess.
     */
    public static void getCategoryList(Context context, AlmezoApiHandler<CategoryList> handler, boolean sync) {
        RequestParams params = new RequestParams();
        get(context, CATEGORY_URL, params, handler, CategoryList.class, sync);
    }

    public static void getUser(Context context, AlmezoApiHandler<User> handler, boolean sync) {
        RequestParams params = new RequestParams();
        get(context, USER_URL, params, handler, User.class, sync);
    }


    /**
     * Posts to the address's own href a fresh Address holding only the four editable fields, so
     * href and every other field stay unset in the request body.
     */
    public static void updateAddress(Context context, Address addr, AlmezoApiHandler<Address> handler, boolean sync) {
        String api = addr.href;
        Address reqAddr = new Address();
        reqAddr.receiver = addr.receiver;
        reqAddr.telephone = addr.telephone;
        reqAddr.address = addr.address;
        reqAddr.addressName = addr.addressName;
        post(context, api, reqAddr, handler, Address.class, sync);
    }

    /**
     * Sends DELETE to the post's own href with no body object, expecting the reply to parse as a
     * Post.
     */
    public static void deletePost(Context context, Post post, AlmezoApiHandler<Post> handler, boolean sync) {
        String api = post.href;
        delete(context, api, null, handler, Post.class, sync);
    }

    public static void changeShopVisit(Context context, Shop shop, AlmezoApiHandler<Shop> handler, boolean sync) {
        String api = shop.href + "/visit";
    }


    // Request Helpers
    private static <T> void get(Context context, String api,
                                RequestParams params, final AlmezoApiHandler<T> handler,
                                final Class<T> responseType, boolean sync) {
        // Adapts the library callback to AlmezoApiHandler: parseResponse runs first and yields the
        // typed object given to onSuccess, while on failure parsing is skipped and the raw body
        // string is forwarded instead.
        BaseJsonHttpResponseHandler<T> res = new BaseJsonHttpResponseHandler<T>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
                Log.i(TAG, statusCode + " @ " + rawJsonResponse);
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
                Log.i(TAG, statusCode + " @ " + rawJsonData);
                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Failure bodies are never parsed, so the error callback always receives a null
                // typed response and relies on the raw string.
                return isFailure ? null : gson.fromJson(rawJsonData, responseType);
            }
        };
        // Only GET guards its request log with DEBUG; post and delete log their JSON body every
        // time.
        if (DEBUG) {
            Log.i(TAG, "GET " + api + " @ " + params);
        }
        // The header is set on both clients on every call, so whichever client sends uses the
        // token held in AppState at this moment, and a later token change takes effect on the next
        // request.
        syncClient.addHeader("Authorization", "bearer " + AppState.Token);
        client.addHeader("Authorization", "bearer " + AppState.Token);
        // Redirects are followed on both clients rather than handed to onFailure as a 3xx reply.
        client.setEnableRedirects(true);
        syncClient.setEnableRedirects(true);
        // With sync the handler has already run when get returns; otherwise get returns
        // immediately and the handler runs later.
        if (sync) {
            syncClient.get(context, api, params, res);
        } else {
            client.get(context, api, params, res);
        }
    }

    /**
     * Serializes entity with the shared Gson into a UTF-8 JSON body and parses the reply back into
     * responseType, so request and response use the same model type T.
     */
    private static <T> void post(Context context,
                                 String api,
                                 T entity,
                                 final AlmezoApiHandler<T> handler,
                                 final Class<T> responseType, boolean sync) {
        BaseJsonHttpResponseHandler<T> res = new BaseJsonHttpResponseHandler<T>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
                Log.i(TAG, statusCode + " @ " + rawJsonResponse);
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
                Log.i(TAG, statusCode + " @ " + rawJsonData);
                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return isFailure ? null : gson.fromJson(rawJsonData, responseType);
            }
        };
        syncClient.addHeader("Authorization", "bearer " + AppState.Token);
        client.addHeader("Authorization", "bearer " + AppState.Token);
        client.setEnableRedirects(true);
        syncClient.setEnableRedirects(true);

        // If building the body or starting the request throws, the exception is only printed and
        // neither handler callback runs.
        try {
            String json = gson.toJson(entity);
            StringEntity entityStr = new StringEntity(json, "UTF-8");
            entityStr.setContentType(JsonContentType);
            Log.i(TAG, "POST " + api + " @ " + json);
            if (sync)
                syncClient.post(context, api, entityStr, JsonContentType, res);
            else
                client.post(context, api, entityStr, JsonContentType, res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as post but with DELETE; deletePost passes null, which Gson writes as the JSON
     * literal null, so that is the body sent.
     */
    private static <T> void delete(Context context,
                                   String api,
                                   T entity,
                                   final AlmezoApiHandler<T> handler,
                                   final Class<T> responseType, boolean sync) {
        BaseJsonHttpResponseHandler<T> res = new BaseJsonHttpResponseHandler<T>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
                Log.i(TAG, statusCode + " @ " + rawJsonResponse);
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
                Log.i(TAG, statusCode + " @ " + rawJsonData);
                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return isFailure ? null : gson.fromJson(rawJsonData, responseType);
            }
        };
        syncClient.addHeader("Authorization", "bearer " + AppState.Token);
        client.addHeader("Authorization", "bearer " + AppState.Token);
        client.setEnableRedirects(true);
        syncClient.setEnableRedirects(true);

        try {
            String json = gson.toJson(entity);
            StringEntity entityStr = new StringEntity(json, "UTF-8");
            entityStr.setContentType(JsonContentType);
            Log.i(TAG, "DELETE " + api + " @ " + json);
            if (sync)
                syncClient.delete(context, api, entityStr, JsonContentType, res);
            else
                client.delete(context, api, entityStr, JsonContentType, res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
