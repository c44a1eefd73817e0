/*
 * Wraps the app's REST API in one client. Each public method builds an endpoint URL, often with
 * expand and select query parts, or a model body. It then calls one of four private helpers: get,
 * post, delete or postForm. These set headers on a shared loopj client, send the request, parse
 * the JSON reply into the requested model class with a shared Gson, and report to an
 * AlmezoApiHandler. Instances are process-wide singletons, one asynchronous and one synchronous,
 * obtained through with and withSync. Conversation and message calls also write results into
 * DataStore, keep a refresh time in SharedPreferences and chain follow-up requests: latest
 * conversations trigger message fetches, which trigger a count check and, on mismatch, one full
 * refetch.
 */
package io.almezo.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.AddressList;
import io.almezo.models.Asset;
import io.almezo.models.CategoryList;
import io.almezo.models.Conversation;
import io.almezo.models.ConversationList;
import io.almezo.models.Coupon;
import io.almezo.models.FansList;
import io.almezo.models.Geocode;
import io.almezo.models.HotWordList;
import io.almezo.models.Landmark;
import io.almezo.models.LandmarkList;
import io.almezo.models.Link;
import io.almezo.models.LoginModel;
import io.almezo.models.LogisticsList;
import io.almezo.models.Message;
import io.almezo.models.MessageList;
import io.almezo.models.Post;
import io.almezo.models.PostGroupList;
import io.almezo.models.PostList;
import io.almezo.models.Privilege;
import io.almezo.models.Product;
import io.almezo.models.ProductCategoryList;
import io.almezo.models.ProductList;
import io.almezo.models.Read;
import io.almezo.models.RegisterModel;
import io.almezo.models.Review;
import io.almezo.models.ReviewList;
import io.almezo.models.SceneList;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.models.Shop;
import io.almezo.models.ShopApply;
import io.almezo.models.ShopList;
import io.almezo.models.ShopPreference;
import io.almezo.models.ShopPreferenceList;
import io.almezo.models.ShopReviewed;
import io.almezo.models.ShopSectionList;
import io.almezo.models.User;

import java.util.ArrayList;

/**
 * Every public request method returns void, so results reach callers only through the handler
 * passed in. With the instance from withSync the call blocks until the request completes.
 */
public class AlmezoClient
{
    public static final String TAG = "AlmezoClient";

    /**
     * Gates the Log.i calls in the helpers and in verifyMessages. While it is true, GET URLs,
     * DELETE bodies and reply bodies go to the log, except for token replies and request bodies,
     * which the helpers leave out. The Log.e calls are not gated.
     */
    private static final boolean DEBUG = true;
    /**
     * Root of every endpoint constant below. Methods that take an href instead use that value as
     * the complete URL, without this prefix.
     */
    private static final String BASE_URL = "http://api.localshop.example";
    private static final String REGISTER_URL = BASE_URL + "/acc/reg";
    private static final String TOKEN_URL = BASE_URL + "/token";
    private static final String PHONE_CODE_URL = BASE_URL + "/acc/code";
    private static final String LANDMARK_URL = BASE_URL + "/landmark";
    private static final String SHOP_URL = BASE_URL + "/shop";
    private static final String GEOCODE_URL = BASE_URL + "/sys/geocodeLatLng";
    private static final String USER_URL = BASE_URL + "/user";
    private static final String ADDRESS_URL = BASE_URL + "/address";
    private static final String LINK_URL = BASE_URL + "/link";
    private static final String CONVERSATION_URL = BASE_URL + "/conversation";
    private static final String SHELF_URL = BASE_URL + "/shelf";
    private static final String PRODUCT_URL = BASE_URL + "/product";
    private static final String APPLY_URL = BASE_URL + "/application";
    private static final String CATEGORY_URL = BASE_URL + "/category";
    private static final String FORGET_URL = BASE_URL + "/acc/password";
    private static final String HOT_KEY_URL = BASE_URL + "/sys/hotKey";
    private static final String SCENE_URL = BASE_URL + "/scene";
    private static final String POSTGROUP_URL = BASE_URL + "/postgroup";
    private static final String POST_URL = BASE_URL + "/post";
    private static final String POST_READ_URL = BASE_URL + "/post/read";
    private static final String POST_LIKE_URL = BASE_URL + "/post/like";
    private static final String POST_LIKE_CANCEL_URL = BASE_URL + "/post/like/cancel";

    /**
     * Used both as the entity content type and as the explicit content-type argument for JSON POST
     * and DELETE bodies.
     */
    private static final String JsonContentType = "application/json; charset=utf-8";
    /**
     * Used only by postForm, whose body is the url-encoded string built by login.
     */
    private static final String FormContentType = "application/x-www-form-urlencoded";

    /**
     * Created lazily by with. It is volatile so that a thread passing the unsynchronised check in
     * with sees a fully constructed instance.
     */
    static volatile AlmezoClient singleton = null;
    /**
     * Separate lazily created instance backed by SyncHttpClient, so requests made through it run
     * on the calling thread and block it.
     */
    static volatile AlmezoClient syncSingleton = null;

    /**
     * One Gson shared by all instances and helpers. The date pattern applies both when parsing
     * reply dates, such as message and conversation times, and when serialising Date fields in
     * request bodies.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * The application context, not the caller's, so the singleton can outlive the Activity or
     * Fragment that first created it. It is used for requests, DataStore lookups, broadcasts and
     * SharedPreferences.
     */
    private Context mContext;
    /**
     * Headers are set on this client-wide object before each request, so they belong to the
     * instance rather than to a single call.
     */
    private AsyncHttpClient client;

    /**
     * Set by getLatestConversations while its request is pending and cleared in both callbacks.
     * Calls made in between are dropped.
     */
    private boolean isLoading = false;

    // Constructor

    private AlmezoClient(Context context)
    {
        this(context, false);
    }

