/*
 * Builds the navigation drawer's header from the global AppState and lets a shop owner change the
 * shop's status from it. The constructor caches the header views, wires the login button and a
 * popup status menu, then calls update. update picks which menu entries are visible and fills the
 * header for a guest, a plain user or a shop owner. Choosing a status starts a
 * PostShopStatusChangeTask, and when it finishes OnOpen, OnBusy or OnClosed decides whether the
 * user or the shop is shown as primary. logout clears AppState and the stored credentials, then
 * redraws through update.
 */
package io.almezo.qianmoandroid.nav;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.utils.CategoryUtils;

/**
 * Keeps the drawer header in step with AppState: login state, user identity and, for shop owners,
 * the shop status switcher. Views are looked up once in the header view, so nav_view and its header
 * must already be in the activity's layout when this is built.
 */
public class NavigationHelper {
    public static final String TAG="NavigationHelper";
    private MainActivity mActivity;
    private NavigationView mNavigationView;

    private ImageView mUserCover;
    private TextView mUserLogin;
    private RoundedImageView mPrimaryImage;
    private TextView mPrimaryName;
    private RoundedImageView mSecondaryImage;
    private TextView mSecondaryName;
    private View mStatusView;
    private TextView mCurrentStatus;
    private View mLoginButton;

    /**
     * Every lookup uses header 0, the first header view of nav_view; a missing id leaves a null
     * field that fails later, when update or a status layout touches it.
     */
    public NavigationHelper(MainActivity activity){
        mActivity = activity;

        mNavigationView = (NavigationView) mActivity.findViewById(R.id.nav_view);

        mUserCover = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.user_cover);

