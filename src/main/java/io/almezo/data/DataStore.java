/*
 * Maps model objects onto local database tables through one DAO per entity, shared process-wide as
 * a single instance that callers reach through from(). Store methods for composite objects first
 * store the nested entities (asset, shop, user, category, landmark) and write the returned IDs
 * into the object's foreign-key fields. They then look the object up by href, insert it if absent,
 * or otherwise copy across only the fields that differ and call the DAO's update. Get methods go
 * the other way: they load a row by ID or href and attach nested objects by following those ID
 * fields through more Get calls. Methods prefixed New pass one caller-supplied SQLiteDatabase down
 * through every nested lookup.
 */
package io.almezo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.util.Log;

import io.almezo.models.Address;
import io.almezo.models.Asset;
import io.almezo.models.AssetList;
import io.almezo.models.Category;
import io.almezo.models.Conversation;
import io.almezo.models.ConversationList;
import io.almezo.models.Landmark;
import io.almezo.models.Link;
import io.almezo.models.Message;
import io.almezo.models.MessageList;
import io.almezo.models.Post;
import io.almezo.models.PostDiscovery;
import io.almezo.models.PostList;
import io.almezo.models.Product;
import io.almezo.models.RecommendCategory;
import io.almezo.models.RecommendShop;
import io.almezo.models.Shelf;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;
import io.almezo.models.User;
import io.almezo.utils.AsyncDbListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the facade over every entity DAO. Href is the lookup key that decides insert versus
 * update, while API IDs and usernames are the values written into other rows' foreign-key fields.
 */
public class DataStore {
    public static final String TAG = "DataStore";
    /**
     * Volatile so the double-checked locking in from(Context) publishes a fully constructed
     * instance to other threads.
     */
    static volatile DataStore singleton = null;
    /**
     * Kept so ClearAll can open a fresh DbHelper on the same context the DAOs were built with.
     */
    private Context mContext;
    private AssetDao mAssetDao;
    private UserDao mUserDao;
    private ShopDao mShopDao;
    private ConversationDao mConvDao;
    private MessageDao mMsgDao;
    private PostDao mPostDao;
    private PostDiscoveryDao mDiscoveryDao;
    private CategoryDao mCatDao;
    private RecommendCategoryDao mRecCatDao;
    private RecommendShopDao mRecShopDao;
    private AddressDao mAddressDao;
    private LandmarkDao mLandmarkDao;
    private ShopPreferenceDao mShopPrefDao;
    private LinkDao mLinkDao;
    private ShelfDao mShelfDao;
    private ProductDao mProductDao;

    /**
     * All DAOs are built from the same context. The constructor is public, so an instance created
     * here is separate from the one returned by from().
     */
    public DataStore(Context mContext) {
        this.mContext = mContext;
        mAssetDao = new AssetDao(mContext);
        mUserDao = new UserDao(mContext);
        mShopDao = new ShopDao(mContext);
        mConvDao = new ConversationDao(mContext);
        mMsgDao = new MessageDao(mContext);
        mPostDao = new PostDao(mContext);
        mDiscoveryDao = new PostDiscoveryDao(mContext);
        mCatDao = new CategoryDao(mContext);
        mRecCatDao = new RecommendCategoryDao(mContext);
        mRecShopDao = new RecommendShopDao(mContext);
        mAddressDao = new AddressDao(mContext);
        mLandmarkDao = new LandmarkDao(mContext);
        mShopPrefDao = new ShopPreferenceDao(mContext);
        mLinkDao = new LinkDao(mContext);
        mShelfDao = new ShelfDao(mContext);
        mProductDao = new ProductDao(mContext);
    }

    /**
     * Uses the fragment's host activity as the context. The store is built from it only if no
     * instance exists yet.
     */
    public static DataStore from(Fragment fragment) {
        return from(fragment.getActivity());
    }

    /**
     * The first null check skips locking once the instance exists, and the second one, inside the
     * lock, stops two racing threads from both constructing it. Only the context of the very first
     * call is kept; ctx on later calls is ignored.
     */
    public static DataStore from(Context ctx) {
        if (singleton == null) {
            synchronized (DataStore.class) {
                if (singleton == null) {
                    singleton = new DataStore(ctx);
                }
            }
        }
        return singleton;
    }

    /**
     * Returns an asset ID for the given asset, or null. With no ApiID, this only resolves an
     * existing row by href. With an ApiID, it inserts or patches the row matched by href. Null
     * asset, or a null ApiID with no stored match, gives null.
     */
    public String StoreAsset(Asset asset) {
        String rst = null;
        if (asset != null) {
            // An asset without an API ID is never inserted here, so a caller storing it just gets
            // back the ID of an earlier row with the same href, if there is one.
            if (asset.ApiID == null) {
                if (asset.href != null) {
                    Asset dbAsset = this.mAssetDao.getByHref(asset.href);
                    if (dbAsset != null) {
                        rst = dbAsset.ApiID;
                    }
                }
            } else {
                boolean update = false;
                // The row is found by href even though the ApiID is known, because href is the key
                // used to avoid duplicate asset rows.
                Asset a = this.mAssetDao.getByHref(asset.href);
                if (a == null) {
                    this.mAssetDao.Insert(asset);
                } else {
                    // Fills in a missing stored ApiID but never replaces one that is already set.
                    if (a.ApiID == null && asset.ApiID != null) {
                        update = true;
                        a.ApiID = asset.ApiID;
                    }
                    // A null incoming remoteUrl leaves the stored URL as it is; only a different
                    // non-null URL overwrites it.
                    if (asset.remoteUrl != null && !asset.remoteUrl.equals(a.remoteUrl)) {
                        update = true;
                        a.remoteUrl = asset.remoteUrl;
                    }
                    if (update) {
                        this.mAssetDao.update(a);
                    }
                }
                // Returns the caller's ApiID, not the stored row's. For example, if the stored row
                // has "a1" and the incoming asset with the same href has "a2", the row keeps "a1"
                // and "a2" is returned.
                rst = asset.ApiID;
            }
        }
        return rst;
    }