    /**
     * isSync picks SyncHttpClient, which runs the request on the calling thread, or
     * AsyncHttpClient, which runs it in the background.
     */
    private AlmezoClient(Context context, boolean isSync)
    {
        mContext = context.getApplicationContext();

        client = isSync ? new SyncHttpClient() : new AsyncHttpClient();
        client.setLoggingLevel(Log.INFO);
        // 20 * 1000 = 20000 ms, applied as the timeout for every request of this instance.
        client.setTimeout(20 * 1000);
    }

    // Static methods

    public static AlmezoClient with(Fragment fragment)
    {
        // getActivity returns null for a detached Fragment. That only matters when this call
        // creates the singleton, because only then is the context read.
        return with(fragment.getActivity());
    }

    public static AlmezoClient with(Context context)
    {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from creating two instances. The context
        // is read only on the first call; later callers get the same instance whatever context
        // they pass.
        if (singleton == null)
        {
            synchronized (AlmezoClient.class)
            {
                if (singleton == null)
                    singleton = new AlmezoClient(context);
            }
        }

        return singleton;
    }

    public static AlmezoClient withSync(Context context)
    {
        // Same pattern as with, on its own field and the same class lock, so the synchronous and
        // asynchronous instances are independent and both may exist.
        if (syncSingleton == null)
        {
            synchronized (AlmezoClient.class)
            {
                if (syncSingleton == null)
                    syncSingleton = new AlmezoClient(context, true);
            }
        }

        return syncSingleton;
    }

    // Methods

    public void login(String username, String password, final AlmezoApiHandler<LoginModel> handler)
    {
        // Builds a password-grant form by hand. Uri.encode percent-encodes each value, so "a b&c"
        // becomes "a%20b%26c" and cannot split the form. The string goes through postForm rather
        // than post because this endpoint takes form data, not JSON.
        String loginData = "grant_type=password&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
        postForm(TOKEN_URL, loginData, handler, LoginModel.class);
    }

    /**
     * The password is sent twice, as password and confirmPassword, so the two always match. The
     * landmark is read from AppState at call time, so whatever landmark is current then is sent.
     */
    public void register(String username, String password, String code, final AlmezoApiHandler<RegisterModel> handler)
    {
        String url = REGISTER_URL;
        RegisterModel model = new RegisterModel();
        model.username = username;
        model.password = password;
        model.confirmPassword = password;
        model.landmark = AppState.LandmarkID;
        model.code = code;
        post(url, model, handler, RegisterModel.class);
    }

    /**
     * Builds the same body as register, with the same phone code and landmark, but posts it to
     * FORGET_URL. The reply is parsed as RegisterModel too.
     */
    public void forget(String username, String password, String code, final AlmezoApiHandler<RegisterModel> handler)
    {
        String url = FORGET_URL;
        RegisterModel model = new RegisterModel();
        model.username = username;
        model.password = password;
        model.confirmPassword = password;
        model.landmark = AppState.LandmarkID;
        model.code = code;
        post(url, model, handler, RegisterModel.class);
    }

    public void getPhoneCode(String phoneNumber, final AlmezoApiHandler<RegisterModel> handler)
    {
        // The whole query is in the URL and the params object is empty, so nothing more is
        // appended. Many methods below follow this same pattern.
        String url = PHONE_CODE_URL + "?phone=" + phoneNumber;
        RequestParams params = new RequestParams();
        get(url, params, handler, RegisterModel.class);
    }

    public void getSearchSuggestions(String lat, String lng, final AlmezoApiHandler<HotWordList> handler)
    {
        // Coordinates are inserted as the caller passes them; the reply is a list of hot words.
        String url = HOT_KEY_URL + "?lat=" + lat + "&lng=" + lng;
        RequestParams params = new RequestParams();
        get(url, params, handler, HotWordList.class);
    }

    public void searchShops(String searchKey, String lat, String lng, int offset, final AlmezoApiHandler<ShopList> handler)
    {
        String url = SHOP_URL + "/search";
        RequestParams params = new RequestParams();
        params.add("key", searchKey);
        // Coordinates are sent only as a pair: if either is null, both are left out.
        if (lat != null && lng != null)
        {
            params.add("lat", lat);
            params.add("lng", lng);
        }
        // expand asks for the logo asset to be inlined, and select lists the fields to return,
        // here all shop fields plus all logo fields. The same pairing recurs in most queries
        // below.
        params.add("expand", "logoAsset");
        params.add("select", "*,logoAsset.*");
        // An offset of 0 or less is left out, so the first page is requested. For example, offset
        // 20 adds offset=20.
        if (offset > 0)
            params.add("offset", "" + offset);
        get(url, params, handler, ShopList.class);
    }

    public void PostShopApply(ShopApply shopApply, final AlmezoApiHandler<ShopApply> handler)
    {
        String url = APPLY_URL;
        post(url, shopApply, handler, ShopApply.class);
    }

    public void getCategoryList(final AlmezoApiHandler<CategoryList> handler)
    {
        String url = CATEGORY_URL;
        RequestParams params = new RequestParams();
        get(url, params, handler, CategoryList.class);
    }

    public void checkAlmezoNumberExists(String almeZoNumber, final AlmezoApiHandler<Shop> handler)
    {
        // Wraps the number in an otherwise empty Shop body and posts it to the application
        // endpoint. The reply is parsed as Shop.
        String url = APPLY_URL + "/almezoNumber";
        Shop shop = new Shop();
        shop.almeZoNumber = almeZoNumber;
        post(url, shop, handler, Shop.class);
    }

    /**
     * Overloaded with the lat and lng version further down, which parses a Landmark instead of a
     * Geocode. Here the address travels in params, so the client encodes it and appends it to the
     * URL.
     */
    public void getGeocode(String address, final AlmezoApiHandler<Geocode> handler)
    {
        String url = BASE_URL + "/sys/geocode";
        RequestParams params = new RequestParams();
        params.add("address", address);
        get(url, params, handler, Geocode.class);
    }

    public void getScenes(final AlmezoApiHandler<SceneList> handler)
    {
        String url = SCENE_URL + "?expand=asset,grayAsset&select=*,asset.*,grayAsset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, SceneList.class);
    }

