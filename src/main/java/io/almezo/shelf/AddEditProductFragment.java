/*
 * Adds a new product or service, or edits an existing one, in the current user's shop through the
 * Almezo API. The flow runs in order: onCreate reads the arguments, onCreateView binds the views
 * and attaches listeners, then getData loads the product and the shop's shelves. The image slots,
 * shelf dialogs, SKU search and category picker all write into the shared mProduct and the group
 * text's tag. publishOrSave validates the fields for the selected price mode and builds a fresh
 * Product payload from those fields and the shared state. It then sends the payload as an add when
 * mProductID is null, or as a modify otherwise.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import io.almezo.models.ProductCategory;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.models.Shop;
import io.almezo.models.Sku;
import io.almezo.models.User;
import io.almezo.shelf.category.SelectProductCategoryListener;
import io.almezo.shelf.dialogs.ShelfSelectGroupAdapter;
import io.almezo.shelf.search.SkuSearchListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 一个Fragment, 可以添加商品或服务, 也可以编辑商品或 服务.
 * <p>
 * 新建一个 AddEditProductFragment, 你必须提供商品或服务的id,
 * 其中, 设置 productID 为空, 表示新建一个商品或 服务, 否则表示编辑当前商品或服务;
 * isService 表示是不是服务.
 */
