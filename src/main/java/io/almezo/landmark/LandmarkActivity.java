/*
 * Lets the user pick a location and returns it to the calling screen. On creation it reads a
 * toggle preference and up to five recent places from the "QM" preferences, builds the toolbar,
 * search box and two lists, and starts AMap location updates. Each usable fix is stored in
 * mLocation and reverse-geocoded into mCurrentLandmark; typed text is sent to searchLandmark
 * together with mLocation. A tapped recent row, a tapped search result, or the current-location
 * view once a fix has been geocoded all lead to SelectLandmark. SelectLandmark writes the choice
 * to AppState, the data store and preferences, updates the recent list, sets RESULT_OK and
 * finishes.
 */
package io.almezo.landmark;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.models.Landmark;
import io.almezo.models.LandmarkList;

import java.util.ArrayList;

public class LandmarkActivity extends AppCompatActivity
        implements PullDownView.OnPullDownListener, AMapLocationListener, View.OnClickListener {

    private static final String TAG = "LandmarkActivity";

    private Toolbar mToolbar;

    private SearchView mSearchView;

    public LinearLayout mRecentLayout;
    private ListView mRecentListView;
    private LandmarkListAdapter mRecentAdapter;
    /**
     * Rows shown in the recent list, built from the stored entries in newest-first order.
     */
    private ArrayList<Landmark> mRecentList;

    public ListView mNearbyListView;
    private LandmarkListAdapter mNearbyAdapter;
    /**
     * Backing list of the search adapter; it is cleared and refilled in place so the adapter,
     * which holds this same list, sees the new rows.
     */
    private ArrayList<Landmark> mSearchList;
    private View SearchListView;
    public PullDownView pullDownView;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ToggleButton toggleButton;


    /**
     * Set by getGeocode from the device position or the fallback coordinates; it stays null until
     * a geocode reply arrives, which the current-location click checks.
     */
    private Landmark mCurrentLandmark;
    private View LoctionNow;

    LocationManagerProxy mAMapLocManager;
    /**
     * "lat,lng" of the last accepted fix, sent with every search; it stays null until
     * onLocationChanged accepts a fix.
     */
    private String mLocation;
    /**
     * Raw recent entries in "name|lat|lng" form, oldest first, mirroring preference keys "1" to
     * "5"; SelectLandmark appends to it and writes it back.
     */
    private ArrayList<String> list = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landmark);
        InitView();
        InitToolbar();
        InitSearchView();
        InitRecent();
        InitSearch();

        //define amap location
        mAMapLocManager = LocationManagerProxy.getInstance(this);
        // Asks for updates every 2000 ms with no minimum distance; onLocationChanged stops them
        // after the first accepted fix.
        mAMapLocManager.requestLocationData("lbs",
                2000, 0, this);
    }
    private void InitView(){
        //创建文件,以便保存用户的偏好设置
        sp = getSharedPreferences("QM",Context.MODE_PRIVATE);
        editor = sp.edit();

        // Restores the toggle from the stored "LacCurrent" flag, which defaults to false when
        // nothing has been saved.
        boolean isLacCurrent = sp.getBoolean("LacCurrent", false);
        toggleButton = (ToggleButton) findViewById(R.id.toggle_bt);
        toggleButton.setChecked(isLacCurrent);

        // Each change is written to "LacCurrent" at once. Setting the same checked state again
        // inside the listener does not fire the listener a second time.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Log.i("LacCurrent", "true");
                    editor.putBoolean("LacCurrent",true);
                    toggleButton.setChecked(true);
                    editor.commit();

                }else {
                    Log.i("LacCurrent","false");
                    editor.putBoolean("LacCurrent",false);
                    toggleButton.setChecked(false);
                    editor.commit();
                }
            }
        });
    }

    private void InitToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(Color.BLACK);
        mToolbar.setTitle("切换位置");
        mToolbar.setNavigationIcon(R.drawable.ic_close_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Finishes with only an exit animation that slides the screen out downward.
                overridePendingTransition(0,R.anim.abc_slide_out_bottom);
            }
        });
    }

    private void InitSearchView() {
        mSearchView = (SearchView) findViewById(R.id.search);
        // Keeps the search box from taking focus when the screen opens.
        mSearchView.clearFocus();
        LoctionNow = findViewById(R.id.loction_now);
        LoctionNow.setOnClickListener(this);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            private void doSearch(final String query) {
                // The reply handler captures the query it was sent for. With replies arriving in
                // any order, only the one matching the current box text updates the list.
                AlmezoVolleyClient.with(LandmarkActivity.this).searchLandmark(mLocation,
                        query, new AlmezoApiHandler<LandmarkList>() {
                            @Override
                            public void onSuccess(int statusCode, LandmarkList response) {
                                // A reply for text that is no longer in the search box is ignored.
                                if (!query.equals(mSearchView.getQuery().toString())) {
                                    return;
                                }
                                mSearchList.clear();
                                mSearchList.addAll(response.items);
                                mNearbyAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                Toast.makeText(LandmarkActivity.this,"无查询结果，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, since searching already runs on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs for every edit, including an empty or whitespace-only query; the results
                // panel is shown only when the trimmed text is non-empty.
                doSearch(query);
                if (query.trim().length()>0){
                    SearchListView.setVisibility(View.VISIBLE);
                }else {
                    SearchListView.setVisibility(View.GONE);
                }
                return true;
            }
        });

    }

    private void InitRecent() {
        mRecentLayout = (LinearLayout) findViewById(R.id.recent_layout);

        mRecentListView = (ListView) findViewById(R.id.recent_list);
        mRecentList = new ArrayList<>();
        mRecentAdapter = new LandmarkListAdapter(this, mRecentList);
        mRecentListView.setAdapter(mRecentAdapter);

        // Recent places are kept under keys "1" to "5"; missing keys are skipped, so list holds
        // only the entries that exist, in key order.
        if (sp.getString("1", null) != null){
            list.add(sp.getString("1", null));
        }
        if (sp.getString("2", null) != null){
            list.add(sp.getString("2", null));
        }
        if (sp.getString("3", null) != null){
            list.add(sp.getString("3", null));
        }
        if (sp.getString("4", null) != null){
            list.add(sp.getString("4", null));
        }
        if (sp.getString("5", null) != null){
            list.add(sp.getString("5", null));
        }

        if (list.size() == 0){
            mRecentLayout.setVisibility(View.GONE);
        }else {
            mRecentLayout.setVisibility(View.VISIBLE);

            // Walks backwards so the newest entry, the last in list, is shown first.
            for (int i = list.size()-1; i >= 0; i--){
                Landmark recent = new Landmark();
                // Each entry is split on "|" into name, latitude and longitude, e.g.
                // "Park|30.1|120.2" gives fullName "Park", lat 30.1, lng 120.2.
                String[] recents = list.get(i).split("\\|");
                recent.fullName = recents[0];
                recent.lat = Double.parseDouble(recents[1]);
                recent.lng = Double.parseDouble(recents[2]);
                mRecentList.add(recent);
            }
            mRecentAdapter.notifyDataSetChanged();
        }


        mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Landmark landmark = (Landmark) mRecentAdapter.getItem(position);
                SelectLandmark(landmark);
            }
        });
    }

    private void InitSearch() {
        SearchListView = findViewById(R.id.search_view);
        mSearchList = new ArrayList<>();
        mNearbyAdapter = new LandmarkListAdapter(this, mSearchList, true);

        pullDownView = (PullDownView) findViewById(R.id.pull_down_view2);
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideHeader();
        pullDownView.setHideFooter();
        mNearbyListView = pullDownView.getListView();
        mNearbyListView.setAdapter(mNearbyAdapter);
        mNearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is lowered by one before indexing the results, so position 1
                // maps to the first search result.
                Landmark landmark = (Landmark) mNearbyAdapter.getItem(position - 1);
                SelectLandmark(landmark);
            }
        });
    }

    private void SelectLandmark(Landmark landmark) {
        Intent intent = new Intent();
        Log.i(TAG, landmark.lat + "," + landmark.lng + "," + landmark.fullName + "," + landmark.fullAddress);

        //保存当前点的信息
        AppState.Lat = landmark.lat+"";
        AppState.Lng = landmark.lng+"";
        AppState.FullAddress = landmark.fullName;
        // Stores the chosen landmark and keeps the id the data store returns in AppState.
        AppState.LandmarkID = DataStore.from(this).StoreLandmark(landmark);

        // Opens the same "QM" file as InitView with its own editor; nothing is saved until the
        // commit at the end of this method.
        SharedPreferences sp = getSharedPreferences("QM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FullAddress", AppState.FullAddress);
        editor.putString("Lat", AppState.Lat);
        editor.putString("Lng", AppState.Lng);
        //返回结果给调用方
        setResult(RESULT_OK, intent);

        //最近 用户选择的地点信息
        boolean isContains = false;
        String zuijin = landmark.fullName+"|"+landmark.lat+"|"+landmark.lng;
        // A place counts as already recent when its name matches a stored entry; latitude and
        // longitude are not compared, and a match leaves the list unchanged.
        if (list.size() > 0){
            for (int i=0; i < list.size(); i++){
                String[] fields =list.get(i).split("\\|");

                String content1 = fields[0];
                if (content1.equals(landmark.fullName)){
                    isContains = true;
                    break;
                }
            }
        }
        if (!isContains){
            list.add(zuijin);
            // With five entries already stored, adding a sixth drops the oldest at index 0 and
            // rewrites keys "1" to "5" from the shifted list.
            if (list.size() > 5){
                list.remove(0);
                for (int i = 0; i < list.size(); i++){
                    editor.putString((i+1)+"",list.get(i));
                }
            }else {
                // Below the limit only the new entry is written, under its 1-based position; e.g.
                // with two stored, the new one goes to key "3".
                editor.putString(list.size()+"" , zuijin);
            }
        }
        // One commit saves the address, coordinates and recent-list changes together.
        editor.commit();
        finish();
        overridePendingTransition(0,R.anim.abc_slide_out_bottom);
    }


    private void getGeocode(String lat, String lng) {
        if (lat != null && lng != null) {
            AlmezoVolleyClient.with(this).getGeocode(lat, lng, new AlmezoApiHandler<Landmark>() {
                @Override
                public void onSuccess(int statusCode, Landmark response) {
                        mCurrentLandmark = response;
                    // Copies the address into fullName, so the current-location choice is shown
                    // and saved under its address.
                    mCurrentLandmark.fullName = mCurrentLandmark.fullAddress;
                }

                @Override
                public void onFailure(int statusCode, String response) {
                }
            });
        } else {
            // Reached only when a coordinate is null; onLocationChanged always passes strings, so
            // this toast shows only for other callers.
            Toast.makeText(LandmarkActivity.this, "无法获取当前位置，请重试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pull-to-refresh and load-more do nothing here; header and footer are hidden in InitSearch.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onMore() {
    }

    @Override
    protected void onPause() {
        // Stops and releases the location manager; requests are made only in onCreate, so this
        // instance gets no more fixes after a pause.
        if (mAMapLocManager != null) {
            mAMapLocManager.removeUpdates(this);
            mAMapLocManager.destroy();
        }
        mAMapLocManager = null;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_landmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_switch_city) {
            // Switching city is not offered; the item only shows a notice before normal menu
            // handling.
            Toast.makeText(LandmarkActivity.this,"目前仅支持杭州，敬请期待其它城市开通！",Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            Log.i(TAG, "AMap Loc: " + aMapLocation + "," + aMapLocation.getAddress());
        }
        // A fix counts only when it is non-null and its AMap error code is 0.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            // Zero or negative coordinates are ignored without stopping updates, so the next fix
            // is awaited.
            if (aMapLocation.getLatitude() <= 0.0 || aMapLocation.getLongitude() <= 0.0)
                return;
            // 停止定位
            mAMapLocManager.removeUpdates(this);

            mLocation = aMapLocation.getLatitude() + "," + aMapLocation.getLongitude();
            Log.i(TAG, "Location: " + aMapLocation);

            String lat = aMapLocation.getLatitude() + "";
            String lng = aMapLocation.getLongitude() + "";
            getGeocode(lat, lng);
       } else {
            Log.i(TAG, "Error Got Location: " + aMapLocation);

            if (aMapLocation != null) {
                Log.e(TAG, "didn't get location: " + aMapLocation.getAMapException().getErrorMessage());
            }
            // 定位失败时使用默认坐标
           getGeocode("30.288856", "120.095866");
        }
    }

    /**
     * Platform location callbacks are unused; all position data comes through the AMapLocation
     * overload.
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
    public void onClick(View v) {
        if (v.getId() == R.id.loction_now) {
            // Works only after a geocode reply has filled mCurrentLandmark; otherwise a toast asks
            // the user to retry.
            if (mCurrentLandmark != null) {
                AppState.Lat = mCurrentLandmark.lat+"";
                AppState.Lng = mCurrentLandmark.lng+"";
                AppState.FullAddress = mCurrentLandmark.fullAddress;

                SelectLandmark(mCurrentLandmark);
                return;
            }
            Toast.makeText(LandmarkActivity.this,"定位失败，请稍后重试",Toast.LENGTH_SHORT).show();

            return;
        }
    }
}
