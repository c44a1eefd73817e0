/*
 * Shows one product's detail screen and sends the user on to ordering, chat, a phone call or the
 * shop's pages. The product id and a chat flag come in through the arguments bundle built by
 * newInstance and read in onCreate. Each onResume asks AlmezoVolleyClient for the product. On
 * success the fragment keeps the product and its shop, stores the shop in DataStore and fills the
 * views through updateViews and updateImages. Clicks are handled in onClick using the loaded
 * product and shop.
 */
package io.almezo.search;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BannerPager;
import io.almezo.common.BaseFragment;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Basket;
import io.almezo.models.Product;
import io.almezo.models.Shop;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for all six buttons wired in attachListeners, so onClick tells them
 * apart by view id.
 */
public class SearchProductDetailFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "SearchProductDetailFragment";
    /**
     * Shared by all instances; keeps at least one integer digit and one or two fraction digits, so
     * 12 prints as "12.0", 12.5 as "12.5" and 3.456 as "3.46".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private Product mProduct;
    private String mProductID;
    /**
     * Holds the "InChat" argument; only the exact value "Chat" changes behaviour, in updateViews,
     * where it shows the send-to-chat button instead of buy.
     */
    private String mChat;
    private BannerPager mBannerPager;
    private LinearLayout mAdTipLayout;
    /**
     * Rebuilt on every updateViews call: the main asset URL first, then the gallery URLs, so
     * banner page 0 is the main image when there is one.
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();

    private View mGoBackButton;

    private TextView mPrice;
    private TextView mOriginPrice;
    private TextView mName;
    private TextView mUnits;
    private TextView mDescription;

    private TextView ShopName;
    private TextView ShopAddress;
    private TextView ShopTelephone;
    private ImageView ShopImage;
    private View mSendToChatButton;

    private View mActionButton;
    private ImageView ShopAction;
    private View mEnterButton;
    private View ShopContainer;
    private View mBuyButton;

    /**
     * Taken from the loaded product, so it stays null until the first successful load; click
     * handlers for shop actions check for that.
     */
    private Shop mShop;

    /**
     * The argument keys written here must match those read in onCreate; Chat may be null, which
     * simply means the product was not opened from a chat.
     */
    public static SearchProductDetailFragment newInstance(String productID, String Chat) {
        SearchProductDetailFragment fragment = new SearchProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("ProductID", productID);
        args.putString("InChat", Chat);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments
        // returns null and this line throws.
        mProductID = getArguments().getString("ProductID");
        mChat = getArguments().getString("InChat");
    }

    @Override
    public boolean shouldShowToolbar() {
        // The layout supplies its own back button, handled by the back_btn branch of onClick.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_product_detail, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        mPrice       = (TextView) rootView.findViewById(R.id.comm_price);
        mOriginPrice = (TextView) rootView.findViewById(R.id.origin_price);
        mName        = (TextView) rootView.findViewById(R.id.comm_name);
        mUnits       = (TextView) rootView.findViewById(R.id.product_units);
        mDescription = (TextView) rootView.findViewById(R.id.comm_introduce);
        mBannerPager = (BannerPager) rootView.findViewById(R.id.banner_pager);
        mAdTipLayout = (LinearLayout) rootView.findViewById(R.id.banner_tip);
        mGoBackButton = rootView.findViewById(R.id.back_btn);
        ShopName = (TextView) rootView.findViewById(R.id.shop_name);
        ShopAddress = (TextView) rootView.findViewById(R.id.shop_address);
        ShopTelephone = (TextView) rootView.findViewById(R.id.shop_telephone);
        ShopImage = (ImageView) rootView.findViewById(R.id.shop_image);
        ShopAction = (ImageView) rootView.findViewById(R.id.shop_action_iv);
        mActionButton = rootView.findViewById(R.id.shop_action);
        mEnterButton = rootView.findViewById(R.id.action_enter);
        ShopContainer = rootView.findViewById(R.id.shop_item);
        mBuyButton = rootView.findViewById(R.id.action_buy);
        mSendToChatButton = rootView.findViewById(R.id.send_to_chat_btn);

        // Runs only after every field above is assigned, because it configures mBannerPager.
        setupViews();
    }

    private void setupViews() {
        // Fixes the banner at a 4:3 width to height ratio.
        mBannerPager.setAspectRatio(4, 3);
    }

    private void attachListeners() {
        mGoBackButton.setOnClickListener(this);
        mActionButton.setOnClickListener(this);
        mEnterButton.setOnClickListener(this);
        ShopContainer.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mSendToChatButton.setOnClickListener(this);

        mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            // Resets every indicator dot to normal, then highlights one; the modulo maps a page
            // index onto the dot count, e.g. 3 dots and position 4 give dot 1.
            @Override
            public void onPageSelected(int position) {
                int length = mAdTipLayout.getChildCount();
                for (int i = 0; i < length; i++) {
                    ((ImageView) mAdTipLayout.getChildAt(i)).setImageResource(R.drawable.ad_tip_normal);
                }
                int i = position % length;
                ((ImageView) mAdTipLayout.getChildAt(i)).setImageResource(R.drawable.ad_tip_selected);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume rather than once in onCreate, so returning from another screen
        // shows fresh product and shop data.
        getData();
    }

    private void getData() {
        AlmezoVolleyClient.with(this).getProduct(mProductID, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                // The response can arrive after the fragment is detached; getContext would then be
                // null and the view updates would fail, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                mProduct = response;
                if(mProduct != null){
                    mShop = mProduct.shop;
                    // Caches the shop so other screens reached from here, such as order or chat,
                    // can look it up by id.
                    DataStore.from(getContext()).StoreShop(mShop);
                }
                // Called even when the response is null; updateViews then leaves the views as they
                // are.
                updateViews();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (!isAdded()) {
                    return;
                }
                // Shows a short toast and leaves the current views unchanged; a retry happens on
                // the next resume.
                Toast.makeText(getContext(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onBackClicked() {
        return super.onBackClicked();
    }

    private void updateViews() {
        // ShopUrl starts as null so the placeholder image is used when the shop has no logo asset.
        String url, ShopUrl = null;
        if (mProduct != null) {
            mName.setText(mProduct.name);
            if (!TextUtils.isEmpty(mProduct.unit)) {
                mUnits.setText("/" + mProduct.unit);
                mUnits.setVisibility(View.VISIBLE);
            } else {
                mUnits.setVisibility(View.GONE);
            }
            if (mProduct.description != null) {
                mDescription.setText(mProduct.description);
            }
            // Show price
            if(mProduct.maxPrice > 0) {
                mPrice.setText(
                        priceFormat.format(mProduct.price)
                                + " ~ "
                                + priceFormat.format(mProduct.maxPrice)
                                + " 元");
            } else if (mProduct.price > 0){
                mPrice.setText(priceFormat.format(mProduct.price) + " 元");
            } else {
                mPrice.setText("店询");
            }
            // Show origin price
            if(mProduct.originPrice > 0) {
                // The original price is drawn struck through to contrast with the current price;
                // the OR keeps any paint flags already set on the view.
                mOriginPrice.setText(priceFormat.format(mProduct.originPrice) + " 元");
                mOriginPrice.setPaintFlags(mOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOriginPrice.setText("");
            }

            // Cleared first because onResume repeats this method and the URLs would otherwise pile
            // up.
            mImageUrls.clear();
            if (mProduct.asset != null) {
                url = mProduct.asset.remoteUrl;
            } else {
                url = null;
            }
            if (url != null) {
                mImageUrls.add(url);
            }
            // The indicator dots are hidden whenever the product has no gallery items, even if a
            // main image exists, since a single page needs no dots.
            if (mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0){
                mAdTipLayout.setVisibility(View.GONE);
            }
            if (mProduct.assets != null && mProduct.assets.items != null && mProduct.assets.items.size() > 0) {
                for (Asset asset : mProduct.assets.items) {
                    // Entries without a URL are skipped, so the banner page count can be smaller
                    // than the number of assets.
                    if (asset.remoteUrl != null) {
                        mImageUrls.add(asset.remoteUrl);
                    }
                }
            }
            updateImages(mImageUrls);
            if (mShop != null){
                if (mShop.logoAsset != null) {
                    ShopUrl = mShop.logoAsset.remoteUrl;
                }
                if (ShopUrl != null) {
                    Glide.with(getContext()).load(ShopUrl).into(ShopImage);
                } else {
                    Glide.with(getContext()).load(R.drawable.img_product_dft).into(ShopImage);
                }
                // An "Unclaimed" shop gets a phone icon, since onClick can only call it; any other
                // status gets a chat icon and opens a chat.
                if (mShop.status.equals("Unclaimed")){
                    ShopAction.setImageResource(R.drawable.phone);
                }else {
                    ShopAction.setImageResource(R.drawable.chat);
                }
                ShopName.setText(mShop.name);
                ShopAddress.setText(mShop.fullAddress);
                // The telephone text is set only when present, so an empty number leaves whatever
                // the layout already shows.
                if (!TextUtils.isEmpty(mShop.telephone)) {
                    ShopTelephone.setText(mShop.telephone.trim());
                }
                // Exactly one of four cases runs: an unclaimed shop hides both buy and
                // send-to-chat; opening from a chat shows send-to-chat; a shop with an Alipay
                // account shows buy; any other shop falls back to send-to-chat.
                if (mShop.status.equals("Unclaimed")){
                    mSendToChatButton.setVisibility(View.GONE);
                    mBuyButton.setVisibility(View.GONE);
                } else if (mChat != null && mChat.equals("Chat")){
                    mBuyButton.setVisibility(View.GONE);
                    mSendToChatButton.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(mShop.alipayAccount)){
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSendToChatButton.setVisibility(View.GONE);
                } else {
                    mBuyButton.setVisibility(View.GONE);
                    mSendToChatButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateImages(List<String> imgurls) {
        // Skipped when detached, because each dot ImageView needs a context.
        if (getContext() != null) {
            mBannerPager.setUrls(imgurls);
            // Old dots are removed before one dot is added per URL, so the dot count always equals
            // the banner page count that onPageSelected divides by.
            mAdTipLayout.removeAllViews();

            for (int i = 0; i < imgurls.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                // Padding is in pixels.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setClickable(false);
                imageView.setFocusableInTouchMode(false);
                imageView.setFocusable(false);
                imageView.setImageResource(R.drawable.ad_tip_normal);
                // Gives 8 px of space on each side of a dot.
                imageView.setPadding(8,0,8,0);
                mAdTipLayout.addView(imageView);
            }
            // Highlights the first dot to match the banner, which starts on page 0; the null check
            // covers an empty URL list.
            if (mAdTipLayout.getChildAt(0) != null){
                ((ImageView) mAdTipLayout.getChildAt(0)).setImageResource(R.drawable.ad_tip_selected);
            }

            // Repeats the visibility rule from updateViews, so dots stay hidden for products
            // without gallery items.
            if (mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0){
                mAdTipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The branches below are separate ifs, but a view has a single id, so at most one of them
        // runs per click.
        if(v.getId() == R.id.back_btn){
            TransitionHelper.with(this).pop();
        }

        if(v.getId() == R.id.action_buy){
            //检查是否可以购买
            if(mProduct.price == 0 && mProduct.maxPrice == 0){
                Toast.makeText(getContext(), "价格不确定，无法购买", Toast.LENGTH_SHORT).show();
                return;
            }
            //限时商品：购物车中有其他店铺的商品时先清空购物车
            if(mProduct.isTime) {
                // For a limited-time product the basket is scanned item by item. The first item
                // from another shop empties the basket, leaving only this product. If an item with
                // this product's id is found first, the product is not added again. Example:
                // basket [A from this shop, B from another] resets on B, unless A is this product,
                // which stops the scan.
                ArrayList<Product> list = Basket.getProducts();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Product p = Basket.getProducts().get(i);
                        if (!mProduct.shop.apiId.equals(p.shop.apiId)) {
                            Basket.Reset();
                            Basket.add(mProduct);
                            Intent intent = new Intent("io.almezo.search.order");
                            intent.putExtra("ShopID", mProduct.shop.apiId);
                            startIntent(intent);
                            return;
                        }
                        if (mProductID.equals(p.apiID)) {
                            Intent intent = new Intent("io.almezo.search.order");
                            intent.putExtra("ShopID", mProduct.shop.apiId);
                            startIntent(intent);
                            return;
                        }
                    }
                    // Reached only when every item belongs to this shop and none matches this
                    // product, so the product is appended once.
                    Basket.add(mProduct);
                    Intent intent = new Intent("io.almezo.search.order");
                    intent.putExtra("ShopID", mProduct.shop.apiId);
                    startIntent(intent);
                } else {
                    Basket.add(mProduct);
                    Intent intent = new Intent("io.almezo.search.order");
                    intent.putExtra("ShopID", mProduct.shop.apiId);
                    startIntent(intent);
                }
            } else {
                // Products that are not limited-time are added without checking which shop the
                // basket items belong to.
                Basket.add(mProduct);
                Intent intent = new Intent("io.almezo.search.order");
                // Every path to the order screen passes the product's shop id, so the order screen
                // sees which shop's basket to show.
                intent.putExtra("ShopID", mProduct.shop.apiId);
                startIntent(intent);
            }
        }

        if (v.getId() == R.id.shop_action){
            if (mShop != null && mShop.status != null){
                // Unclaimed shops can only be phoned, and only when a number exists; otherwise the
                // click does nothing. Other shops open a chat keyed by shop id.
                if(mShop.status.equals("Unclaimed")){
                if (!TextUtils.isEmpty(mShop.telephone)){
                    Intent callIntent = new Intent("io.almezo.search.call");
                    callIntent.putExtra("Number", mShop.telephone);
                    startIntent(callIntent);
                }
                }else {
                    Intent intent = new Intent("io.almezo.search.chat");
                    intent.putExtra("ShopID", mShop.apiId);
                    startIntent(intent);
                }
            }
        }

        // Opens the shop's product list for ordering; before the product loads mShop is null and
        // the click is ignored.
        if (v.getId() == R.id.action_enter){
            if (mShop != null){
                Intent intent = new Intent("io.almezo.search.order.products");
                intent.putExtra("ShopID",mShop.apiId);
                startIntent(intent);
            }
        }

        // Tapping the shop card opens its detail page, also only after the shop has loaded.
        if (v.getId() == R.id.shop_item){
            if (mShop != null){
                Intent intent = new Intent("io.almezo.search.shop.detail");
                intent.putExtra("ShopID",mShop.apiId);
                startIntent(intent);
            }
        }

        // Unlike the shop_action chat, this intent also carries the product id, so the chat screen
        // can refer to this product.
        if (v.getId() == R.id.send_to_chat_btn){
            if (mShop != null){
                Intent intent = new Intent("io.almezo.search.chat");
                intent.putExtra("ShopID",mShop.apiId);
                intent.putExtra("ProductID",mProductID);
                startIntent(intent);
            }
        }
    }
}