    public void getSceneData(String sceneID, final AlmezoApiHandler<ShopSectionList> handler)
    {
        // The position comes from AppState.Lat and AppState.Lng at call time. The scene ID appears
        // both in the path and as the id parameter, and shop logo and cover assets are inlined.
        String url = SCENE_URL + "/" + sceneID + "/recommendLatLng" + "?id=" + sceneID + "&lat=" + AppState.Lat + "&lng=" + AppState.Lng + "&expand=shops.logoAsset,shops.coverAsset&select=*,shops.*,shops.logoAsset.*,shops.coverAsset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, ShopSectionList.class);
    }

    public void postReview(String shopURL, Review review, final AlmezoApiHandler<Review> handler)
    {
        // shopURL is inserted as a path segment under SHOP_URL; it is not used as a full URL.
        String url = SHOP_URL + "/" + shopURL + "/reviews";
        post(url, review, handler, Review.class);
    }

    public void getProduct(String productID, final AlmezoApiHandler<Product> handler)
    {
        // One request returns the product with its main asset, image list, category, shelf, shop
        // and shop logo inlined.
        String url = PRODUCT_URL + "/" + productID + "?expand=asset,assets,productCategory,shelf,shop,shop.logoAsset&select=*,asset.*,assets.*,productCategory.*,shelf.*,shop.*,shop.logoAsset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, Product.class);
    }

    public void getProductByHref(String productHref, final AlmezoApiHandler<Product> handler)
    {
        // productHref is used as the full URL and a "?" query is appended to it, so the href is
        // expected to carry no query of its own.
        String url = productHref + "?expand=asset&select=*,asset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, Product.class);
    }

    public void getProductCategories(final AlmezoApiHandler<ProductCategoryList> handler)
    {
        String url = BASE_URL + "/productCategory/big?expand=childCategorys&select=*,childCategorys.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, ProductCategoryList.class);
    }

    public void getShopProducts(String shopID, boolean state, int offset, final AlmezoApiHandler<ProductList> handler)
    {
        // state is rendered as true or false by string concatenation. The offset is always sent,
        // even 0, unlike searchShops.
        String url = SHOP_URL + "/" + shopID + "/products?state=" + state + "&expand=asset,productCategory,shelf,assets&select=*,asset.*,productCategory.*,shelf.*,assets.*" + "&offset=" + offset;
        RequestParams params = new RequestParams();
        get(url, params, handler, ProductList.class);
    }

    public void getShelfProducts(String shelfID, int offset, final AlmezoApiHandler<ProductList> handler)
    {
        // Same as getShopProducts but scoped to one shelf and fixed to state=true.
        String url = SHELF_URL + "/" + shelfID + "/products?state=true&expand=asset,productCategory,assets&select=*,asset.*,productCategory.*,assets.*" + "&offset=" + offset;
        RequestParams params = new RequestParams();
        get(url, params, handler, ProductList.class);
    }

    public void searchProducts(String searchKey, String lat, String lng, int offset, final AlmezoApiHandler<ProductList> handler)
    {
        // Coordinates and offset are in the URL while key goes in params; the client appends
        // params after the existing query with "&".
        String url = PRODUCT_URL + "/searchLatLng?lat=" + lat + "&lng=" + lng + "&expand=asset,shop,assets&select=*,asset.*,shop.*,assets.*";
        if (offset > 0)
            url += "&offset=" + offset;
        RequestParams params = new RequestParams();
        params.add("key", searchKey);
        get(url, params, handler, ProductList.class);
    }

    public void addProduct(String shopID, Product product, final AlmezoApiHandler<Product> handler)
    {
        String url = SHOP_URL + "/" + shopID + "/products";
        post(url, product, handler, Product.class);
    }

    public void modifyProduct(String productID, Product product, final AlmezoApiHandler<Product> handler)
    {
        String url = PRODUCT_URL + "/" + productID;
        // Posts the full product model to the product URL; modifyProductState posts to the /state
        // path under the same URL.
        post(url, product, handler, Product.class);
    }

    public void modifyProductState(String productID, Product product, final AlmezoApiHandler<Product> handler)
    {
        String url = PRODUCT_URL + "/" + productID + "/state";
        post(url, product, handler, Product.class);
    }

    public void deleteProduct(String productID, final AlmezoApiHandler<Product> handler)
    {
        String url = PRODUCT_URL + "/" + productID;
        // HTTP DELETE with a null model, which delete serialises as the body null.
        delete(url, null, handler, Product.class);
    }

    public void getShopShelfs(String shopID, final AlmezoApiHandler<ShelfList> handler)
    {
        // limit=999 requests up to 999 shelves in one page, so this method has no offset.
        String url = SHOP_URL + "/" + shopID + "/shelfs?limit=999";
        RequestParams params = new RequestParams();
        get(url, params, handler, ShelfList.class);
    }

    public void addShelf(String shopID, Shelf shelf, final AlmezoApiHandler<Shelf> handler)
    {
        String url = SHOP_URL + "/" + shopID + "/shelfs";
        post(url, shelf, handler, Shelf.class);
    }

    public void modifyShelf(String shelfID, Shelf shelf, final AlmezoApiHandler<Shelf> handler)
    {
        String url = SHELF_URL + "/" + shelfID;
        post(url, shelf, handler, Shelf.class);
    }

    public void moveShelfTop(String shelfID, final AlmezoApiHandler<Shelf> handler)
    {
        // A plain GET on the /top path performs the move; no body is sent.
        String url = SHELF_URL + "/" + shelfID + "/top";
        RequestParams params = new RequestParams();
        get(url, params, handler, Shelf.class);
    }

    public void getMessageByHref(String messageHref, final AlmezoApiHandler<Message> handler)
    {
        // messageHref is used unchanged as the full URL.
        String url = messageHref;
        RequestParams params = new RequestParams();
        get(url, params, handler, Message.class);
    }

