package io.almezo.map;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.models.Shop;

/**
 * One shop on the map: the shop is fetched by its id, marked at its position with the camera
 * centred on it, and its name and address are shown below.
 */
public class ShopMapFragment extends MapViewFragment {

    public static final String TAG = "ShopMapFragment";

    private String mShopID;


    private View mShopContainer;
    private TextView mShopName;
    private TextView mShopAddress;

    /**
     * The id is stored under "ShopID", the key onCreate reads it back from.
     */
    public static ShopMapFragment newInstance(String shopID) {
        ShopMapFragment fragment = new ShopMapFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "店铺位置";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShopID = getArguments().getString("ShopID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_map, container, false);

        mMapView = (MapView) rootView.findViewById(R.id.map_view);
        // onCreate is forwarded before the map is asked for.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        mShopContainer = rootView.findViewById(R.id.shop_container);
        mShopName = (TextView) rootView.findViewById(R.id.shop_name);
        mShopAddress = (TextView) rootView.findViewById(R.id.shop_address);

        getShop();
        return rootView;
    }

    private void getShop() {
        AlmezoVolleyClient.with(this).getShop(mShopID, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop shop) {
                // The view may have gone while the request ran.
                if (mAMap == null) {
                    return;
                }
                LatLng position = new LatLng(shop.lat, shop.lng);
                MarkerOptions mo = new MarkerOptions();
                mo.position(position);
                mAMap.addMarker(mo);
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(position));
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(16f));

                mShopName.setText(shop.name);
                mShopAddress.setText(shop.fullAddress);
                mShopContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "Failure: " + response);
                showNetworkToast();
            }
        });
    }
}