        mUserLogin = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.user_login);
        mPrimaryImage = (RoundedImageView) mNavigationView.getHeaderView(0).findViewById(R.id.user_image);
        mPrimaryName = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.user_nickname);
        mSecondaryImage = (RoundedImageView) mNavigationView.getHeaderView(0).findViewById(R.id.secondary_logo);
        mSecondaryName = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.secondary_name);
        mStatusView = mNavigationView.getHeaderView(0).findViewById(R.id.change_status);
        mCurrentStatus = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.status_text);
        mLoginButton = mNavigationView.getHeaderView(0).findViewById(R.id.login_button);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is not handled here; the activity receives it through its fragment
                // interaction hook.
                mActivity.onFragmentInteraction("Login",null);
            }
        });
        //创建菜单
        PopupMenu popupMenu=new PopupMenu(mActivity, mStatusView);
        //获取菜单对象
        Menu menu=popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.menu_change_status,menu);

        //菜单的点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                //点击之后的响应
                Log.i(TAG,item.getItemId()+"[]"+item.getTitle());
                // Item ids from menu_change_status each start one status request; any other id
                // does nothing.
                switch (item.getItemId()){
                    case R.id.action_open:
                        SwitchToOpen();
                        break;
                    case R.id.action_busy:
                        SwitchToBusy();
                        break;
                    case R.id.action_close:
                        SwitchToClosed();
                        break;
                    default:
                        break;
                }
                // The click is reported as not handled; by this point the status request has
                // already been started.
                return false;
            }
        });
        mStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        // Filling the header here means the drawer reflects AppState as soon as the helper is
        // built, before any login or logout event.
        update();
    }

    /**
     * The in-memory login state is cleared first, then Username and Token are removed from the
     * "QM" preferences so they are not found on the next start.
     */
    public void logout(){
        AppState.IsLoggedIn = false;
        AppState.Token = null;
        AppState.Username = null;
        AppState.User = null;

        SharedPreferences sp = mActivity.getSharedPreferences("QM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("Username");
        editor.remove("Token");
        // commit writes synchronously, so the keys are already gone when the activity is told
        // about the logout.
        editor.commit();

        mActivity.onFragmentInteraction("Logout", null);
        // Shapes are reset to the user-first layout, because a shop owner's header may have been
        // left in the open layout, where the primary image is square.
        mPrimaryImage.setOval(true);
        mSecondaryImage.setOval(false);
        update();
    }

    /**
     * Reads only AppState, so it can be called in any login state. The apply entry is shown to
     * users without a shop, manage only to shop owners, and others whenever IsLoggedIn is set. The
     * null checks let menus that lack these ids pass through.
     */
    public void update(){

        mLoginButton.setVisibility(AppState.IsLoggedIn?View.GONE:View.VISIBLE);
        MenuItem navApply = mNavigationView.getMenu().findItem(R.id.nav_apply);
        if( navApply != null) {
            navApply.setVisible(AppState.User != null && AppState.User.shop == null);
        }
        MenuItem navManage = mNavigationView.getMenu().findItem(R.id.nav_manage);
        if( navManage != null) {
            navManage.setVisible(AppState.User != null && AppState.User.shop != null);
        }
        MenuItem navOthers = mNavigationView.getMenu().findItem(R.id.nav_others);
        if( navOthers != null) {
            navOthers.setVisible(AppState.IsLoggedIn);
        }

        // For a shop owner the primary image is left alone here; the status layout below fills it.
        if( AppState.User != null) {
            mUserLogin.setText(AppState.User.username);
            // A null, empty or whitespace-only nickname shows the placeholder; for example "  "
            // trims to length 0.
            if(AppState.User.nickname!=null&&AppState.User.nickname.trim().length()!=0)
                mPrimaryName.setText(AppState.User.nickname);
            else
                mPrimaryName.setText("未设置昵称");
            if(AppState.User.shop == null) {
                if (AppState.User.asset != null) {
                    Glide.with(mActivity).load(AppState.User.asset.remoteUrl).into(mPrimaryImage);
                } else {
                    Glide.with(mActivity).load(R.drawable.icon_default_female).into(mPrimaryImage);
                }
                mPrimaryImage.setOval(true);
            }
        }
        else{
            Glide.with(mActivity).load(R.drawable.icon_default_female).into(mPrimaryImage);
            mUserLogin.setText("未登录");
            mPrimaryName.setText("游客");
        }

        // Status strings are matched exactly and case-sensitively, and "Unclaimed" uses the closed
        // layout. A status matching none of the four leaves the label and images as they were.
        if( AppState.User != null && AppState.User.shop != null) {
            mSecondaryImage.setVisibility(View.VISIBLE);
            mSecondaryName.setVisibility(View.VISIBLE);
            mStatusView.setVisibility(View.VISIBLE);
            if(AppState.User.shop.status.equals("Unclaimed"))
                OnClosed();
            if(AppState.User.shop.status.equals("Open"))
                OnOpen();
            if(AppState.User.shop.status.equals("Closed"))
                OnClosed();
            if(AppState.User.shop.status.equals("Busy"))
                OnBusy();
        }
        else{
            // INVISIBLE keeps the space these views take, so the header keeps the same layout for
            // guests and owners.
            mSecondaryImage.setVisibility(View.INVISIBLE);
            mSecondaryName.setVisibility(View.INVISIBLE);
            mStatusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The returned Shop is not read: OnClosed runs on the UI thread once the task finishes,
     * whatever it returned.
     */
    private void SwitchToClosed(){
        PostShopStatusChangeTask task = new PostShopStatusChangeTask(AppState.User.shop.apiId, "Closed");
        task.setAsyncListener(new AsyncTaskListener<Shop>(){
            @Override
            public void onPostExecute(Shop result) { OnClosed(); }
        });
        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of queueing
        // on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppState.User.shop.href);
    }

    /**
     * Closed layout: the user is primary (oval avatar) and the shop is secondary (square logo).
     * The label is white.
     */
    private void OnClosed(){
        mCurrentStatus.setText("打烊了");
        mCurrentStatus.setTextColor(Color.WHITE);
        mPrimaryImage.setOval(true);
        mSecondaryImage.setOval(false);
        if (AppState.User.asset != null) {
            Glide.with(mActivity).load(AppState.User.asset.remoteUrl).into(mPrimaryImage);
        } else {
            Glide.with(mActivity).load(R.drawable.icon_default_female).into(mPrimaryImage);
        }
        if(AppState.User.nickname!=null&&AppState.User.nickname.trim().length()!=0)
            mPrimaryName.setText(AppState.User.nickname);
        else
            mPrimaryName.setText("未设置昵称");
        if(AppState.User.shop.logoAsset != null){
            Glide.with(mActivity).load(AppState.User.shop.logoAsset.remoteUrl).into(mSecondaryImage);
        }
        else{
            // Here the default logo comes from the name of the category stored on the shop itself,
            // while OnOpen looks the category up in DataStore by its href.
            Category cat = AppState.User.shop.category;
            int logo = CategoryUtils.GetDefaultLogo(cat.name);
            Glide.with(mActivity).load(logo).into(mSecondaryImage);
        }
        mSecondaryName.setText(AppState.User.shop.name);
    }

    private void SwitchToOpen(){
        PostShopStatusChangeTask task = new PostShopStatusChangeTask(AppState.User.shop.apiId, "Open");
        task.setAsyncListener(new AsyncTaskListener<Shop>(){
            @Override
            public void onPostExecute(Shop result) {
                OnOpen();
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppState.User.shop.href);
    }

    /**
     * Open layout: the shop is primary with a square logo and the user is secondary with an oval
     * avatar, the reverse of OnClosed. OnBusy builds on it.
     */
    private void OnOpen(){
        mCurrentStatus.setText("营业中");
        mCurrentStatus.setTextColor(Color.WHITE);
        mPrimaryImage.setOval(false);
        mSecondaryImage.setOval(true);
        if(AppState.User.shop.logoAsset != null){
            Glide.with(mActivity).load(AppState.User.shop.logoAsset.remoteUrl).into(mPrimaryImage);
        }
        else{
            // Without a logo asset, the category is resolved from DataStore by the shop's category
            // href, and its name picks a default drawable through CategoryUtils.
            Category cat = DataStore.from(mActivity).GetCategoryByHref(AppState.User.shop.category.href);
            int logo = CategoryUtils.GetDefaultLogo(cat.name);
            Glide.with(mActivity).load(logo).into(mPrimaryImage);
        }
        mPrimaryName.setText(AppState.User.shop.name);
        if (AppState.User.asset != null) {
            Glide.with(mActivity).load(AppState.User.asset.remoteUrl).into(mSecondaryImage);
        } else {
            Glide.with(mActivity).load(R.drawable.icon_default_female).into(mSecondaryImage);
        }
        if(AppState.User.nickname!=null&&AppState.User.nickname.trim().length()!=0)
            mSecondaryName.setText(AppState.User.nickname);
        else
            mSecondaryName.setText("未设置昵称");
    }

    /**
     * Same flow as SwitchToOpen with "Busy": the header changes only after the post completes.
     */
    private void SwitchToBusy(){
        PostShopStatusChangeTask task = new PostShopStatusChangeTask(AppState.User.shop.apiId, "Busy");
        task.setAsyncListener(new AsyncTaskListener<Shop>(){
            @Override
            public void onPostExecute(Shop result) {
                OnBusy();
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppState.User.shop.href);
    }

    /**
     * Busy reuses the open layout and only changes the label. OnOpen must run first because it
     * sets the label that is overwritten here.
     */
    private void OnBusy(){
        OnOpen();
        mCurrentStatus.setText("正在忙");
        mCurrentStatus.setTextColor(Color.RED);
    }
}
