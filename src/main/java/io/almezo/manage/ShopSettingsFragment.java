/*
 * Shows and edits the current user's shop settings: logo, introduction, visit flag and fare. Each
 * resume reloads the user from DataStore and redraws the views, so mShop is always set before any
 * click handler reads it. An edit is sent to the server through AlmezoVolleyClient and, on
 * success, saved back with DataStore.StoreShop. A new logo or cover goes through a gallery intent,
 * then onActivityResult, then UploadAssetTask, and finally modifyShop with the uploaded Asset.
 * Callbacks arrive after the user has acted, so they check getContext before showing a toast.
 */
package io.almezo.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.data.DataStore;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.models.Asset;
import io.almezo.models.Shop;
import io.almezo.models.User;

import java.util.ArrayList;

/**
 * Serves as the click listener for every settings row, the checked-change listener for the visit
 * toggle, and the submit/cancel listener of the introduction dialog.
 */
public class ShopSettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChangeIntroDialogFragment.DialogListener
{
    public static final String TAG = ShopSettingsFragment.class.getSimpleName();
    /**
     * onActivityResult tells the logo and cover pickers apart by these request codes; RC_LOGO is
     * the one the change-logo click starts with.
     */
    private static int RC_LOGO = 12306;
    private static int RC_COVER = 12307;
    private User mUser;
    private Shop mShop;
    /**
     * Holds the compressed path of the last cover image picked; only the cover branch of
     * onActivityResult writes it.
     */
    private String imgPath;


    private View mChangeLogoButton;
    private ImageView mLogoImage;

    private View mChangeIntroButton;
    private View mShopQrCodeButton;
    private View mShopPayCodeButton;

    private TextView mIntroText;

    private View mChangeVisitButton;
    private ToggleButton mVisitToggle;

    private View mChangeFareButton;
    private TextView mFareText;


    @Override
    public String getTitle()
    {
        return "店铺设置";
    }

    /**
     * The arguments Bundle is empty, and nothing in this class reads it.
     */
    public static ShopSettingsFragment newInstance()
    {
        ShopSettingsFragment fragment = new ShopSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_manage_settings, container, false);

        bindViews(rootView);