    /**
     * Insert-only variant used by StorePost. On insert, OwnerID is set to the post's apiID, which
     * is how GetPost later finds the asset through GetAllByOwner. An asset already stored by href
     * is left untouched, and the caller's ApiID is returned either way.
     */
    public String StoreAsset(Asset asset, Post post) {
        if (asset == null || post == null) {
            return null;
        }
        Asset a = this.mAssetDao.getByHref(asset.href);
        if (a == null) {
            asset.OwnerID = post.apiID;
            this.mAssetDao.Insert(asset);
        }
        return asset.ApiID;
    }

    public Asset GetAsset(String AssetID) {
        if (AssetID == null) {
            return null;
        }
        return this.mAssetDao.Get(AssetID);
    }

    /**
     * Same as GetAsset but reads through the given database handle.
     */
    public Asset NewGetAsset(SQLiteDatabase db, String AssetID) {
        if (AssetID == null) {
            return null;
        }
        return this.mAssetDao.NewGet(db, AssetID);
    }

    /**
     * Stores the product's shop and asset first so their IDs are in ShopID and AssetID before the
     * product row is inserted or compared.
     */
    public String StoreProduct(Product product) {
        String rst = null;
        if (product == null) {
            return null;
        }
        product.ShopID = StoreShop(product.shop);
        String assetID = StoreAsset(product.asset);
        product.AssetID = assetID;
        // Href decides between inserting a new product and patching the existing one.
        Product p = this.mProductDao.getByHref(product.href);
        if (p == null) {
            this.mProductDao.Insert(product);
            rst = product.apiID;
        } else {
            boolean needUpdate = false;
            // A null incoming asset ID, name or description never clears a stored value; only
            // differing non-null values overwrite.
            if (assetID != null && !assetID.equals(p.AssetID)) {
                p.AssetID = assetID;
                needUpdate = true;
            }
            if (product.name != null && !product.name.equals(p.name)) {
                p.name = product.name;
                needUpdate = true;
            }
            // Prices are compared with a 0.001 tolerance. Stored 9.99 against incoming 9.9905
            // differs by 0.0005 and is left alone, while 9.99 against 10.00 differs by 0.01 and
            // triggers an update.
            if (Math.abs(product.price - p.price) > 1e-3) {
                p.price = product.price;
                needUpdate = true;
            }
            if (Math.abs(product.originPrice - p.originPrice) > 1e-3) {
                p.originPrice = product.originPrice;
                needUpdate = true;
            }
            if (product.description != null && !product.description.equals(p.description)) {
                p.description = product.description;
                needUpdate = true;
            }

            if (needUpdate) {
                this.mProductDao.update(p);
            }
            // For an existing product, this returns the stored row's apiID rather than the
            // incoming one.
            rst = p.apiID;
        }
        return rst;
    }

    /**
     * Follows the same pattern as StoreProduct: store the asset, then insert by href or patch
     * title, brief, contentUrl and asset ID, skipping null incoming values.
     */
    public String StoreLink(Link link) {
        String rst = null;
        if (link == null) {
            return null;
        }
        String assetID = StoreAsset(link.asset);
        link.AssetID = assetID;
        Link l = this.mLinkDao.getByHref(link.href);
        if (l == null) {
            this.mLinkDao.Insert(link);
            rst = link.apiID;
        } else {
            boolean needUpdate = false;
            if (assetID != null && !assetID.equals(l.AssetID)) {
                l.AssetID = assetID;
                needUpdate = true;

            }
            if (link.title != null && !link.title.equals(l.title)) {
                l.title = link.title;
                needUpdate = true;
            }

            if (link.brief != null && !link.brief.equals(l.brief)) {
                l.brief = link.brief;
                needUpdate = true;
            }

            if (link.contentUrl != null && !link.contentUrl.equals(l.contentUrl)) {
                l.contentUrl = link.contentUrl;
                needUpdate = true;
            }

            if (needUpdate) {
                this.mLinkDao.update(l);
            }
            rst = l.apiID;
        }
        return rst;
    }

    /**
     * Loads the link by ID and attaches its asset. A null AssetID yields a null asset because
     * GetAsset returns null for a null ID.
     */
    public Link GetLink(String LinkID) {
        Link link = null;
        if (LinkID == null) {
            return null;
        }
        link = this.mLinkDao.Get(LinkID);
        if (link != null) {
            link.asset = GetAsset(link.AssetID);
        }
        return link;
    }

    /**
     * Same as GetLink but the lookup is by href.
     */
    public Link GetLinkByHref(String linkhref) {
        Link link = null;
        if (linkhref == null) {
            return null;
        }
        link = this.mLinkDao.getByHref(linkhref);
        if (link != null) {
            link.asset = GetAsset(link.AssetID);
        }
        return link;
    }

    /**
     * Returns the username, which is the key other rows store as a user ID, or null. The head
     * asset and shop are stored before the user is looked up, so they are written even when the
     * user itself is not.
     */
    public String StoreUser(User user) {
        String rst = null;
        if (user != null) {
            String headID = StoreAsset(user.asset);
            String shopID = StoreShop(user.shop);
            user.HeadID = headID;
            user.ShopID = shopID;
            User dbUser = this.mUserDao.getByHref(user.href);
            if (dbUser == null) {
                // A new user is inserted only if it carries an API ID; otherwise nothing is stored
                // for it and null is returned.
                if (user.apiId != null) {
                    this.mUserDao.Insert(user);
                    rst = user.username;
                }
            } else {
                boolean needUpdate = false;
                // Only non-null, changed values overwrite. A user sent without a shop keeps the
                // stored ShopID.
                if (headID != null && !headID.equals(dbUser.HeadID)) {
                    dbUser.HeadID = headID;
                    needUpdate = true;
                }
                if (shopID != null && !shopID.equals(dbUser.ShopID)) {
                    dbUser.ShopID = shopID;
                    needUpdate = true;
                }
                if (user.nickname != null && !user.nickname.equals(dbUser.nickname)) {
                    dbUser.nickname = user.nickname;
                    needUpdate = true;
                }
                if (user.gender != null && !user.gender.equals(dbUser.gender)) {
                    dbUser.gender = user.gender;
                    needUpdate = true;
                }
                if (needUpdate) {
                    this.mUserDao.update(dbUser);
                }
                // Returns the stored row's username, not the incoming one.
                rst = dbUser.username;
            }
        }
        return rst;
    }

