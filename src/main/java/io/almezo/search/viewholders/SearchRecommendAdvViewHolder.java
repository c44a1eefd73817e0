/*
 * Holds the advert banner row: a BannerPager showing a list of image URLs, with a row of indicator
 * dots beneath it. updateImages hands the URLs to the pager and rebuilds the dots, one per URL,
 * marking the first as selected. It needs a non-null context to create the dot views.
 */
package io.almezo.search.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.almezo.common.BannerPager;
import io.almezo.common.ItemClickListener;
import io.almezo.search.R;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendAdvViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;
    private Context mContex;
    private BannerPager mBannerPager;
    private LinearLayout mAdTipLayout;
    private List<String> mImgurls = new ArrayList<String>() {};
    private ImageView mAdvImg;


    public SearchRecommendAdvViewHolder(View itemView, ItemClickListener listener, Context context) {
        super(itemView);
        mAdvImg = (ImageView) itemView.findViewById(R.id.adv_img);
        mBannerPager = (BannerPager) itemView.findViewById(R.id.banner_pager);
        mAdTipLayout = (LinearLayout) itemView.findViewById(R.id.banner_tip);
        mListener = listener;
        mContex = context;

        // Fills mImgurls with four fixed entries at indexes 0 to 3.
        mImgurls.add(0,"http://f10.topitme.com/l/201002/23/12669244718375.jpg");
        mImgurls.add(1,"http://f10.topitme.com/l/201007/30/12804976858944.jpg");
        mImgurls.add(2,"http://f10.topitme.com/l/201011/09/12893146489312.jpg");
        mImgurls.add(3,"http://f10.topitme.com/l/201008/02/12807533664586.jpg");

    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void updateImages(List<String> imgurls) {
        // With a null context nothing is updated, neither the pager nor the dots.
        if (mContex != null) {
            // 更新图片
            mBannerPager.setUrls(imgurls);

            // 更新提示点
            this.mAdTipLayout.removeAllViews();
            for (int i = 0; i < imgurls.size(); i++) {
                ImageView img = new ImageView(mContex);
                LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                img.setLayoutParams(mparams);
                img.setClickable(false);
                img.setFocusableInTouchMode(false);
                img.setFocusable(false);
                img.setImageResource(R.drawable.ad_tip_normal);
                // setPadding takes pixels, giving 8 px on each side of a dot.
                img.setPadding(8, 0, 8, 0);
                this.mAdTipLayout.addView(img);
            }
            // An empty list leaves no child at index 0, so the selected marker is skipped.
            if (this.mAdTipLayout.getChildAt(0) != null)
                ((ImageView) this.mAdTipLayout.getChildAt(0)).setImageResource(R.drawable.ad_tip_selected);
        }
    }
}