    public void postMessage(Conversation conv, Message message, final AlmezoApiHandler<Message> handler)
    {
        String url = BASE_URL + "/conversation/" + conv.ApiID + "/messages";
        // conv is not declared final, so this final copy is what the inner handler captures.
        final Conversation fConv = conv;
        // Wraps the caller's handler so that a sent message is stored under its conversation
        // before the caller sees success. Failures pass straight through and nothing is stored.
        final AlmezoApiHandler<Message> newHandler = new AlmezoApiHandler<Message>()
        {
            @Override
            public void onSuccess(int statusCode, Message message)
            {
                // Stores the parsed reply, not the message passed in, so stored fields such as
                // time come from the server.
                DataStore.from(mContext).StoreMessage(message, fConv);
                handler.onSuccess(statusCode, message);
            }

            @Override
            public void onFailure(int statusCode, String message)
            {
                handler.onFailure(statusCode, message);
            }
        };
        post(url, message, newHandler, Message.class);
    }

    public void getShop(String shopID, final AlmezoApiHandler<Shop> handler)
    {
        String url = SHOP_URL + "/" + shopID + "?expand=logoAsset,coverAsset&select=*,logoAsset.*,coverAsset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, Shop.class);
    }

    public void checkShopIsReviewed(String shopId, final AlmezoApiHandler<ShopReviewed> handler)
    {
        String url = SHOP_URL + "/" + shopId + "/reviewed";
        RequestParams params = new RequestParams();
        get(url, params, handler, ShopReviewed.class);
    }

    public void getShopFromShopCode(String shopCode, final AlmezoApiHandler<Shop> handler)
    {
        // Looks the shop up by code on the /code/ path instead of by ID, with the same logo and
        // cover expansion as getShop.
        String url = SHOP_URL + "/code/" + shopCode + "?expand=logoAsset,coverAsset&select=*,logoAsset.*,coverAsset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, Shop.class);
    }

    public void searchShop(String key, int offset, final AlmezoApiHandler<ShopList> handler)
    {
        // Unlike searchShops, sends no coordinates; only key and, when positive, offset.
        String url = SHOP_URL + "/search?expand=logoAsset&select=*,logoAsset.*";
        if (offset > 0)
            url += "&offset=" + offset;

        RequestParams params = new RequestParams();
        params.add("key", key);
        get(url, params, handler, ShopList.class);
    }

    public void getShops(String lat, String lng, String category, String range, String order, int offset, final AlmezoApiHandler<ShopList> handler)
    {
        // Each of category, range and order is appended only when it is non-null, so null means no
        // filter. Values are inserted as given.
        String url = SHOP_URL + "/latLng?lat=" + lat + "&lng=" + lng + "&expand=logoAsset,coverAsset&select=*,logoAsset.*,coverAsset.*";
        if (offset > 0)
            url += "&offset=" + offset;
        if (category != null)
            url += "&category=" + category;
        if (range != null)
            url += "&range=" + range;
        if (order != null)
            url += "&order=" + order;

        RequestParams params = new RequestParams();
        get(url, params, handler, ShopList.class);
    }

    public void modifyShop(String shopID, Shop shop, final AlmezoApiHandler<Shop> handler)
    {
        String url = SHOP_URL + "/" + shopID;
        // Posts the shop model to the shop URL; the /time and /fare variants below post the same
        // model type to sub-paths.
        post(url, shop, handler, Shop.class);
    }

    public void modifyShopTime(String shopID, Shop shop, final AlmezoApiHandler<Shop> handler)
    {
        String url = SHOP_URL + "/" + shopID + "/time";
        post(url, shop, handler, Shop.class);
    }

    public void modifyShopFare(String shopID, Shop shop, final AlmezoApiHandler<Shop> handler)
    {
        String url = SHOP_URL + "/" + shopID + "/fare";
        post(url, shop, handler, Shop.class);
    }

    public void getCourierCompanyList(final AlmezoApiHandler<LogisticsList> handler)
    {
        String url = BASE_URL + "/courierCompany/list";
        RequestParams params = new RequestParams();
        get(url, params, handler, LogisticsList.class);
    }

    public void getShopOrderList(String shopID, int state, final AlmezoApiHandler<Shop> handler)
    {
        String url = SHOP_URL + "/" + shopID + "/orders" + "?state=" + state;
        RequestParams params = new RequestParams();
        get(url, params, handler, Shop.class);
    }

    public void getUserOrderList(int state, final AlmezoApiHandler<Shop> handler)
    {
        String url = USER_URL + "/orders" + "?state=" + state;
        RequestParams params = new RequestParams();
        get(url, params, handler, Shop.class);
    }

    public void favShop(String shopId, final AlmezoApiHandler<ShopPreference> handler)
    {
        // Only the shop's apiId is filled in, so the body names the shop and nothing else.
        // cancelFavShop sends the same body to /fav/cancel.
        String url = SHOP_URL + "/fav";
        ShopPreference shopPreference = new ShopPreference();
        shopPreference.shop = new Shop();
        shopPreference.shop.apiId = shopId;
        post(url, shopPreference, handler, ShopPreference.class);
    }

    public void cancelFavShop(String shopId, final AlmezoApiHandler<ShopPreference> handler)
    {
        String url = SHOP_URL + "/fav/cancel";
        ShopPreference shopPreference = new ShopPreference();
        shopPreference.shop = new Shop();
        shopPreference.shop.apiId = shopId;
        post(url, shopPreference, handler, ShopPreference.class);
    }

    public void getShopFans(String shopId, int offset, final AlmezoApiHandler<FansList> handler)
    {
        // Fans come with their user and user avatar asset inlined. The offset is added only when
        // positive.
        String url = SHOP_URL + "/" + shopId + "/fans" + "?expand=user,user.asset&select=*,user.*,user.asset.*";
        if (offset > 0)
            url += "&offset=" + offset;
        RequestParams params = new RequestParams();
        get(url, params, handler, FansList.class);
    }

    public void getFavShops(int offset, final AlmezoApiHandler<ShopPreferenceList> handler)
    {
        // Each preference entry has its shop, logo and cover inlined. The offset is added only
        // when positive.
        String url = SHOP_URL + "/fav" + "?expand=shop,shop.logoAsset,shop.coverAsset&select=*,shop.*,shop.logoAsset.*,shop.coverAsset.*";
        if (offset > 0)
            url += "&offset=" + offset;
        RequestParams params = new RequestParams();
        get(url, params, handler, ShopPreferenceList.class);
    }

