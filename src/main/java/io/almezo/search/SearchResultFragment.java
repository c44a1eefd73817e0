/*
 * Shows search results for one query as a list of shops and products and as shop markers on an
 * AMap map, with a card that pops up when a marker is tapped. onCreateView binds the views, builds
 * the adapter over the fragment's two lists, sets up the map and then calls doSearch. doSearch
 * sends parallel first-page requests for shops and products. Their callbacks fill the lists,
 * record the totals in the adapter and add a marker for each shop. Scrolling near the end calls
 * LoadMoreFromApi, which appends the next page of whichever list is expanded and drops any
 * response that arrives after a newer search has started. The map gets location fixes through the
 * activate/deactivate pair, and the camera is centred on the first fix.
 */
package io.almezo.search;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.ProductDialog;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shop;
import io.almezo.models.ShopList;
import io.almezo.search.result.SearchResultAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The fragment itself is the map's location source and every map listener, so initMap registers
 * this one object for all of them; the animation callbacks only log.
 */
public class SearchResultFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener, LocationSource, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, Animation.AnimationListener, AMap.OnMapClickListener {

    /**
     * Action for the shop detail screen, sent from the popup card; the list and the product dialog
     * build an intent with the same literal string.
     */
    public static final String ACTION_IN_SHOP = "io.almezo.search.shop.detail";
    public static final String TAG = "SearchResultFragment";

    private View mBackButton;
    private EditText mSearchField;
    private View mListButton;
    private View mMapButton;

    /**
     * Comes from the "Query" argument at first and is replaced by the trimmed field text when
     * Enter is pressed.
     */
    private String mSearchTerm;
    private SearchResultAdapter mSearchAdapter;
    /**
     * The same list objects are handed to SearchResultAdapter in setupViews, and each change made
     * here is followed by notifyDataSetChanged.
     */
    private ArrayList<Shop> mShopList;
    private ArrayList<Product> mProductList;
    /**
     * Busy flags for shop and product paging; doSearch sets both to true until its first-page
     * callbacks clear them, so scrolling can't start a page request while the first page is
     * pending.
     */
    private boolean mIsLoadingMore = false;
    private boolean mIsLoadingMoreProducts = false;
    private boolean mLoadMoreShop = false;
    /**
     * Incremented by each doSearch; load-more callbacks capture it and ignore their response if it
     * has changed since.
     */
    private int mShopSearchId = 0;

    private RecyclerView mResultList;
    private View mResultListLayout;
    private View mResultMapLayout;
    private LinearLayoutManager mLayoutManager;

    private AMap mAMap;
    private UiSettings mUiSettings;
    private MapView mMapView;


    private LocationSource.OnLocationChangedListener mLocationListener;
    private LocationManagerProxy aMapManager;

    private DecimalFormat df = new DecimalFormat("##0.0#");
    /**
     * Last non-null fix received from the location proxy.
     */
    private AMapLocation aLocation;
    /**
     * Cleared after the first fix, so the camera is moved to the user's position only once.
     */
    private boolean isFirst = true;

    private View LayoutPop;
    /**
     * Cleared by a marker click so the camera move that follows the click does not hide the card
     * just shown; onCameraChangeFinish sets it again.
     */
    private boolean ShouldHidePop = true;
    private ImageView ShopImg;
    /**
     * apiId of the shop behind the last tapped marker, sent as "ShopID" when the card's shop
     * container is clicked.
     */
    private String CurrentShopID;
    private TextView ShopName;
    private TextView ShopAddress;

    private Marker currentMarker;
    private View ShopContainer;

    /**
     * Stores the term under "Query", the key onCreate reads it back from.
     */
    public static SearchResultFragment newInstance(String searchTerm)
    {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("Query", searchTerm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mSearchTerm stays null, and doSearch treats null as an empty query and
        // shows nothing.
        if (getArguments() != null)
        {
            mSearchTerm = getArguments().getString("Query");
        }
        // The lists are created here, before onCreateView, because setupViews passes them to the
        // adapter's constructor.
        mShopList = new ArrayList<Shop>();
        mProductList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);

        // bindViews ends in setupViews, which creates mSearchAdapter; attachListeners sets a
        // listener on that adapter, so this order is required.
        bindViews(rootView);
        attachListeners();
        // MapView needs onCreate forwarded before initMap calls getMap.
        mMapView.onCreate(savedInstanceState);
        LayoutPop = rootView.findViewById(R.id.layout_pop);
        LayoutPop.setOnClickListener(this);
        ShopImg = (ImageView)rootView.findViewById(R.id.shop_image);
        ShopName = (TextView)rootView.findViewById(R.id.shop_name);
        ShopAddress = (TextView)rootView.findViewById(R.id.shop_address);

        initMap();
        ShopContainer = rootView.findViewById(R.id.shop_container);
        ShopContainer.setOnClickListener(this);
        // Runs last because it uses both mAMap and the adapter; each time the view is created, a
        // fresh search is sent.
        doSearch();
        return rootView;
    }

