/*
 * Pops up a product card with name, description, prices and an image banner, plus buttons to close
 * it, send the product to chat or visit the shop. show fills the views from a Product and Shop,
 * collects image URLs into a reused list, wires the buttons to the delegate and then displays the
 * dialog. showAdvertise hands the URLs to the BannerPager and builds one indicator dot per URL.
 * mIsInSearch must be set before show, since it decides which action button is visible.
 */
package io.almezo.common;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.almezo.models.Asset;
import io.almezo.models.Product;
import io.almezo.models.Shop;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductDialog extends AppCompatDialog {
    public static final String TAG = "ProductDialog";
    /**
     * Keeps one or two decimals: 12 formats as "12.0", 12.5 as "12.5" and 3.456 as "3.46".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private ProductDialogDelegate mDelegate;

    private TextView mPrice;
    private TextView mOriginPrice;
    private TextView mName;
    private TextView mDescription;
    private View mSendButton;
    private View mCloseButton;
    private View mVisitButton;
    private BannerPager mBannerPager;
    private LinearLayout mAdTipLayout;

    /**
     * Cleared and refilled on every show and passed to the banner by reference.
     */
    private List<String> imgurls = new ArrayList<>();
    /**
     * Kept so the next showAdvertise can remove it before adding a new one; otherwise listeners
     * would pile up on the pager.
     */
    private ViewPager.OnPageChangeListener mPageListener;

    public boolean mIsInChat;
    /**
     * Chooses the visit button over the send button in show.
     */
    public boolean mIsInSearch;

    public ProductDialog(Context context) {
        super(context, R.style.ProductDialog);
        setContentView(R.layout.show_product_dialog);
        // The window spans the full width and wraps its content height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        mPrice = (TextView) findViewById(R.id.price_text);
        mOriginPrice = (TextView) findViewById(R.id.origin_price);
        mName = (TextView) findViewById(R.id.name_text);
        mDescription = (TextView) findViewById(R.id.description_text);
        mSendButton = findViewById(R.id.chat_btn);
        mCloseButton = findViewById(R.id.close_btn);
        mVisitButton = findViewById(R.id.visit_btn);
        mBannerPager = (BannerPager) findViewById(R.id.banner_pager);
        mAdTipLayout = (LinearLayout) findViewById(R.id.banner_tip);
    }

    public static ProductDialog with(Context context) {
        ProductDialog dialog = new ProductDialog(context);
        return dialog;
    }

    public void show(final Product product, final Shop shop, ProductDialogDelegate delegate) {
        mDelegate = delegate;

        mName.setText(product.name);
        // A null description leaves the text view as it was.
        if (product.description != null) {
            mDescription.setText(product.description);
        }

        // A zero or negative price shows a fixed text label instead of a number.
        if (product.price > 0) {
            mPrice.setText(priceFormat.format(product.price) + " 元");
        } else {
            mPrice.setText("店询");
        }
        // The original price is drawn struck through; a nonpositive one shows nothing.
        if (product.originPrice > 0) {
            mOriginPrice.setText(priceFormat.format(product.originPrice) + " 元");
            mOriginPrice.setPaintFlags( mOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
        } else {
            mOriginPrice.setText("");
        }

        // The cover image comes first, then the gallery images, skipping null URLs but not
        // duplicates: cover A with items A, null, B gives A, A, B, three banner pages.
        imgurls.clear();
        String url = null;
        if (product.asset != null) {
            url = product.asset.remoteUrl;
        }
        if (url != null) {
            imgurls.add(url);
        }

        if (product.assets!=null && product.assets.items != null) {
            for (Asset asset: product.assets.items) {
                if (asset.remoteUrl != null) {
                    imgurls.add(asset.remoteUrl);
                }
            }
        }

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each action dismisses the dialog first and then calls the delegate only if one was
        // given.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mDelegate != null) {
                    mDelegate.sendProductToChat(product, shop);
                }
            }
        });

        mVisitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mDelegate != null) {
                    mDelegate.goToShop(shop);
                }
            }
        });

        if (mIsInSearch) {
            mSendButton.setVisibility(View.GONE);
            mVisitButton.setVisibility(View.VISIBLE);
        } else {
            mSendButton.setVisibility(View.VISIBLE);
            mVisitButton.setVisibility(View.GONE);
        }
        // The banner and dots are set up before the dialog becomes visible.
        showAdvertise(imgurls);
        show();

    }

    private void showAdvertise(List<String> imgurls){
        mBannerPager.setUrls(imgurls);
        mBannerPager.removeOnPageChangeListener(mPageListener);
        mPageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then highlights the selected one; the modulo keeps the
                // index within the dot count.
                int childLength = mAdTipLayout.getChildCount();
                for (int i = 0; i < childLength; i++) {
                    ((ImageView) mAdTipLayout.getChildAt(i)).
                            setImageResource(R.drawable.ad_tip_normal);
                }
                position = position % childLength;
                ((ImageView) mAdTipLayout.getChildAt(position)).
                        setImageResource(R.drawable.ad_tip_selected);
            }
        };
        mBannerPager.addOnPageChangeListener(mPageListener);
        // Old dots are removed so that repeated shows do not stack indicators.
        mAdTipLayout.removeAllViews();

        // One dot per URL, so an empty list leaves no dots even though the banner shows its
        // placeholder page.
        for (int i = 0; i < imgurls.size(); i++) {

            ImageView imgSelectImg = new ImageView(getContext());
            imgSelectImg.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            imgSelectImg.setClickable(false);
            imgSelectImg.setFocusableInTouchMode(false);
            imgSelectImg.setFocusable(false);
            imgSelectImg.setImageResource(R.drawable.ad_tip_normal);
            imgSelectImg.setPadding(8,0,8,0);
            mAdTipLayout.addView(imgSelectImg);
        }
        // Guards the empty case, where no first dot exists.
        if(mAdTipLayout.getChildAt(0) != null) {
            ((ImageView) mAdTipLayout.getChildAt(0)).setImageResource(R.drawable.ad_tip_selected);
        }
    }

    /**
     * Implemented by the caller to act on the send and visit buttons.
     */
    public interface ProductDialogDelegate {
        public void sendProductToChat(Product product, Shop shop);
        public void goToShop(Shop shop);
    }
}