    /**
     * Looks the user up by username and resolves the head asset and shop. GetShop in turn resolves
     * the category, logo and cover, so one user read fans out into several queries.
     */
    public User GetUser(String username) {
        User user = null;
        if (username == null) {
            return null;
        }
        user = this.mUserDao.Get(username);
        if (user != null) {
            user.asset = GetAsset(user.HeadID);
            user.shop = GetShop(user.ShopID);
        }
        return user;
    }

    /**
     * Same chain as GetUser, with every nested read going through the given database handle.
     */
    public User NewGetUser(SQLiteDatabase db, String username) {
        User user = null;
        if (username == null) {
            return null;
        }
        user = this.mUserDao.NewGet(db, username);
        if (user != null) {
            user.asset = NewGetAsset(db, user.HeadID);
            user.shop = NewGetShop(db, user.ShopID);
        }
        return user;
    }

    /**
     * Returns null for a null userID, otherwise the user's preferences, each with its shop and
     * user loaded by separate queries. The list returned by the DAO is iterated directly, so it
     * must not be null.
     */
    public ArrayList<ShopPreference> GetAllShopPreferences(String userID) {
        ArrayList<ShopPreference> rstArr = new ArrayList<ShopPreference>();
        if (userID == null) {
            return null;
        }
        rstArr = this.mShopPrefDao.GetAll(userID);
        Iterator iterator = rstArr.iterator();
        while (iterator.hasNext()) {
            ShopPreference cell = (ShopPreference) iterator.next();
            cell.shop = GetShop(cell.ShopID);
            cell.user = GetUser(cell.UserID);
        }
        return rstArr;
    }

    /**
     * Matches a preference by user and shop together, then fills in both related objects.
     */
    public ShopPreference GetShopPreference(String userID, String shopID) {
        ShopPreference rst = null;
        if (userID == null || shopID == null) {
            return null;
        }
        rst = this.mShopPrefDao.Get(userID, shopID);
        if (rst != null) {
            rst.shop = GetShop(rst.ShopID);
            rst.user = GetUser(rst.UserID);
        }
        return rst;
    }

    /**
     * Loads the row first so the DAO's Delete receives the stored object. Returns true only when a
     * matching row existed.
     */
    public boolean DeleteShopPreference(String userID, String shopID) {
        boolean result = false;
        if (userID == null || shopID == null) {
            return result;
        }
        ShopPreference rst = this.mShopPrefDao.Get(userID, shopID);
        if (rst != null) {
            this.mShopPrefDao.Delete(rst);
            result = true;
        }
        return result;
    }

    /**
     * Stores the preference's shop and user first and records their IDs. The first log line reads
     * pref.shop.href, so pref.shop must be non-null when this runs.
     */
    public String StoreShopPreference(ShopPreference pref) {
        String rst = null;
        if (pref == null) {
            return null;
        }
        Log.v(TAG, "StoreShopPreference: " + pref.shop + "," + pref.shop.href);
        String shopID = StoreShop(pref.shop);
        pref.ShopID = shopID;
        String userID = StoreUser(pref.user);
        pref.UserID = userID;
        Log.v(TAG, "StoreShopPreference: " + shopID + "," + userID);

        ShopPreference shopPref = this.mShopPrefDao.getByHref(pref.href);
        if (shopPref == null) {
            this.mShopPrefDao.Insert(pref);
            rst = pref.ApiID;
        } else {
            boolean needUpdate = false;
            if (shopID != null && !shopID.equals(shopPref.ShopID)) {
                shopPref.ShopID = shopID;
                needUpdate = true;
            }
            if (userID != null && !userID.equals(shopPref.UserID)) {
                shopPref.UserID = userID;
                needUpdate = true;
            }
            // Order is a primitive compared directly, so any difference, including a change to
            // zero, overwrites the stored value.
            if (shopPref.order != pref.order) {
                shopPref.order = pref.order;
                needUpdate = true;
            }
            if (needUpdate) {
                this.mShopPrefDao.update(shopPref);
            }
            // Returns the stored preference's ApiID when one already exists.
            rst = shopPref.ApiID;
        }
        return rst;
    }

