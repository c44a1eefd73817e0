/*
 * Fills the header row of a shop detail list from a Shop and an optional ShopDetailPrivilege, and
 * reports taps on six of its views to an ItemClickListener. The constructor looks up the child
 * views once and registers the holder as their click handler, so onClick forwards the tapped view
 * with the row's adapter position. Bind must get a Context that also implements DistanceProvider,
 * because it casts the context to work out the distance from the coordinates kept in AppState. The
 * privilege area shows at most one of three panels, chosen in a fixed order of precedence, or is
 * hidden.
 */
package io.almezo.shop.detail;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.AppState;
import io.almezo.common.DistanceProvider;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Privilege;
import io.almezo.models.Shop;
import io.almezo.models.ShopDetailPrivilege;
import io.almezo.shop.R;
import io.almezo.utils.CategoryUtils;

import java.text.DecimalFormat;

public class ShopDetailHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Gets every click from the views wired in the constructor; may be null, and then clicks are
     * dropped.
     */
    private ItemClickListener mListener;
    /**
     * Assigned by Bind, not by the constructor, so it stays null until the first Bind call.
     */
    public Context                       mContext;

    public ImageView                     LogoImage;
    public TextView                      IntroductionText;
    public View mLayoutPhone;
    public LinearLayout mLayoutLocation;
    public TextView                      mShopAddress;
    public TextView                      ShopName;
    public TextView                      AlmezoText;
    public TextView                      DistanceTv;
    public TextView                      mShopBrowseCount;
    public View                          ShowFans;
    public TextView                      mShopFavCount;
    public TextView                      FacePay;
    public View                          MyBillLayout;
    public TextView                      AmountTv;
    public TextView                      PercentTv;
    public TextView                      NextPercentTv;

    public View                          DiscountsLayout;
    public View                          TopPrivilege;
    public View                          UpgradeAmountLayout;

    public View                          PercentLayout;
    public TextView                      DiscountTv;

    public TextView                      OrderCountTv;

    /**
     * Shared money format with at least one integer digit and one or two decimals, e.g. 3 becomes
     * "3.0", 12.5 stays "12.5" and 9.99 stays "9.99".
     */
    private static DecimalFormat         priceFormat = new DecimalFormat("##0.0#");

    public TextView                      MinPriceTv;
    public TextView                      UpgradeAmountTv;
    public TextView                      UpgradeTv;

    public ShopDetailHeadViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        LogoImage = (ImageView) itemView.findViewById(R.id.shop_logo);
        IntroductionText = (TextView) itemView.findViewById(R.id.shop_description_tv);
        mLayoutPhone = itemView.findViewById(R.id.rl_phonenum);
        mLayoutLocation = (LinearLayout) itemView.findViewById(R.id.rl_location);
        MyBillLayout = itemView.findViewById(R.id.my_bill_layout);
        mShopAddress = (TextView) itemView.findViewById(R.id.shop_address);
        ShopName = (TextView) itemView.findViewById(R.id.shop_name);
        AlmezoText = (TextView) itemView.findViewById(R.id.almezo_number);
        DistanceTv = (TextView) itemView.findViewById(R.id.distance_tv);
        mShopBrowseCount = (TextView) itemView.findViewById(R.id.shop_browse_count_tv);
        ShowFans = (View) itemView.findViewById(R.id.fans_btn);
        mShopFavCount = (TextView) itemView.findViewById(R.id.shop_fav_count_tv);
        FacePay = (TextView) itemView.findViewById(R.id.action_face_pay);
        PercentTv= (TextView) itemView.findViewById(R.id.percent_tv);
        NextPercentTv = (TextView) itemView.findViewById(R.id.next_percent);
        DiscountsLayout = itemView.findViewById(R.id.discounts_layout);
        TopPrivilege = itemView.findViewById(R.id.top_privilege_layout);
        UpgradeAmountLayout = itemView.findViewById(R.id.upgrade_amount_layout);
        PercentLayout = itemView.findViewById(R.id.percent_layout);
        DiscountTv = (TextView) itemView.findViewById(R.id.discount_tv);
        MinPriceTv = (TextView) itemView.findViewById(R.id.minPrice_tv);
        PercentTv = (TextView) itemView.findViewById(R.id.percent_tv);
        UpgradeAmountTv = (TextView) itemView.findViewById(R.id.upgrade_amount_tv);
        OrderCountTv = (TextView) itemView.findViewById(R.id.order_count);

        // One handler serves the phone, location, fans, face-pay, logo and bill views; onClick
        // passes the tapped View on, so the receiver tells them apart by that view.
        mLayoutPhone.setOnClickListener(this);
        mLayoutLocation.setOnClickListener(this);
        ShowFans.setOnClickListener(this);
        FacePay.setOnClickListener(this);
        LogoImage.setOnClickListener(this);
        MyBillLayout.setOnClickListener(this);
    }

    /**
     * Preconditions: context implements DistanceProvider, and percentPos is a valid index into
     * sdp.shopDiscounts whenever sdp.percent is not positive and that list is non-empty. A null
     * shop is logged and every view keeps what it showed before.
     */
    public void Bind(Context context, Shop shop, ShopDetailPrivilege sdp, int percentPos) {
        if (shop == null) {
            Log.e("ShopDetailHead", "Binding Shop with null");
            return;
        }
        OrderCountTv.setText("订单数：" + shop.OrderCount);

        mContext = context;
        // A context that does not implement DistanceProvider makes this cast throw
        // ClassCastException.
        DistanceProvider DP = (DistanceProvider) mContext;

        // Distance is worked out only when both AppState coordinates are non-empty; they are
        // strings parsed here, so a non-numeric value throws NumberFormatException.
        if(!TextUtils.isEmpty(AppState.Lat)&&!TextUtils.isEmpty(AppState.Lng)){
            int distance = DP.getDistance(Double.parseDouble(AppState.Lat), Double.parseDouble(AppState.Lng), shop.lat, shop.lng);

            // Above 1000 m the value is shown in km with at most one decimal, e.g. 2345 gives
            // 2.345, formatted as "2.3km"; from 101 to 1000 it is shown in metres, e.g. "450m"; at
            // 100 or less the text is not changed.
            if (distance > 1000) {
                double temp = (double) distance / (double) 1000;
                DecimalFormat df = new DecimalFormat("#.#");
                DistanceTv.setText(df.format(temp) + "km");
            } else if (distance > 100){
                DistanceTv.setText(distance + "m");
            }
        }


        ShopName.setText(shop.name);


        // A null or whitespace-only number gets a placeholder text; otherwise the number is shown
        // with a prefix and an accent colour.
        if (shop.almeZoNumber == null||shop.almeZoNumber.trim().equals(""))
            AlmezoText.setText("还未申请阡陌号");
        else {
            AlmezoText.setText("阡陌号：" + shop.almeZoNumber);
            AlmezoText.setTextColor(Color.parseColor("#f98b34"));
        }

        // A negative count leaves the previous text in place.
        if(shop.browseCount>=0){
            mShopBrowseCount.setText(shop.browseCount + "人浏览过该店");
        }


        // A remote logo URL comes first. Without one, the default logo for the shop's category in
        // DataStore is used, and when the category is not found or its default logo id is 0 the
        // image is not set.
        String url = null;
        if (shop.logoAsset != null) {
            url = shop.logoAsset.remoteUrl;
        }
        if (url != null) {
            Glide.with(context).load(url).into(LogoImage);
        } else {
            Category category = DataStore.from(mContext).GetCategory(shop.CategoryID);
            if (category != null) {
                int logoID = CategoryUtils.GetDefaultLogo(category.name);
                if (logoID != 0) {
                    LogoImage.setImageResource(logoID);
                }
            }

        }

        // The face-pay action is visible only when alipayAccount is non-null and non-empty.
        if (shop.alipayAccount != null && !shop.alipayAccount.isEmpty()) {

            FacePay.setVisibility(View.VISIBLE);
        } else {
            FacePay.setVisibility(View.GONE);

        }

        if (shop.introduction == null || shop.introduction.trim().length() == 0) {
            IntroductionText.setText("商家还未填写介绍");
        } else {
            IntroductionText.setText(shop.introduction);
        }

        // Joining with "" makes the count a CharSequence; setText(int) would take the number as a
        // string resource id.
        mShopFavCount.setText("" + shop.favCount);

        mShopAddress.setText(shop.fullAddress);

        // The bill entry is shown only when shop.isFav is true.
        if (shop.isFav) {
            MyBillLayout.setVisibility(View.VISIBLE);
        } else {
            MyBillLayout.setVisibility(View.GONE);
        }
        // Branches are tried in order: a positive percent, then a non-empty discount list, then a
        // non-empty description, then a positive amount; if none holds, the whole privilege area
        // is hidden.
        if (sdp != null) {
            TopPrivilege.setVisibility(View.VISIBLE);
            // Percent panel: the value is shown through "" + percent for the same setText reason
            // as above, and the description line appears under it only when it is non-empty.
            if (sdp.percent > 0) {
                PercentLayout.setVisibility(View.VISIBLE);
                DiscountsLayout.setVisibility(View.GONE);
                UpgradeAmountLayout.setVisibility(View.GONE);
                PercentTv.setText("" + sdp.percent);
                if(TextUtils.isEmpty(sdp.description)){
                    NextPercentTv.setVisibility(View.GONE);
                    UpgradeAmountTv.setVisibility(View.GONE);
                }else{
                    NextPercentTv.setText(sdp.description);
                    NextPercentTv.setVisibility(View.VISIBLE);
                }
            } else if (sdp.shopDiscounts.size() > 0) {
                DiscountsLayout.setVisibility(View.VISIBLE);
                PercentLayout.setVisibility(View.GONE);
                UpgradeAmountLayout.setVisibility(View.GONE);
                Privilege p = sdp.shopDiscounts.get(percentPos);
                MinPriceTv.setText("满" + priceFormat.format(p.minPrice));
                DiscountTv.setText("减" + priceFormat.format(p.discount));
            } else if(!TextUtils.isEmpty(sdp.description)){//当没有消费折扣金额时。
                PercentLayout.setVisibility(View.GONE);
                DiscountsLayout.setVisibility(View.GONE);
                UpgradeAmountTv.setText(sdp.description);
                UpgradeAmountLayout.setVisibility(View.VISIBLE);
            }else if(sdp.amount>0){
                PercentLayout.setVisibility(View.GONE);
                DiscountsLayout.setVisibility(View.GONE);
                UpgradeAmountTv.setText("您已经累计消费：" + priceFormat.format(sdp.amount) + "元");
                UpgradeAmountLayout.setVisibility(View.VISIBLE);
            }else{
                TopPrivilege.setVisibility(View.GONE);
            }
        } else {
            TopPrivilege.setVisibility(View.GONE);
        }
    }

    /**
     * getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the holder was removed or a
     * layout is pending, and that value is passed on unchanged.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(v, getAdapterPosition());
    }
}