    public void getShopPosts(String shopId, int offset, final AlmezoApiHandler<PostList> handler)
    {
        // The offset is always sent here, even 0.
        String url = SHOP_URL + "/" + shopId + "/posts" + "?expand=assets&select=*,assets.*" + "&offset=" + offset;
        RequestParams params = new RequestParams();
        get(url, params, handler, PostList.class);
    }

    public void getFavPosts(int offset, final AlmezoApiHandler<PostList> handler)
    {
        String url = POST_URL + "/fav" + "?expand=shop,assets&select=*,shop.*,assets.*,shop.logoAsset.*" + "&offset=" + offset;
        RequestParams params = new RequestParams();
        get(url, params, handler, PostList.class);
    }

    public void getPostCount(String shopId, final AlmezoApiHandler<PostList> handler)
    {
        // limit=1 keeps the reply to at most one post.
        String url = SHOP_URL + "/" + shopId + "/posts?limit=1";
        RequestParams params = new RequestParams();
        get(url, params, handler, PostList.class);
    }

    public void getPostGroups(final AlmezoApiHandler<PostGroupList> handler)
    {
        String url = POSTGROUP_URL + "?expand=asset,grayAsset&select=*,asset.*,grayAsset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, PostGroupList.class);
    }

    public void getPostGroupData(String groupID, final AlmezoApiHandler<PostList> handler)
    {
        // The position comes from AppState at call time. This overload sends no offset; the next
        // one always appends it.
        String url = POSTGROUP_URL + "/" + groupID + "/postsLatLng?id=" + groupID + "&lat=" + AppState.Lat + "&Lng=" + AppState.Lng + "&expand=shop,shop.logoAsset,shop.coverAsset,assets&select=*,shop.*,shop.logoAsset.*,shop.coverAsset.*,assets.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, PostList.class);
    }

    public void getPostGroupData(String groupID, int offset, final AlmezoApiHandler<PostList> handler)
    {
        String url = POSTGROUP_URL + "/" + groupID + "/postsLatLng?id=" + groupID + "&lat=" + AppState.Lat + "&Lng=" + AppState.Lng + "&expand=shop,shop.logoAsset,shop.coverAsset,assets&select=*,shop.*,shop.logoAsset.*,shop.coverAsset.*,assets.*" + "&offset=" + offset;
        RequestParams params = new RequestParams();
        get(url, params, handler, PostList.class);
    }

    public void createPost(String shopID, Post post, final AlmezoApiHandler<Post> handler)
    {
        String url = SHOP_URL + "/" + shopID + "/posts";
        post(url, post, handler, Post.class);
    }

    public void readPost(String postID, final AlmezoApiHandler<Read> handler)
    {
        // readPost, likePost and cancelLikePost build the same Read body carrying only the post ID
        // and differ only in endpoint.
        String url = POST_READ_URL;
        Read read = new Read();
        read.post = new Post();
        read.post.apiID = postID;
        post(url, read, handler, Read.class);
    }

    public void likePost(String postID, final AlmezoApiHandler<Read> handler)
    {
        String url = POST_LIKE_URL;
        Read read = new Read();
        read.post = new Post();
        read.post.apiID = postID;
        post(url, read, handler, Read.class);
    }

    public void cancelLikePost(String postID, final AlmezoApiHandler<Read> handler)
    {
        String url = POST_LIKE_CANCEL_URL;
        Read read = new Read();
        read.post = new Post();
        read.post.apiID = postID;
        post(url, read, handler, Read.class);
    }

    public void deletePost(Post post, final AlmezoApiHandler<Post> handler)
    {
        // Uses the post's own href as the URL, so the post must carry the href the server gave it.
        String url = post.href;
        delete(url, null, handler, Post.class);
    }

    public void getAddress(String addressHref, final AlmezoApiHandler<Address> handler)
    {
        // addressHref is used as the full URL, with the landmark inlined.
        String url = addressHref + "?expand=landmark&select=*,landmark.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, Address.class);
    }

    public void getDefaultAddress(String username, final AlmezoApiHandler<Address> handler)
    {
        String url = USER_URL + "/" + username + "/defaultAddress?expand=landmark&select=*,landmark.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, Address.class);
    }

    public void getUserAddresses(String username, final AlmezoApiHandler<AddressList> handler)
    {
        // Addresses come with their user and landmark inlined; there is no paging parameter.
        String url = USER_URL + "/" + username + "/addresses?expand=user,landmark&select=*,user.*,landmark.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, AddressList.class);
    }

    public void addAddress(String username, Address address, final AlmezoApiHandler<Address> handler)
    {
        String url = USER_URL + "/" + username + "/addresses";

        post(url, address, handler, Address.class);
    }

    public void updateAddress(String addressID, Address address, final AlmezoApiHandler<Address> handler)
    {
        String url = ADDRESS_URL + "/" + addressID;
        // Copies only receiver, telephone, address and addressName into a fresh Address; other
        // fields of the argument are not sent.
        Address add = new Address();
        add.receiver = address.receiver;
        add.telephone = address.telephone;
        add.address = address.address;
        add.addressName = address.addressName;

        post(url, add, handler, Address.class);
    }

    public void deleteAddress(String addressID, final AlmezoApiHandler<Address> handler)
    {
        String url = ADDRESS_URL + "/" + addressID;
        // Deletion is a POST to the address URL with isDelete set, not an HTTP DELETE.
        Address add = new Address();
        add.isDelete = true;

        post(url, add, handler, Address.class);
    }

    public void setDefaultAddress(String addressID, final AlmezoApiHandler<Address> handler)
    {
        String url = ADDRESS_URL + "/" + addressID;
        // A POST to the same address URL as update, with only isDefault set.
        Address add = new Address();
        add.isDefault = true;

        post(url, add, handler, Address.class);
    }