    /**
     * Returns the shop's API ID or null. Without an apiId, this only resolves an existing shop by
     * href. With one, it stores the nested category and assets, then inserts the shop or patches
     * it by href.
     */
    public String StoreShop(Shop shop) {
        String shopID = null;
        if (shop == null) {
            return null;
        }
        // Shops without an API ID are never written; a null href as well simply yields null.
        if (shop.apiId == null) {
            if (shop.href != null) {
                Shop tempShop = this.mShopDao.getByHref(shop.href);
                if (tempShop != null) {
                    shopID = tempShop.apiId;
                }
            }
        } else {
            // Category, logo and cover are stored first so their IDs can be compared with, or
            // inserted alongside, the shop row.
            String catID = StoreCategory(shop.category);
            shop.CategoryID = catID;
            String logoID = StoreAsset(shop.logoAsset);
            shop.LogoID = logoID;
            String coverID = StoreAsset(shop.coverAsset);
            shop.CoverID = coverID;
            // Attaches the shop's locally stored posts to the caller's object. The posts are read,
            // not written, here.
            PostList posts = this.mPostDao.GetAll(shop.apiId);
            shop.posts = posts;

            Shop dbShop = this.mShopDao.getByHref(shop.href);
            if (dbShop == null) {
                if (shop.apiId != null) {
                    this.mShopDao.Insert(shop);
                    shopID = shop.apiId;
                }
            } else {
                boolean needUpdate = false;
                // A stored row that lacks an API ID takes the incoming one; an existing API ID is
                // never replaced.
                if (dbShop.apiId == null && shop.apiId != null) {
                    needUpdate = true;
                    dbShop.apiId = shop.apiId;
                }
                if (logoID != null && !logoID.equals(dbShop.LogoID)) {
                    dbShop.LogoID = logoID;
                    needUpdate = true;
                }
                if (coverID != null && !coverID.equals(dbShop.CoverID)) {
                    dbShop.CoverID = coverID;
                    needUpdate = true;
                }
                if (catID != null && !catID.equals(dbShop.CategoryID)) {
                    dbShop.CategoryID = catID;
                    needUpdate = true;
                }
                if (shop.status != null && !shop.status.equals(dbShop.status)) {
                    dbShop.status = shop.status;
                    needUpdate = true;
                }
                if (shop.introduction != null && !shop.introduction.equals(dbShop.introduction)) {
                    dbShop.introduction = shop.introduction;
                    needUpdate = true;
                }
                // Counts overwrite only when the incoming value is positive. For example, a stored
                // favCount of 12 stays 12 if the incoming value is 0, but becomes 15 if the
                // incoming value is 15.
                if (shop.favCount > 0 && shop.favCount != dbShop.favCount) {
                    dbShop.favCount = shop.favCount;
                    needUpdate = true;
                }
                if (shop.goodCount > 0 && shop.goodCount != dbShop.goodCount) {
                    dbShop.goodCount = shop.goodCount;
                    needUpdate = true;
                }
                if (shop.reviewCount > 0 && shop.reviewCount != dbShop.reviewCount) {
                    dbShop.reviewCount = shop.reviewCount;
                    needUpdate = true;
                }
                if (shop.middleCount > 0 && shop.middleCount != dbShop.middleCount) {
                    dbShop.middleCount = shop.middleCount;
                    needUpdate = true;
                }
                if (shop.badCount > 0 && shop.badCount != dbShop.badCount) {
                    dbShop.badCount = shop.badCount;
                    needUpdate = true;
                }
                if (shop.almeZoNumber != null && !shop.almeZoNumber.equals(dbShop.almeZoNumber)) {
                    dbShop.almeZoNumber = shop.almeZoNumber;
                    needUpdate = true;
                }
                // Unlike the counts, these fields have no null or zero guard and overwrite
                // whenever they differ from the stored value.
                if (shop.isVisit != dbShop.isVisit) {
                    dbShop.isVisit = shop.isVisit;
                    needUpdate = true;
                }
                if (shop.startHour != dbShop.startHour) {
                    dbShop.startHour = shop.startHour;
                    needUpdate = true;
                }
                if (shop.endHour != dbShop.endHour) {
                    dbShop.endHour = shop.endHour;
                    needUpdate = true;
                }
                if (shop.fare != dbShop.fare) {
                    dbShop.fare = shop.fare;
                    needUpdate = true;
                }
                if (shop.alipayAccount != dbShop.alipayAccount) {
                    dbShop.alipayAccount = shop.alipayAccount;
                    needUpdate = true;
                }
                if (shop.alipayName != dbShop.alipayName) {
                    dbShop.alipayName = shop.alipayName;
                    needUpdate = true;
                }

                if (shop.browseCount != dbShop.browseCount) {
                    dbShop.browseCount = shop.browseCount;
                    needUpdate = true;
                }

                if (needUpdate) {
                    this.mShopDao.update(dbShop);
                }
                // Returns the stored row's apiId after any patch.
                shopID = dbShop.apiId;
            }
        }
        return shopID;
    }

    /**
     * Resolves category, logo and cover but not posts; those are attached only in StoreShop.
     */
    public Shop GetShop(String ShopID) {
        Shop shop = null;
        if (ShopID == null) {
            return null;
        }
        shop = this.mShopDao.Get(ShopID);
        if (shop != null) {
            shop.category = GetCategory(shop.CategoryID);
            shop.logoAsset = GetAsset(shop.LogoID);
            shop.coverAsset = GetAsset(shop.CoverID);
        }
        return shop;
    }

    /**
     * Database-handle variant of GetShop with the same nested lookups.
     */
    public Shop NewGetShop(SQLiteDatabase db, String ShopID) {
        Shop shop = null;
        if (ShopID == null) {
            return null;
        }
        shop = this.mShopDao.NewGet(db, ShopID);
        if (shop != null) {
            shop.category = NewGetCategory(db, shop.CategoryID);
            shop.logoAsset = NewGetAsset(db, shop.LogoID);
            shop.coverAsset = NewGetAsset(db, shop.CoverID);
        }
        return shop;
    }

    /**
     * Stores the initiating user and the shop, then inserts the conversation by href or patches
     * it. The caller's ApiID is returned in both cases.
     */
    public String StoreConversation(Conversation conv) {
        if (conv == null) {
            return null;
        }
        String userID = StoreUser(conv.initiatedBy);
        String shopID = StoreShop(conv.shop);
        conv.UserID = userID;
        conv.ShopID = shopID;
        Conversation c = this.mConvDao.getByHref(conv.href);
        if (c == null) {
            this.mConvDao.Insert(conv);
        } else {
            boolean needUpdate = false;
            if (userID != null && !userID.equals(c.UserID)) {
                c.UserID = userID;
                needUpdate = true;
            }
            if (shopID != null && !shopID.equals(c.ShopID)) {
                c.ShopID = shopID;
                needUpdate = true;
            }
            // Timestamps are compared in milliseconds, and lastUpdate is copied together with
            // lastUpdateTime. Both timestamps and the stored status must be non-null, since they
            // are dereferenced without checks.
            if (c.lastUpdateTime.getTime() != conv.lastUpdateTime.getTime()) {
                c.lastUpdateTime = conv.lastUpdateTime;
                c.lastUpdate = conv.lastUpdate;
                needUpdate = true;
            }
            if (!c.status.equals(conv.status)) {
                c.status = conv.status;
                needUpdate = true;
            }
            if (needUpdate) {
                this.mConvDao.update(c);
            }
        }
        return conv.ApiID;
    }

