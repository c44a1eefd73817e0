package io.almezo.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.models.Shop;
import io.almezo.models.ShopList;

/**
 * Map of the shops around the chosen location (AppState.Lat/Lng): the server's shops inside a box
 * around it, one marker each. A tap on a marker shows the shop's card; a tap on the card or on the
 * marker's info window opens the shop.
 */
public class MapFragment extends MapViewFragment implements View.OnClickListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener {

    public static final String TAG = "MapFragment";

    /**
     * Half the side of the box asked for, in degrees: 0.01 is about 1 km either way.
     */
    private static final double HALF_SPAN = 0.01;


    private View mShopContainer;
    private ImageView mShopImg;
    private TextView mShopName;
    private TextView mShopAddress;
    private String mCurrentShopID;

    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "附近";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        mMapView = (MapView) rootView.findViewById(R.id.map_view);
        // onCreate is forwarded before the map is asked for.
        mMapView.onCreate(savedInstanceState);

        mShopContainer = rootView.findViewById(R.id.shop_container);
        mShopContainer.setOnClickListener(this);
        mShopImg = (ImageView) rootView.findViewById(R.id.shop_image);
        mShopName = (TextView) rootView.findViewById(R.id.shop_name);
        mShopAddress = (TextView) rootView.findViewById(R.id.shop_address);

        initMap();
        getShops();
        return rootView;
    }

    private void initMap() {
        mAMap = mMapView.getMap();
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnInfoWindowClickListener(this);
        mAMap.setOnMapClickListener(this);

        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(getLat(), getLng())));
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
    }

    /**
     * The chosen location, or the same fallback the discovery list uses when none is stored.
     */
    private double getLat() {
        return Double.parseDouble((AppState.Lat == null || AppState.Lat.equals("")) ? "30.3" : AppState.Lat);
    }

    private double getLng() {
        return Double.parseDouble((AppState.Lng == null || AppState.Lng.equals("")) ? "120.1" : AppState.Lng);
    }

    /* 拉取当前位置周边的店铺，每个店铺一个标记 */
    private void getShops() {
        double lat = getLat();
        double lng = getLng();
        AlmezoVolleyClient.with(this).getMapShops(String.valueOf(lat - HALF_SPAN), String.valueOf(lng - HALF_SPAN),
                String.valueOf(lat + HALF_SPAN), String.valueOf(lng + HALF_SPAN), new AlmezoApiHandler<ShopList>() {
                    @Override
                    public void onSuccess(int statusCode, ShopList response) {
                        // The view may have gone while the request ran.
                        if (mAMap == null) {
                            return;
                        }
                        for (Shop shop : response.items) {
                            addMarker(shop);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        Log.e(TAG, "Failure: " + response);
                        showNetworkToast();
                    }
                });
    }

    /**
     * The Shop rides on the marker; onMarkerClick reads it back.
     */
    private void addMarker(Shop shop) {
        MarkerOptions mo = new MarkerOptions();
        mo.position(new LatLng(shop.lat, shop.lng));
        Marker marker = mAMap.addMarker(mo);
        marker.setObject(shop);
    }

    private void openShop(String shopID) {
        if (shopID != null) {
            Intent intent = new Intent("io.almezo.map_shop");
            intent.putExtra("ShopID", shopID);
            startIntent(intent);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Shop shop = (Shop) marker.getObject();
        mCurrentShopID = shop.apiId;
        if (shop.logoAsset != null && shop.logoAsset.remoteUrl != null) {
            Glide.with(getActivity()).load(shop.logoAsset.remoteUrl).into(mShopImg);
        } else {
            Glide.with(getActivity()).load(R.drawable.img_product_dft).into(mShopImg);
        }
        mShopName.setText(shop.name);
        mShopAddress.setText(shop.fullAddress);
        mShopContainer.setVisibility(View.VISIBLE);
        // False leaves the map's own marker handling in place.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        openShop(((Shop) marker.getObject()).apiId);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mShopContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.shop_container) {
            openShop(mCurrentShopID);
        }
    }
}
