/*
 * Wraps one shared Volley request queue and turns each app-level call into a URL, plus an optional
 * JSON body, for the private get, post and delete helpers at the end of the class. The calls cover
 * accounts, addresses, shops, products, posts, conversations, orders, discounts and coupons. Each
 * helper adds a bearer token read from AppState when the call is made. It parses the reply into
 * the requested model class through GsonRequest and reports back through AlmezoApiHandler:
 * onSuccess gets the status code, and onFailure gets a status and body text, with 0 when no HTTP
 * response arrived. The instance and its context are static and created once by with(), so every
 * caller shares the same queue. The conversation methods also keep a local DataStore and a
 * SharedPreferences cursor in step with the server: getLatestConversations fans out to
 * getMessages, which may call verifyMessages, which may start one full refetch.
 */
package io.almezo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.data.CurrentPrivilege;
import io.almezo.data.DataStore;
import io.almezo.data.ShopMoney;
import io.almezo.models.AdList;
import io.almezo.models.Address;
import io.almezo.models.AddressList;
import io.almezo.models.AlipaySign;
import io.almezo.models.Asset;
import io.almezo.models.CategoryList;
import io.almezo.models.Conversation;
import io.almezo.models.ConversationList;
import io.almezo.models.Coupon;
import io.almezo.models.Coupons;
import io.almezo.models.Courier;
import io.almezo.models.ExpenseRecord;
import io.almezo.models.FansList;
import io.almezo.models.FlowsList;
import io.almezo.models.Geocode;
import io.almezo.models.HotWordList;
import io.almezo.models.Landmark;
import io.almezo.models.LandmarkList;
import io.almezo.models.Link;
import io.almezo.models.LogisticsList;
import io.almezo.models.Message;
import io.almezo.models.MessageList;
import io.almezo.models.NewRecommendShopList;
import io.almezo.models.NewShelfProductList;
import io.almezo.models.Order;
import io.almezo.models.OrderList;
import io.almezo.models.OrderProductList;
import io.almezo.models.Post;
import io.almezo.models.PostComments;
import io.almezo.models.PostCommentsList;
import io.almezo.models.PostGroupList;
import io.almezo.models.PostList;
import io.almezo.models.PrepaidList;
import io.almezo.models.Privilege;
import io.almezo.models.Privileges;
import io.almezo.models.Product;
import io.almezo.models.ProductCategoryList;
import io.almezo.models.ProductExpireHourList;
import io.almezo.models.ProductList;
import io.almezo.models.Read;
import io.almezo.models.RegisterModel;
import io.almezo.models.Remain;
import io.almezo.models.Result;
import io.almezo.models.Review;
import io.almezo.models.ReviewList;
import io.almezo.models.SceneList;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.models.Shop;
import io.almezo.models.ShopApply;
import io.almezo.models.ShopDetailPrivilege;
import io.almezo.models.ShopList;
import io.almezo.models.ShopNewFavList;
import io.almezo.models.ShopPreference;
import io.almezo.models.ShopPreferenceList;
import io.almezo.models.ShopPreferenceListNew;
import io.almezo.models.ShopReviewed;
import io.almezo.models.ShopSectionList;
import io.almezo.models.Sku;
import io.almezo.models.SkuList;
import io.almezo.models.User;
import io.almezo.models.UserCoupons;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Entry point for network calls; the constructor is private, so instances come only from the two
 * with() overloads.
 */
public class AlmezoVolleyClient {

    /**
     * When true, every successful get, post and delete logs the status code and the full raw JSON
     * of the reply under TAG.
     */
    private static final boolean DEBUG = true;

    public static final String TAG = "AlmezoVolleyClient";

    /**
     * Root for most endpoints. The path constants below are plain concatenations, so changing this
     * moves every derived URL, but not the ones built with the multi-argument URI constructor,
     * which spell out the host and port separately.
     */
    private static final String BASE_URL = "http://api.shopapp.example";
    /**
     * Separate host for category and SKU lookups. getProductCategories, getProductSubCategories
     * and getSkuByUpc build on this constant, but searchSku writes the host name out directly.
     */
    private static final String UPC_BASE_URL = "http://upc.shopapp.example";
    private static final String REGISTER_URL = BASE_URL + "/acc/reg";
    private static final String PHONE_CODE_URL = BASE_URL + "/acc/code";
    private static final String GEOCODE_URL = BASE_URL + "/sys/geocodeLatLng";
    private static final String LANDMARK_URL = BASE_URL + "/landmark";
    private static final String CATEGORY_URL = BASE_URL + "/category";
    private static final String HOT_KEY_URL = BASE_URL + "/sys/hotKey";
    private static final String FORGET_URL = BASE_URL + "/acc/password";
    private static final String ADDRESS_URL = BASE_URL + "/address";
    private static final String SCENE_URL = BASE_URL + "/scene";
    private static final String SHOP_URL = BASE_URL + "/shop";
    private static final String LINK_URL = BASE_URL + "/link";
    private static final String TOKEN_URL = BASE_URL + "/token";
    private static final String USER_URL = BASE_URL + "/user";
    private static final String PRODUCT_URL = BASE_URL + "/product";
    private static final String CONVERSATION_URL = BASE_URL + "/conversation";
    private static final String POST_URL = BASE_URL + "/post";
    private static final String APPLY_URL = BASE_URL + "/application";
    private static final String ORDER_URL = BASE_URL + "/order";
    private static final String POSTGROUP_URL = BASE_URL + "/postgroup";
    private static final String POST_LIKE_URL = BASE_URL + "/post/like";
    private static final String POST_LIKE_CANCEL_URL = BASE_URL + "/post/like/cancel";
    private static final String POST_READ_URL = BASE_URL + "/post/read";
    private static final String SKU_SEARCH_URL = UPC_BASE_URL + "/sku/search";
    private static final String SHELF_URL = BASE_URL + "/shelf";
    private static final String COURIER_URL = BASE_URL + "/courierCompany";
    private static final String BEE_URL = BASE_URL + "/bee";
    /**
     * Static and set by the constructor. getRequestQueue, every DataStore call and the
     * SharedPreferences lookups read it. Because the instance is built once, this holds whatever
     * context the first with() call supplied for the life of the process.
     */
    private static Context mCtx;
    /**
     * Shared Gson used only by post to serialize payloads. Date fields are written as text in the
     * yyyy-MM-dd HH:mm:ss pattern. serializeNulls is not enabled, so null reference fields are
     * left out of the body, which lets the partial update methods send only the fields they set.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static final String FormContentType = "x-www-form-urlencoded";
    private static final String JsonContentType = "application/json; charset=utf-8";

    /**
     * Created lazily by with(). Both overloads are synchronized on the class, so two first calls
     * racing on different threads still build only one instance.
     */
    private static AlmezoVolleyClient mInstance;
    /**
     * Assigned once in the constructor through getRequestQueue. get, post and delete add to it
     * with no null check, so they rely on the constructor having run.
     */
    private RequestQueue mRequestQueue;