    /**
     * Batch form of StoreConversation. Users and shops are stored one by one during the loop,
     * while conversation rows are collected and written in two list calls afterward. Lookups see
     * only the database, so two items sharing an href that is not yet stored both go into the
     * insert list.
     */
    public void NewStoreConversation(ConversationList convlist) {
        List<Conversation> InsertCo = new ArrayList<Conversation>();
        List<Conversation> UpdateCo = new ArrayList<Conversation>();
        for (Conversation c : convlist.items) {
            String userID = StoreUser(c.initiatedBy);
            String shopID = StoreShop(c.shop);
            c.UserID = userID;
            c.ShopID = shopID;
            Conversation dbConv = this.mConvDao.getByHref(c.href);
            if (dbConv == null) {
                InsertCo.add(c);
            } else {
                boolean needUpdate = false;
                if (userID != null && !userID.equals(dbConv.UserID)) {
                    dbConv.UserID = userID;
                    needUpdate = true;
                }
                if (shopID != null && !shopID.equals(dbConv.ShopID)) {
                    dbConv.ShopID = shopID;
                    needUpdate = true;
                }
                if (dbConv.lastUpdateTime.getTime() != c.lastUpdateTime.getTime()) {
                    dbConv.lastUpdateTime = c.lastUpdateTime;
                    dbConv.lastUpdate = c.lastUpdate;
                    needUpdate = true;
                }
                if (!dbConv.status.equals(c.status)) {
                    dbConv.status = c.status;
                    needUpdate = true;
                }
                if (needUpdate) {
                    UpdateCo.add(dbConv);
                }
            }
        }
        // Inserts run before updates. Either list may be empty.
        this.mConvDao.InsertList(InsertCo);
        this.mConvDao.UpdateList(UpdateCo);
    }

    /**
     * Patches an existing message by href but never inserts one. The message's asset is still
     * stored first, so it is written even when no message row matches.
     */
    public String UpdateMessage(Message msg) {
        if (msg == null) {
            return null;
        }
        String assetID = StoreAsset(msg.asset);
        msg.AssetID = assetID;
        Message m = this.mMsgDao.getByHref(msg.href);
        if (m != null) {
            boolean needUpdate = false;
            if (assetID != null && !assetID.equals(m.AssetID)) {
                m.AssetID = assetID;
                needUpdate = true;
            }
            // Price is compared with exact inequality, so any difference counts as a change.
            if (msg.price != m.price) {
                m.price = msg.price;
                needUpdate = true;
            }
            if (msg.messageStatus != null && !msg.messageStatus.equals(m.messageStatus)) {
                m.messageStatus = msg.messageStatus;
                needUpdate = true;
            }

            if (needUpdate) {
                this.mMsgDao.Update(m);
            }
        }
        return msg.apiID;
    }

    /**
     * Inserts a message by href under the given conversation or patches its status, content, price
     * and time. The caller's apiID is returned.
     */
    public String StoreMessage(Message msg, Conversation conv) {
        if (msg == null || conv == null) {
            return null;
        }
        Message m = this.mMsgDao.getByHref(msg.href);
        if (m == null) {
            // ConversationID is set only for new rows; an existing message keeps the conversation
            // it was stored under.
            msg.ConversationID = conv.ApiID;
            this.mMsgDao.Insert(msg);
        } else {
            boolean needUpdate = false;
            if (msg.messageStatus != null && !msg.messageStatus.equals(m.messageStatus)) {
                m.messageStatus = msg.messageStatus;
                needUpdate = true;
            }
            if (msg.content != null && !msg.content.equals(m.content)) {
                m.content = msg.content;
                needUpdate = true;
            }
            if (msg.price != m.price) {
                m.price = msg.price;
                needUpdate = true;
            }
            // Both message times must be non-null here. Equal millisecond values mean no change.
            if (msg.time.getTime() != m.time.getTime()) {
                m.time = msg.time;
                needUpdate = true;
            }
            if (needUpdate) {
                this.mMsgDao.Update(m);
            }
        }
        return msg.apiID;
    }

    /**
     * Batch counterpart of StoreMessage. It does not store assets or compare prices, and it writes
     * the collected inserts and updates with one list call each after the loop.
     */
    public void NewStoreMessage(MessageList msgList, Conversation conv) {
        List<Message> insertMs = new ArrayList<Message>();
        List<Message> updateMs = new ArrayList<Message>();
        for (Message msg : msgList.items) {
            Message dbms = this.mMsgDao.getByHref(msg.href);
            if (dbms == null) {
                msg.ConversationID = conv.ApiID;
                insertMs.add(msg);
            } else {
                boolean needUpdate = false;
                if (msg.messageStatus != null && !msg.messageStatus.equals(dbms.messageStatus)) {
                    dbms.messageStatus = msg.messageStatus;
                    needUpdate = true;
                }
                if (msg.content != null && !msg.content.equals(dbms.content)) {
                    dbms.content = msg.content;
                    needUpdate = true;
                }
                if (msg.time.getTime() != dbms.time.getTime()) {
                    dbms.time = msg.time;
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateMs.add(msg);
                }
            }
        }
        this.mMsgDao.InsertList(insertMs);
        this.mMsgDao.UpdateList(updateMs);
    }

    /**
     * Returns the DAO's latest message for the conversation without attaching its asset.
     */
    public Message GetLastMessage(String convID) {
        Message rst = null;
        if (convID == null) {
            return null;
        }
        rst = this.mMsgDao.GetLatestByConversationID(convID);
        return rst;
    }

    /**
     * Reads the conversation's rows, then reloads each one by apiID through GetMessage so its
     * asset is attached, skipping any that come back null. A null convID gives an empty list, not
     * null.
     */
    public ArrayList<Message> GetMessages(String convID) {
        ArrayList<Message> rstArr = new ArrayList<Message>();
        ArrayList<Message> tmpArr = new ArrayList<Message>();
        if (convID != null) {
            tmpArr = this.mMsgDao.GetAllByConversationID(convID);
            for (int i = 0; i < tmpArr.size(); i++) {
                Message m = GetMessage(tmpArr.get(i).apiID);
                if (m != null) {
                    rstArr.add(m);
                }
            }
        }
        return rstArr;
    }