        // Must run after bindViews, because it sets listeners on the fields bindViews assigns.
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView)
    {
        mChangeLogoButton = rootView.findViewById(R.id.change_logo_btn);
        mLogoImage = (ImageView) rootView.findViewById(R.id.shop_logo_iv);

        mChangeIntroButton = rootView.findViewById(R.id.change_intro_btn);
        mShopQrCodeButton = rootView.findViewById(R.id.shop_qr_code_btn);
        mShopPayCodeButton = rootView.findViewById(R.id.shop_pay_code_btn);

        mIntroText = (TextView) rootView.findViewById(R.id.intro_txt);

        mChangeVisitButton = rootView.findViewById(R.id.change_visit_btn);
        mVisitToggle = (ToggleButton) rootView.findViewById(R.id.visit_toggle);

        mChangeFareButton = rootView.findViewById(R.id.change_fare_btn);
        mFareText = (TextView) rootView.findViewById(R.id.fare_txt);
    }

    private void attachListeners()
    {
        mChangeLogoButton.setOnClickListener(this);

        mChangeIntroButton.setOnClickListener(this);
        mShopQrCodeButton.setOnClickListener(this);
        mChangeVisitButton.setOnClickListener(this);
        mChangeFareButton.setOnClickListener(this);
        mShopPayCodeButton.setOnClickListener(this);

        mVisitToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloading on every resume picks up changes saved while another screen was on top, such
        // as the picker or the QR screens.
        getData();
    }

    private void getData()
    {
        mUser = DataStore.from(getActivity()).GetUser(AppState.Username);
        // mShop is the same object held by mUser. Later edits change it in place, and
        // StoreShop(mShop) persists those edits.
        mShop = mUser.shop;

        updateViews();
    }

    private void updateViews()
    {
        // remoteUrl stays null when there is no logo asset or the asset has no URL; the ImageView
        // then keeps whatever it showed before.
        String remoteUrl = null;
        if (mShop.logoAsset != null)
        {
            remoteUrl = mShop.logoAsset.remoteUrl;
        }
        if (remoteUrl != null)
        {
            Glide.with(getActivity())
                    .load(remoteUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mLogoImage);
        }

        // The stored isVisit is shown with the listener off: only the user's change is sent.
        mVisitToggle.setOnCheckedChangeListener(null);
        mVisitToggle.setChecked(mShop.isVisit);
        mVisitToggle.setOnCheckedChangeListener(this);

        // An empty or null introduction leaves the TextView's previous text unchanged.
        if (!TextUtils.isEmpty(mShop.introduction))
        {
            mIntroText.setText(mShop.introduction);
        }
        // fare is concatenated as a number; a fare of 8 shows the prefix followed by "8".
        mFareText.setText("默认 " + mShop.fare);
    }

    private void uploadAndSet(final String file)
    {
        ImgUtil imgUtil = new ImgUtil(getActivity());
        // The compressed copy is what gets uploaded, but on success the ImageView loads the
        // original file path.
        String compressPath = imgUtil.getImgPath(file);

        // Runs on THREAD_POOL_EXECUTOR at the end of this method, so it may run alongside other
        // AsyncTasks. The cover upload uses plain execute().
        UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=Picture", compressPath);
        task.setPostExecuteListener(new AsyncTaskListener<Asset>()
        {
            @Override
            public void onPostExecute(final Asset result)
            {
                // A null result means the upload produced no asset; mShop stays untouched and no
                // message is shown.
                if (result != null)
                {
                    // mShop takes the new asset as soon as the upload succeeds. It is persisted
                    // only if modifyShop succeeds. On failure the previous asset is restored.
                    final Asset oldLogo = mShop.logoAsset;
                    mShop.logoAsset = result;

                    // A fresh Shop with only logoAsset assigned is the payload; mShop itself is
                    // not sent.
                    Shop shop = new Shop();
                    shop.logoAsset = result;

                    AlmezoVolleyClient.with(ShopSettingsFragment.this).modifyShop(mShop.apiId, shop, new AlmezoApiHandler<Shop>()
                    {
                        @Override
                        public void onSuccess(int statusCode, Shop response)
                        {
                            // Stores mShop, which already holds the new asset, rather than the
                            // server's response object.
                            DataStore.from(getActivity()).StoreShop(mShop);
                            Glide.with(getActivity())
                                    .load("file:" + file)
                                    .into(mLogoImage);
                        }

                        @Override
                        public void onFailure(int statusCode, String response)
                        {
                            mShop.logoAsset = oldLogo;
                            if (getContext() != null)
                            {
                                Toast.makeText(getContext(), "操作不成功，请检查网络重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns paths in the "Images" string-list extra, and only the first path is
        // used.
        if (requestCode == RC_LOGO && resultCode == Activity.RESULT_OK)
        {
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            // A missing or empty list leaves the logo unchanged, with no upload and no message.
            if (list != null && list.size() > 0)
            {
                final String filePath = list.get(0);
                uploadAndSet(filePath);

            }

        }
        if (requestCode == RC_COVER && resultCode == Activity.RESULT_OK)
        {
            // Any exception in this branch is only logged and nothing is uploaded. This includes
            // an empty list, where get(0) throws IndexOutOfBoundsException, and a missing list,
            // where get(0) throws NullPointerException.
            try
            {

                ArrayList<String> list = data.getStringArrayListExtra("Images");
                ImgUtil imgUtil = new ImgUtil(getActivity());
                imgPath = imgUtil.getImgPath(list.get(0));

                UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=Picture", imgPath);
                task.setPostExecuteListener(new AsyncTaskListener<Asset>()
                {
                    @Override
                    public void onPostExecute(final Asset result)
                    {
                        // Unlike the logo flow, a failed cover upload tells the user with a toast.
                        if (result == null)
                        {
                            if (getContext() != null)
                            {
                                Toast.makeText(getContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {
                            Log.i("Log result", result.toString());
                            // Same pattern as the logo: mShop takes the new cover before the
                            // request and gets the old one back if modifyShop fails.
                            final Asset oldCover = mShop.coverAsset;
                            mShop.coverAsset = result;

                            Shop shop = new Shop();
                            shop.coverAsset = result;

                            AlmezoVolleyClient.with(ShopSettingsFragment.this).modifyShop(mShop.apiId, shop, new AlmezoApiHandler<Shop>()
                            {
                                @Override
                                public void onSuccess(int statusCode, Shop response)
                                {
                                    // Only the store is updated; no view in this fragment shows
                                    // the cover.
                                    DataStore.from(getActivity()).StoreShop(mShop);

                                }

                                @Override
                                public void onFailure(int statusCode, String response)
                                {
                                    mShop.coverAsset = oldCover;
                                    if (getContext() != null)
                                    {
                                        Toast.makeText(getContext(), "操作不成功，请检查网络重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
                task.execute();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // These are separate ifs rather than else-ifs, but each view id matches at most one
        // branch.
        if (v.getId() == R.id.change_logo_btn)
        {
            // An implicit intent by action name; its result comes back to onActivityResult under
            // RC_LOGO.
            Intent intent = new Intent("io.almezo.manage.gallery");
            startIntentForResult(intent, RC_LOGO);
        }

        // Compares against the bound view's id, which is R.id.shop_qr_code_btn because bindViews
        // looked it up by that id.
        if (v.getId() == mShopQrCodeButton.getId())
        {
            Intent intent = new Intent("io.almezo.manage.shopQr");
            // The QR screen and the pay-code screen both receive the shop's apiId under the
            // "ShopID" key.
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }

        if (v.getId() == R.id.shop_pay_code_btn)
        {
            Intent intent = new Intent("io.almezo.manage.qr.pay");
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }

        if (v.getId() == R.id.change_intro_btn)
        {
            ChangeIntroDialogFragment introDialog = ChangeIntroDialogFragment.newInstance();
            // On submit, onDialogSubmit calls getData, so the introduction text is redrawn from
            // whatever DataStore holds at that moment.
            introDialog.setDialogListener(this);
            introDialog.show(getActivity().getSupportFragmentManager(), "ChangeIntroDialog");
        }

        if (v.getId() == R.id.change_fare_btn)
        {
            // The fare dialog is built inline, and a single listener below handles both of its
            // buttons.
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_change_fate);
            dialog.setCancelable(true);
            final EditText fatePrice = (EditText) dialog.findViewById(R.id.fate_price);
            final View cancel = dialog.findViewById(R.id.cancel_btn);
            final View confirm = dialog.findViewById(R.id.confirm_btn);
            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Confirm is disabled before the button is identified, so this also happens on
                    // cancel. Only onFailure turns it back on.
                    confirm.setEnabled(false);
                    if (v.getId() == R.id.cancel_btn)
                    {
                        dialog.dismiss();
                    }
                    if (v.getId() == R.id.confirm_btn)
                    {
                        String s = fatePrice.getText().toString().trim();
                        // Text is trimmed first, so input of only spaces counts as empty: the
                        // prompt shows and the dialog is then dismissed at the end of this branch.
                        if (s.equals(""))
                        {
                            if (getContext() != null)
                            {
                                Toast.makeText(getContext(), "请输入运费", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Shop shop = new Shop();
                            // Integer.valueOf throws NumberFormatException on text that is not a
                            // whole number or lies outside the int range; such text shows the same
                            // prompt as empty input.
                            try
                            {
                                shop.fare = Integer.valueOf(s);
                            } catch (NumberFormatException e)
                            {
                                if (getContext() != null)
                                {
                                    Toast.makeText(getContext(), "请输入运费", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                                return;
                            }
                            // The shop id is read fresh from DataStore rather than from mShop.
                            String shop_id = DataStore.from(getActivity()).GetUser(AppState.Username).shop.apiId;
                            AlmezoVolleyClient.with(ShopSettingsFragment.this).modifyShopFare(shop_id, shop, new AlmezoApiHandler<Shop>()
                            {
                                @Override
                                public void onSuccess(int statusCode, Shop response)
                                {
                                    if (getContext() != null)
                                    {
                                        Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                    }
                                    // The label uses the server's fare; for input "15" the request
                                    // carries fare 15 and the label shows whatever response.fare
                                    // returns. The response then replaces the stored shop, while
                                    // mShop keeps its old fare until the next getData.
                                    mFareText.setText("默认 " + response.fare);
                                    DataStore.from(getActivity()).StoreShop(response);
                                }

                                @Override
                                public void onFailure(int statusCode, String response)
                                {
                                    confirm.setEnabled(true);
                                    showNetworkToast();
                                }
                            });
                        }
                        // The dialog closes as soon as the request is sent, before any reply; the
                        // callbacks still update mFareText and show toasts.
                        dialog.dismiss();

                    }

                }
            };
            cancel.setOnClickListener(clickListener);
            confirm.setOnClickListener(clickListener);
            dialog.show();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Runs only on a user tap, because updateViews detaches this listener while it sets the
        // stored value. The toggle's new state is sent together with the whole mShop.
        AlmezoVolleyClient.with(getActivity()).changeShopVisit(mShop, isChecked, new AlmezoApiHandler<Shop>()
        {
            @Override
            public void onSuccess(int statusCode, Shop response)
            {
                // On success, isVisit is taken from the server's response rather than from
                // isChecked, and mShop is then persisted.
                mShop.isVisit = response.isVisit;

                DataStore.from(getActivity()).StoreShop(mShop);
            }

            @Override
            public void onFailure(int statusCode, String response)
            {
                if (getContext() != null)
                {
                    Toast.makeText(getContext(), "操作不成功，请检查网络重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDialogSubmit(DialogFragment fragment)
    {
        // Reloads the user and shop from DataStore and redraws every view.
        getData();
    }

    /**
     * Cancelling the introduction dialog leaves the screen as it is.
     */
    @Override
    public void onDialogCancel(DialogFragment fragment)
    {

    }
}