    public void getUser(final AlmezoApiHandler<User> handler)
    {
        String url = USER_URL;
        RequestParams params = new RequestParams();
        get(url, params, handler, User.class);
    }

    public void getUserFull(final AlmezoApiHandler<User> handler)
    {
        // Same endpoint as getUser, but with the avatar asset, shop, shop logo and shop cover
        // inlined.
        String url = USER_URL + "?expand=asset,shop,shop.logoAsset,shop.coverAsset&select=*,asset.*,shop.*,shop.logoAsset.*,shop.coverAsset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, User.class);
    }

    public void updateUser(String username, User user, final AlmezoApiHandler<User> handler)
    {
        // Shared by the three updateUser helpers below, each of which sends a new User with a
        // single field set.
        String url = USER_URL + "/" + username;
        post(url, user, handler, User.class);
    }

    public void updateUserAsset(String username, Asset asset, final AlmezoApiHandler<User> handler)
    {
        User user = new User();
        // Only the asset's ApiID is copied, so the body references an existing asset rather than
        // embedding it. A null asset sends a User with no asset set.
        if (asset != null)
        {
            user.asset = new Asset();
            user.asset.ApiID = asset.ApiID;
        }
        updateUser(username, user, handler);
    }

    public void updateUserNickname(String username, String nickname, final AlmezoApiHandler<User> handler)
    {
        User user = new User();
        user.nickname = nickname;

        updateUser(username, user, handler);
    }

    public void updateUserGender(String username, String gender, final AlmezoApiHandler<User> handler)
    {
        User user = new User();
        user.gender = gender;
        updateUser(username, user, handler);
    }

    public void getGeocode(String lat, String lng, final AlmezoApiHandler<Landmark> handler)
    {
        // Reverse lookup: coordinates in, Landmark out, unlike the address-based overload above.
        String url = GEOCODE_URL + "?lat=" + lat + "&lng=" + lng;

        RequestParams params = new RequestParams();
        get(url, params, handler, Landmark.class);
    }

    public void getLandmarks(String location, int offset, final AlmezoApiHandler<LandmarkList> handler)
    {
        // The offset is always sent here, even 0.
        String url = LANDMARK_URL + "?location=" + location + "&offset=" + offset;

        RequestParams params = new RequestParams();
        get(url, params, handler, LandmarkList.class);
    }

    public void searchLandmark(String location, String key, final AlmezoApiHandler<LandmarkList> handler)
    {
        String url = LANDMARK_URL + "/search";
        RequestParams params = new RequestParams();
        params.add("location", location);
        params.add("key", key);
        get(url, params, handler, LandmarkList.class);
    }

    public void getLink(String linkHref, final AlmezoApiHandler<Link> handler)
    {
        String url = linkHref + "?expand=asset&select=*,asset.*";
        RequestParams params = new RequestParams();
        get(url, params, handler, Link.class);
    }

    public void createLink(Link link, final AlmezoApiHandler<Link> handler)
    {
        String url = LINK_URL;
        post(url, link, handler, Link.class);
    }

    public void getShopReviews(String shopID, int score, int offset, final AlmezoApiHandler<ReviewList> handle)
    {
        // score selects a filter: 1 adds score=1 and -1 adds score=-1. Any other value, such as 0,
        // adds no filter and returns all reviews.
        String url = SHOP_URL + "/" + shopID + "/reviews?expand=user,user.asset&select=*,user.*,user.asset.*";
        if (score == 1)
            url += "&score=1";
        if (score == -1)
            url += "&score=-1";
        if (offset > 0)
            url += "&offset=" + offset;

        RequestParams params = new RequestParams();
        get(url, params, handle, ReviewList.class);
    }

    public void getAssetByHref(String assetHref, final AlmezoApiHandler<Asset> handle)
    {
        String url = assetHref;
        RequestParams params = new RequestParams();
        get(url, params, handle, Asset.class);
    }

    public void getConversationByHref(String conversationHref, final AlmezoApiHandler<Conversation> handle)
    {
        // A single request returns the conversation with its shop, initiator, messages, initiator
        // asset and shop logo inlined.
        String url = conversationHref + "?" + "expand=shop,initiatedBy,messages,initiatedBy.asset.*,shop.logoAsset.*&select=*,shop.*,initiatedBy.*,messages.*,initiatedBy.asset.*,shop.logoAsset.*";
        RequestParams params = new RequestParams();
        get(url, params, handle, Conversation.class);
    }

    public void getLatestConversations(final AlmezoApiHandler<ConversationList> handle)
    {
        // Drops a call made while a previous one is still pending; the handler of the dropped call
        // is never invoked.
        if (isLoading == true)
            return;

        isLoading = true;
        String url = CONVERSATION_URL + "/new/latest" + "?expand=shop,initiatedBy,initiatedBy.asset,shop.logoAsset";
        // limit=9999 asks for all changed conversations in a single page.
        url += "&select=*,shop.*,initiatedBy.*,initiatedBy.asset.*,shop.logoAsset.*&limit=9999";

        SharedPreferences sp = mContext.getSharedPreferences("QM", Context.MODE_PRIVATE);
        // The stored time is 0 until a successful fetch returns at least one item. The first call
        // therefore sends no lastUpdate; later calls send the saved value, for example a stored
        // 1234 appends &lastUpdate=1234.
        long lastRefresh = sp.getLong("LastRefreshTime", 0);
        if (lastRefresh > 0)
            url += "&lastUpdate=" + lastRefresh;

        AlmezoApiHandler<ConversationList> conversationListHandle = new AlmezoApiHandler<ConversationList>()
        {
            @Override
            public void onSuccess(int statusCode, ConversationList convs)
            {
                // Each conversation is stored, then its messages are fetched incrementally.
                // getMessages(c, false) starts from the last stored message and ends with a count
                // check.
                for (Conversation c : convs.items)
                {
                    DataStore.from(mContext).StoreConversation(c);
                    AlmezoClient.this.getMessages(c, false);
                }

                // Only a non-empty reply moves the saved time. It takes the first item's
                // lastUpdateTime in milliseconds, so an empty reply keeps the previous value.
                // commit writes synchronously.
                if (convs.items.size() > 0)
                {
                    Conversation firstConv = convs.items.get(0);
                    long refreshTime = firstConv.lastUpdateTime.getTime();
                    SharedPreferences sp = mContext.getSharedPreferences("QM", Context.MODE_PRIVATE);
                    sp.edit().putLong("LastRefreshTime", refreshTime).commit();
                }

                // The flag is cleared before the caller's handler runs, so the caller may start
                // another fetch from inside onSuccess.
                isLoading = false;
                handle.onSuccess(statusCode, convs);
            }

            @Override
            public void onFailure(int statusCode, String message)
            {
                // Cleared on failure too; otherwise every later call would be dropped.
                isLoading = false;
                handle.onFailure(statusCode, message);
            }
        };

        RequestParams params = new RequestParams();
        get(url, params, conversationListHandle, ConversationList.class);
    }