    /**
     * The context is stored before getRequestQueue is called because that method builds the queue
     * from mCtx. Swapping these two lines would dereference a null context on the very first
     * construction.
     */
    private AlmezoVolleyClient(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Resolves the fragment's application context before building the instance, so the singleton
     * keeps no reference to the fragment's host. Once an instance exists, the fragment is not used
     * at all.
     */
    public static synchronized AlmezoVolleyClient with(Fragment fragment){
        if (mInstance == null) {
            mInstance = new AlmezoVolleyClient(fragment.getContext().getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Unlike the fragment overload, this one keeps the context exactly as given, so the first
     * caller decides what mCtx is. Later calls return the existing instance and ignore their
     * argument.
     */
    public static synchronized AlmezoVolleyClient with(Context context) {
        if (mInstance == null) {
            mInstance = new AlmezoVolleyClient(context);
        }
        return mInstance;
    }

    /**
     * Builds the Volley queue on the first call from the application context of mCtx and returns
     * that same queue on every later call.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * The filter accepts every request, so this cancels everything in the shared queue, including
     * requests started by other screens through the same singleton. Volley does not deliver
     * results for cancelled requests, so their handlers receive neither onSuccess nor onFailure.
     */
    public void cancelAll() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * Same endpoint and result type as getLogisticsList further down.
     */
    public void getCourierCompanyList(AlmezoApiHandler<LogisticsList> handler) {
        String url = COURIER_URL + "/list";
        get(url, handler, LogisticsList.class);
    }

    /**
     * Registration Api.
     *
     * @param username    The username. It will be in phone number format.
     * @param password    The user password.
     * @param code        The code from the popup box (or Sms)
     * @param handler     The handler after response.
     */
    public void register(String username, String password, String code,
                         final AlmezoApiHandler<RegisterModel> handler) {
        // Both password fields are filled from the single password argument, so the confirmation
        // sent always matches. The landmark comes from the global AppState rather than from a
        // parameter, so it is whatever landmark is current when the call is made.
        String url = REGISTER_URL;
        RegisterModel model = new RegisterModel();
        model.username = username;
        model.password = password;
        model.confirmPassword = password;
        model.landmark = AppState.LandmarkID;
        model.code = code;
        post(url, model, handler, RegisterModel.class);
    }

    public void forget(String username, String password, String code,
                       final AlmezoApiHandler<RegisterModel> handler) {
        // Builds the same RegisterModel as register, including the repeated password and the
        // AppState landmark, and differs only in posting to FORGET_URL.
        String url = FORGET_URL;
        RegisterModel model = new RegisterModel();
        model.username = username;
        model.password = password;
        model.confirmPassword = password;
        model.landmark = AppState.LandmarkID;
        model.code = code;
        post(url, model, handler, RegisterModel.class);
    }

    /**
     * Get Register Code from the Server.
     *
     * @param phone   The phone number received code.
     * @param handler The handler after response.
     */
    public void getPhoneCode(String phone, final AlmezoApiHandler<RegisterModel> handler) {
        // The phone number is appended exactly as given, with no encoding, and the reply is parsed
        // as a RegisterModel.
        String url = PHONE_CODE_URL + "?phone=" + phone;
        get(url, handler, RegisterModel.class);
    }

    public void getGeocode(String lat, String lng, final AlmezoApiHandler<Landmark> handler) {
        // Latitude and longitude arrive as strings and are appended verbatim. The reply is a
        // single Landmark; the address-string overload of the same name further down returns a
        // Geocode instead.
        String url = GEOCODE_URL + "?lat=" + lat + "&lng=" + lng;
        get(url, handler, Landmark.class);
    }

    public void searchLandmark(String location, String query, final AlmezoApiHandler<LandmarkList> handler) {
        try {
            // Only the search text goes through Uri.encode; location is appended raw. The string
            // is then parsed by URI and written back with toASCIIString. If parsing throws
            // URISyntaxException, the stack trace is printed, no request is queued and the handler
            // is never called.
            URI uri = new URI(LANDMARK_URL + "/search?key=" + Uri.encode(query) + "&location=" + location);
            String url = uri.toASCIIString();
            get(url, handler, LandmarkList.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void getSearchSuggestions(String Lat, String Lng, final AlmezoApiHandler<HotWordList> handler) {
        String url = HOT_KEY_URL + "?lat=" + Lat + "&lng=" + Lng;
        get(url, handler, HotWordList.class);
    }

    /**
     * Coordinates are added only when both are non-null, so passing one without the other drops
     * both. An offset of 0 or less sends no offset parameter, while an offset of 20 appends
     * &offset=20. A URISyntaxException leaves the handler uncalled, as in searchLandmark.
     */
    public void searchShops(String query, String Lat, String Lng, int offset, final AlmezoApiHandler<ShopList> handler) {
        try {
            URI uri = new URI(SHOP_URL + "/search?key=" + Uri.encode(query));
            String url = uri.toASCIIString();
            if (Lat != null && Lng != null) {
                url += "&lat=" + Lat;
                url += "&lng=" + Lng;
            }
            // Appended after toASCIIString, so these parameters are not run through the URI
            // parsing above.
            url += "&expand=logoAsset&select=*,logoAsset.*";
            if (offset > 0) {
                url += "&offset=" + offset;
            }
            get(url, handler, ShopList.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void getCategories(final AlmezoApiHandler<CategoryList> handler) {
        get(CATEGORY_URL, handler, CategoryList.class);
    }

    public void getOrderSign(String href, final AlmezoApiHandler<AlipaySign> handler) {
        // href is inserted as a path segment between ORDER_URL and /sign, so here it must be an
        // order ID, unlike the full-URL href arguments of getAssetByHref or getOrderByHref.
        String url = ORDER_URL + "/" + href + "/sign";
        get(url, handler, AlipaySign.class);
    }

    public void getProductCategories(final AlmezoApiHandler<ProductCategoryList> handler) {
        // this.UPC_BASE_URL reads the static constant through the instance and resolves the same
        // as UPC_BASE_URL.
        String url = this.UPC_BASE_URL + "/category";
        get(url, handler, ProductCategoryList.class);
    }

    public void getProductSubCategories(String catID, final AlmezoApiHandler<ProductCategoryList> handler) {
        // catID is placed in the path as given. The query asks for subCategories to be expanded
        // with all their fields.
        String url = this.UPC_BASE_URL + "/category/" + catID + "/subCategories";
        url += "?expand=subCategories&select=*,subCategories.*";
        get(url, handler, ProductCategoryList.class);
    }

    public void searchSku(String keyword, int offset, final AlmezoApiHandler<SkuList> handler) {
        try {
            // The multi-argument URI constructor quotes characters that are illegal in a path, and
            // toASCIIString then percent-encodes non-ASCII text as UTF-8. A keyword of milk tea
            // therefore becomes /sku/search/milk%20tea, while a slash in the keyword stays a path
            // separator.
            URI uri = new URI("http", null, "upc.shopapp.example", 80, "/sku/search/" + keyword, null, null);
            String url = uri.toASCIIString();
            // The URI was built with a null query, so the query string has to begin with ? here.
            // Being appended afterwards, it is not touched by the quoting above.
            url += "?expand=category&select=*,category.*";
            if (offset > 0) {
                url += "&offset=" + offset;
            }
            get(url, handler, SkuList.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void getSkuByUpc(String upc, final AlmezoApiHandler<Sku> handler) {
        // The UPC is placed in the path unencoded, and the category is expanded into the returned
        // Sku.
        String url = this.UPC_BASE_URL + "/sku/upc/" + upc;
        url += "?expand=category&select=*,category.*";
        get(url, handler, Sku.class);
    }

    public void getUserFull(final AlmezoApiHandler<User> handler) {
        // The URL carries no user ID, so which user comes back depends on the Authorization header
        // that get adds. The user's asset and shop are expanded, and so are the shop's logo, cover
        // and owner.
        String url = USER_URL + "?expand=asset,shop,shop.logoAsset,shop.coverAsset,shop.owner&select=*,asset.*,shop.*,shop.logoAsset.*,shop.coverAsset.*,shop.owner.*";
        get(url, handler, User.class);
    }

    /**
     * Posts to /user/{apiID}. The three helpers below each send a fresh User with one value set
     * and rely on null reference fields being dropped by gson, so the fields they leave unset do
     * not appear in the body.
     */
    public void updateUser(String apiID, User payload, final AlmezoApiHandler<User> handler) {
        String url = USER_URL + "/" + apiID;
        post(url, payload, handler, User.class);
    }

    public void updateUserAsset(String apiID, Asset asset, final AlmezoApiHandler<User> handler) {
        User payload = new User();
        // With a null asset, the payload's asset stays null and is omitted. Otherwise only the
        // asset's ApiID is copied into a new Asset, not its other fields.
        if (asset != null) {
            payload.asset = new Asset();
            payload.asset.ApiID = asset.ApiID;
        }
        updateUser(apiID, payload, handler);
    }

    public void updateUserNickname(String apiID, String nickname, final AlmezoApiHandler<User> handler) {
        User payload = new User();
        payload.nickname = nickname;
        updateUser(apiID, payload, handler);
    }

    public void updateUserGender(String apiID, String gender, final AlmezoApiHandler<User> handler) {
        User payload = new User();
        payload.gender = gender;
        updateUser(apiID, payload, handler);
    }

    public void getAssetByHref(String href, final AlmezoApiHandler<Asset> handler) {
        // href is used as the whole request URL, so it must be absolute.
        String url = href;
        get(url, handler, Asset.class);
    }

    public void notifyConversationRead(String href, final AlmezoApiHandler<Conversation> handler) {
        // Appends /read to a full conversation URL and issues this notification as a GET, not a
        // POST.
        String url = href + "/read";
        get(url, handler, Conversation.class);
    }

    public void createConversation(Conversation payload, final AlmezoApiHandler<Conversation> handler) {
        String url = CONVERSATION_URL;
        post(url, payload, handler, Conversation.class);
    }

    /**
     * Fetches one conversation's messages and writes them to DataStore without a caller handler.
     * The cursor is the time of the newest stored message in milliseconds. It is sent as
     * lastUpdate only when it is nonzero and fetchAll is false, so an empty local store or
     * fetchAll true requests the whole list. For example, a stored message at 5000 ms with
     * fetchAll false sends &lastUpdate=5000.
     */
    public void getMessages(final Conversation conversation, final Boolean fetchAll) {
        String url = CONVERSATION_URL + "/" + conversation.ApiID + "/messages?limit=99999";

        // The DataStore lookup runs on the calling thread before the request is queued.
        Message lastMessage = DataStore.from(mCtx).GetLastMessage(conversation.ApiID);
        long lastUpdate = 0;
        if (lastMessage != null)
            lastUpdate = lastMessage.time.getTime();
        if (lastUpdate > 0 && !fetchAll) {
            url += "&lastUpdate=" + lastUpdate;
        }
        // A fetchAll call counts as already verified, so the full refetch that verifyMessages
        // starts does not verify again. At most one extra round trip follows an incremental fetch.
        final boolean hasVerified = fetchAll;
        final AlmezoApiHandler<MessageList> handler = new AlmezoApiHandler<MessageList>() {
            @Override
            public void onSuccess(int statusCode, final MessageList response) {
                // Messages of type OrderPay, OrderTakeout and OrderGroupBuy carry an order URL in
                // content. Each one starts a separate getOrderPriceByHref request, which copies
                // the price into the message and stores it again when that reply arrives,
                // independently of the bulk write below.
                for (Message message:response.items) {
                    if (message.messageType.equals("OrderPay") || message.messageType.equals("OrderTakeout") ||message.messageType.equals("OrderGroupBuy")) {
                        getOrderPriceByHref(message.content, message, conversation);
                    }
                }
                // The bulk write runs on a new plain Thread so the database work stays off the
                // thread that delivers the response. Nothing joins this thread, so the
                // verification call below runs without waiting for the write.
                Thread storeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataStore.from(mCtx).NewStoreMessage(response, conversation);
                    }
                });
                storeThread.start();

                if (!hasVerified) {
                    verifyMessages(conversation);
                }
            }
            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "FAILURE: getMessages");
            }
        };
        get(url, handler, MessageList.class);
    }

    /**
     * Variant for callers with their own handler. It uses the same stored-message cursor but does
     * not store, verify or look up order prices, leaving all of that to the supplied handler. The
     * cursor is shifted by 1000 ms, so a newest stored time of 5000 sends &lastUpdate=6000, where
     * the storing overload would send 5000.
     */
    public void getMessages(final Conversation conversation, final Boolean fetchAll, final AlmezoApiHandler<MessageList> handler) {
        String url = CONVERSATION_URL + "/" + conversation.ApiID + "/messages?limit=99999";

        Message lastMessage = DataStore.from(mCtx).GetLastMessage(conversation.ApiID);
        long lastUpdate = 0;
        if (lastMessage != null)
            lastUpdate = lastMessage.time.getTime();
        if (lastUpdate > 0 && !fetchAll) {
            url += "&lastUpdate=" + (lastUpdate + 1000);
        }
        get(url, handler, MessageList.class);
    }

    /**
     * Compares the number of messages stored locally with the total the server reports. When they
     * differ in either direction, it starts a full getMessages(conversation, true), whose success
     * path stores the list and skips verification. For example, 40 stored against a total of 42
     * triggers the refetch, while 42 against 42 does nothing. A failed count request only logs, so
     * the local data stays as it is.
     */
    public void verifyMessages(final Conversation conversation) {
        // Loads the whole stored list on the calling thread only to take its size. dbTotal is
        // fixed here, before the server replies.
        final ArrayList<Message> msgs = DataStore.from(mCtx).GetMessages(conversation.ApiID);
        final int dbTotal = msgs.size();

        // limit=1 with select=none keeps the reply small; only the total field of the parsed
        // MessageList is read.
        String url = CONVERSATION_URL + "/" + conversation.ApiID + "/messages?limit=1&select=none";
        final AlmezoApiHandler<MessageList> handler = new AlmezoApiHandler<MessageList>() {
            @Override
            public void onSuccess(int statusCode, MessageList response) {
                int apiTotal = response.total;
                Log.i(TAG, "VERIFY: DBTotal = " + dbTotal + " , API Total = " + apiTotal);

                if (dbTotal != apiTotal) {
                    getMessages(conversation, true);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "ERROR: verifyMessages");
            }
        };
        get(url, handler, MessageList.class);
    }

    public void PostShopApply(ShopApply apply, final AlmezoApiHandler<ShopApply> handler) {
        String url = APPLY_URL;
        // Posts the application object unchanged to APPLY_URL and parses the reply as a ShopApply.
        post(url, apply, handler, ShopApply.class);
    }

    public void checkAlmezoNumberExists(String almeZoNumber, final AlmezoApiHandler<Shop> handler) {
        // Posts a Shop holding only almeZoNumber to the application endpoint. The reply is parsed
        // as a Shop and passed to the handler to interpret.
        Shop shop = new Shop();
        shop.almeZoNumber = almeZoNumber;
        String url = APPLY_URL + "/almezoNumber";
        post(url, shop, handler, Shop.class);
    }

    /**
     * Overload of getGeocode that takes one address string and returns a Geocode. The address is
     * encoded with Uri.encode, and a URISyntaxException leaves the handler uncalled.
     */
    public void getGeocode(String address, final AlmezoApiHandler<Geocode> handler) {
        try {
            URI uri = new URI(BASE_URL + "/sys/geocode?address=" + Uri.encode(address));
            String url = uri.toASCIIString();
            get(url, handler, Geocode.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void getAddress(String href, final AlmezoApiHandler<Address> handler) {
        // Appends a query string to href, so href must be a full address URL with no query of its
        // own. The reply expands the address's landmark.
        String url = href + "?expand=landmark&select=*,landmark.*";
        get(url, handler, Address.class);
    }

    public void getUserAddresses(String userID, final AlmezoApiHandler<AddressList> handler) {
        try {
            // userID goes through the multi-argument URI constructor, so characters illegal in a
            // path are percent-quoted before /addresses and the expand query are appended. The
            // host and port are written out here rather than taken from BASE_URL.
            URI uri = new URI("http", null, "api.shopapp.example", 80, "/user/" + userID, null, null);
            String url = uri.toASCIIString();
            url += "/addresses?expand=user,landmark&select=*,user.*,landmark.*";
            get(url, handler, AddressList.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void getDefaultAddress(String userID, final AlmezoApiHandler<Address> handler) {
        try {
            // Same URI handling as getUserAddresses, ending in /defaultAddress with the landmark
            // expanded.
            URI uri = new URI("http", null, "api.shopapp.example", 80, "/user/" + userID, null, null);
            String url = uri.toASCIIString();
            url += "/defaultAddress?expand=landmark&select=*,landmark.*";
            get(url, handler, Address.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void addAddress(String userID, Address payload, final AlmezoApiHandler<Address> handler) {
        try {
            // Same URI handling as getUserAddresses. The new address is posted as the body to
            // /user/{userID}/addresses.
            URI uri = new URI("http", null, "api.shopapp.example", 80, "/user/" + userID, null, null);
            String url = uri.toASCIIString();
            url += "/addresses";
            post(url, payload, handler, Address.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void updateAddress(String apiID, Address address, final AlmezoApiHandler<Address> handler) {
        String url = ADDRESS_URL + "/" + apiID;
        // Only receiver, telephone, address and addressName are copied from the argument into a
        // fresh Address. setDefaultAddress and deleteAddress post to the same URL with their own
        // single flag.
        Address payload = new Address();
        payload.receiver = address.receiver;
        payload.telephone = address.telephone;
        payload.address = address.address;
        payload.addressName = address.addressName;
        post(url, payload, handler, Address.class);
    }

    public void deleteAddress(String apiID, final AlmezoApiHandler<Address> handler) {
        String url = ADDRESS_URL + "/" + apiID;
        Address payload = new Address();
        // Deletion is a POST to the address URL with isDelete set, not an HTTP DELETE. In this
        // class the delete helper serves only deletePost and deleteCoupon.
        payload.isDelete = true;
        post(url, payload, handler, Address.class);
    }

    public void setDefaultAddress(String apiID, final AlmezoApiHandler<Address> handler) {
        String url = ADDRESS_URL + "/" + apiID;
        Address payload = new Address();
        payload.isDefault = true;
        post(url, payload, handler, Address.class);
    }

    public void getScenes(final AlmezoApiHandler<SceneList> handler) {
        String url = SCENE_URL;
        // Scenes come back with their asset expanded. getSceneData then takes a scene's ID to load
        // its shop sections.
        url += "?expand=asset";
        url += "&select=*,asset.*";
        get(url, handler, SceneList.class);
    }

    public void getSceneData(String sceneID, final AlmezoApiHandler<ShopSectionList> handler) {
        // The trailing ? lets the first parameter be appended without a separator. Position comes
        // from AppState.Lat and AppState.Lng at call time rather than from parameters.
        String url = SCENE_URL + "/" + sceneID + "/recommendLatLng?";
        url += "lat=" + AppState.Lat + "&lng=" + AppState.Lng;
        url += "&expand=shops.logoAsset,shops.coverAsset";
        url += "&select=*,shops.*,shops.logoAsset.*,shops.coverAsset.*";
        get(url, handler, ShopSectionList.class);
    }

    public void postReview(String shopID, Review review, final AlmezoApiHandler<Review> handler) {
        // The review is posted unchanged under the shop's reviews path, and the server's copy
        // comes back as a Review.
        String url = SHOP_URL + "/" + shopID + "/reviews";
        post(url, review, handler, Review.class);
    }

    public void getShop(String shopID, final AlmezoApiHandler<Shop> handler) {
        // Returns one shop with its logo and cover assets expanded. getShopFromShopCode uses the
        // same expansion with a code path.
        String url = SHOP_URL + "/" + shopID + "?expand=logoAsset,coverAsset&select=*,logoAsset.*,coverAsset.*";
        get(url, handler, Shop.class);
    }

    public void getNewRecommendShop(String Lat, String Lng, int offset, final AlmezoApiHandler<NewRecommendShopList> handler) {
        // Lat and Lng are appended as given, so a null becomes the text null, unlike searchShops,
        // which drops them. The offset is sent only when positive.
        String url = BASE_URL + "/ad/shop?lat=" + Lat + "&lng="+Lng+"&expand=shop,shop.logoAsset&select=*,shop.*,shop.logoAsset.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url,handler,NewRecommendShopList.class);
    }

    public void getShopBrowseCount(String shopID, final AlmezoApiHandler<Shop> handler) {
        // A GET on the browse path whose reply is parsed as a Shop.
        String url =SHOP_URL + "/" + shopID + "/browse";
        get(url, handler, Shop.class);
    }

    public void getShopFromShopCode(String shopCode, final AlmezoApiHandler<Shop> handler) {
        // The shop code is placed in the path unencoded under /shop/code.
        String url = SHOP_URL + "/code/" + shopCode + "?expand=logoAsset,coverAsset&select=*,logoAsset.*,coverAsset.*";
        get(url, handler, Shop.class);
    }

    /**
     * Same as searchShops without coordinates: encoded keyword, logo expansion, and an offset only
     * when positive.
     */
    public void searchShop(String keyword, int offset, final AlmezoApiHandler<ShopList> handler) {
        try {
            URI uri = new URI(SHOP_URL + "/search?key=" + Uri.encode(keyword));
            String url = uri.toASCIIString();
            url += "&expand=logoAsset&select=*,logoAsset.*";
            if (offset > 0) {
                url += "&offset=" + offset;
            }
            get(url, handler, ShopList.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void getMapShops(String lowLat, String LowLng, String upLat, String upLng, final AlmezoApiHandler<ShopList> handler) {
        // Sends the two corners of a bounding box as raw strings. For example, a map spanning
        // latitude 30.1 to 30.3 sends lowLat=30.1 and upLat=30.3, and the longitudes follow the
        // same pattern.
        String url = this.SHOP_URL + "/random?";
        url += "lowLat=" + lowLat + "&lowLng=" + LowLng + "&upLat=" + upLat + "&upLng=" + upLng;
        url += "&expand=logoAsset&select=*,logoAsset.*";
        get(url,handler,ShopList.class);
    }

    /**
     * Position comes from AppState, not from parameters. Each filter is added only when non-null,
     * and the offset only when positive. category is encoded with Uri.encode, while sortBy and
     * order are appended raw, and sortBy is sent under the parameter name range.
     */
    public void getShops(String category, String sortBy, String order, int offset, final AlmezoApiHandler<ShopList> handler) {
        String url = SHOP_URL + "/" + "latLng?";
        url += "lat=" + AppState.Lat + "&lng=" + AppState.Lng;
        url += "&expand=logoAsset,coverAsset";
        url += "&select=*,logoAsset.*,coverAsset.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        if (category != null) {
            url += "&category=" + Uri.encode(category);
        }
        if (sortBy != null) {
            url += "&range=" + sortBy;
        }
        if (order != null) {
            url += "&order=" + order;
        }
        get(url, handler, ShopList.class);
    }

    /**
     * Position comes from AppState. The category is sent as categoryName and appended as given.
     * Results are parsed as NewRecommendShopList, not ShopList.
     */
    public void getTakeOutShops(String category, int offset, final AlmezoApiHandler<NewRecommendShopList> handler) {
        String url = BASE_URL + "/category/shops?";
        url += "lat=" + AppState.Lat + "&lng=" + AppState.Lng;
        url += "&expand=shop.*,shop.logoAsset";
        url += "&select=*,shop.*,shop.logoAsset.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        if (category != null) {
            url += "&categoryName=" + category;
        }
        get(url, handler, NewRecommendShopList.class);
    }

    /**
     * offset and limit are each sent only when positive, so passing 0 leaves either one out of the
     * URL. Each fan's user and user asset are expanded.
     */
    public void getShopFans(String shopID, int offset, int limit, final AlmezoApiHandler<FansList> handler) {
        String url = SHOP_URL + "/" + shopID + "/fans?expand=user,user.asset&select=*,user.*,user.asset.*";
        if(offset>0){
            url+="&offset="+offset;
        }
        if (limit > 0) {
            url += "&limit=" + limit;
        }
        get(url, handler, FansList.class);
    }

    public void modifyShopTime(String shopID, Shop payload, final AlmezoApiHandler<Shop> handler) {
        // Posts the payload to the shop's time path. modifyShop below posts to the bare shop path.
        String url = SHOP_URL + "/" + shopID + "/time";
        post(url, payload, handler, Shop.class);
    }

    public void modifyShop(String shopID, Shop payload, final AlmezoApiHandler<Shop> handler) {
        String url = SHOP_URL + "/" + shopID;
        post(url, payload, handler, Shop.class);
    }

    public void update(Shop shop, final AlmezoApiHandler<Shop> handler) {
        // Posts to the shop's own href, so shop.href must already be a full URL. Only introduction
        // and almeZoNumber are copied into the body.
        String url = shop.href;
        Shop payload = new Shop();
        payload.introduction = shop.introduction;
        payload.almeZoNumber = shop.almeZoNumber;
        post(url, payload, handler, Shop.class);
    }

    public void changeShopVisit(Shop shop, boolean isVisit, final AlmezoApiHandler<Shop> handler) {
        // Appends /visit to the shop's href and posts a Shop carrying only the isVisit flag.
        String url = shop.href + "/visit";
        Shop payload = new Shop();
        payload.isVisit = isVisit;
        post(url, payload, handler, Shop.class);
    }

    public void getFavShops(int offset, final AlmezoApiHandler<ShopPreferenceList> handler) {
        // Favourite shops come back as preference records with each shop's logo, cover and owner
        // expanded. The offset is sent only when positive.
        String url = BASE_URL + "/shop/fav?expand=shop,shop.logoAsset,shop.coverAsset,shop.owner&select=*,shop.*,shop.logoAsset.*,shop.coverAsset.*,shop.owner.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, ShopPreferenceList.class);
    }

    public void getNewFavs(final AlmezoApiHandler<ShopNewFavList> handler) {
        // Same path as getMyVipShop, but with no offset and parsed as ShopNewFavList.
        String url = BASE_URL + "/shop/newFav?expand=shop,shop.logoAsset&select=*,shop.*,shop.logoAsset.*";
        get(url, handler, ShopNewFavList.class);
    }

    public void favShop(String shopID, final AlmezoApiHandler<ShopPreference> handler) {
        // Wraps the ID in a nested Shop, so the body is a preference object with shop.apiId set.
        // cancelFavShop sends the same body to the cancel path.
        String url = BASE_URL + "/shop/fav";
        ShopPreference payload = new ShopPreference();
        payload.shop = new Shop();
        payload.shop.apiId = shopID;
        post(url, payload, handler, ShopPreference.class);
    }

    public void cancelFavShop(String shopID, final AlmezoApiHandler<ShopPreference> handler) {
        String url = BASE_URL + "/shop/fav/cancel";
        ShopPreference payload = new ShopPreference();
        payload.shop = new Shop();
        payload.shop.apiId = shopID;
        post(url, payload, handler, ShopPreference.class);
    }

    public void getShopPosts(String shopID, int offset, final AlmezoApiHandler<PostList> handler) {
        // The offset is appended even when it is 0, unlike most list calls in this class.
        String url = BASE_URL + "/shop/" + shopID + "/posts?expand=assets&select=*,assets.*&offset=" + offset;
        get(url, handler, PostList.class);
    }

    public void getPostCount(String shopID, final AlmezoApiHandler<PostList> handler) {
        // limit=1 keeps the reply to at most one post.
        String url = BASE_URL + "/shop/" + shopID + "/posts?limit=" + 1;
        get(url, handler, PostList.class);
    }
    public void getPostGroups(final AlmezoApiHandler<PostGroupList> handler) {
        // Post groups come back with both their asset and grayAsset expanded.
        String url = BASE_URL + "/postgroup?expand=asset,grayAsset&select=*,asset.*,grayAsset.*";
        get(url, handler, PostGroupList.class);
    }

    public void getPostGroupData(String groupID, int offset, final AlmezoApiHandler<PostList> handler) {
        // Position comes from AppState. The shop, its logo, cover and owner, and the post assets
        // are all expanded. The offset is sent only when positive.
        String url = BASE_URL + "/postgroup/" + groupID + "/postsLatLng?";
        url += "lat=" + AppState.Lat + "&Lng=" + AppState.Lng;
        url += "&expand=shop,shop.logoAsset,shop.coverAsset,assets,shop.owner";
        url += "&select=*,shop.*,shop.logoAsset.*,shop.coverAsset.*,assets.*,shop.owner.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, PostList.class);
    }

    public void createPost(String shopID, Post post, final AlmezoApiHandler<Post> handler) {
        // Posts the new post under the shop's posts path; the server's copy comes back as a Post.
        String url = SHOP_URL + "/" + shopID + "/posts";
        post(url, post, handler, Post.class);
    }

    public void readPost(String postID, final AlmezoApiHandler<Read> handler) {
        String url = POST_READ_URL;
        // readPost, likePost and cancelLikePost all post the same body, a Read wrapping a Post
        // with only apiID set, and differ only by endpoint.
        Read payload = new Read();
        payload.post = new Post();
        payload.post.apiID = postID;
        post(url, payload, handler,Read.class);
    }

    public void likePost(String postID, final AlmezoApiHandler<Read> handler) {
        String url = POST_LIKE_URL;
        Read payload = new Read();
        payload.post = new Post();
        payload.post.apiID = postID;
        post(url, payload, handler,Read.class);
    }
    public void getPostCommentsList(String postID, int offset, final AlmezoApiHandler<PostCommentsList> handler){
        String url = POST_URL + "/" + postID + "/comments";
        // Expands both the commenter and the replied-to user with their assets. The offset is sent
        // only when positive.
        url += "?expand=user,user.asset,replyUser,replyUser.asset&select=*,user.*,replyUser.*,user.asset.*,replyUser.asset.*";
        if(offset>0){
            url+="&offset="+offset;
        }
        get(url,handler,PostCommentsList.class);
    }

    public void postPostComment(String postID, PostComments postComment, final AlmezoApiHandler<PostComments> handler) {
        // Posts to the same comments path that getPostCommentsList reads.
        String url = POST_URL + "/" + postID + "/comments";
        post(url,postComment,handler,PostComments.class);
    }

    public void cancelLikePost(String postID, final AlmezoApiHandler<Read> handler) {
        String url = POST_LIKE_CANCEL_URL;
        Read payload = new Read();
        payload.post = new Post();
        payload.post.apiID = postID;
        post(url, payload, handler,Read.class);
    }

    public void getProduct(String productID, final AlmezoApiHandler<Product> handler) {
        // Fetches one product by ID with its images, category, shelf, shop and shop logo expanded.
        String url = PRODUCT_URL + "/" + productID + "?expand=asset,assets,productCategory,shelf,shop,shop.logoAsset&select=*,asset.*,assets.*,productCategory.*,shelf.*,shop.*,shop.logoAsset.*";
        get(url, handler, Product.class);
    }

    public void getProductByHref(String href, final AlmezoApiHandler<Product> handler) {
        // Appends the expand query to href, so href must be a full product URL without a query.
        // Only the main asset is expanded.
        String url = href + "?expand=asset&select=*,asset.*";
        get(url, handler, Product.class);
    }

    public void addProduct(String ShopID, Product product, final AlmezoApiHandler<Product> handler) {
        // Creates the product under the shop's products path. modifyProduct posts to the product's
        // own path instead.
        String url = SHOP_URL + "/" + ShopID + "/products";
        post(url, product, handler, Product.class);
    }

    public void modifyProduct(String productID, Product payload, final AlmezoApiHandler<Product> handler) {
        String url = PRODUCT_URL + "/" + productID;
        post(url, payload, handler, Product.class);
    }

    public void searchProducts(String query, String Lat, String Lng, int offset, final AlmezoApiHandler<ProductList> handler) {
        try {
            // Same construction as searchShops, against /product/searchLatLng: encoded key,
            // coordinates only when both are present, and an offset only when positive.
            URI uri = new URI(PRODUCT_URL + "/searchLatLng?key=" + Uri.encode(query));
            String url = uri.toASCIIString();
            if (Lat != null && Lng != null) {
                url += "&lat=" + Lat;
                url += "&lng=" + Lng;
            }
            url += "&expand=asset,shop,assets&select=*,asset.*,shop.*,assets.*";
            if (offset > 0) {
                url += "&offset=" + offset;
            }
            get(url, handler, ProductList.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void getMessageByHref(String href, final AlmezoApiHandler<Message> handler) {
        // href is the whole request URL, and the reply is a single Message.
        String url = href;
        get(url, handler, Message.class);
    }

    /**
     * Stores the server's copy of the sent message in DataStore before passing it to the caller,
     * so the local store is already updated when the handler runs. Failures are forwarded
     * unchanged and nothing is stored.
     */
    public void postMessage(final Conversation conversation, Message message, final AlmezoApiHandler<Message> handler) {
        String url = CONVERSATION_URL + "/" + conversation.ApiID + "/messages";
        AlmezoApiHandler<Message> newHandler = new AlmezoApiHandler<Message>() {
            @Override
            public void onSuccess(int statusCode, final Message response) {
                DataStore.from(mCtx).StoreMessage(response, conversation);
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                handler.onFailure(statusCode, response);
            }
        };
        post(url, message, newHandler, Message.class);
    }

    public void getConversationByHref(String href, final AlmezoApiHandler<Conversation> handler) {
        // Expands the shop, the initiator, the initiator's asset, the shop logo and the messages
        // of the conversation at href.
        String url = href + "?expand=shop,initiatedBy,messages,initiatedBy.asset.*,shop.logoAsset.*&select=*,shop.*,initiatedBy.*,messages.*,initiatedBy.asset.*,shop.logoAsset.*";
        get(url, handler, Conversation.class);
    }

    /**
     * Guards getLatestConversations against overlapping fetches. It is set before the request is
     * queued and cleared in both callbacks.
     */
    private boolean isLoading = false;

    /**
     * A call made while a previous one is still in flight returns at once, and its handler is
     * never called. Otherwise the refresh time saved in the QM preferences is sent as lastUpdate
     * when positive, so the first run on a device asks for all conversations.
     */
    public void getLatestConversations(final AlmezoApiHandler<ConversationList> handler) {
        if (!isLoading) {
            isLoading = true;
            String url = CONVERSATION_URL + "/new/latest?expand=shop,initiatedBy,initiatedBy.asset,shop.logoAsset";
            url += "&select=*,shop.*,initiatedBy.*,initiatedBy.asset.*,shop.logoAsset.*&limit=9999";
            final SharedPreferences sp = mCtx.getSharedPreferences("QM", Context.MODE_PRIVATE);
            final String LastRefreshKey = "LastRefreshTime";
            final long lastRefreshTime = sp.getLong(LastRefreshKey, 0);
            if (lastRefreshTime > 0) {
                url += "&lastUpdate=" + lastRefreshTime;
            }
            // Custom Response Handler
            AlmezoApiHandler<ConversationList> newHandler = new AlmezoApiHandler<ConversationList>() {
                @Override
                public void onSuccess(int statusCode, final ConversationList response) {
                    // The two time logs bracket the conversation write and the message fan-out in
                    // milliseconds. getMessages only does its DataStore lookup and queues a
                    // request, so the span does not include the message downloads.
                    Date d=new Date();
                    Log.i("time", String.valueOf(d.getTime()));
                    DataStore.from(mCtx).NewStoreConversation(response);
                    // Each conversation gets an incremental getMessages, which stores its own
                    // messages and may run verifyMessages. None of these report to the handler
                    // passed in here.
                    for (Conversation conversation : response.items) {
                        getMessages(conversation, false);
                    }
                    d=new Date();
                    Log.i("time", String.valueOf(d.getTime()));
                    // The first item's lastUpdateTime becomes the cursor for the next call. An
                    // empty reply leaves the previous cursor in place, so repeated empty refreshes
                    // keep asking from the same time. commit writes synchronously, so the value is
                    // saved before the handler runs.
                    if (response.items.size() > 0) {
                        Conversation last = response.items.get(0);
                        long lastTime = last.lastUpdateTime.getTime();
                        SharedPreferences sp = mCtx.getSharedPreferences("QM", Context.MODE_PRIVATE);
                        sp.edit().putLong(LastRefreshKey, lastTime).commit();
                    }
                    // Cleared before the handler runs, so the handler itself may start another
                    // refresh.
                    isLoading = false;
                    handler.onSuccess(statusCode, response);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    isLoading = false;
                    handler.onFailure(statusCode, response);
                }
            };
            get(url, newHandler, ConversationList.class);
        }
    }

    public void getLink(String uri, AlmezoApiHandler<Link> handler) {
        // Appends the asset expansion to uri, so uri must be a full link URL with no query.
        String url = uri + "?expand=asset&select=*,asset.*";
        get(url, handler, Link.class);
    }

    public void createLink(Link payload, AlmezoApiHandler<Link> handler) {
        // Posts the link payload unchanged to LINK_URL.
        String url = LINK_URL;
        post(url, payload, handler, Link.class);
    }

    /**
     * score is a boxed Integer, so null means no score filter, and any non-null value, including
     * 0, is sent. The offset is sent only when positive.
     */
    public void getShopReviews(String shopID, Integer score, int offset, final AlmezoApiHandler<ReviewList> handler) {
        String url = SHOP_URL + "/" + shopID + "/reviews?expand=user,user.asset&select=*,user.*,user.asset.*";
        if (score != null) {
            url += "&score=" + score;
        }
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, ReviewList.class);
    }

    public void checkShopIsReviewed(String shopID, final AlmezoApiHandler<ShopReviewed> handler) {
        // A GET on the reviewed path whose reply is parsed as ShopReviewed.
        String url = SHOP_URL + "/" + shopID + "/reviewed";
        get(url, handler, ShopReviewed.class);
    }

    /**
     * The boolean state is always sent, as state=true or state=false. getShelfProducts hard-codes
     * state=true.
     */
    public void getShopProducts(String shopID, boolean state, int offset, final AlmezoApiHandler<ProductList> handler) {
        String url = SHOP_URL + "/" + shopID + "/products?";
        url += "state=" + state;
        url += "&expand=asset,productCategory,shelf,assets";
        url += "&select=*,asset.*,productCategory.*,shelf.*,assets.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, ProductList.class);
    }

    public void getShopAllProducts(String shopID, final AlmezoApiHandler<NewShelfProductList> handler) {
        // Returns shelves with their products nested, each product with its asset and assets
        // expanded, parsed as NewShelfProductList.
        String url = SHOP_URL + "/" + shopID + "/shelfProducts";
        url += "?expand=products,products.asset,products.assets";
        url += "&select=*,products.*,products.asset.*,products.assets.*";
        get(url, handler, NewShelfProductList.class);
    }

    public void getShopRecommendProducts(String shopID, final AlmezoApiHandler<ProductList> handler) {
        // getShopRecommendProducts and getShopTimeProducts below differ only in the path segment
        // and both expand just the main asset.
        String url = SHOP_URL + "/" + shopID + "/recommendProducts";
        url += "?expand=asset";
        url += "&select=*,asset.*";
        get(url,handler,ProductList.class);
    }
    public void getShopTimeProducts(String shopID, final AlmezoApiHandler<ProductList> handler) {
        String url = SHOP_URL + "/" + shopID + "/timeProducts";
        url += "?expand=asset";
        url += "&select=*,asset.*";
        get(url,handler,ProductList.class);
    }

    public void getHomeProducts(String Lat, String Lng, final AlmezoApiHandler<ProductList> handler) {
        // Hits the same /product/time path as getSaleProducts, but without limit or offset.
        String url = PRODUCT_URL + "/" + "time?";
        url += "lat=" + Lat;
        url += "&lng=" + Lng;
        url += "&expand=asset";
        url += "&select=*,asset.*";
        get(url,handler,ProductList.class);
    }

    public void getShelfProducts(String shelfID, int offset, final AlmezoApiHandler<ProductList> handler) {
        // Only products with state=true are requested, and the offset is sent only when positive.
        String url = SHELF_URL + "/" + shelfID + "/products?";
        url += "state=true";
        url += "&expand=asset,productCategory,assets";
        url += "&select=*,asset.*,productCategory.*,assets.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, ProductList.class);
    }

    public void modifyProductState(String productID, Product payload, final AlmezoApiHandler<Product> handler) {
        String url = PRODUCT_URL + "/" + productID + "/state";
        post(url, payload, handler, Product.class);
    }

    public void getShopShelfs(String shopID, final AlmezoApiHandler<ShelfList> handler) {
        // Requests up to 999 shelves in one call, with no offset parameter.
        String url = SHOP_URL + "/" + shopID + "/shelfs?limit=999";
        get(url, handler, ShelfList.class);
    }

    public void addShelf(String shopID, Shelf payload, final AlmezoApiHandler<Shelf> handler) {
        // Creates a shelf under the shop. modifyShelf posts to the shelf's own path.
        String url = SHOP_URL + "/" + shopID + "/shelfs";
        post(url, payload, handler, Shelf.class);
    }

    public void modifyShelf(String shelfID, Shelf payload, final AlmezoApiHandler<Shelf> handler) {
        String url = SHELF_URL + "/" + shelfID;
        post(url, payload, handler, Shelf.class);
    }

    public void moveShelfTop(String shelfID, final AlmezoApiHandler<Shelf> handler) {
        // Moving a shelf to the top is a GET on its top path, not a POST.
        String url = SHELF_URL + "/" + shelfID + "/top";
        get(url, handler, Shelf.class);
    }

    public void getProductExpireHourList(final AlmezoApiHandler<ProductExpireHourList> handler) {
        // Fetches the expire-hour choices from the sys path and parses them as
        // ProductExpireHourList.
        String url = BASE_URL + "/sys/expireHour";
        get(url, handler, ProductExpireHourList.class);
    }

    public void editProductIsRecommend(String productID, Product payload, final AlmezoApiHandler<Product> handler) {
        // Posts the payload to the product's recommend path. modifyProductState uses the state
        // path the same way.
        String url = PRODUCT_URL + "/" + productID + "/recommend";
        post(url, payload, handler, Product.class);
    }

    public void getOrder(String orderID, final AlmezoApiHandler<Order> handler) {
        // Expands the shop, the user and the courier company into the returned Order.
        String url = ORDER_URL + "/" + orderID;
        url += "?expand=shop,user,courierCompany&select=*,shop.*,user.*,courierCompany.*";
        get(url, handler, Order.class);
    }

    public void getOrderByHref(String href, final AlmezoApiHandler<Order> handler) {
        // href is used as the full request URL, and no expansion is requested.
        String url = href;
        get(url, handler, Order.class);
    }

    public void getOrderProducts(String orderID, final AlmezoApiHandler<OrderProductList> handler) {
        // Order lines come from a separate products path, parsed as OrderProductList.
        String url = ORDER_URL + "/" + orderID + "/products";
        get(url, handler, OrderProductList.class);
    }

    public void creatOrder(String shopId, Order order, final AlmezoApiHandler<Order> handler){
        // Logs orderType and useType before posting the whole order under the shop's orders path.
        Log.i("Order Type", order.orderType + ", " + order.useType);
        String url = SHOP_URL + "/" + shopId + "/orders";
        Log.i("CreatOrder", "PostUrl:" + url);
        post(url, order, handler, Order.class);
    }

    public void editOrderPrice(String href, Order order, final AlmezoApiHandler<Order> handler){
        // href is used as an order ID in the path, as in getOrderSign.
        String url = ORDER_URL + "/" + href + "/price";
        post(url, order,handler,Order.class);
    }

    public void checkOrderDealNumber(String orderID, Order order, final AlmezoApiHandler<Order> handler){
        // The order is posted to the checkDealNumber path, and the reply is parsed as an Order.
        String url = ORDER_URL + "/" + orderID + "/checkDealNumber";
        post(url,order,handler,Order.class);
    }

    public void editCourier(String orderID, Courier courier, final AlmezoApiHandler<Courier> handler){
        // Unlike editOrderCourier, this sends a Courier and parses the reply as a Courier, on the
        // same courier path.
        String url = ORDER_URL + "/" + orderID + "/courier";
        post(url, courier, handler, Courier.class);
    }

    public void cationRefund(String orderID, Order post,final AlmezoApiHandler<Order> handler) {
        // Posts the given Order as the body to the applicationRefund path.
        String url = ORDER_URL + "/" + orderID + "/applicationRefund";
        post(url,post,handler,Order.class);
    }

    public void editOrderCourier(String href,Order order, final AlmezoApiHandler<Order> handler) {
        String url = ORDER_URL + "/" + href + "/courier";
        post(url,order,handler,Order.class);
    }

    public void editOrderPay(String href, final AlmezoApiHandler<Order> handler) {
        // These order actions, and actionPrepaid and remainPay further down, post a null payload.
        // Gson turns null into the text null, so the request body is the JSON null value.
        String url = ORDER_URL + "/" + href + "/pay";
        post(url,null,handler,Order.class);
    }

    public void editOrderCancel(String href, Object object, final AlmezoApiHandler<Order> handler) {
        String url = ORDER_URL + "/" + href + "/cancel";
        post(url,null,handler,Order.class);
    }

    public void editOrderCancelRefun(String href, Object object, final AlmezoApiHandler<Order> handler) {
        String url = ORDER_URL + "/" + href + "/cancelRefund";
        post(url,null,handler,Order.class);
    }

    public void editOrderConfirm(String href, Object object, final AlmezoApiHandler<Order> handler) {
        String url = ORDER_URL + "/" + href + "/confirm";
        post(url,null,handler,Order.class);
    }

    public void editOrderReceive(String href, Object object, final AlmezoApiHandler<Order> handler) {
        String url = ORDER_URL + "/" + href + "/receive";
        post(url,null,handler,Order.class);
    }

    public void editOrderAgreeRefund(String href, Object object, final AlmezoApiHandler<Order> handler) {
        String url = ORDER_URL + "/" + href + "/agreeRefund";
        post(url,null,handler,Order.class);
    }

    public void getSign(String orderID, final AlmezoApiHandler<Order> handler) {
        // Same path as getOrderSign, but the reply is parsed as an Order.
        String url = ORDER_URL + "/" + orderID + "/sign";
        get(url, handler, Order.class);
    }

    public void getLogisticsList(final AlmezoApiHandler<LogisticsList> handler) {
        String url = COURIER_URL + "/list";
        get(url, handler, LogisticsList.class);
    }

    public void getShopOrderList(String shopID,String state,int offset, final AlmezoApiHandler<OrderList> handler) {
        // The state is appended raw and is always present. The offset is sent only when positive.
        String url = SHOP_URL + "/" + shopID + "/orders?state=" + state;
        url += "&expand=shop,asset,user,user.asset&select=*,shop.*,asset.*,user.*,shop.logoAsset.*,user.asset.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, OrderList.class);
    }

    /**
     * Used by the storing getMessages. It copies the order's price onto the message and writes
     * that message to DataStore again, so the stored copy carries the price. On failure the
     * message keeps its old price.
     */
    public void getOrderPriceByHref(String href, final Message message, final Conversation conversation) {
        String url = href;
        AlmezoApiHandler<Order> handler = new AlmezoApiHandler<Order>() {
            @Override
            public void onSuccess(int statusCode, final Order response) {
                message.price = response.price;
                DataStore.from(mCtx).StoreMessage(message, conversation);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "FAILURE: getMessages");
            }
        };
        get(url, handler, Order.class);
    }

    /**
     * Fetches the order at href and passes it straight to the handler. Unlike the three-argument
     * version, it changes and stores nothing.
     */
    public void getOrderPriceByHref(String href, final Message message, final Conversation conversation, final AlmezoApiHandler<Order> handler) {
        String url = href;
        get(url,handler, Order.class);
    }

    public void getUserOrderList(String state,int offset, boolean isGroup,final AlmezoApiHandler<OrderList> handler) {
        // The user comes from the Authorization header, not the path. isGroup adds &isGroup=true
        // only when true, and the offset only when positive.
        String url = USER_URL + "/orders?state=" + state;
        url += "&expand=shop,asset,user&select=*,shop.*,asset.*,user.*,shop.logoAsset.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        if (isGroup) {
            url += "&isGroup=true";
        }
        get(url, handler, OrderList.class);
    }

    public void getShopOrderListNew(String shopID,String state,String time,int offset, final AlmezoApiHandler<OrderList> handler) {
        // Same as getShopOrderList with a time filter appended raw after the state.
        String url = SHOP_URL + "/" + shopID + "/orders?state=" + state + "&time=" + time;
        url += "&expand=shop,asset,user,user.asset&select=*,shop.*,asset.*,user.*,shop.logoAsset.*,user.asset.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, OrderList.class);
    }

    public void getShopPrivileges(String shopID, final AlmezoApiHandler<Privileges> handler) {
        // getShopPrivileges and addShopPrivilege share the discounts path, one as a GET and one as
        // a POST.
        String url = SHOP_URL + "/" + shopID + "/discounts";
        get(url, handler, Privileges.class);
    }

    public void addShopPrivilege(String shopID, Privilege post,final AlmezoApiHandler<Privilege> handler) {
        String url = SHOP_URL + "/" + shopID + "/discounts";
        post(url, post, handler, Privilege.class);
    }

    public void deleteShopPrivilege(String privilegeID, Privilege post, final AlmezoApiHandler<Privilege> handler){
        // Delegates to AlmezoClient instead of this queue, passing the discount URL built here
        // with the payload and handler unchanged.
        String url = BASE_URL + "/discount/" + privilegeID;
        AlmezoClient.with(mCtx).deletePrivilege(url, post, handler);
    }

    public void getShopDetailPrivileges(String shopID, final AlmezoApiHandler<ShopDetailPrivilege> handler) {
        // Reads the shop's showDiscount path and parses the reply as ShopDetailPrivilege.
        String url = SHOP_URL + "/" + shopID + "/showDiscount";
        get(url, handler, ShopDetailPrivilege.class);
    }

    public void getCurrentOrderPrivilege(String shopID,double price,double invalidPrice,boolean isRemainPay,final AlmezoApiHandler<CurrentPrivilege> handler) {
        // Doubles are appended through Java's string conversion, so a price of 12.5 sends
        // price=12.5 and 10 sends price=10.0. invalidPrice is sent only when positive, and
        // isRemainPay only when true, as &isRemainPay=true.
        String url = SHOP_URL + "/" + shopID + "/maxDiscount?price=" + price;
        if (invalidPrice > 0) {
            url += "&invalidPrice=" + invalidPrice;
        }
        if (isRemainPay) {
            url += "&isRemainPay=" + isRemainPay;
        }
        get(url, handler, CurrentPrivilege.class);
    }

    /**
     * POST variant in which the order itself is the body. isSelfTake is added only when nonzero,
     * and because it is the first query parameter it starts with ?; a value of 1 gives
     * /maxDiscount?isSelfTake=1.
     */
    public void getCurrentOrderPrivilege(String shopID,Order post,int isSelfTake,final AlmezoApiHandler<CurrentPrivilege> handler){
        String url = SHOP_URL + "/" + shopID + "/maxDiscount";
        if (isSelfTake != 0) {
            url += "?isSelfTake=" + isSelfTake;
        }
        post(url, post, handler, CurrentPrivilege.class);
    }

    public void Flows (String shopID, Privilege post, final AlmezoApiHandler<Privilege> handler) {
        // Posts a Privilege to the shop's flows path. getShopFlows reads the same path with GET.
        String url = SHOP_URL + "/" + shopID + "/flows";
        post(url,post,handler,Privilege.class);
    }

    public void getShopFlows(String shopID,int type,int offset,int limit, final AlmezoApiHandler<FlowsList> handler) {
        // type is always sent, even when 0. The offset and limit are each added only when
        // positive.
        String url = SHOP_URL + "/" + shopID + "/flows?type=" + type;
        url += "&expand=order&select=*,order.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        if (limit > 0) {
            url += "&limit=" + limit;
        }
        get(url, handler, FlowsList.class);
    }

    public void getExpenseRecord(String shopID,String keyword,int offset, final AlmezoApiHandler<ExpenseRecord> handler) {
        // The shop ID goes in the query rather than the path, and the encoded keyword is sent as
        // username.
        String url = SHOP_URL + "/" + "consumes?shopId=" + shopID + "&username=" + Uri.encode(keyword);
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, ExpenseRecord.class);
    }

    public void getShopMoney(String shopID, final AlmezoApiHandler<ShopMoney> handler) {
        // A GET on the shop's money path, parsed as ShopMoney.
        String url = SHOP_URL + "/" + shopID + "/money";
        get(url, handler,ShopMoney.class);
    }

    public void getMyVipShop(int offset,final AlmezoApiHandler<ShopPreferenceListNew> handler) {
        // Resolves to the same path as getNewFavs, with paging added and a different result type.
        String url = SHOP_URL + "/" + "newFav";
        url += "?expand=shop,shop.logoAsset&select=*,shop.*,shop.logoAsset.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url,handler,ShopPreferenceListNew.class);
    }

    public void FsendMessage(String shopID, Review post, final AlmezoApiHandler<Review> handler) {
        // Posts a Review as the body to the shop's groupMessage path and parses the reply as a
        // Review.
        String url = SHOP_URL + "/" + shopID + "/groupMessage";
        post(url,post,handler,Review.class);
    }

    public void deletePost(Post post,final AlmezoApiHandler<Post> handler){
        // Uses the post's own href as the URL with HTTP DELETE, so post.href must be a full URL.
        String url = post.href;
        delete(url, handler, Post.class);
    }

    public void modifyShopFare(String shopID, Shop payload, final AlmezoApiHandler<Shop> handler) {
        // Posts the payload to the shop's fare path, following the same pattern as modifyShopTime.
        String url = SHOP_URL + "/" + shopID + "/fare";
        post(url, payload, handler, Shop.class);
    }

    public void getSaleProducts(String Lat, String Lng, int offset, final AlmezoApiHandler<ProductList> handler) {
        // The limit is fixed at 12, and the offset is always sent, even when 0.
        String url = PRODUCT_URL + "/time?lat=" + Lat + "&lng=" + Lng;
        url += "&expand=asset&select=*,asset.*&limit=12&offset=" + offset;
        get(url, handler, ProductList.class);
    }

    public void getAds(String Lat, String Lng, final AlmezoApiHandler<AdList> handler) {
        // Lat and Lng are appended as given, and banners come back with their asset expanded.
        String url = BASE_URL + "/ad/banner?lat=" + Lat+"&lng="+Lng;
        url += "&expand=asset&select=*,asset.*";
        get(url, handler, AdList.class);
    }

    public void moveVipTop(String prefID, final AlmezoApiHandler<ShopPreference> handler) {
        String url = BASE_URL + "/shop/fav/top";
        ShopPreference payload = new ShopPreference();
        // Sends the preference record's own ID, not a shop ID, to the fav/top path.
        payload.ApiID = prefID;
        post(url, payload, handler, ShopPreference.class);
    }

    public void deleteCoupon(Coupon coupon, final AlmezoApiHandler<Coupon> handler) {
        // Builds the coupon URL from its ApiID and issues an HTTP DELETE.
        String url = BASE_URL + "/coupon/" + coupon.ApiID;
        delete(url, handler, Coupon.class);
    }

    public void getUserCoupons(int offset, final AlmezoApiHandler<UserCoupons> handler) {
        // The user comes from the Authorization header. Each coupon and its shop are expanded, and
        // the offset is sent only when positive.
        String url = USER_URL + "/coupons";
        url += "?expand=coupon,coupon.shop&select=*,coupon.*,coupon.shop.*";
        if (offset > 0) {
            url += "&offset=" + offset;
        }
        get(url, handler, UserCoupons.class);
    }

    public void getShopCoupons(String shopID, int offset, final AlmezoApiHandler<Coupons> handler) {
        // The offset is the only query parameter, so it starts with ?.
        String url = SHOP_URL + "/" + shopID + "/coupons";
        if (offset > 0) {
            url += "?offset=" + offset;
        }
        get(url, handler, Coupons.class);
    }

    public void addCoupon(String shopID, Coupon post, final AlmezoApiHandler<Coupon> handler) {
        // Posts the coupon under the shop's coupons path that getShopCoupons reads.
        String url = SHOP_URL + "/" + shopID + "/coupons";
        post(url, post, handler, Coupon.class);
    }

    public void getCouponByWeb(String beeCode, String IMEI, final AlmezoApiHandler<Result> handler) {
        // The code and the device identifier are appended raw to the scan path.
        String url = this.BEE_URL + "/scan?code=" + beeCode + "&device=" + IMEI;
        get(url, handler, Result.class);
    }

    public void getCouponByDetail(String shopID, String IMEI, final AlmezoApiHandler<Result> handler) {
        // Same device parameter as getCouponByWeb, but the scan path is scoped to a shop.
        String url = SHOP_URL + "/" + shopID + "/scan?device=" + IMEI;
        get(url, handler, Result.class);
    }

    public void getShopPrepaidList(String shopID, int limit, final AlmezoApiHandler<PrepaidList> handler) {
        // The limit is the only query parameter and is sent only when positive, so it starts with
        // ?.
        String url = SHOP_URL + "/" + shopID + "/prepaidsByOrder";
        if (limit > 0) {
            url += "?limit=" + limit;
        }
        get(url, handler, PrepaidList.class);
    }

    public void actionPrepaid(String shopID, String prepaidId, final AlmezoApiHandler<Order> handler) {
        // The ID goes in the query string under perpaidId, and the body is the JSON null value.
        String url = SHOP_URL + "/" + shopID + "/perpaidOrder?perpaidId=" + prepaidId;
        post(url, null, handler, Order.class);
    }

    public void getRemain(String shopID, final AlmezoApiHandler<Remain> handler) {
        // A GET on the shop's remain path, parsed as Remain. remainPay below posts to an order's
        // remain path.
        String url = SHOP_URL + "/" + shopID + "/remain";
        get(url, handler, Remain.class);
    }

    public void remainPay(String orderID, final AlmezoApiHandler<Order> handler) {
        String url = ORDER_URL + "/" + orderID + "/remain";
        post(url,null,handler,Order.class);
    }

    public void getWithdraw(final AlmezoApiHandler<Result> handler) {
        // A GET on the sys withdraw path, parsed as Result.
        String url = BASE_URL + "/sys/withdraw";
        get(url,handler,Result.class);
    }

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url       URL of the request to make
     * @param handler   The handler after HTTP response
     * @param classOfT  Relavant class which have Gson annotations.
     * @param <T>       Type of the response object
     */
    private <T> void get(String url, final AlmezoApiHandler<T> handler, final Class<T> classOfT) {
        Log.i(TAG, "GET " + url);

        HashMap<String, String> headers = new HashMap<>();
        // The token is read from AppState on every call, so a changed token applies only to
        // requests built afterwards. String concatenation turns a null token into the header value
        // bearer null.
        headers.put("Authorization", "bearer " + AppState.Token);

        // GsonRequest receives the target class and produces the parsed T for the success
        // listener. The error listener here converts a Volley failure into a handler.onFailure
        // call.
        final GsonRequest<T> request = new GsonRequest<>(url, classOfT, headers,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When an HTTP response exists, its body is decoded with the charset named
                        // in its headers and logged. It is decoded again below to pass the status
                        // and body to the handler.
                        if (error != null && error.networkResponse != null) {
                            try {
                                String resultStr = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                Log.e(TAG, "" + error.networkResponse.statusCode + " @ " + resultStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no HTTP response, as after a timeout or a failed connection,
                            // the handler receives status 0 and the error's message.
                            if (error != null && error.getMessage() != null) {
                                Log.e(TAG, error.getMessage());
                            }
                            Log.e(TAG,"Unknown Error in Volley Request.");
                            handler.onFailure(0,error.getMessage());
                        }

                        if (handler != null && error != null && error.networkResponse != null) {
                            try{
                                String resultStr = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                handler.onFailure(error.networkResponse.statusCode, resultStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Sets a 5000 ms timeout, 0 retries and a backoff multiplier of 1, so a GET with no reply
        // within five seconds fails at once through the error listener with status 0. post and
        // delete set no retry policy here.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000, 0, 1f
        ));

        // The success listener is attached after construction and before the request is queued.
        request.setListener(new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (DEBUG) {
                    Log.i(TAG, request.getStatusCode() + " @ " + request.getRawJson());
                }
                if (handler != null) {
                    // The status code comes from GsonRequest alongside the parsed object.
                    handler.onSuccess(request.getStatusCode(), response);
                }
            }
        });

        // Queuing starts the request asynchronously, so this method returns before any callback
        // runs.
        mRequestQueue.add(request);
    }

    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param url        URL of the request to make.
     * @param payload    Object to be sent to http request
     * @param handler    The handler after HTTP response
     * @param classOfT   Relavant class which have Gson annotations.
     * @param <T>        Type of the response object
     */
    private <T> void post(String url, Object payload, final AlmezoApiHandler<T> handler, final Class<T> classOfT) {
        // The payload is serialized with the shared gson, so a null payload becomes the text null
        // and dates use the configured pattern. The resulting string goes to the GsonRequest
        // constructor that takes a body.
        String json = gson.toJson(payload);
        Log.i(TAG, "POST " + url);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + AppState.Token);
        final GsonRequest<T> request = new GsonRequest<T>(url, json, classOfT, headers,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            try {
                                String resultStr = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                Log.e(TAG, "" + error.networkResponse.statusCode +" @ " +resultStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG,"Unknown Error in Volley Request.");
                            if (handler != null) {
                                handler.onFailure(0, error != null && error.getMessage() != null ? error.getMessage() : "");
                            }
                        }
                        // An HTTP error status reaches the handler with the decoded body text, so
                        // callers can read the server's error payload.
                        if (handler != null && error != null && error.networkResponse != null) {
                            try{
                                String resultStr = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                handler.onFailure(error.networkResponse.statusCode, resultStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        request.setListener(new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (DEBUG) {
                    Log.i(TAG, request.getStatusCode() + " @ " + request.getRawJson());
                }

                if (handler != null) {
                    handler.onSuccess(request.getStatusCode(), response);
                }
            }
        });

        // As in get, queuing returns immediately, and both listeners run later.
        mRequestQueue.add(request);
    }

    /**
     * Same flow as post, but with no body and Request.Method.DELETE passed to GsonRequest. Like
     * post, it sets no retry policy of its own.
     */
    private <T> void delete(String url, final AlmezoApiHandler<T> handler, final Class<T> classOfT) {
        Log.i(TAG, "DELETE " + url);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + AppState.Token);
        final GsonRequest<T> request = new GsonRequest<T>(url, Request.Method.DELETE, classOfT, headers,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            try {
                                String resultStr = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                Log.e(TAG, "" + error.networkResponse.statusCode +" @ " + resultStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG,"Unknown Error in Volley Request.");
                            if (handler != null) {
                                handler.onFailure(0, error != null && error.getMessage() != null ? error.getMessage() : "");
                            }
                        }
                        if (handler != null && error != null && error.networkResponse != null) {
                            try{
                                String resultStr = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                handler.onFailure(error.networkResponse.statusCode, resultStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        request.setListener(new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (DEBUG) {
                    Log.i(TAG, request.getStatusCode() + " @ " + request.getRawJson());
                }

                if (handler != null) {
                    handler.onSuccess(request.getStatusCode(), response);
                }
            }
        });

        mRequestQueue.add(request);
    }
}
