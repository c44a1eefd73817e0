/*
 * Shows a shop member in a list row: a display name, an avatar loaded remotely or chosen by
 * gender, and the member's amount. Taps on the row layout are reported to a listener with the
 * adapter position.
 */
package io.almezo.manage.vip;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.models.Asset;
import io.almezo.models.Fans;

import java.text.DecimalFormat;

//店铺会员
public class ShopVipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Trailing zeros are dropped, so 12.0 shows as "12" and 3.5 as "3.5".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");

    private View LayoutVip;
    private ImageView FansHead;
    private TextView FansName;
    private TextView mTotal;

    public ItemClickListener mItemListener;

    public ShopVipViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemListener = listener;
        FansHead = (ImageView) itemView.findViewById(R.id.vip_image);
        FansName = (TextView) itemView.findViewById(R.id.vip_name);
        mTotal = (TextView) itemView.findViewById(R.id.vip_total);
        LayoutVip = itemView.findViewById(R.id.layout_vip);
        LayoutVip.setOnClickListener(this);
    }

    public void bind(Context context, Fans fans) {
        // bind reads fans.user directly, so both fans and its user must be non-null.
        if (fans.user.nickname != null) {
            FansName.setText(fans.user.nickname);
        } else {
                String num = fans.user.username;
                // Without a nickname, the username is masked as its first three characters, four
                // asterisks, then everything from index 7. An 11-character username therefore
                // keeps its first 3 and last 4 characters, and the username needs at least 7
                // characters.
                String showName = num.substring(0, 3) + "****" + num.substring(7, num.length());
                FansName.setText(showName);
        }

        Asset asset = fans.user.asset;
        String url = null;

        if (asset != null) {
            url = asset.remoteUrl;
        }
        // A remote avatar is loaded only when the asset has a URL. Otherwise a default is chosen
        // by gender, and any value other than "Male", a missing one too, gets the female image.
        if (asset != null && asset.remoteUrl != null) {
            Glide.with(context).load(url).into(FansHead);
        } else {
            // A load still under way for the row's previous member is cancelled first.
            Glide.clear(FansHead);
            if ("Male".equals(fans.user.gender)) {
                FansHead.setImageResource(R.drawable.qm_default_male);
            } else {
                FansHead.setImageResource(R.drawable.qm_default_female);
            }
        }
        // A zero or negative amount shows the plain text "0", without the unit.
        if (fans.amount > 0) {
            mTotal.setText(priceFormat.format(fans.amount) + "元");
        } else {
            mTotal.setText("0");
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemListener != null) {
            // The position may be RecyclerView.NO_POSITION when the item is gone or a layout is
            // pending.
            mItemListener.onItemClick(v, getAdapterPosition());
        }
    }
}