    public void notifyConversationRead(String markReadUrl, final AlmezoApiHandler<Conversation> handle)
    {
        // markReadUrl is a full URL; "/read" is appended and the request is sent as a GET.
        String url = markReadUrl + "/read";
        RequestParams params = new RequestParams();
        get(url, params, handle, Conversation.class);
    }

    public void createConversation(Conversation conv, final AlmezoApiHandler<Conversation> handler)
    {
        String url = CONVERSATION_URL;
        post(url, conv, handler, Conversation.class);
    }

    public void deleteConversation(String convID, final AlmezoApiHandler<Conversation> handler)
    {
        String url = CONVERSATION_URL + "/" + convID;
        // HTTP DELETE on the conversation URL with a null model, which delete serialises as the
        // body null.
        delete(url, null, handler, Conversation.class);
    }

    /**
     * shouldFetchAll is a Boolean compared with ==, which unboxes it, so a null argument throws
     * NullPointerException.
     */
    public void getMessages(final Conversation conv, Boolean shouldFetchAll)
    {
        String url = CONVERSATION_URL + "/" + conv.ApiID + "/messages?limit=99999";
        // In incremental mode, the time of the message DataStore.GetLastMessage returns, in
        // milliseconds, becomes lastUpdate. With no stored message it stays 0 and the whole list
        // is requested. Full mode ignores it either way.
        Message lastMsg = DataStore.from(mContext).GetLastMessage(conv.ApiID);
        long lastUpdate = 0;
        if (lastMsg != null)
            lastUpdate = lastMsg.time.getTime();
        if (lastUpdate > 0 && shouldFetchAll == false)
            url += "&lastUpdate=" + lastUpdate;

        // Captured for the callback. A fetch that was not a full refetch is followed by
        // verifyMessages. The full refetch that verifyMessages starts passes true, so the chain
        // stops after one round instead of looping.
        final boolean hasVerified = shouldFetchAll;
        AlmezoApiHandler<MessageList> msgListHandler = new AlmezoApiHandler<MessageList>()
        {
            @Override
            public void onSuccess(int statusCode, MessageList messageList)
            {
                // Messages are stored one by one under this conversation; the reply is not
                // compared with what is already stored.
                for (Message m : messageList.items)
                    DataStore.from(mContext).StoreMessage(m, conv);

                // Broadcasts after storing, so receivers that read DataStore see the new messages.
                // ConvID identifies the conversation, and the broadcast is sent even for an empty
                // list.
                Intent intent = new Intent("io.almezo.messagesFetched");
                intent.putExtra("ConvID", conv.ApiID);
                mContext.sendBroadcast(intent);

                if (hasVerified == false)
                    verifyMessages(conv);
            }

            @Override
            public void onFailure(int statusCode, String message)
            {
                // No caller handler exists here, so a failure is only logged; no broadcast or
                // verification follows.
                Log.e(TAG, "FAILURE: getMessages");
            }
        };

        RequestParams params = new RequestParams();
        get(url, params, msgListHandler, MessageList.class);
    }

    /**
     * Compares the number of locally stored messages with the server's total. limit=1&select=none
     * keeps the reply small because only total is read. For example, 40 stored against a total of
     * 42 triggers getMessages(conv, true) for the whole list, while equal counts end the chain.
     */
    private void verifyMessages(final Conversation conv)
    {
        ArrayList<Message> msgs = DataStore.from(mContext).GetMessages(conv.ApiID);
        // Counted before the request is sent, so messages stored while it is in flight are not
        // included.
        final int dbTotal = msgs.size();

        String url = CONVERSATION_URL + "/" + conv.ApiID + "/messages?limit=1&select=none";
        AlmezoApiHandler<MessageList> msgListHandler = new AlmezoApiHandler<MessageList>()
        {
            @Override
            public void onSuccess(int statusCode, MessageList messageList)
            {
                int apiTotal = messageList.total;
                if (DEBUG)
                    Log.i(TAG, "VERIFY: DBTotal = " + dbTotal + " , API Total = " + apiTotal);
                if (dbTotal != apiTotal)
                    getMessages(conv, true);
            }

            @Override
            public void onFailure(int statusCode, String message)
            {
                Log.e(TAG, "ERROR: verifyMessages");
            }
        };

        RequestParams params = new RequestParams();
        get(url, params, msgListHandler, MessageList.class);
    }

    public void deleteShelf(String shelfHref, final AlmezoApiHandler<Shelf> handler)
    {
        // The href is used as the full URL and the body is the serialised null model;
        // deletePrivilege and deleteCoupon work the same way.
        delete(shelfHref, null, handler, Shelf.class);
    }

    public void deletePrivilege(String priHref, Privilege pri, final AlmezoApiHandler<Privilege> handler)
    {
        delete(priHref, null, handler, Privilege.class);
    }

    public void deleteCoupon(String couponHref, final AlmezoApiHandler<Coupon> handler)
    {
        delete(couponHref, null, handler, Coupon.class);
    }

