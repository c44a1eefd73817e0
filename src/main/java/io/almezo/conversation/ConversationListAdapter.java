package io.almezo.conversation;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Conversation;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.utils.CategoryUtils;

import java.util.ArrayList;

/**
 * Binds conversations to rows. When the logged-in user started the conversation the row shows the
 * shop, otherwise the user who started it.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationItemViewHolder>  {

    public final static String TAG = "ConversationListAdapter";

    private ItemClickListener mItemClickListener;

    private ArrayList<Conversation> mData;
    private Context mContext;

    public ConversationListAdapter(Context context, ArrayList<Conversation> data) {
        super();
        mContext = context;
        // The list is held by reference; the fragment clears and refills this same instance and
        // then notifies.
        mData = data;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public Conversation getItem(int position) {
        return mData.get(position);
    }

    @Override
    public ConversationItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_conversation, viewGroup, false);
        ConversationItemViewHolder viewHolder = new ConversationItemViewHolder(v, mItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ConversationItemViewHolder viewHolder, int i) {
        // Nothing is bound without a logged-in user.
        if (AppState.User == null)
            return;

        Conversation model = mData.get(i);

        viewHolder.StatusText.setText(model.lastUpdate);
        viewHolder.LastUpdate.setText(
                QmDateFormatter.getInstance().formatForList(model.lastUpdateTime));

        int unread = model.UnreadCount;
        // Counts above 99 show as 99. Zero hides the badge but keeps its space (INVISIBLE, not
        // GONE).
        if (unread > 99) {
            unread = 99;
        }
        viewHolder.UnreadMessages.setText("" + unread);
        if (unread == 0) {
            viewHolder.UnreadLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.UnreadLayout.setVisibility(View.VISIBLE);
        }
        // The current user is the customer here, so the other side is the shop.
        if (AppState.User.username.equals(model.UserID)) {
            Shop shop = model.shop;
            if (shop == null) {
                // Shop not loaded yet; placeholder text and no picture.
                viewHolder.TargetName.setText("加载中");
                Glide.clear(viewHolder.TargetImage);
                viewHolder.TargetImage.setImageDrawable(null);
            } else {
                viewHolder.TargetName.setText(shop.name);

                // ShopID must be non-null here. This one ID gets the accent color; only the other
                // branch resets the background.
                if (model.ShopID.equals("452wk21e")) {
                    viewHolder.TargetName.
                            setTextColor(Color.parseColor("#22aa8f"));
                } else {
                    viewHolder.TargetName.
                            setTextColor(Color.parseColor("#000000"));
                    viewHolder.ClickContainer.setBackgroundColor(
                            Color.parseColor("#ffffff"));
                }

                viewHolder.TargetImage.setOval(false);
                if (shop.logoAsset != null) {
                    Glide.with(mContext)
                            .load(shop.logoAsset.remoteUrl)
                            .into(viewHolder.TargetImage);
                } else {
                    Glide.clear(viewHolder.TargetImage);
                    viewHolder.TargetImage.setImageDrawable(null);
                    if (shop.category != null) {
                        // Without a logo, use the category's default; 0 means no default and the
                        // image stays empty.
                        int logoID = CategoryUtils.GetDefaultLogo(
                                shop.category.name);
                        if (logoID != 0) {
                            viewHolder.TargetImage.setImageResource(logoID);
                        }
                    }
                }
            }
        } else {
            // The other side is the user who started it; nickname is preferred over username.
            User user = model.initiatedBy;
            if (user == null) {
                viewHolder.TargetName.setText("加载中");
                Glide.clear(viewHolder.TargetImage);
                viewHolder.TargetImage.setImageDrawable(null);
            } else {
                if (user.nickname != null) {
                    viewHolder.TargetName.setText(user.nickname);
                } else {
                    viewHolder.TargetName.setText(user.username);
                }

                if (model.ShopID.equals("452wk21e")) {
                    viewHolder.TargetName.
                            setTextColor(Color.parseColor("#22aa8f"));
                } else {
                    viewHolder.TargetName.
                            setTextColor(Color.parseColor("#000000"));
                    viewHolder.ClickContainer.setBackgroundColor(
                            Color.parseColor("#ffffff"));
                }

                // Users are shown round, shops square.
                viewHolder.TargetImage.setOval(true);
                if (user.asset != null) {
                    Glide.with(mContext)
                            .load(user.asset.remoteUrl)
                            .into(viewHolder.TargetImage);
                } else {
                    viewHolder.TargetImage.setImageResource(R.drawable.qm_default_female);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