public class AddEditProductFragment extends BaseFragment implements View.OnClickListener,
        SkuSearchListener, SelectProductCategoryListener {

    public static final String TAG = "AddEditProductFragment";

    /**
     * Prints at least one integer digit and one or two decimals, so 12 becomes "12.0", 9.5 becomes
     * "9.5" and 0.25 becomes "0.25".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private ImageView mMainImage;
    private View mMainImgHint;
    private ImageView mPic2, mPic3, mPic4;
    private EditText mNameText, mPriceText, mOriginPriceText, mDescriptionText;
    private EditText mLowestPrice, mHighestPrice;//price_range的text
    private TextView mPublishButton;
    private View mAddGroupButton, mClearGroupButton, mSearchButton;
    private TextView mGroupText;
    private View mPricEditView,mPriceRangeView;
    private RadioGroup mRadioGroup;
    private RadioButton mPriceEdit,mPriceRange;
    /**
     * One watcher instance serves all four price fields; it works only on the Editable it is
     * handed, so sharing it is harmless.
     */
    private TextWatcher tw;

    /**
     * Request codes for the gallery picker, one for each image slot; onActivityResult maps them to
     * upload indexes 1 to 4.
     */
    private static final int RC_PIC1 = 12301;
    private static final int RC_PIC2 = 12302;
    private static final int RC_PIC3 = 12303;
    private static final int RC_PIC4 = 12304;

    /**
     * Null in add mode; in edit mode it is the id to fetch and to modify, and it picks which API
     * call publishOrSave makes.
     */
    private String mProductID;
    private boolean mIsService;
    /**
     * Holds the images and category across the whole edit. In add mode it is an empty Product
     * built in getData. In edit mode it stays null until the fetch succeeds, and stays null if the
     * fetch fails.
     */
    private Product mProduct;
    /**
     * Set by the price radio group; it decides both which validator runs and which price fields go
     * into the payload.
     */
    private boolean isRange=false;
    /**
     * Filled by getShelfs and read by selectGroup; it is refilled after a new shelf is added.
     */
    private ArrayList<Shelf> mShelfList;
    /**
     * The current user's shop, used for both the shelf calls and for adding a product.
     */
    private String mShopID;

    /**
     * The slot's uploading indicator; uploadAndSet shows it for the duration of an upload.
     */
    private View mPicUploading1;

    private TextView mCategoryText;
    public View mPicUploading2;
    public View mPicUploading3;
    public View mPicUploading4;
    /**
     * Slot layouts 2 to 4 are revealed in turn: filling slot n shows layout n+1, so images are
     * added left to right.
     */
    public ViewGroup mPicLayout2;
    public ViewGroup mPicLayout3;
    public ViewGroup mPicLayout4;

    /**
     * Android rebuilds fragments through this no-argument constructor, so anything set by
     * newInstance must also come from the arguments bundle.
     */
    public AddEditProductFragment() {

    }

    /**
     * A null productID means add and any other value means edit. Both values are kept in fields
     * and in the argument bundle.
     */
    public static AddEditProductFragment newInstance(String productID, boolean isService) {
        AddEditProductFragment fragment = new AddEditProductFragment();
        fragment.mProductID = productID;
        fragment.mIsService = isService;

        // The bundle survives the fragment being re-created, while the fields set just above do
        // not; onCreate reads them back from here.
        Bundle args = new Bundle();
        args.putString("ProductID", productID);
        args.putBoolean("IsService", isService);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // Null id gives an add title and any other id gives an edit title, each ending with
        // service or product according to mIsService.
        return mProductID == null ? "添加" + (mIsService ? "服务" : "商品") : "编辑" + (mIsService ? "服务" : "商品");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reading from the arguments restores the mode after re-creation, when the fields set
        // in newInstance are gone.
        mProductID = getArguments().getString("ProductID");
        mIsService = getArguments().getBoolean("IsService");

        mShelfList = new ArrayList<>();
        // Assumes the stored user for AppState.Username exists and has a shop; the shop's apiId is
        // needed by every shelf and add call.
        User user = DataStore.from(this).GetUser(AppState.Username);
        Shop shop = user.shop;
        mShopID = shop.apiId;


        // Keeps price input to at most two decimals by trimming the character typed after the
        // second decimal.
        tw=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 小数点后最多保留两位
                String temp = s.toString();
                // No dot (-1) or a leading dot (0) leaves the text untouched.
                int posDot = temp.indexOf(".");
                if (posDot <= 0)
                    return;
                // For "12.345" the dot is at 2 and 6-2-1 = 3 decimals, so delete(5, 6) drops the
                // "5" and leaves "12.34". The edit fires the watcher again, which then finds two
                // decimals and stops.
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }

            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_add_or_edit, container, false);
        // Lets the host window resize when the keyboard opens, so the lower fields and the publish
        // button can be reached.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The order matters: getData may call updateViews, which needs the bound views, and
        // listeners must exist before any text is set.
        bindViews(view);
        attachListeners();
        getData();

        return view;
    }

    private void bindViews(View view) {
        mMainImage = (ImageView) view.findViewById(R.id.pic_main);
        mPicUploading1 = view.findViewById(R.id.pic_uploading_1);
        mMainImgHint = view.findViewById(R.id.is_main);
        mPic2 = (ImageView) view.findViewById(R.id.pic_2);
        mPicUploading2 = view.findViewById(R.id.pic_uploading_2);
        mPicLayout2 = (ViewGroup) view.findViewById(R.id.pic_layout_2);
        mPic3 = (ImageView) view.findViewById(R.id.pic_3);
        mPicUploading3 = view.findViewById(R.id.pic_uploading_3);
        mPicLayout3 = (ViewGroup) view.findViewById(R.id.pic_layout_3);
        mPic4 = (ImageView) view.findViewById(R.id.pic_4);
        mPicUploading4 = view.findViewById(R.id.pic_uploading_4);
        mPicLayout4 = (ViewGroup) view.findViewById(R.id.pic_layout_4);
        mNameText = (EditText) view.findViewById(R.id.name_text);
        mPriceText = (EditText) view.findViewById(R.id.price_text);
        mOriginPriceText = (EditText) view.findViewById(R.id.origin_price_text);
        mDescriptionText = (EditText) view.findViewById(R.id.description_text);
        mPublishButton = (TextView) view.findViewById(R.id.publish);
        mAddGroupButton = view.findViewById(R.id.btn_new_group);
        mClearGroupButton = view.findViewById(R.id.btn_clear_group);
        mSearchButton = view.findViewById(R.id.search_btn);
        mGroupText = (TextView) view.findViewById(R.id.text_group);
        mCategoryText = (TextView)view.findViewById(R.id.text_category);
        // Starting state with no shelf chosen: only the add button shows. updateViews and the
        // selection dialog swap the two buttons once a shelf is set.
        mClearGroupButton.setVisibility(View.GONE);
        mAddGroupButton.setVisibility(View.VISIBLE);
        mPricEditView=view.findViewById(R.id.price_edit_layout);
        mPriceRangeView=view.findViewById(R.id.price_range_layout);
        mRadioGroup=(RadioGroup) view.findViewById(R.id.radioGroup);
        mPriceEdit=(RadioButton) view.findViewById(R.id.price_edit);
        mPriceRange=(RadioButton) view.findViewById(R.id.price_range);
        mLowestPrice=(EditText) view.findViewById(R.id.lowest_price_text);
        mHighestPrice=(EditText) view.findViewById(R.id.highest_price_text);
    }

    private void attachListeners() {
        mMainImage.setOnClickListener(this);
        mPic2.setOnClickListener(this);
        mPic3.setOnClickListener(this);
        mPic4.setOnClickListener(this);
        // Attaching the watcher here means later setText calls, such as those from updateViews and
        // onSkuSelected, are trimmed to two decimals as well.
        mOriginPriceText.addTextChangedListener(tw);
        mPriceText.addTextChangedListener(tw);
        mLowestPrice.addTextChangedListener(tw);
        mHighestPrice.addTextChangedListener(tw);
        mGroupText.setOnClickListener(this);
        mCategoryText.setOnClickListener(this);
        mPublishButton.setOnClickListener(this);
        mAddGroupButton.setOnClickListener(this);
        mClearGroupButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        //价格切换
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mPriceEdit.getId()) {
                    mPricEditView.setAlpha(1.0f);
                    mPriceRangeView.setAlpha(0.4f);
                    mPriceText.requestFocus();
                    mPriceText.setEnabled(true);
                    mOriginPriceText.setEnabled(true);
                    mLowestPrice.setEnabled(false);
                    mHighestPrice.setEnabled(false);
                    isRange=false;
                }else if (checkedId == mPriceRange.getId()) {
                    mPriceRangeView.setAlpha(1.0f);
                    mPricEditView.setAlpha(0.4f);
                    mLowestPrice.requestFocus();
                    mLowestPrice.setEnabled(true);
                    mHighestPrice.setEnabled(true);
                    mPriceText.setEnabled(false);
                    mOriginPriceText.setEnabled(false);
                    isRange=true;
                }
            }
        });

    }

    private void getData() {
        // Edit mode fetches the product asynchronously. Until the response arrives, mProduct is
        // null and the guarded callbacks skip their work.
        if (mProductID != null) {
            AlmezoVolleyClient.with(this).getProduct(mProductID, new AlmezoApiHandler<Product>() {
                @Override
                public void onSuccess(int statusCode, Product response) {
                    mProduct = response;
                    updateViews();
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        } else {
            // Add mode starts with an empty product whose asset list the upload and SKU handlers
            // append to.
            mProduct = new Product();
            mProduct.assets = new AssetList();
        }

        // Shelves load in both modes and run in parallel with the product fetch.
        getShelfs();
    }

    private void getShelfs() {
        AlmezoVolleyClient.with(this).getShopShelfs(mShopID, new AlmezoApiHandler<ShelfList>() {
            @Override
            public void onSuccess(int statusCode, ShelfList response) {
                // Clearing before adding makes a refresh replace the list instead of duplicating
                // it.
                mShelfList.clear();
                mShelfList.addAll(response.items);
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });

    }

    private void updateViews() {
        // The response can arrive after the fragment has left its activity; Glide and the views
        // need a live activity.
        if (mProduct == null || getActivity() == null) {
            return;
        }

        // Only edit mode gets here, so the publish button is relabelled for saving.
        mPublishButton.setText("保存");
        if (mProduct.asset != null) {
            Glide.with(getActivity()).load(mProduct.asset.remoteUrl).into(mMainImage);
        }

        if (mProduct.assets != null) {
            // Slot 2 holds assets.items[0], slot 3 holds [1] and slot 4 holds [2]. Each loaded
            // image also reveals the next empty slot's layout.
            if (mProduct.assets.items.size() == 0) {
                mPic2.setVisibility(View.VISIBLE);
                mPicLayout2.setVisibility(View.VISIBLE);
            }

            // For example, two stored images fill slots 2 and 3 and reveal layouts 3 and 4. That
            // leaves slot 4 empty and ready for a third.
            if (mProduct.assets.items.size() > 0) {
                mPicLayout2.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(mProduct.assets.items.get(0).remoteUrl).into(mPic2);
                mPicLayout3.setVisibility(View.VISIBLE);
            }

            if (mProduct.assets.items.size() > 1) {
                Glide.with(getActivity()).load(mProduct.assets.items.get(1).remoteUrl).into(mPic3);
                mPicLayout4.setVisibility(View.VISIBLE);
            }

            if (mProduct.assets.items.size() > 2) {
                Glide.with(getActivity()).load(mProduct.assets.items.get(2).remoteUrl).into(mPic4);
            }
        }

        mNameText.setText(mProduct.name);

        // The price is shown even when it is zero, printed as "0.0".
        mPriceText.setText(priceFormat.format(mProduct.price));
        // A positive original price also copies the current price into the range's lowest-price
        // field. The radio group is not switched here, so the mode stays as the user left it.
        if(mProduct.originPrice>0){
            mOriginPriceText.setText(priceFormat.format(mProduct.originPrice));
            mLowestPrice.setText(priceFormat.format(mProduct.price));
        }
        // A positive maxPrice fills the range's highest-price field.
        if(mProduct.maxPrice>0){
            mHighestPrice.setText(priceFormat.format(mProduct.maxPrice));
        }
        mDescriptionText.setText(mProduct.description);
        // The shelf id goes into the group text's tag, which is where publishOrSave reads it from.
        if (mProduct.shelf != null) {
            mGroupText.setText(mProduct.shelf.name);
            mGroupText.setTag(mProduct.shelf.apiID);

            mClearGroupButton.setVisibility(View.VISIBLE);
            mAddGroupButton.setVisibility(View.GONE);
        }

        // Only the name is shown here; the category object itself stays in mProduct and is copied
        // into the payload.
        if (mProduct.productCategory != null) {
            mCategoryText.setText(mProduct.productCategory.name);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment pauses, so it does not linger over the next screen.
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Click handling is a chain of independent id checks; at most one matches a given view.
        if (v.getId() == R.id.pic_main) {
            Intent intent = new Intent("io.almezo.shelf.gallery");
            startIntentForResult(intent, RC_PIC1);
        }

        if (v.getId() == R.id.pic_2) {

            // Slots 2 to 4 ignore taps while their upload is still running.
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

        if (v.getId() == R.id.btn_new_group) {
            addGroup();
        }

        if (v.getId() == R.id.btn_clear_group) {
            clearGroup();
        }

        if (v.getId() == R.id.text_group) {
            selectGroup();
        }

        // The category picker and SKU search report back through the listener callbacks at the end
        // of this class, not through onActivityResult.
        if (v.getId() == R.id.text_category) {
            Intent intent = new Intent("io.almezo.shelf.select.category");
            startIntent(intent);

        }

        if (v.getId() == R.id.publish) {
            publishOrSave();
        }

        if (v.getId() == R.id.search_btn) {
            KeyboardUtil.hideKeyboard(getActivity());

            Intent intent = new Intent("io.almezo.shelf.search.sku");
            // The trimmed product name is sent as the search query, so the SKU search starts from
            // what has been typed.
            final String query = mNameText.getText().toString().trim();
            intent.putExtra("Query", query);
            startIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在图片选择界面返回
        // 成功选择图片

        if (requestCode == RC_PIC1 && resultCode == Activity.RESULT_OK) {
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
     * Uploads one picked image for slot index 1 to 4 and records the returned asset in mProduct.
     * Index 1 is the main asset and indexes 2 to 4 map to assets.items[0..2].
     */
    private void uploadAndSet(final String file, final ImageView imageView, final View loadingView, final int index) {
        ImgUtil imgUtil = new ImgUtil(getActivity());
        // The upload sends the path returned by ImgUtil, while the preview below is loaded from
        // the original file.
        final String compressPath = imgUtil.getImgPath(file);

        // A visible indicator blocks new picks for slots 2 to 4 until the task reports back.
        loadingView.setVisibility(View.VISIBLE);

        // The task is built for each upload and posts to the server's upload endpoint with a
        // Picture file type.
        UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=" + "Picture");
        task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
            @Override
            public void onPostExecute(Asset result) {
                // A null result is treated as a failed upload.
                if (result != null && mProduct != null) {
                    loadingView.setVisibility(View.INVISIBLE);

                    Log.i("AddEditProductFragment", "上载文件成功 " + result.href);
                    // The "file:" prefix makes Glide load the local file as the preview. The
                    // isAdded check skips it if the fragment has been detached while the upload
                    // ran.
                    if (isAdded()) Glide.with(AddEditProductFragment.this).load("file:" + file).into(imageView);

                    // A main image also reveals slot 2 and shows the main-image hint.
                    if (index == 1) {
                        mPicLayout2.setVisibility(View.VISIBLE);
                        mProduct.asset = result;
                        mMainImgHint.setVisibility(View.VISIBLE);
                    }

                    if (index == 2) {
                        mPicLayout3.setVisibility(View.VISIBLE);
                        // set replaces an image the slot already has; otherwise add appends. For
                        // example, with items holding one asset, a slot 3 upload finds size 1,
                        // which is not greater than 1, so it appends at index 1.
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

                    // The last slot reveals no further layout.
                    if (index == 4) {
                        if (mProduct.assets.items.size() > 2) {
                            mProduct.assets.items.set(2, result);
                        } else {
                            mProduct.assets.items.add(result);
                        }
                    }
                } else {
                    // A failed upload, or one that no product can hold yet because an edited product
                    // is still loading, hides the spinner, so the slot can be picked again.
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The thread pool lets uploads for several slots run at once, instead of queuing them on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, compressPath);
    }

    private void addGroup() {
        // Builds a titleless dialog that creates a new shelf in the shop and selects it on
        // success.
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_shelf_add_group);
        dialog.setCancelable(true);

        final EditText editText = (EditText) dialog.findViewById(R.id.et1);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        Button set = (Button) dialog.findViewById(R.id.submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getText().toString().trim();
                // The name is trimmed first, so an input of only spaces is rejected with a toast
                // and the dialog stays open.
                if (s.equals("")) {

                    Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    Shelf payload = new Shelf();
                    payload.name = s;

                    AlmezoVolleyClient.with(AddEditProductFragment.this).addShelf(mShopID, payload, new AlmezoApiHandler<Shelf>() {
                        @Override
                        public void onSuccess(int statusCode, Shelf response) {
                            // The new shelf becomes the selection right away; its id in the tag is
                            // what gets published.
                            mGroupText.setText(response.name);
                            mGroupText.setTag(response.apiID);

                            // Re-fetching keeps the selection dialog's list in step with the
                            // server, including the new shelf.
                            getShelfs();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // On failure the dialog stays open so the user can retry.
                            showNetworkToast();
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    private void clearGroup() {
        // A null tag means no shelf: publishOrSave then leaves payload.shelf unset.
        mGroupText.setText(null);
        mGroupText.setTag(null);

        mClearGroupButton.setVisibility(View.GONE);
        mAddGroupButton.setVisibility(View.VISIBLE);
    }

    private void selectGroup() {
        // The list is empty until getShelfs succeeds, or when the shop has no shelves; a toast
        // points the user to the add button instead.
        if (mShelfList.size() == 0) {
            Toast.makeText(getContext(), "您还没有分组哦，请点击新增添加分组", Toast.LENGTH_SHORT).show();
        } else {
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.setContentView(R.layout.dialog_shelf_select_group);
            dialog.setCancelable(true);
            dialog.setTitle("请选择分组");

            ListView list = (ListView) dialog.findViewById(R.id.list);
            // The adapter reads mShelfList directly, so the dialog shows whatever the last
            // getShelfs call loaded.
            final ShelfSelectGroupAdapter adapter = new ShelfSelectGroupAdapter(getActivity(), mShelfList);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Picking a row stores the shelf's name and id the same way updateViews does,
                    // then swaps in the clear button.
                    final Shelf s = adapter.getItem(position);

                    mGroupText.setText(s.name);
                    mGroupText.setTag(s.apiID);
                    mClearGroupButton.setVisibility(View.VISIBLE);
                    mAddGroupButton.setVisibility(View.GONE);

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void publishOrSave() {
        boolean varify;

        // The validator matches the visible price mode; each one marks the first bad field with an
        // error and focus.
        if (!isRange) {
            varify = checkDataIsValid();
        } else {
            varify = checkRangeIsValid();
        }

        // While an edited product is still loading, or after its load failed, mProduct is null and
        // nothing is sent.
        if (varify && mProduct != null) {
            // Disabled to stop a second send while the request is pending. A failure re-enables
            // it, and each validator also re-enables it on the next press.
            mPublishButton.setEnabled(false);

            // A fresh payload carries only what this form edits. Fields it does not set keep the
            // Product defaults.
            Product payload = new Product();
            payload.name = mNameText.getText().toString().trim();
            if (!isRange) {
                // Only the enabled price group is read; fixed mode sends price and originPrice,
                // and range mode sends price and maxPrice.
                if (mPriceText.getText() != null && !mPriceText.getText().toString().trim().equals("")) {
                    payload.price = Double.parseDouble(mPriceText.getText().toString().trim());
                }
                if (mOriginPriceText.getText() != null && !mOriginPriceText.getText().toString().trim().equals("")){
                    payload.originPrice = Double.parseDouble(mOriginPriceText.getText().toString());
                }
            } else {
                if (mLowestPrice.getText() != null && !mLowestPrice.getText().toString().trim().equals("")) {
                    payload.price = Double.parseDouble(mLowestPrice.getText().toString());
                }
                if ( mHighestPrice.getText() != null && !mHighestPrice.getText().toString().trim().equals("")) {
                    payload.maxPrice = Double.parseDouble(mHighestPrice.getText().toString());
                }
            }
            payload.description = mDescriptionText.getText().toString().trim();

            // The shelf goes out as an id-only Shelf built from the tag set by the selection, add
            // or load paths.
            if (mGroupText.getTag() != null) {
                payload.shelf = new Shelf();
                payload.shelf.apiID = (String) mGroupText.getTag();
            }

            // Images and category come from mProduct, which the upload, SKU and category handlers
            // keep up to date.
            payload.asset = mProduct.asset;
            payload.assets = mProduct.assets;
            payload.productCategory = mProduct.productCategory;
            if (mProductID == null) {
                publishProduct(payload);
            } else {
                saveProduct(payload);
            }
        }

    }

    private void publishProduct(Product payload) {
        AlmezoVolleyClient.with(this).addProduct(mShopID, payload, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                // The fragment may already be detached when the response arrives, and then the
                // toast and the return are skipped.
                if (getContext() != null)
                    Toast.makeText(getContext(), "发布成功", Toast.LENGTH_SHORT).show();
                // Returning to the previous screen requires a FragmentManager, which is null once
                // the fragment is detached.
                if (getFragmentManager() != null) getFragmentManager().popBackStack();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // Re-enabling the button lets the user retry after a network error.
                mPublishButton.setEnabled(true);
                showNetworkToast();
            }
        });
    }

    private void saveProduct(Product payload) {
        AlmezoVolleyClient.with(this).modifyProduct(mProductID, payload, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                if (getContext() != null)
                    Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                if (getFragmentManager() != null) getFragmentManager().popBackStack();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // Same retry path as publishProduct.
                mPublishButton.setEnabled(true);
                showNetworkToast();
            }
        });
    }

    /**
     * Validates fixed-price mode. The name and price are required and the original price is
     * optional, but when given it may not be below the price.
     */
    private boolean checkDataIsValid() {
        boolean isValid = false;
        // Re-enabled at the start so that a failed check leaves the button usable.
        mPublishButton.setEnabled(true);

        // Reset errors.
        mNameText.setError(null);
        mPriceText.setError(null);
        mOriginPriceText.setError(null);

        String name = mNameText.getText().toString().trim();
        String price = mPriceText.getText().toString().trim();
        double lprice = 0f;
        String originPrice = mOriginPriceText.getText().toString().trim();
        double oprice = -0f;

        // Checks stop at the first failure, so only one field shows an error at a time.
        if (TextUtils.isEmpty(name)) {
            mNameText.setError("商品名不可为空");
            mNameText.requestFocus();
        } else if (TextUtils.isEmpty(price)) {
            mPriceText.setError("价格不可为空");
            mPriceText.requestFocus();
        } else {
            // A malformed price ends the check with false; parsePrice has already marked the
            // field.
            Double lpriceParsed = parsePrice(mPriceText, price);
            if (lpriceParsed == null) return false;
            lprice = lpriceParsed;
            if (TextUtils.isEmpty(originPrice)) {
                isValid = true;
            } else {
                Double opriceParsed = parsePrice(mOriginPriceText, originPrice);
                if (opriceParsed == null) return false;
                oprice = opriceParsed;
                // For example, price 10 with original 8 fails, while original 10 or 12 passes; an
                // equal value is allowed.
                if (oprice < lprice) {
                    mOriginPriceText.setError("原价不能低于现价");
                    mOriginPriceText.requestFocus();
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * Parses a price field's text. A malformed price such as a lone "." gets the field an error
     * and focus instead of crashing, and gives null.
     */
    private Double parsePrice(EditText field, String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            field.setError("请输入正确的价格");
            field.requestFocus();
            return null;
        }
    }

    /**
     * Validates range mode, where the name, lowest price and highest price are all required.
     */
    private boolean checkRangeIsValid() {
        boolean isValid = false;
        mPublishButton.setEnabled(true);

        // Reset errors.
        mNameText.setError(null);
        mLowestPrice.setError(null);
        mHighestPrice.setError(null);

        String name = mNameText.getText().toString().trim();
        String lprice = mLowestPrice.getText().toString().trim();
        double lowPrice = 0f;
        String hprice = mHighestPrice.getText().toString().trim();
        double highPrice = -0f;

        if (TextUtils.isEmpty(name)) {
            mNameText.setError("商品名不可为空");
            mNameText.requestFocus();
        } else if (TextUtils.isEmpty(lprice)) {
            mLowestPrice.setError("最低价不可为空");
            mLowestPrice.requestFocus();
        } else if (TextUtils.isEmpty(hprice)) {
            mHighestPrice.setError("最高价不可为空");
            mHighestPrice.requestFocus();
        } else {
            // Both ends are parsed through parsePrice, so text such as "." yields an error on its
            // field instead of an exception.
            Double lowPriceParsed = parsePrice(mLowestPrice, lprice);
            if (lowPriceParsed == null) return false;
            lowPrice = lowPriceParsed;
            if (TextUtils.isEmpty(hprice)) {
                isValid = true;
            } else {
                Double highPriceParsed = parsePrice(mHighestPrice, hprice);
                if (highPriceParsed == null) return false;
                highPrice = highPriceParsed;
                // For example, lowest 5 with highest 3 fails, while highest 5 passes, so a range
                // of one price is allowed.
                if (highPrice < lowPrice) {
                    mHighestPrice.setError("最高价不能低于最低价");
                    mHighestPrice.requestFocus();
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;
    }


    @Override
    public void onSkuSelected(Sku sku) {
        Log.i("AddEditProductFragment", "Sku Selected: " + sku.href);
        // While an edited product is still loading, mProduct is null and the SKU is not applied.
        if (mProduct == null) return;
        mNameText.setText(sku.name);
        // The current images are dropped first, so slots the SKU does not fill show the
        // placeholder again.
        mProduct.asset = null;
        mProduct.assets.items.clear();
        mMainImage.setImageResource(R.drawable.qm_product_add_pic);
        mPic2.setImageResource(R.drawable.qm_product_add_pic);
        mPic3.setImageResource(R.drawable.qm_product_add_pic);
        mPic4.setImageResource(R.drawable.qm_product_add_pic);

        // Layouts 2 to 4 start hidden, then each SKU image reveals the next one, the same
        // left-to-right rule the upload path uses.
        mPicLayout2.setVisibility(View.GONE);
        mPicLayout3.setVisibility(View.GONE);
        mPicLayout4.setVisibility(View.GONE);
        // URL 0 becomes the main asset and URLs 1 to 3 go into assets.items[0..2]. Any URLs beyond
        // the fourth are not used.
        if(sku.imageUrls!=null&&sku.imageUrls.size()>0){
            Glide.with(this).load(sku.imageUrls.get(0)).into(mMainImage);
            mPicLayout2.setVisibility(View.VISIBLE);
            // These assets carry only a remote URL; they are sent as is with the payload, without
            // any upload.
            mProduct.asset=new Asset();
            mProduct.asset.remoteUrl=sku.imageUrls.get(0);
            if(sku.imageUrls.size()>1){
                Glide.with(this).load(sku.imageUrls.get(1)).into(mPic2);
                mPicLayout3.setVisibility(View.VISIBLE);
                Asset asset=new Asset();
                asset.remoteUrl=sku.imageUrls.get(1);
                mProduct.assets.items.add(asset);
                if(sku.imageUrls.size()>2){
                    Glide.with(this).load(sku.imageUrls.get(2)).into(mPic3);
                    mPicLayout4.setVisibility(View.VISIBLE);
                    Asset asset2=new Asset();
                    asset2.remoteUrl=sku.imageUrls.get(2);
                    mProduct.assets.items.add(asset2);
                    if(sku.imageUrls.size()>3){
                        Glide.with(this).load(sku.imageUrls.get(3)).into(mPic4);
                        Asset asset3=new Asset();
                        asset3.remoteUrl=sku.imageUrls.get(3);
                        mProduct.assets.items.add(asset3);
                    }
                }
            }
        }
        if (sku.category != null) {
            mCategoryText.setText(sku.category.name);
            // Only the category id is stored, as entityID; the name is just shown on screen.
            mProduct.productCategory = new ProductCategory();
            mProduct.productCategory.entityID = sku.category.categoryId;
        }
        // Zero or negative SKU prices leave the fields as they are. Positive ones are printed with
        // string concatenation and trimmed by the watcher, so 12.345 shows as "12.34".
        if(sku.price>0){
            mPriceText.setText(""+sku.price);
        }
        if(sku.listPrice>0){
            mOriginPriceText.setText(""+sku.listPrice);
        }

    }

    @Override
    public void onProductCategorySelected(ProductCategory category) {
        Log.i("AddEditProductFragment", "Category Selected: " + category);
        // The category is stored only when mProduct exists, as entityID, the same way the SKU path
        // stores it. The label below is updated either way.
        if (mProduct != null) {
            mProduct.productCategory = new ProductCategory();
            mProduct.productCategory.entityID = category.categoryId;
        }
        mCategoryText.setText(category.name);
    }
}