    /**
     * Paged reads delegated directly to the DAO. There is no null check and no asset resolution.
     */
    public ArrayList<Message> getMessages(String convID, int count) {
        return mMsgDao.getMessages(convID, count);
    }

    public ArrayList<Message> getMessagesEarlierThan(String convID, Date time, int count) {
        return mMsgDao.getMessagesEarlierThan(convID, time, count);
    }

    /**
     * The count is delivered to the listener by the DAO rather than returned.
     */
    public void GetUnreadCountAsync(final String convID, final boolean isFromUser, AsyncDbListener<Integer> listener) {
        mMsgDao.getUnreadCountAsync(convID, isFromUser, listener);
    }

    public int GetUnreadCount(String convID, boolean isFromUser) {
        return mMsgDao.getUnreadCount(convID, isFromUser);
    }

    /**
     * Database-handle variant of GetUnreadCount.
     */
    public int NewGetUnreadCount(SQLiteDatabase db, String convID, boolean isFromUser) {
        return mMsgDao.NewgetUnreadCount(db, convID, isFromUser);
    }

    /**
     * Loads one message by ID and attaches its asset.
     */
    public Message GetMessage(String MessageID) {
        Message m = null;
        if (MessageID == null) {
            return null;
        }
        m = this.mMsgDao.Get(MessageID);
        if (m != null) {
            m.asset = GetAsset(m.AssetID);
        }
        return m;
    }

    /**
     * Attaches the user and shop and a MessageList bound to the conversation, but does not load
     * the message items; GetConversationByHref does.
     */
    public Conversation GetConversation(String ConversationID) {
        Conversation c = null;
        if (ConversationID == null) {
            return null;
        }
        c = this.mConvDao.Get(ConversationID);
        if (c != null) {
            c.initiatedBy = GetUser(c.UserID);
            c.shop = GetShop(c.ShopID);
            c.messages = new MessageList(c);
        }
        return c;
    }

    /**
     * Loads the conversation with its user, shop and unread count but no message list. The seller
     * flag is passed as the isFromUser argument of the unread count.
     */
    public Conversation GetConversationNoMessage(String ConversationID, boolean seller) {
        Conversation c = null;
        if (ConversationID == null) {
            return null;
        }
        Log.i("GetConversationNo", "?");
        c = this.mConvDao.Get(ConversationID);
        if (c != null) {
            Log.i("GetConversationNo", "??");
            c.initiatedBy = GetUser(c.UserID);
            Log.i("GetConversationNo", "???");
            c.shop = GetShop(c.ShopID);
            Log.i("GetConversationNo", "????");
            c.UnreadCount = GetUnreadCount(ConversationID, seller);
            Log.i("GetConversationNo", "?????");
        }
        return c;
    }

    /**
     * Same as GetConversationNoMessage, reading the conversation, user, shop and unread count
     * through one database handle.
     */
    public Conversation NewGetConversationNoMessage(SQLiteDatabase db, String ConversationID, boolean seller) {
        Conversation c = null;
        if (ConversationID == null) {
            return null;
        }
        c = this.mConvDao.NewGet(db, ConversationID);
        if (c != null) {
            c.initiatedBy = NewGetUser(db, c.UserID);
            c.shop = NewGetShop(db, c.ShopID);
            c.UnreadCount = NewGetUnreadCount(db, ConversationID, seller);
        }
        return c;
    }

    /**
     * Unlike GetConversation, this one also fills the message items, each with its asset, via
     * GetMessages on the stored ApiID.
     */
    public Conversation GetConversationByHref(String convhref) {
        Conversation c = null;
        if (convhref == null) {
            return null;
        }
        c = this.mConvDao.getByHref(convhref);
        if (c != null) {
            c.initiatedBy = GetUser(c.UserID);
            c.shop = GetShop(c.ShopID);
            c.messages = new MessageList(c);
            c.messages.items = GetMessages(c.ApiID);
        }
        return c;
    }

    /**
     * Stores the post's shop, inserts the post by href or patches its shop, like flag and
     * counters, then stores its assets. Returns the caller's apiID.
     */
    public String StorePost(Post post) {
        if (post == null) {
            return null;
        }
        String shopID = StoreShop(post.shop);
        post.ShopID = shopID;
        Post p = this.mPostDao.getByHref(post.href);
        if (p == null) {
            this.mPostDao.Insert(post);
        } else {
            boolean needUpdate = false;
            if (shopID != null && !shopID.equals(p.ShopID)) {
                p.ShopID = shopID;
                needUpdate = true;
            }
            // Like state and counters have no guards and overwrite whenever they differ, including
            // with zero.
            if (p.isLike != post.isLike) {
                p.isLike = post.isLike;
                needUpdate = true;
            }
            if (p.likeCount != post.likeCount) {
                p.likeCount = post.likeCount;
                needUpdate = true;
            }
            if (p.readCount != post.readCount) {
                p.readCount = post.readCount;
                needUpdate = true;
            }
            if (needUpdate) {
                this.mPostDao.update(p);
            }
        }
        // Assets are stored after the post row. Each new one gets this post as owner, while assets
        // already stored by href keep their existing owner.
        if (post.assets != null) {
            for (Asset asset : post.assets.items) {
                StoreAsset(asset, post);
            }
        }
        return post.apiID;
    }

    /**
     * Loads the post, its shop chain, and the assets whose owner is this post ID, into a new
     * AssetList.
     */
    public Post GetPost(String PostID) {
        Post p = null;
        if (PostID == null) {
            return null;
        }
        p = this.mPostDao.Get(PostID);
        if (p != null) {
            p.shop = GetShop(p.ShopID);
            Log.i("GetPost", "ShopID: " + p.ShopID + ", Shop:" + p.shop);
            if (p.shop != null) {
                Log.i("GetPost", "ShopLogoID: " + p.shop.LogoID + ", LogoImage:" + p.shop.logoAsset);
            }
            p.assets = new AssetList();
            p.assets.items = this.mAssetDao.GetAllByOwner(PostID);
        }
        return p;
    }

