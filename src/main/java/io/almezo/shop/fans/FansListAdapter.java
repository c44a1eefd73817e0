/*
 * Adapts a list of Fans into rows that show a first-fan badge, a display name and an avatar. The
 * adapter keeps a reference to the caller's list rather than its own copy, so counting and binding
 * read the list as it stands. No click handling is wired up.
 */
package io.almezo.shop.fans;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.models.Asset;
import io.almezo.models.Fans;
import io.almezo.shop.R;

import java.util.ArrayList;

public class FansListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<Fans> mList;

    public FansListAdapter(Context context, ArrayList<Fans> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_fans, parent, false);
        return new FansViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FansViewHolder fansVH = (FansViewHolder) holder;
        Fans fans = mList.get(position);
        // Both branches set visibility, so a recycled row does not keep the badge of an earlier
        // fan.
        if (fans.isFirst) {
            fansVH.IsFirst.setVisibility(View.VISIBLE);
        } else fansVH.IsFirst.setVisibility(View.GONE);

        if (fans.user.nickname != null) {
            fansVH.FansName.setText(fans.user.nickname);
        } else {
            // Without a nickname, show the username with its middle digits masked
            String num = fans.user.username;
            // The username needs at least 7 characters or substring throws. Characters 3 to 6
            // become four asterisks, so "abcdefghijk" shows as "abc****hijk" with its length
            // unchanged.
            String showName = num.substring(0, 3) + "****" + num.substring(7, num.length());
            fansVH.FansName.setText(showName);
        }
        Asset asset = fans.user.asset;
        // url stays null unless an asset exists; it is only loaded in the branch that has already
        // checked remoteUrl.
        String url = null;
        if (asset != null) url = asset.remoteUrl;
        // Without a remote URL the avatar falls back to a gendered default. Any gender other than
        // exactly "Male" gets the female image, including a null gender.
        if (asset != null && asset.remoteUrl != null) {
            Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(fansVH.FansHead);
        } else {
            if ("Male".equals(fans.user.gender)) {
                fansVH.FansHead.setImageResource(R.drawable.qm_default_male);
            } else fansVH.FansHead.setImageResource(R.drawable.qm_default_female);
        }


    }

    @Override
    public int getItemCount() {
        // This reads the caller's list live, so the list's owner must call a notify method after
        // changing it before the RecyclerView shows the change.
        return mList.size();
    }

    /**
     * Looks up the three views of item_shop_fans once, so binding needs no further lookups.
     */
    class FansViewHolder extends RecyclerView.ViewHolder {
        private ImageView FansHead;
        private ImageView IsFirst;
        private TextView FansName;

        public FansViewHolder(View itemView) {
            super(itemView);
            FansHead = (ImageView) itemView.findViewById(R.id.fans_image);
            IsFirst = (ImageView) itemView.findViewById(R.id.is_first);
            FansName = (TextView) itemView.findViewById(R.id.fans_name);
        }
    }
}
