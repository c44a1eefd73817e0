/*
 * Shows one shop category section as a card. The card has a header with the category's display
 * name and shop count, and up to two shop rows with a logo, name and action icon. Bind hides both
 * rows and both visit buttons first, then reveals row one when the section has at least one shop
 * and row two when it has at least two, so a recycled card shows no leftover shop. Clicks on the
 * header, either row or either action area all reach one listener with the card's adapter
 * position; the clicked view tells them apart.
 */
package io.almezo.shop.scene;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.models.ShopSection;
import io.almezo.shop.R;
import io.almezo.utils.CategoryUtils;

public class SceneSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static final String TAG = "RecommendSectionViewHolder";
    public ItemClickListener mListener;

    public CardView mCardView;

    public View mHeader;
    public TextView mHeaderText;
    public TextView mHeaderCount;

    /**
     * Each row has its own divider line, item, logo, name, action area with icon and text, and
     * visit button; the second set mirrors the first.
     */
    public View mLine1;
    public View mItem1;
    public ImageView mLogo1;
    public TextView mText1;
    public View mAction1;
    public ImageView mActionImage1;
    public TextView mActionText1;
    public View mVisitButton1;

    public View mLine2;
    public View mItem2;
    public ImageView mLogo2;
    public TextView mText2;
    public View mAction2;
    public ImageView mActionImage2;
    public TextView mActionText2;
    public View mVisitButton2;

    public SceneSectionViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mListener = listener;
        mCardView = (CardView) itemView.findViewById(R.id.card);

        mHeader = itemView.findViewById(R.id.header);
        mHeaderText = (TextView) itemView.findViewById(R.id.header_text);
        mHeaderCount = (TextView) itemView.findViewById(R.id.header_count);

        mLine1 = itemView.findViewById(R.id.line_1);
        mItem1 = itemView.findViewById(R.id.item_1);
        mLogo1 = (ImageView) itemView.findViewById(R.id.logo_1);
        mText1 = (TextView) itemView.findViewById(R.id.text_1);
        mAction1 = itemView.findViewById(R.id.action_1);
        mActionImage1 = (ImageView) itemView.findViewById(R.id.action_image_1);
        mActionText1 = (TextView) itemView.findViewById(R.id.action_text_1);
        mVisitButton1 = itemView.findViewById(R.id.visit_button_1);

        mLine2 = itemView.findViewById(R.id.line_2);
        mItem2 = itemView.findViewById(R.id.item_2);
        mLogo2 = (ImageView) itemView.findViewById(R.id.logo_2);
        mText2 = (TextView) itemView.findViewById(R.id.text_2);
        mAction2 = itemView.findViewById(R.id.action_2);
        mActionImage2 = (ImageView) itemView.findViewById(R.id.action_image_2);
        mActionText2 = (TextView) itemView.findViewById(R.id.action_text_2);
        mVisitButton2 = itemView.findViewById(R.id.visit_button_2);

        // Five views share this holder as click listener; the logos and visit buttons are not
        // registered.
        mHeader.setOnClickListener(this);

        mItem1.setOnClickListener(this);
        mAction1.setOnClickListener(this);

        mItem2.setOnClickListener(this);
        mAction2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(v, this.getAdapterPosition());

    }

    public void Bind(ShopSection section, Activity activity) {
        if (section != null) {
            mCardView.setCardElevation(1.5f);

            mHeaderText.setText(section.categoryDisplay);
            // A positive count shows in brackets, so 12 gives "(12)"; zero or less shows fixed
            // placeholder text instead.
            if (section.categoryShopNum > 0) {
                mHeaderCount.setText("(" + section.categoryShopNum + ")");
            } else {
                mHeaderCount.setText("(暂无)");
            }

            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);

            mItem1.setVisibility(View.GONE);
            mItem2.setVisibility(View.GONE);

            // Bind never shows these buttons again, so they stay hidden after every bind.
            mVisitButton1.setVisibility(View.GONE);
            mVisitButton2.setVisibility(View.GONE);
            // Shops after the second are not shown, so a list of five still gives two rows; an
            // empty list leaves only the header.
            if (section.shops.size() >= 1) {
                mLine1.setVisibility(View.VISIBLE);
                mItem1.setVisibility(View.VISIBLE);
                Shop shop = section.shops.get(0);
                mText1.setText(shop.name);
                setActionImage(shop, mActionImage1, mActionText1);
                setLogo(shop, mLogo1, section, activity);
            }
            if (section.shops.size() >= 2) {
                mLine2.setVisibility(View.VISIBLE);
                mItem2.setVisibility(View.VISIBLE);
                Shop shop = section.shops.get(1);
                mText2.setText(shop.name);
                setActionImage(shop, mActionImage2, mActionText2);
                setLogo(shop, mLogo2, section, activity);
            }

        }
    }

    /**
     * The visit button shows only when the shop's isVisit flag is set.
     */
    private void setVisit(Shop shop, View visitButton) {
        if (shop.isVisit) {
            visitButton.setVisibility(View.VISIBLE);
        } else {
            visitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from the chat icon with the action text hidden, then overrides by status. "Unclaimed"
     * gets a phone icon when the shop has a telephone and a map icon when it does not. "Closed"
     * gets the away icon and shows the action text. Any other status keeps the chat icon. The
     * reset matters because a recycled row keeps the previous shop's icon.
     */
    private void setActionImage(Shop shop, ImageView img, TextView actionText) {
        img.setImageResource(R.drawable.chat);
        actionText.setVisibility(View.GONE);

        if (shop.status.equals("Unclaimed")) {
            // trim makes a telephone of only spaces count as missing.
            if (shop.telephone != null && shop.telephone.trim().length() > 0) {
                img.setImageResource(R.drawable.phone);
            } else {
                img.setImageResource(R.drawable.map);
            }
        }
        if (shop.status.equals("Closed")) {
            img.setImageResource(R.drawable.chat_away);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the shop's logo from its asset URL. Without one, it falls back to a default that
     * CategoryUtils picks from the section's category name.
     */
    private void setLogo(Shop shop, ImageView img, ShopSection section, Activity activity) {
        String url = null;
        if (shop.logoAsset != null) {
            url = shop.logoAsset.remoteUrl;
        }
        if (url != null) {
            Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
        } else {
            // Stops any Glide load started for a previous shop on this recycled view, so it cannot
            // replace the fallback later.
            Glide.clear(img);
            img.setImageDrawable(null);
            String catName = section.categoryName;
            // With no category name the logo stays empty.
            if (catName != null) {
                int logoID = CategoryUtils.GetDefaultLogo(catName);
                // A logo id of 0 means the category has no default, and the image then stays
                // empty.
                if (logoID != 0)
                    img.setImageResource(logoID);
            }
        }
    }


}