    /**
     * Removes every discovery row for the landmark; the posts themselves stay stored.
     */
    public void DeleteDiscovery(String landmarkID) {
        if (landmarkID == null) {
            return;
        }
        this.mDiscoveryDao.DeleteAll(landmarkID);
    }

    /**
     * Stores the post, then links it to the landmark by the returned post ID. The link is inserted
     * only if the pair is absent, using the post's creation time. An existing pair is never
     * updated.
     */
    public void StoreDiscovery(String landmarkID, Post post) {
        if (landmarkID == null || post == null) {
            return;
        }
        String apiID = StorePost(post);
        PostDiscovery discovery = this.mDiscoveryDao.Get(landmarkID, apiID);
        if (discovery == null) {
            discovery = new PostDiscovery();
            discovery.PostID = apiID;
            discovery.time = post.creationTime;
            discovery.LandmarkID = landmarkID;
            this.mDiscoveryDao.Insert(discovery);
        }
    }

    /**
     * If a category with this href exists, its stored apiId is returned and incoming fields are
     * ignored. Otherwise it is inserted only when it has an apiId; with none, null is returned and
     * nothing is written.
     */
    public String StoreCategory(Category cat) {
        String rst = null;
        if (cat == null) {
            return null;
        }
        Category category = this.mCatDao.getByHref(cat.href);
        if (category != null) {
            rst = category.apiId;
        } else if (cat.apiId != null) {
            this.mCatDao.Insert(cat);
            rst = cat.apiId;
        }
        return rst;
    }

    public Category GetCategory(String CategoryID) {
        if (CategoryID == null) {
            return null;
        }
        return this.mCatDao.Get(CategoryID);
    }

    public Category NewGetCategory(SQLiteDatabase db, String CategoryID) {
        if (CategoryID == null) {
            return null;
        }
        return this.mCatDao.NewGet(db, CategoryID);
    }

    public Category GetCategoryByHref(String href) {
        if (href == null) {
            return null;
        }
        return this.mCatDao.getByHref(href);
    }

    /**
     * These three readers delegate directly to the category DAO with no extra resolution.
     */
    public ArrayList<Category> GetPhysicalCategories() {
        return this.mCatDao.GetAllPhysical();
    }

    public ArrayList<Category> GetVirtualCategories() {
        return this.mCatDao.GetAllVirtual();
    }

    public ArrayList<Category> GetAllCategories() {
        return this.mCatDao.GetAll();
    }

    /**
     * Matches the recommendation by username and the category's apiId. Returns true only if a row
     * was found and deleted.
     */
    public boolean DeleteRecommendCategory(String username, Category cat) {
        boolean result = false;
        if (username == null || cat == null) {
            return false;
        }
        RecommendCategory rst = this.mRecCatDao.Get(username, cat.apiId);
        if (rst != null) {
            this.mRecCatDao.Delete(rst);
            result = true;
        }
        return result;
    }

    /**
     * Keyed by username and category apiId. A missing pair is inserted with the given order; an
     * existing one has its order overwritten when it differs.
     */
    public void StoreRecommendCategory(String username, Category cat, int order) {
        if (cat == null) {
            return;
        }
        RecommendCategory recCat = this.mRecCatDao.Get(username, cat.apiId);
        if (recCat == null) {
            Log.v(TAG, "Found Not Existing Rec Cat");
            recCat = new RecommendCategory();
            recCat.UserID = username;
            recCat.CategoryID = cat.apiId;
            recCat.order = order;
            this.mRecCatDao.Insert(recCat);
        } else {
            boolean needUpdate = false;
            if (!recCat.CategoryID.equals(cat.apiId)) {
                recCat.CategoryID = cat.apiId;
                needUpdate = true;
            }
            if (recCat.order != order) {
                recCat.order = order;
                needUpdate = true;
            }
            if (needUpdate) {
                this.mRecCatDao.update(recCat);
            }
        }
    }

    /**
     * Returns the DAO's rows as they are, without resolving the referenced categories.
     */
    public ArrayList<RecommendCategory> GetRecommendCategories(String username) {
        return this.mRecCatDao.GetAll(username);
    }