    private void bindViews(View rootView)
    {
        mBackButton = rootView.findViewById(R.id.back_btn);
        mSearchField = (EditText) rootView.findViewById(R.id.search_field);
        mListButton = rootView.findViewById(R.id.list_btn);
        mMapButton = rootView.findViewById(R.id.map_btn);
        mResultListLayout = rootView.findViewById(R.id.result_list_layout);
        mResultList = (RecyclerView) rootView.findViewById(R.id.result_shop_list);

        mResultMapLayout = rootView.findViewById(R.id.result_map_layout);
        mMapView = (MapView) rootView.findViewById(R.id.map_view);
        setupViews();
    }
    private void attachListeners()
    {
        mBackButton.setOnClickListener(this);
        mMapButton.setOnClickListener(this);
        mListButton.setOnClickListener(this);

        mSearchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    // Trimmed text that is empty leads doSearch to its clearing branch instead of
                    // a request.
                    mSearchTerm = mSearchField.getText().toString().trim();
                    doSearch();
                }
                // Returning false leaves the key to the field's normal handling as well.
                return false;
            }
        });
        mSearchAdapter.setItemClickListener(new SearchResultItemClickListener());
    }

    private void setupViews() {
        mSearchField.setText(mSearchTerm);

        mResultList.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mResultList.setLayoutManager(mLayoutManager);

        mSearchAdapter = new SearchResultAdapter(getActivity(), mShopList, mProductList);
        mResultList.setAdapter(mSearchAdapter);
        // Triggers LoadMoreFromApi when the list is scrolled near its end.
        mResultList.addOnScrollListener(new SearchScrollListener());
    }
    /**
     * Pages whichever list is expanded: shops while mShowMore is set, otherwise products. The
     * offset is the list's current size, so with 20 shops loaded the next request asks from offset
     * 20. Each branch has its own flag, so only one request per list is started at a time, and
     * none once the list holds the total of its first page.
     */
    private void LoadMoreFromApi()
    {
        if(mSearchAdapter.mShowMore) {
            if (!mIsLoadingMore && mShopList.size() < mSearchAdapter.mShopTotal) {
                mIsLoadingMore = true;
                // Cleared while the page is being fetched and set back to true in either callback,
                // success or failure.
                mSearchAdapter.mShopLoaded = false;
                mSearchAdapter.notifyDataSetChanged();
                // Captures the search this page belongs to, for the staleness check in the
                // callbacks.
                final int searchId = mShopSearchId;
                AlmezoVolleyClient.with(this).searchShops(mSearchTerm, AppState.Lat, AppState.Lng,
                        mShopList.size(), new AlmezoApiHandler<ShopList>() {
                            @Override
                            public void onSuccess(int statusCode, ShopList response) {
                                // A page for an older query is dropped, so results from two
                                // queries are never mixed.
                                if (searchId != mShopSearchId) return;
                                for (int i = 0; i < response.items.size(); i++) {
                                    Shop shop = response.items.get(i);
                                    // Appended shops are stored and given a marker, the same as
                                    // shops on the first page.
                                    DataStore.from(getActivity()).StoreShop(shop);
                                    mShopList.add(shop);
                                    addMarker(shop);
                                }
                                mSearchAdapter.mShopLoaded = true;
                                mSearchAdapter.notifyDataSetChanged();
                                mIsLoadingMore = false;
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                Log.e(TAG, "GetSearchTask Failed");
                                // After a stale failure the flags are left alone; the newer
                                // search's own callbacks reset them.
                                if (searchId != mShopSearchId) return;
                                mIsLoadingMore = false;
                                mSearchAdapter.mShopLoaded = true;
                                mSearchAdapter.notifyDataSetChanged();
                            }

                        });

            }
        }
        else {
            // Uses mProductTotal from the first product page; while it is still 0, or after a
            // failed first page, no further page is requested.
            if (!mIsLoadingMoreProducts && mProductList.size() < mSearchAdapter.mProductTotal)
            {
                mIsLoadingMoreProducts = true;
                mSearchAdapter.mProductLoaded = false;
                mSearchAdapter.notifyDataSetChanged();
                final int searchId = mShopSearchId;
                AlmezoVolleyClient.with(this).searchProducts(mSearchTerm, AppState.Lat, AppState.Lng,
                        mProductList.size(), new AlmezoApiHandler<ProductList>() {
                            @Override
                            public void onSuccess(int statusCode, ProductList response) {
                                if (searchId != mShopSearchId) return;
                                // Products are only appended; they get no DataStore entry and no
                                // marker.
                                mProductList.addAll(response.items);

                                mSearchAdapter.mProductLoaded = true;
                                mSearchAdapter.notifyDataSetChanged();
                                mIsLoadingMoreProducts = false;
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                Log.e(TAG, "GetSearchTask Failed");
                                if (searchId != mShopSearchId) return;
                                mIsLoadingMoreProducts = false;
                                mSearchAdapter.mProductLoaded = true;
                                mSearchAdapter.notifyDataSetChanged();
                            }
                        });

            }
        }
    }
    private void doSearch()
    {
        // A new query starts from the top of the list.
        mResultList.scrollToPosition(0);
        // Bumping the id makes any load-more response still pending from the previous query be
        // ignored.
        mShopSearchId++;

        // Null, empty and whitespace-only terms all clear the results instead of calling the API.
        if(mSearchTerm == null || mSearchTerm.trim().isEmpty())
        {
            mShopList.clear();
            mProductList.clear();
            // Removes every shop marker from the map.
            mAMap.clear();
            mSearchAdapter.mShowMore = false;
            // Both loaded flags are true with empty lists, so nothing is shown as pending.
            mSearchAdapter.mShopLoaded = true;
            mSearchAdapter.mProductLoaded = true;
            mSearchAdapter.notifyDataSetChanged();
        }
        else{
            mSearchAdapter.mShopLoaded = false;
            mSearchAdapter.mProductLoaded = false;
            mSearchAdapter.mShowMore = false;
            // Both busy flags stay true until the first-page callbacks below reset them, which
            // blocks paging in the meantime.
            mIsLoadingMoreProducts = true;
            mIsLoadingMore = true;

            AlmezoVolleyClient.with(this).searchShops(mSearchTerm,AppState.Lat, AppState.Lng,
                    0, new AlmezoApiHandler<ShopList>() {
                        @Override
                        public void onSuccess(int statusCode, ShopList response){
                            // The old list is cleared only when the new page arrives, so previous
                            // results stay visible while the request is in flight.
                            mShopList.clear();
                            mAMap.clear();
                            for(int i = 0; i < response.items.size(); i++)
                            {
                                Shop shop = response.items.get(i);
                                DataStore.from(getActivity()).StoreShop(shop);
                                mShopList.add(shop);
                                addMarker(shop);
                            }
                            // LoadMoreFromApi pages until the list size reaches this total; for
                            // example, with a total of 45 and 20 shops loaded, the next request
                            // uses offset 20.
                            mSearchAdapter.mShopTotal = response.total;
                            mSearchAdapter.mShopLoaded = true;
                            mSearchAdapter.notifyDataSetChanged();
                            mIsLoadingMore = false;
                        }
                        @Override
                        public void onFailure(int statusCode, String response){
                            Log.e(TAG, "GetSearchTask Failed");
                            // On failure the list and mShopTotal keep whatever they held before,
                            // and only the flags are reset.
                            mSearchAdapter.mShopLoaded = true;
                            mSearchAdapter.notifyDataSetChanged();
                            mIsLoadingMore = false;
                        }

                    });

            // Sent in parallel with the shop request; the two callbacks may arrive in either
            // order, and each touches only its own list, total and flags.
            AlmezoVolleyClient.with(this).searchProducts(mSearchTerm, AppState.Lat, AppState.Lng,
                    0, new AlmezoApiHandler<ProductList>() {
                        @Override
                        public void onSuccess(int statusCode, ProductList response) {
                            mProductList.clear();
                            mProductList.addAll(response.items);
                            mSearchAdapter.mProductTotal = response.total;
                            mSearchAdapter.mProductLoaded = true;
                            mSearchAdapter.notifyDataSetChanged();
                            mIsLoadingMoreProducts = false;
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            Log.e(TAG, "GetSearchTask Failed");
                            mSearchAdapter.mProductLoaded = true;
                            mSearchAdapter.notifyDataSetChanged();
                            mIsLoadingMoreProducts = false;
                        }
                    });
        }
    }

    /**
     * The Shop is attached to its marker so that onMarkerClick can read it back.
     */
    private void addMarker(Shop shop)
    {
        MarkerOptions mo = new MarkerOptions();
        mo.position(new LatLng(shop.lat, shop.lng));
        Marker marker = mAMap.addMarker(mo);
        marker.setObject(shop);
    }
    private void initMap() {
        // getMap is called only once; the settings and listeners below are applied on every call.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mUiSettings = mAMap.getUiSettings();
        }
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(true);
        // With this fragment as location source and my-location enabled, the map calls activate to
        // start location updates.
        mAMap.setLocationSource(this);
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnMapLoadedListener(this);
        mAMap.setOnCameraChangeListener(this);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnInfoWindowClickListener(this);
        mAMap.setInfoWindowAdapter(this);
        mAMap.setOnMapClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.back_btn)
        {
            // The first back press collapses the expanded shop list; when nothing is expanded, the
            // fragment is popped.
            if(mSearchAdapter.mShowMore) {
                mSearchAdapter.mShowMore = false;
                mSearchAdapter.notifyDataSetChanged();
            }
            else
                TransitionHelper.with(this).pop();
        }
        if(view.getId() == R.id.map_btn)
        {
            // The map and list buttons swap visibility, so only the button for the view not shown
            // is offered.
            mMapButton.setVisibility(View.GONE);
            mListButton.setVisibility(View.VISIBLE);

            mResultListLayout.setVisibility(View.GONE);
            mResultMapLayout.setVisibility(View.VISIBLE);
        }

        if(view.getId() == R.id.list_btn)
        {
            mMapButton.setVisibility(View.VISIBLE);
            mListButton.setVisibility(View.GONE);

            mResultListLayout.setVisibility(View.VISIBLE);
            mResultMapLayout.setVisibility(View.GONE);
        }

        if(view.getId() == R.id.shop_container)
        {
            Intent intent = new Intent();
            intent.putExtra("ShopID", CurrentShopID);
            intent.setAction(ACTION_IN_SHOP);
            startIntent(intent);
            // The card is hidden after its shop is opened.
            LayoutPop.setVisibility(View.GONE);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // deactivate stops location updates and destroys the proxy once the map is destroyed.
        mMapView.onDestroy();
        deactivate();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // This listener is passed every fix in onLocationChanged until deactivate clears it.
        mLocationListener = listener;
        // The location proxy is created once per activation cycle. deactivate or onDestroy
        // destroys it and sets it to null, so a later activate makes a new one.
        if (aMapManager == null) {
            aMapManager = LocationManagerProxy.getInstance(getActivity());
            // 网络定位，间隔20秒，距离10米
            aMapManager.requestLocationData(
                    "lbs", 20 * 1000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        // The proxy is set to null even when it already was, so the next activate creates a new
        // one.
        mLocationListener = null;
        if (aMapManager != null) {
            aMapManager.removeUpdates(this);
            aMapManager.destroy();
        }
        aMapManager = null;

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Null fixes are ignored and leave aLocation unchanged.
        if (aLocation != null) {
            this.aLocation = aLocation;
            if(mLocationListener != null)
                mLocationListener.onLocationChanged(aLocation);
            // 第一次定位时，移动到当前地点
            if (isFirst) {
                isFirst = false;
                // Two camera updates are applied in turn: first centre on the fix, then zoom to
                // level 16.
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                        aLocation.getLatitude(), aLocation.getLongitude())));
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
            }
        }
    }

    /**
     * Only the AMapLocation overload acts on fixes; this plain Location callback and the provider
     * callbacks below do nothing.
     */
    @Override
    public void onLocationChanged(Location location) {


    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Keeps the camera move that follows this click from hiding the card (see onCameraChange).
        ShouldHidePop = false;
        currentMarker = marker;
        // The cast relies on the marker carrying a Shop, as addMarker sets.
        Shop shop = (Shop)currentMarker.getObject();
        CurrentShopID = shop.apiId;
        Asset logo = shop.logoAsset;
        String path = logo != null ? logo.remoteUrl : null;
        // Without a logo URL, the default product image is shown instead.
        if(logo != null && logo.remoteUrl != null) {
            Glide.with(getActivity()).load(path).into(ShopImg);
        }
        else
            Glide.with(getActivity()).load(R.drawable.img_product_dft).into(ShopImg);
        ShopName.setText(shop.name);
        ShopAddress.setText(shop.fullAddress);
        LayoutPop.setVisibility(View.VISIBLE);
        // Returning false leaves the click to the map's default marker handling as well.
        return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.i("AMap", "onAnimationStart");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.i("AMap", "onAnimationEnd");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Both methods return null, so the map uses its default info window.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
         Log.i("Map Click", "onCameraChange");
        // Camera moves hide an open card, except between a marker click and the end of the camera
        // move it causes.
        if(ShouldHidePop && LayoutPop.getVisibility() == View.VISIBLE)
            LayoutPop.setVisibility(View.GONE);

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
         Log.i("AMap", "onCameraChangeFinish");
        // From here on, camera moves may hide the card again.
        ShouldHidePop = true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.i("AMap", "onInfoWindowClick");
    }

    /**
     * 监听地图点击事件回调，隐藏店铺弹窗
     */
    @Override
    public void onMapClick(LatLng latLng) {
        Log.i("Map Click", "Click map");
        // Any tap on the map itself hides the card.
        LayoutPop.setVisibility(View.GONE);
    }
    /**
     * 监听amap地图加载成功事件回调
     */
    @Override
    public void onMapLoaded() {

        Log.i("AMap", "onMapLoaded");
    }

    private class SearchResultItemClickListener implements ItemClickListener {
        @Override
        public void onItemClick(View v, int position) {
            // Clicks on a row with no adapter position are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Log.i(TAG, "Click: " + v + " @ " + position);
            KeyboardUtil.hideKeyboard(getActivity());
            if(v.getId() == R.id.more_btn)
            {
                Log.i(TAG, "More Btn Clicked");
                // mShowMore switches the adapter to the expanded shop list and makes
                // LoadMoreFromApi page shops instead of products.
                mLoadMoreShop = true;
                mSearchAdapter.mShowMore = true;
                mSearchAdapter.notifyDataSetChanged();
            }
            if(v.getId() == R.id.shop_item)
            {
                // The adapter maps the row position to its shop.
                Shop shop = mSearchAdapter.getShop(position);
                Intent intent = new Intent("io.almezo.search.shop.detail");
                intent.putExtra("ShopID", shop.apiId);
                startIntent(intent);
            }
            if (v.getId() == R.id.product1_layout)
            {
                // A product row holds two products; the left and right getters pick the one for
                // this row position.
                Product product = mSearchAdapter.getLeftProduct(position);
                Intent intent = new Intent("io.almezo.search.product");
                intent.putExtra("ProductID", product.apiID);
                startIntent(intent);
            }
            if (v.getId() == R.id.product2_layout)
            {
                Product product = mSearchAdapter.getRightProduct(position);
                Intent intent = new Intent("io.almezo.search.product");
                intent.putExtra("ProductID", product.apiID);
                startIntent(intent);
            }
        }
    }

    /**
     * Opens the product dialog in search mode; its goToShop callback opens the shop detail screen,
     * and sendProductToChat does nothing here.
     */
    private void onProductClicked(final Product product) {

        ProductDialog dialog = ProductDialog.with(getContext());
        dialog.mIsInSearch = true;
        dialog.show(product, product.shop, new ProductDialog.ProductDialogDelegate() {
            @Override
            public void sendProductToChat(Product product, Shop shop) {
            }

            @Override
            public void goToShop(Shop shop) {
                KeyboardUtil.hideKeyboard(getActivity());
                Intent intent = new Intent("io.almezo.search.shop.detail");
                intent.putExtra("ShopID", shop.apiId);
                startIntent(intent);
            }
        });
    }

    private class SearchScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // For example, with 30 items and item 28 as the last visible one, 28 >= 30 - 2 loads
            // more. This check runs on every scroll event near the end, and the busy flags keep it
            // from starting duplicate requests.
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();

            Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

            if(lastVisibleItem >= (totalItemCount ) - 2)
            {
                LoadMoreFromApi();
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
