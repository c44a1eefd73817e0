/*
 * Drives a screen for creating or editing a timed-sale product: it binds a form with a main
 * picture, three extra picture slots, text fields, an expire-hour label and a checkbox. When a
 * product ID is given, the product is loaded and its values fill the form; in every case the
 * shop's shelves and the expire-hour options are requested. Picked gallery images are uploaded one
 * slot at a time and the returned assets are stored into the shared working product mProduct. On
 * publish the form is validated and a fresh Product payload is sent to the add endpoint for a new
 * product or the modify endpoint for an existing one. The fragment pops itself off the back stack
 * on success. The expire-hour lists and TIME_STRS are kept at matching indexes so a picker
 * position, a value and a label refer to the same option.
 */
package io.almezo.shelf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.AssetList;
import io.almezo.models.Product;
import io.almezo.models.ProductExpireHour;
import io.almezo.models.ProductExpireHourList;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.models.Shop;
import io.almezo.models.User;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as its own click and checked-change listener; onClick tells the views apart by ID, so
 * each tappable view must have a distinct ID.
 */
public class AddEditSaleProductFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "AddEditSaleProductFragment";
    /**
     * At least one integer digit and one or two decimals, so 12 formats as "12.0" and 3.456 as
     * "3.46"; shared by all instances.
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private ImageView mMainImage;
    public ImageView mPic2;
    public ImageView mPic3;
    public ImageView mPic4;
    public ViewGroup mPicLayout2;//第一张图加号出来
    public ViewGroup mPicLayout3;
    public ViewGroup mPicLayout4;
    /**
     * Besides showing progress, these views act as busy flags: onClick ignores taps on slots 2 to
     * 4 while the matching one is visible.
     */
    public View mPicUploading2;
    public View mPicUploading3;
    public View mPicUploading4;
    private NumberPicker timePicker1;
    private EditText mNameText;
    private EditText mPriceText;
    private EditText mOriginPriceText;
    private EditText mDescriptionText;
    private EditText mNum;
    private TextView mPublishButton;
    private TextView mTimetv;
    private View mMainImgHint;
    private Product mProduct;
    private EditText mUnits;
    private String mShopID;
    private CheckBox mIsFsend;
    private View FsendLayout;

    /**
     * Request codes tell onActivityResult which picture slot a gallery result belongs to; they map
     * to upload indexes 1 to 4.
     */
    private static final int RC_PIC1 = 12301;
    private static final int RC_PIC2 = 12302;
    private static final int RC_PIC3 = 12303;
    private static final int RC_PIC4 = 12304;

    /**
     * Null means a new product: getData then builds an empty Product instead of loading one, and
     * publishOrSave adds rather than modifies.
     */
    private String mProductID;
    private View mPicUploading1;
    private TextWatcher textWatcher;
    /**
     * expireHours, expireHoursValue and TIME_STRS are filled together in getExpireHourList, so
     * index i in each refers to the same option.
     */
    private ArrayList<ProductExpireHour> expireHours;
    private ArrayList<Integer> expireHoursValue;
    /**
     * Static, so the labels last across instances until the next expire-hour response replaces
     * them.
     */
    static private String[] TIME_STRS;
    private ArrayList<Shelf> mShelfList;
    private boolean mIsService;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Creation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static AddEditSaleProductFragment newInstance(String productID) {
        // A null productID opens the screen for a new product; the ID travels in the arguments
        // under "ProductID", which onCreate reads back.
        AddEditSaleProductFragment fragment = new AddEditSaleProductFragment();
        Bundle args = new Bundle();
        args.putString("ProductID", productID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "限时特卖";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Life Cycle
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; without them getArguments returns null.
        mProductID = getArguments().getString("ProductID");
        expireHours = new ArrayList<>();
        expireHoursValue = new ArrayList<>();
        mShelfList = new ArrayList<>();

        // The shop ID comes from the stored user for the current AppState.Username and is used for
        // the shelf request and for adding a product.
        User user = DataStore.from(this).GetUser(AppState.Username);
        Shop shop = user.shop;
        mShopID = shop.apiId;

        // Shared by the price and original-price fields to keep at most two digits after the
        // decimal point.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //删除多余输入的字（不会显示出来）

                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // With no dot or a leading dot (posDot of 0), the text is left as is, so ".123" is
                // not trimmed.
                if (posDot <= 0) return;
                // For "12.345": posDot is 2 and 6 - 2 - 1 = 3 digits follow it, so delete(5, 6)
                // removes the last '5', giving "12.34"; one character is removed per call.
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_product,
                container, false);
        // Resizing the window for the soft keyboard keeps the lower form fields reachable while
        // typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bindViews(rootView);
        attachListeners();
        // Runs after bindViews because the load callbacks write into the bound views.
        getData();
        return rootView;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Action
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void bindViews(View rootView) {
        mMainImage = (ImageView) rootView.findViewById(R.id.pic_main);
        mPicUploading1 = rootView.findViewById(R.id.pic_uploading_1);
        mMainImgHint = (View) rootView.findViewById(R.id.is_main);

        mPic2 = (ImageView) rootView.findViewById(R.id.pic_2);
        mPicUploading2 = rootView.findViewById(R.id.pic_uploading_2);
        mPicLayout2 = (ViewGroup) rootView.findViewById(R.id.pic_layout_2);

        mPic3 = (ImageView) rootView.findViewById(R.id.pic_3);
        mPicUploading3 = rootView.findViewById(R.id.pic_uploading_3);
        mPicLayout3 = (ViewGroup) rootView.findViewById(R.id.pic_layout_3);

        mPic4 = (ImageView) rootView.findViewById(R.id.pic_4);
        mPicUploading4 = rootView.findViewById(R.id.pic_uploading_4);
        mPicLayout4 = (ViewGroup) rootView.findViewById(R.id.pic_layout_4);

        mNameText = (EditText) rootView.findViewById(R.id.name_text);
        mPriceText = (EditText) rootView.findViewById(R.id.price_text);
        mOriginPriceText = (EditText) rootView.findViewById(R.id.origin_price_text);
        mDescriptionText = (EditText) rootView.findViewById(R.id.description_text);

        mPublishButton = (TextView) rootView.findViewById(R.id.publish);
        mTimetv = (TextView) rootView.findViewById(R.id.time_tv);
        mNum = (EditText) rootView.findViewById(R.id.num_et);
        mUnits = (EditText) rootView.findViewById(R.id.units_et);

        mIsFsend = (CheckBox) rootView.findViewById(R.id.is_fsend);
        FsendLayout = rootView.findViewById(R.id.fsend_layout);
    }

    private void attachListeners() {
        mMainImage.setOnClickListener(this);
        mPic2.setOnClickListener(this);
        mPic3.setOnClickListener(this);
        mPic4.setOnClickListener(this);

        mOriginPriceText.addTextChangedListener(textWatcher);
        mPriceText.addTextChangedListener(textWatcher);
        mPublishButton.setOnClickListener(this);
        mTimetv.setOnClickListener(this);
        mIsFsend.setOnCheckedChangeListener(this);
    }

    private void getData() {
        // An existing product is fetched and shown by updateViews; a new one starts empty with an
        // AssetList so later uploads have a non-null assets to write into.
        if (mProductID != null) {
            AlmezoVolleyClient.with(this).getProduct(mProductID, new AlmezoApiHandler<Product>() {
                @Override
                public void onSuccess(int statusCode, Product response) {
                    mProduct = response;
                    // When the loaded product has both state and isPass set, a dismissible hint
                    // dialog is shown before the form is filled.
                    if (response.state && response.isPass) {
                        final AppCompatDialog dialog = new AppCompatDialog(getContext());
                        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_edit_sale_product_hint);
                        dialog.setCancelable(true);
                        View ok = dialog.findViewById(R.id.btn_confirm);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    updateViews();
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // Without the product there is nothing to edit, so the screen is left.
                    showNetworkToast();
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            mProduct = new Product();
            mProduct.assets = new AssetList();
        }
        // Both requests run for new and existing products alongside the product load; replies may
        // arrive in any order, which is why the expire-hour label is set from both callbacks.
        getShelfs();
        getExpireHourList();
    }

    private void getExpireHourList() {
        AlmezoVolleyClient.with(this).getProductExpireHourList(new AlmezoApiHandler<ProductExpireHourList>() {
            @Override
            public void onSuccess(int statusCode, ProductExpireHourList response) {
                if (response != null) {
                    // Lists are cleared before refilling so a retry started from onClick does not
                    // duplicate options; labels are taken from each item's name.
                    TIME_STRS = new String[response.count];
                    expireHours.clear();
                    expireHoursValue.clear();
                    expireHours.addAll(response.items);
                    for (int i = 0; i < expireHours.size(); i++) {
                        ProductExpireHour eh = expireHours.get(i);
                        expireHoursValue.add(eh.value);
                        TIME_STRS[i] = eh.name;
                    }
                    // Sets the label here in case the product arrived before the options did.
                    if (mProduct != null && mProduct.state) {
                        showExpireHour();
                    }
                }
            }

            // A failure leaves the lists empty; tapping the time label then requests them again.
            @Override
            public void onFailure(int statusCode, String response) {
            }
        });
    }

    private void getShelfs() {
        AlmezoVolleyClient.with(this).getShopShelfs(mShopID, new AlmezoApiHandler<ShelfList>() {
            @Override
            public void onSuccess(int statusCode, ShelfList response) {
                mShelfList.clear();
                mShelfList.addAll(response.items);
            }

            @Override
            public void onFailure(int statusCode, String response) {
            }
        });
    }

    private void showExpireHour() {
        // Finds the option whose value equals the product's expireHour: with values [6, 12, 24]
        // and expireHour 12, pos is 1 and item 1's name is shown; an unknown value gives -1 and
        // leaves the label unchanged.
        int pos = expireHoursValue.indexOf(mProduct.expireHour);
        if (pos >= 0) {
            mTimetv.setText(expireHours.get(pos).name);
        }
    }

    /**
     * Called once the existing product has loaded; it turns the form into edit mode and copies
     * each product field into its view.
     */
    private void updateViews() {
        if (mProduct != null) {
            // The send checkbox is hidden while editing, so isSend keeps the loaded value.
            FsendLayout.setVisibility(View.GONE);
            mPublishButton.setText("保存");
            if (mProduct.asset != null) {
                Glide.with(getActivity())
                        .load(mProduct.asset.remoteUrl)
                        .into(mMainImage);
            }
            // Concatenation turns the count into text, so 0 shows as "0".
            mNum.setText("" + mProduct.num);
            if (mProduct.state) {
                // If the expire-hour list has not arrived yet, the label is set when it arrives.
                // mProduct.expireHour's position in expireHoursValue picks the label.
                showExpireHour();
            }
            if (!(TextUtils.isEmpty(mProduct.unit))) {
                mUnits.setText(mProduct.unit);
            }

            // Each filled extra slot reveals the next one: with two extra images, slots 2 and 3
            // get pictures and layouts 2 to 4 are shown, leaving slot 4 free to add.
            if (mProduct.assets != null) {
                if (mProduct.assets.items.size() == 0) {
                    mPic2.setVisibility(View.VISIBLE);
                    mPicLayout2.setVisibility(View.VISIBLE);
                }
                if (mProduct.assets.items.size() > 0) {
                    mPicLayout2.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(mProduct.assets.items.get(0).remoteUrl)
                            .into(mPic2);
                    mPicLayout3.setVisibility(View.VISIBLE);
                }
                if (mProduct.assets.items.size() > 1) {
                    Glide.with(getActivity())
                            .load(mProduct.assets.items.get(1).remoteUrl)
                            .into(mPic3);
                    mPicLayout4.setVisibility(View.VISIBLE);
                }
                if (mProduct.assets.items.size() > 2) {
                    Glide.with(getActivity())
                            .load(mProduct.assets.items.get(2).remoteUrl)
                            .into(mPic4);
                }
            }
            mNameText.setText(mProduct.name);
            mPriceText.setText(priceFormat.format(mProduct.price));
            // A zero original price leaves the field empty, which validation treats as no original
            // price.
            if (mProduct.originPrice > 0) {
                mOriginPriceText.setText(priceFormat.format(mProduct.originPrice));
            }
            mDescriptionText.setText(mProduct.description);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // UI Events
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPause() {
        super.onPause();

        // Closes the soft keyboard so it does not stay open over the next screen.
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == mTimetv.getId()) {
            // With no options loaded yet, no dialog is shown; the list is requested again and the
            // user must tap once more after it arrives.
            if (expireHours.isEmpty()) {
                getExpireHourList();
                return;
            }
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sale_timepiker);
            dialog.setCancelable(true);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            Button confirm = (Button) dialog.findViewById(R.id.confirm);

            timePicker1 = (NumberPicker) dialog.findViewById(R.id.time1);

            // The picker works on indexes 0 to size - 1 and shows TIME_STRS at each index instead
            // of the number.
            timePicker1.setMaxValue(expireHours.size() - 1);
            timePicker1.setMinValue(0);
            timePicker1.setFocusable(false); // 无焦点
            timePicker1.setFocusableInTouchMode(false);
            timePicker1.setDisplayedValues(TIME_STRS);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.cancel) {
                        dialog.dismiss();
                    }
                    if (v.getId() == R.id.confirm) {
                        int start = timePicker1.getValue();
                        // Confirm stores the chosen option's value and label, e.g. position 2
                        // gives expireHours.get(2).value and TIME_STRS[2]; cancel leaves
                        // expireHour as it was.
                        mProduct.expireHour = expireHours.get(start).value;
                        mTimetv.setText(TIME_STRS[start]);
                        dialog.dismiss();
                    }
                }
            };
            cancel.setOnClickListener(clickListener);
            confirm.setOnClickListener(clickListener);
            dialog.show();
        }
        if (v.getId() == R.id.pic_main) {
            // Opens the gallery by its action string; the picked paths come back in
            // onActivityResult under this slot's request code.
            Intent intent = new Intent("io.almezo.shelf.gallery");
            startIntentForResult(intent, RC_PIC1);
        }
        if (v.getId() == R.id.pic_2) {
            // Ignores the tap while this slot's upload is still running.
            if (mPicUploading2.getVisibility() == View.VISIBLE) {
                return;
            }
            Intent intent = new Intent("io.almezo.shelf.gallery");
            startIntentForResult(intent, RC_PIC2);
        }
        if (v.getId() == R.id.pic_3) {
            if (mPicUploading3.getVisibility() == View.VISIBLE) {
                return;
            }
            Intent intent = new Intent("io.almezo.shelf.gallery");
            startIntentForResult(intent, RC_PIC3);
        }
        if (v.getId() == R.id.pic_4) {
            if (mPicUploading4.getVisibility() == View.VISIBLE) {
                return;
            }
            Intent intent = new Intent("io.almezo.shelf.gallery");
            startIntentForResult(intent, RC_PIC4);
        }
        if (v.getId() == R.id.publish) {
            publishOrSave();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_PIC1 && resultCode == Activity.RESULT_OK) {
            // The gallery returns paths in the "Images" list; only the first path is used, and an
            // empty or missing list does nothing.
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            if (list != null && list.size() > 0) {
                String filePath = list.get(0);
                uploadAndSet(filePath, mMainImage, mPicUploading1, 1);
            }
        }
        if (requestCode == RC_PIC2 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            if (list != null && list.size() > 0) {
                String filePath = list.get(0);
                uploadAndSet(filePath, mPic2, mPicUploading2, 2);
            }
        }
        if (requestCode == RC_PIC3 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            if (list != null && list.size() > 0) {
                String filePath = list.get(0);
                uploadAndSet(filePath, mPic3, mPicUploading3, 3);
            }
        }
        if (requestCode == RC_PIC4 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            if (list != null && list.size() > 0) {
                String filePath = list.get(0);
                uploadAndSet(filePath, mPic4, mPicUploading4, 4);
            }
        }
    }

    /**
     * Index 1 is the main picture, stored in mProduct.asset; indexes 2 to 4 map to positions 0 to
     * 2 of mProduct.assets.items.
     */
    private void uploadAndSet(final String file, final ImageView imageView, final View loadingView, final int index) {
        ImgUtil imgUtil = new ImgUtil(getActivity());
        // The path returned by ImgUtil.getImgPath is what gets uploaded, while the preview later
        // loads the originally picked file.
        final String compressPath = imgUtil.getImgPath(file);
        loadingView.setVisibility(View.VISIBLE);
        // The upload URL is built from AppState.BASE_URL with the picture file type as a query
        // parameter.
        UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=Picture");
        task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
            @Override
            public void onPostExecute(Asset result) {
                // On a null result the uploading view is hidden, so the slot can be picked again,
                // and showNetworkToast is called; its body is empty, so no message is shown.
                if (result != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // Skips loading the preview if the fragment is no longer attached when the
                    // upload finishes; the product fields are still updated.
                    if (isAdded()) {
                        Glide.with(AddEditSaleProductFragment.this)
                                .load("file:" + file)
                                .into(imageView);
                    }
                    if (index == 1) {
                        mPicLayout2.setVisibility(View.VISIBLE);
                        mProduct.asset = result;
                        mMainImgHint.setVisibility(View.VISIBLE);
                    }
                    if (index == 2) {
                        mPicLayout3.setVisibility(View.VISIBLE);
                        // An existing position is replaced and otherwise the result is appended,
                        // so where it lands depends on the list's size at that moment: slot 2 on
                        // an empty list is added at position 0, and slot 3 on a one-item list is
                        // added at position 1.
                        if (mProduct.assets.items.size() > 0) {
                            mProduct.assets.items.set(0, result);
                        } else {
                            mProduct.assets.items.add(result);
                        }
                    }
                    if (index == 3) {
                        mPicLayout4.setVisibility(View.VISIBLE);
                        if (mProduct.assets.items.size() > 1) {
                            mProduct.assets.items.set(1, result);
                        } else {
                            mProduct.assets.items.add(result);
                        }
                    }
                    if (index == 4) {
                        if (mProduct.assets.items.size() > 2) {
                            mProduct.assets.items.set(2, result);
                        } else {
                            mProduct.assets.items.add(result);
                        }
                    }
                } else {
                    loadingView.setVisibility(View.INVISIBLE);
                    showNetworkToast();
                }
            }
        });
        // The thread pool executor lets uploads from different slots run at the same time instead
        // of queueing one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, compressPath);
    }

    private void publishOrSave() {
        if (checkDataIsValid()) {
            // Disabled to block double submits until the request answers; only the failure
            // callbacks enable it again.
            mPublishButton.setEnabled(false);
            // A fresh payload is built from the form rather than sending mProduct, with isSend and
            // expireHour taken from mProduct because the checkbox and picker write there, and
            // isTime always set to true.
            final Product payload = new Product();
            payload.isSend = mProduct.isSend;
            payload.isTime = true;
            payload.expireHour = mProduct.expireHour;
            payload.name = mNameText.getText().toString().trim();
            if (mPriceText.getText() != null && !mPriceText.getText().toString().trim().equals("")) {
                payload.price = Double.parseDouble(mPriceText.getText().toString().trim());
            }
            if (mOriginPriceText.getText() != null && !mOriginPriceText.getText().toString().trim().equals("")) {
                payload.originPrice = Double.parseDouble(mOriginPriceText.getText().toString());
            }
            if (mNum.getText() != null && !mNum.getText().toString().trim().equals("")) {
                payload.num = Integer.parseInt(mNum.getText().toString().trim());
            }
            if (!(mUnits.getText().toString().trim().equals(""))) {
                payload.unit = mUnits.getText().toString();
            }

            payload.description = mDescriptionText.getText().toString().trim();
            payload.asset = mProduct.asset;
            payload.assets = mProduct.assets;
            payload.productCategory = mProduct.productCategory;
            // The choice depends only on whether a product ID was passed to newInstance.
            if (mProductID == null) {
                publishProduct(payload);
            } else {
                saveProduct(payload);
            }
        }
    }

    /**
     * Adds the product under the current shop; on success a toast is shown and the screen closes.
     */
    private void publishProduct(Product payload) {
        AlmezoVolleyClient.with(this).addProduct(mShopID, payload, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                // The response may arrive after the fragment has left its activity, so context and
                // fragment manager are checked before use.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "发布成功", Toast.LENGTH_SHORT).show();
                }
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mPublishButton.setEnabled(true);
                showNetworkToast();
            }
        });
    }

    /**
     * Sends the payload to modify the loaded product; success and failure are handled the same way
     * as in publishProduct.
     */
    private void saveProduct(Product payload) {
        AlmezoVolleyClient.with(this).modifyProduct(mProductID, payload, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                }
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mPublishButton.setEnabled(true);
                showNetworkToast();
            }
        });
    }

    /**
     * Checks run in a fixed order (name, price, count, nonzero count, expire hour, then original
     * price against price); the first failure marks its field, focuses it when it is a text field,
     * and returns false.
     */
    private boolean checkDataIsValid() {
        // Resets the button and clears old errors before checking; only the name and both price
        // fields have their errors cleared here.
        mPublishButton.setEnabled(true);
        mNameText.setError(null);
        mPriceText.setError(null);
        mOriginPriceText.setError(null);
        String name = mNameText.getText().toString().trim();
        String price = mPriceText.getText().toString().trim();
        String originPrice = mOriginPriceText.getText().toString().trim();
        String num = mNum.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            mNameText.setError("商品名不可为空");
            mNameText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(price)) {
            mPriceText.setError("价格不可为空");
            mPriceText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(num)) {
            mNum.setError("数量不可为空");
            mNum.requestFocus();
            return false;

        } else if (Double.parseDouble(num) == 0) {
            mNum.setError("数量不可为0");
            mNum.requestFocus();
            return false;

        } else if (mProduct.expireHour == 0) {
            mTimetv.setError("请选择时限");
            return false;
        }
        else {
            double priceVal = Double.parseDouble(price);
            // An empty original price passes; otherwise it must be at least the price, so price
            // 9.9 with original 12 passes and with original 8 fails.
            if (TextUtils.isEmpty(originPrice) || Double.parseDouble(originPrice) >= priceVal) {
                return true;
            } else {
                mOriginPriceText.setError("原价不能低于现价");
                mOriginPriceText.requestFocus();
                return false;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mirrors the checkbox into mProduct.isSend, which publishOrSave copies into the payload.
        if (isChecked) {
            mProduct.isSend = true;
        } else {
            mProduct.isSend = false;
        }

    }
}