    public void update(Shop shop, final AlmezoApiHandler<Shop> handler)
    {
        // Only introduction and almeZoNumber are copied into the body, posted to the shop's own
        // href.
        String url = shop.href;
        Shop updatedShop = new Shop();
        updatedShop.introduction = shop.introduction;
        updatedShop.almeZoNumber = shop.almeZoNumber;
        post(url, updatedShop, handler, Shop.class);
    }

    public void changeShopVisit(Shop shop, boolean visit, final AlmezoApiHandler<Shop> handler)
    {
        // Posts a Shop carrying only isVisit to the /visit path under the shop's href.
        String url = shop.href + "/visit";
        Shop updatedShop = new Shop();
        updatedShop.isVisit = visit;
        post(url, updatedShop, handler, Shop.class);
    }

    /**
     * generic HTTP functions
     */

    private <T> void get(String url, RequestParams params, final AlmezoApiHandler<T> handler, final Class<T> modelType)
    {
        // All four helpers build this same response handler. parseResponse turns the body into
        // modelType, onSuccess forwards the parsed model, and onFailure forwards the raw body text
        // rather than a model.
        BaseJsonHttpResponseHandler<T> responseHandler = new BaseJsonHttpResponseHandler<T>()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response)
            {
                if (DEBUG)
                    Log.i(TAG, statusCode + " @ " + rawJsonResponse);
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse)
            {
                if (DEBUG)
                    Log.i(TAG, statusCode + " @ " + rawJsonData);

                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable
            {
                // Failure bodies are never parsed, so errorResponse is always null; that is why
                // onFailure passes rawJsonData instead.
                return isFailure ? null : gson.fromJson(rawJsonData, modelType);
            }
        };

        if (DEBUG)
            Log.i(TAG, "GET " + url + " @ " + params);

        // Set on every call, so the header carries whatever token AppState holds at send time,
        // such as one stored after login.
        client.addHeader("Authorization", "bearer " + AppState.Token);
        client.setEnableRedirects(true);
        try
        {
            client.get(mContext, url, params, responseHandler);
        } catch (Exception e)
        {
            e.printStackTrace();
            handler.onFailure(0, e.getMessage());
        }
    }

    /**
     * T is both the body type and the reply type, so each caller posts a model and gets the same
     * model class back. The body is serialised with the shared Gson, so Date fields use its
     * pattern, and sent as UTF-8.
     */
    private <T> void post(String url, T object, final AlmezoApiHandler<T> handler, final Class<T> modelType)
    {
        BaseJsonHttpResponseHandler<T> responseHandler = new BaseJsonHttpResponseHandler<T>()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response)
            {
                if (DEBUG)
                    Log.i(TAG, statusCode + " @ " + rawJsonResponse);

                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse)
            {
                if (DEBUG)
                    Log.i(TAG, statusCode + " @ " + rawJsonData);

                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable
            {
                return isFailure ? null : gson.fromJson(rawJsonData, modelType);
            }
        };

        // Same per-call token header as in get.
        client.addHeader("Authorization", "bearer " + AppState.Token);
        client.setEnableRedirects(true);
        try
        {
            String data = gson.toJson(object);
            StringEntity entity = new StringEntity(data, "UTF-8");
            entity.setContentType(JsonContentType);

            // the body is not logged, it may carry passwords
            if (DEBUG)
                Log.i(TAG, "POST " + url);

            client.post(mContext, url, entity, JsonContentType, responseHandler);
        } catch (Exception e)
        {
            e.printStackTrace();
            handler.onFailure(0, e.getMessage());
        }
    }

    /**
     * The callers here pass null, which Gson serialises as the text null, so each DELETE carries
     * that four-character JSON body.
     */
    private <T> void delete(String url, T object, final AlmezoApiHandler<T> handler, final Class<T> modelType)
    {
        BaseJsonHttpResponseHandler<T> responseHandler = new BaseJsonHttpResponseHandler<T>()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response)
            {
                if (DEBUG)
                    Log.i(TAG, statusCode + " @ " + rawJsonResponse);

                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse)
            {
                if (DEBUG)
                    Log.i(TAG, statusCode + " @ " + rawJsonData);

                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable
            {
                return isFailure ? null : gson.fromJson(rawJsonData, modelType);
            }
        };

        client.addHeader("Authorization", "bearer " + AppState.Token);
        client.setEnableRedirects(true);
        try
        {
            String data = gson.toJson(object);
            StringEntity entity = new StringEntity(data, "UTF-8");
            entity.setContentType(JsonContentType);

            if (DEBUG)
                Log.i(TAG, "DELETE " + url + " @ " + data);

            client.delete(mContext, url, entity, JsonContentType, responseHandler);
        } catch (Exception e)
        {
            e.printStackTrace();
            handler.onFailure(0, e.getMessage());
        }
    }

    /**
     * Takes an already encoded form string. Unlike the other helpers, it adds no Authorization
     * header itself; instead it sets From-App to user.
     */
    private <T> void postForm(String url, String data, final AlmezoApiHandler<T> handler, final Class<T> modelType)
    {
        BaseJsonHttpResponseHandler<T> responseHandler = new BaseJsonHttpResponseHandler<T>()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response)
            {
                // the response carries the access token, so only the status is logged
                if (DEBUG)
                    Log.i(TAG, "" + statusCode);

                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse)
            {
                if (DEBUG)
                    Log.i(TAG, statusCode + " @ " + rawJsonData);

                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable
            {
                return isFailure ? null : gson.fromJson(rawJsonData, modelType);
            }
        };

        client.addHeader("From-App", "user");
        try
        {
            // StringEntity is built without a charset. The form from login is percent-encoded
            // ASCII, so the default charset leaves it unchanged.
            StringEntity entity = new StringEntity(data);
            entity.setContentType(FormContentType);

            // the form carries the password, so it is not logged
            if (DEBUG)
                Log.i(TAG, "POST FORM " + url);

            client.post(mContext, url, entity, FormContentType, responseHandler);
        } catch (Exception e)
        {
            e.printStackTrace();
            handler.onFailure(0, e.getMessage());
        }
    }
}