    /**
     * Opens a writable database through a new DbHelper, runs its upgrade path from version 0 to 1
     * directly, then closes the helper.
     */
    public void ClearAll() {
        DbHelper dbHelper = new DbHelper(this.mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.onUpgrade(db, 0, 1);
        dbHelper.close();
    }

    /**
     * The slot is keyed by username, landmark, category apiId and order. For example, if user u,
     * landmark L, category c and order 2 held shop A, storing shop B there replaces the ShopID
     * with B's apiId; nothing else changes.
     */
    public void StoreRecommendShop(String username, String landmarkID, Category cat, int order, Shop shop) {
        if (cat == null || shop == null || landmarkID == null) {
            return;
        }
        RecommendShop recShop = this.mRecShopDao.Get(username, landmarkID, cat.apiId, order);
        if (recShop == null) {
            recShop = new RecommendShop();
            recShop.UserID = username;
            recShop.LandmarkID = landmarkID;
            recShop.CategoryID = cat.apiId;
            recShop.shopOrder = order;
            recShop.ShopID = shop.apiId;
            this.mRecShopDao.Insert(recShop);
        } else {
            boolean needUpdate = false;
            if (!recShop.ShopID.equals(shop.apiId)) {
                recShop.ShopID = shop.apiId;
                needUpdate = true;
            }
            if (needUpdate) {
                this.mRecShopDao.update(recShop);
            }
        }
    }

    /**
     * Returns the slots for one user, landmark and category without loading the shops.
     */
    public ArrayList<RecommendShop> GetRecommendShops(String username, String landmarkID, String categoryID) {
        return this.mRecShopDao.GetAll(username, landmarkID, categoryID);
    }

    /**
     * Stores the address's user and landmark first, then inserts the address by href or patches
     * user, landmark, text fields and the default flag. Returns the caller's apiID.
     */
    public String StoreAddress(Address addr) {
        if (addr == null) {
            return null;
        }
        String UserID = StoreUser(addr.user);
        addr.UserID = UserID;
        String LandmarkID = StoreLandmark(addr.landmark);
        addr.LandmarkID = LandmarkID;
        Address a = this.mAddressDao.getByHref(addr.href);
        if (a == null) {
            this.mAddressDao.Insert(addr);
        } else {
            boolean needUpdate = true;
            if (UserID != null && !UserID.equals(a.UserID)) {
                a.UserID = UserID;
                needUpdate = true;
            }
            if (LandmarkID != null && !LandmarkID.equals(a.LandmarkID)) {
                a.LandmarkID = LandmarkID;
                needUpdate = true;
            }
            if (addr.address != null && !addr.address.equals(a.address)) {
                a.address = addr.address;
                needUpdate = true;
            }
            if (addr.addressName != null && !addr.addressName.equals(a.addressName)) {
                a.addressName = addr.addressName;
                needUpdate = true;
            }
            if (addr.receiver != null && !addr.receiver.equals(a.receiver)) {
                a.receiver = addr.receiver;
                needUpdate = true;
            }
            if (addr.telephone != null && !addr.telephone.equals(a.telephone)) {
                a.telephone = addr.telephone;
                needUpdate = true;
            }
            // The default flag is a primitive compared directly, so false replaces a stored true.
            if (addr.isDefault != a.isDefault) {
                a.isDefault = addr.isDefault;
                needUpdate = true;
            }
            if (needUpdate) {
                this.mAddressDao.update(a);
            }
        }
        return addr.apiID;
    }


    /**
     * Delegates to the DAO; the user and landmark of the result are not resolved here.
     */
    public Address GetDefaultAddress(String username) {
        return this.mAddressDao.getDefaultAddress(username);
    }
    // Delete the given address
    public int DeleteAddress(Address addr) {
        // addr must be non-null, since its apiID is read directly. The DAO's int result is passed
        // back unchanged.
        return this.mAddressDao.Delete(addr.apiID);
    }

    /**
     * Loads the address by ID and attaches its user and landmark.
     */
    public Address GetAddress(String addressID) {
        Address addr = null;
        if (addressID == null) {
            return null;
        }
        addr = this.mAddressDao.Get(addressID);
        if (addr != null) {
            addr.user = GetUser(addr.UserID);
            addr.landmark = GetLandmark(addr.LandmarkID);
        }
        return addr;
    }

    /**
     * Insert-only: a landmark already stored by href is not updated. Returns the caller's apiID
     * either way.
     */
    public String StoreLandmark(Landmark lm) {
        if (lm == null) {
            return null;
        }
        Landmark l = this.mLandmarkDao.getByHref(lm.href);
        if (l == null) {
            this.mLandmarkDao.Insert(lm);
        }
        return lm.apiID;
    }

    public Landmark GetLandmark(String LandmarkID) {
        if (LandmarkID == null) {
            return null;
        }
        return this.mLandmarkDao.Get(LandmarkID);
    }

    /**
     * Has no guard on username. Each row from the DAO is reloaded through GetAddress so its user
     * and landmark are attached, and whatever that returns is added to the list.
     */
    public ArrayList<Address> GetAllAddressForUsername(String username) {
        ArrayList<Address> rstArr = new ArrayList<Address>();
        ArrayList<Address> dbArr = new ArrayList<Address>();
        dbArr = this.mAddressDao.GetAllByUserID(username);
        Iterator iterator = dbArr.iterator();
        while (iterator.hasNext()) {
            Address ad1 = (Address) iterator.next();
            Address ad2 = GetAddress(ad1.apiID);
            rstArr.add(ad2);
        }
        return rstArr;
    }

    /**
     * Same resolution as GetAddress, with the lookup by href.
     */
    public Address GetAddressByHref(String AddressHref) {
        Address addr = null;
        if (AddressHref == null) {
            return null;
        }
        addr = this.mAddressDao.getByHref(AddressHref);
        if (addr != null) {
            addr.user = GetUser(addr.UserID);
            addr.landmark = GetLandmark(addr.LandmarkID);
        }
        return addr;
    }

    /**
     * Inserts the shelf by href, or else compares name and order. Each differing field triggers
     * its own update call, so a change to both runs update twice. The stored name must be
     * non-null. Returns the caller's apiID.
     */
    public String StoreShelf(Shelf shelf) {
        String rst = null;
        if (shelf == null) {
            return null;
        }
        Shelf s = this.mShelfDao.getByHref(shelf.href);
        if (s == null) {
            this.mShelfDao.Insert(shelf);
        } else {
            if(!s.name.equals(shelf.name)){
                s.name = shelf.name;
                this.mShelfDao.update(s);
            }
            if(s.order != shelf.order){
                s.order = shelf.order;
                this.mShelfDao.update(s);
            }
        }

        rst = shelf.apiID;

        return rst;
    }


    /**
     * Plain lookup by ID with no nested resolution.
     */
    public Shelf GetShelf(String ShelfID) {
        Shelf s = null;
        if (ShelfID == null) {
            return null;
        }

        s = this.mShelfDao.Get(ShelfID);
        return s;
    }

    /**
     * Reads the shop's shelves, then reloads each by apiID through GetShelf. Since GetShelf
     * attaches nothing, each entry carries the same stored fields as the first read.
     */
    public ArrayList<Shelf> GetAllShelfForShopID(String ShopID) {
        ArrayList<Shelf> rstArr = new ArrayList<Shelf>();
        ArrayList<Shelf> shelfs = new ArrayList<Shelf>();

        shelfs = this.mShelfDao.GetAllByShopID(ShopID);
        Iterator iterator = shelfs.iterator();
        while (iterator.hasNext()) {
            Shelf s1 = (Shelf) iterator.next();
            Shelf s = GetShelf(s1.apiID);
            rstArr.add(s);
        }

        return rstArr;
    }


    /**
     * Delegates deletion by ID to the shelf DAO without a null check.
     */
    public void DeleteShelfByID(String ShelfID) {
        this.mShelfDao.Delete(ShelfID);
        return;
    }

}
