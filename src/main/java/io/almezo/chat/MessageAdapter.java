/*
 * Renders one chat conversation in a RecyclerView, turning each Message into a row whose layout
 * depends on its message kind and on which side sent it. getItemViewType packs both facts into one
 * integer by adding a small source value to a type value. onCreateViewHolder inflates the matching
 * layout and holder class, and onBindViewHolder casts the holder back by the message's type
 * string, so these switches must stay in step. When the list is empty the adapter still reports
 * one row and draws a placeholder that may show the shop's name and phone. Binding reads the
 * shared AppState to tell whether the viewer is the conversation's user or its shop.
 */
package io.almezo.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.chat.viewholders.AudioMessageViewHolder;
import io.almezo.chat.viewholders.CardMessageViewHolder;
import io.almezo.chat.viewholders.EmptyMessageViewHolder;
import io.almezo.chat.viewholders.LinkMessageViewHolder;
import io.almezo.chat.viewholders.MessageViewHolder;
import io.almezo.chat.viewholders.OrderMessageViewHolder;
import io.almezo.chat.viewholders.PictureMessageViewHolder;
import io.almezo.chat.viewholders.ProductMessageViewHolder;
import io.almezo.chat.viewholders.ReviewMessageViewHolder;
import io.almezo.chat.viewholders.TextMessageViewHolder;
import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Category;
import io.almezo.models.Conversation;
import io.almezo.models.Message;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.utils.CategoryUtils;

import java.util.ArrayList;
import java.util.Date;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder>
{

	/**
	 * Source values stay below 1000 so they can be added to a type value without touching its
	 * digits; getItemViewType only ever produces SOURCE_SELF or SOURCE_OTHERS.
	 */
	public static final int SOURCE_SELF = 1;
	public static final int SOURCE_OTHERS = 2;
	public static final int SOURCE_BROADCAST = 4;
	private static final String TAG = "MessageAdapter";
	/**
	 * Type values are 1000 and its doublings, so every type plus source sum is distinct;
	 * TYPE_EMPTY is never added to a source, because the empty row returns VIEWTYPE_EMPTY
	 * directly.
	 */
	public static final int TYPE_EMPTY = 100, TYPE_TEXT = 1000, TYPE_PICTURE = 2000, TYPE_AUDIO = 4000, TYPE_VIDEO = 8000, TYPE_CARD = 16000, TYPE_LINK = 32000;
	public static final int TYPE_REVIEW = 64000, TYPE_PRODUCT = 128000;
	public static final int TYPE_ORDER_CREATE = 256000, TYPE_ORDER_CANCEL = 512000, TYPE_ORDER_PAY = 1024000, TYPE_ORDER_SHIP = 2048000,
			TYPE_ORDER_CONFIRM = 4096000, TYPE_ORDER_APPLICATIONREFUNDSHIP = 8192000,
			TYPE_ORDER_REFUNDING = 16384000, TYPE_ORDER_APPLICATIONREFUNDNOSHIP = 32768000, TYPE_ORDER_REVIEW = 65536000;
	/**
	 * Each view type is a type value plus a source, e.g. TYPE_PICTURE 2000 + SOURCE_OTHERS 2 =
	 * VIEWTYPE_PHOTO_OTHERS 2002; onCreateViewHolder switches on these sums.
	 */
	private static final int VIEWTYPE_EMPTY = 101, VIEWTYPE_TEXT_SELF = 1001, VIEWTYPE_TEXT_OTHERS = 1002;
	private static final int VIEWTYPE_TEXT_BROADCAST = 1004;
	private static final int VIEWTYPE_PHOTO_SELF = 2001, VIEWTYPE_PHOTO_OTHERS = 2002, VIEWTYPE_AUDIO_SELF = 4001, VIEWTYPE_AUDIO_OTHERS = 4002;
	private static final int VIEWTYPE_LINK_SELF = 32001, VIEWTYPE_LINK_OTHERS = 32002, VIEWTYPE_CARD_SELF = 16001, VIEWTYPE_CARD_OTHERS = 16002;
	private static final int VIEWTYPE_REVIEW_SELF = 64001, VIEWTYPE_REVIEW_OTHERS = 64002, VIEWTYPE_PRODUCT_SELF = 128001, VIEWTYPE_PRODUCT_OTHERS = 128002;
	private static final int VIEWTYPE_ORDER_CREATE_SELF = 256001, VIEWTYPE_ORDER_CREATE_OTHERS = 256002;
	private static final int VIEWTYPE_ORDER_CANCEL_SELF = 512001, VIEWTYPE_ORDER_CANCEL_OTHERS = 512002;
	private static final int VIEWTYPE_ORDER_PAY_SELF = 1024001, VIEWTYPE_ORDER_PAY_OTHERS = 1024002;
	private static final int VIEWTYPE_ORDER_SHIP_SELF = 2048001, VIEWTYPE_ORDER_SHIP_OTHERS = 2048002;
	private static final int VIEWTYPE_ORDER_CONFIRM_SELF = 4096001, VIEWTYPE_ORDER_CONFIRM_OTHERS = 4096002;
	private static final int VIEWTYPE_ORDER_APPLICATIONREFUNDSHIP_SELF = 8192001, VIEWTYPE_ORDER_APPLICATIONREFUNDSHIP_OTHERS = 8192002;
	private static final int VIEWTYPE_ORDER_REFUNDING_SELF = 16384001, VIEWTYPE_ORDER_REFUNDING_OTHERS = 16384002;
	private static final int VIEWTYPE_ORDER_APPLICATIONREFUNDNOSHIP_SELF = 32768001, VIEWTYPE_ORDER_APPLICATIONREFUNDNOSHIP_OTHERS = 32768002;
	private static final int VIEWTYPE_ORDER_REVIEW_SELF = 65536001, VIEWTYPE_ORDER_REVIEW_OTHERS = 65536002;
	/**
	 * Held as given, not copied; binding compares each message with the one before it, so the
	 * list's order affects which times and avatars are shown.
	 */
	private ArrayList<Message> data;
	private RecyclerView mRecyclerView;
	private Conversation mConv;
	private Context mContext;
	private DisplayMetrics metrics;
	private MessageItemListener mMessageItemListener;
	public ItemClickListener mItemClickListener;

	public MessageAdapter(Conversation conv, ArrayList<Message> data, Context context)
	{
		this.data = data;
		this.mContext = context;
		this.mConv = conv;
		// Display density converts the fixed dp paddings in onBindViewHolder to pixels.
		this.metrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * The listener is passed to each holder only when onCreateViewHolder builds it, so set it
	 * before the list is first laid out; holders created earlier keep the listener they got.
	 */
	public void setMessageItemListener(MessageItemListener messageItemListener)
	{
		mMessageItemListener = messageItemListener;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		// Kept while attached and cleared on detach so the adapter holds no view reference once
		// the list releases it.
		mRecyclerView = recyclerView;
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView)
	{
		mRecyclerView = null;
		super.onDetachedFromRecyclerView(recyclerView);
	}

	/**
	 * Packs sender side and message kind into one int; RecyclerView reuses a holder only for rows
	 * with the same value, so each layout needs its own number.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int viewType = 0, source = 0;

		// With no messages getItemCount still reports one row, so position 0 maps to the
		// placeholder and data is never indexed.
		if (data.size() == 0)
			viewType = VIEWTYPE_EMPTY;
		else
		{
			Message msg = data.get(position);
			// isFromUser marks messages from the conversation's user side; when the signed-in user
			// is that user they are SELF, otherwise the viewer is on the shop side and the roles
			// flip. Example: viewer equal to mConv.UserID with isFromUser true gives SOURCE_SELF;
			// any other viewer gets SOURCE_OTHERS for the same message.
			if (AppState.User.username.equals(mConv.UserID))
				source = (msg.isFromUser) ? SOURCE_SELF : SOURCE_OTHERS;
			else
				source = (msg.isFromUser) ? SOURCE_OTHERS : SOURCE_SELF;

			int type = 0;
			switch (msg.messageType)
			{
				case "Text":
					type = TYPE_TEXT;
					break;
				case "Picture":
					type = TYPE_PICTURE;
					break;
				case "Audio":
					type = TYPE_AUDIO;
					break;
				case "Card":
					type = TYPE_CARD;
					break;
				case "Link":
					type = TYPE_LINK;
					break;
				case "Review":
					type = TYPE_REVIEW;
					break;
				case "Product":
					type = TYPE_PRODUCT;
					break;
				case "OrderCreate":
					type = TYPE_ORDER_CREATE;
					break;
				case "OrderCancel":
					type = TYPE_ORDER_CANCEL;
					break;
				case "OrderPay":
					type = TYPE_ORDER_PAY;
					break;
				case "OrderShip":
					type = TYPE_ORDER_SHIP;
					break;
				case "OrderConfirm":
					type = TYPE_ORDER_CONFIRM;
					break;
				case "OrderApplicationRefundShip":
					type = TYPE_ORDER_APPLICATIONREFUNDSHIP;
					break;
				case "OrderRefunding":
					type = TYPE_ORDER_REFUNDING;
					break;
				case "OrderApplicationRefundNoShip":
					type = TYPE_ORDER_APPLICATIONREFUNDNOSHIP;
					break;
				case "OrderReview":
					type = TYPE_ORDER_REVIEW;
					break;
				// Takeout and group-buy notices share the pay view type, and binding passes them
				// the "Pay" stage as well.
				case "OrderTakeout":
					type = TYPE_ORDER_PAY;
					break;
				case "OrderGroupBuy":
					type = TYPE_ORDER_PAY;
					break;
				// An unrecognised type string leaves type at 0, so the view type becomes the bare
				// source, 1 or 2, which onCreateViewHolder maps to an empty-looking row.
				default:
					type = 0;
			}

			// Example: an "OrderShip" message from the other side gives 2048000 + 2 = 2048002,
			// which is VIEWTYPE_ORDER_SHIP_OTHERS.
			viewType = type + source;

			if (type == 0)
				Log.i("test", msg.messageType);
		}

		return viewType;
	}


	/**
	 * Builds a layout from the view type alone, without the message; every order view type shares
	 * one layout and holder class.
	 */
	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = null;
		MessageViewHolder vh = null;
		switch (viewType)
		{
//			Unknown message type, source only
			case SOURCE_SELF:
				// Reached when getItemViewType found no known type; onBindViewHolder's type switch
				// has no case for such a message either, so only the shared avatar, time and
				// status steps run.
				Log.e(TAG, "SOURCE_SELF: " + viewType);
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_empty_self, parent, false);
				vh = new MessageViewHolder(v);
				break;
			case SOURCE_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_empty_others, parent, false);
				vh = new MessageViewHolder(v);
				break;

//			Text
			case VIEWTYPE_TEXT_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_text_self, parent, false);
				vh = new TextMessageViewHolder(v);
				break;
			case VIEWTYPE_TEXT_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_text_others, parent, false);
				vh = new TextMessageViewHolder(v);
				break;

//			Picture
			case VIEWTYPE_PHOTO_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_photo_self, parent, false);
				vh = new PictureMessageViewHolder(v);
				break;
			case VIEWTYPE_PHOTO_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_photo_others, parent, false);
				vh = new PictureMessageViewHolder(v);
				break;

//			Audio
			case VIEWTYPE_AUDIO_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_audio_self, parent, false);
				vh = new AudioMessageViewHolder(v);
				break;
			case VIEWTYPE_AUDIO_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_audio_others, parent, false);
				vh = new AudioMessageViewHolder(v);
				break;

//			Card
			case VIEWTYPE_CARD_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_card_self, parent, false);
				vh = new CardMessageViewHolder(v);
				break;
			case VIEWTYPE_CARD_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_card_others, parent, false);
				vh = new CardMessageViewHolder(v);
				break;

//			Link
			case VIEWTYPE_LINK_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_link_self, parent, false);
				vh = new LinkMessageViewHolder(v);
				break;
			case VIEWTYPE_LINK_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_link_others, parent, false);
				vh = new LinkMessageViewHolder(v);
				break;

//			Review
			case VIEWTYPE_REVIEW_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_review_self, parent, false);
				vh = new ReviewMessageViewHolder(v);
				break;
			case VIEWTYPE_REVIEW_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_review_others, parent, false);
				vh = new ReviewMessageViewHolder(v);
				break;

//			Product
			case VIEWTYPE_PRODUCT_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_product_self, parent, false);
				vh = new ProductMessageViewHolder(v);
				break;
			case VIEWTYPE_PRODUCT_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_product_others, parent, false);
				vh = new ProductMessageViewHolder(v);
				break;

//			Empty
			case VIEWTYPE_EMPTY:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_empty, parent, false);
				vh = new EmptyMessageViewHolder(v);
				break;

//			Order Create
			case VIEWTYPE_ORDER_CREATE_SELF:
				// Every order stage, from either side, inflates the same order layout; the stages
				// differ only in the string later passed to Bind.
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_CREATE_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Order Cancel
			case VIEWTYPE_ORDER_CANCEL_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_CANCEL_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Order Pay
			case VIEWTYPE_ORDER_PAY_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_PAY_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Order Ship
			case VIEWTYPE_ORDER_SHIP_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_SHIP_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Order Confirm
			case VIEWTYPE_ORDER_CONFIRM_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_CONFIRM_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Order ApplicationRefundShip
			case VIEWTYPE_ORDER_APPLICATIONREFUNDSHIP_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_APPLICATIONREFUNDSHIP_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Order Refunding
			case VIEWTYPE_ORDER_REFUNDING_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_REFUNDING_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Order ApplicationRefundNoShip
			case VIEWTYPE_ORDER_APPLICATIONREFUNDNOSHIP_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_APPLICATIONREFUNDNOSHIP_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Order Review
			case VIEWTYPE_ORDER_REVIEW_SELF:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;
			case VIEWTYPE_ORDER_REVIEW_OTHERS:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
				vh = new OrderMessageViewHolder(v);
				break;

//			Unknown Type
			default:
				// Any view type not listed above falls back to the self-side empty layout, so a
				// holder is always returned.
				Log.e(TAG, "Unknown Type: " + viewType);
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_empty_self, parent, false);
				vh = new MessageViewHolder(v);
				break;
		}

		// The listener is attached once here; binding does not refresh it on recycled holders.
		if (vh != null)
			vh.setMessageItemListener(mMessageItemListener);

		return vh;
	}


	/**
	 * Binds in a fixed order: padding first, then either the placeholder or the avatar, time,
	 * reminder, status and review prompt shared by message rows, then the type-specific content.
	 */
	@Override
	public void onBindViewHolder(MessageViewHolder holder, int position)
	{
		// Converts dp to pixels: at density 2.0 this padding is 16 px.
		int padding = (int) (8 * metrics.density);
		int padding2 = (int) (36 * metrics.density);
		// Padding is reset on every bind because holders are recycled; only the last row gets
		// bottom padding, and a reused holder loses it again here.
		holder.Layout.setPadding(padding, padding, padding, 0);
		if (position == getItemCount() - 1)
			holder.Layout.setPadding(padding, padding, padding, padding);

		// In this state the holder is an EmptyMessageViewHolder, because getItemViewType returned
		// VIEWTYPE_EMPTY.
		if (data.size() == 0)
		{
			if (mConv != null && mConv.shop != null)
			{
				String ShopName = mConv.shop.name;
				String ShopPhone = mConv.shop.telephone;
				EmptyMessageViewHolder vh = (EmptyMessageViewHolder) holder;

				// The shop contact panel is hidden when the signed-in shop is this conversation's
				// shop, and is shown with name and phone to any other viewer, including one with
				// no shop.
				if (AppState.Shop != null)
				{
					if (AppState.Shop.apiId.equals(mConv.ShopID))
					{
						vh.noShop.setVisibility(View.GONE);
					}
					else
					{
						vh.noShop.setVisibility(View.VISIBLE);
						vh.TextName.setText(ShopName);
						vh.TextPhone.setText(ShopPhone);
					}
				}
				else
				{
					vh.noShop.setVisibility(View.VISIBLE);
					vh.TextName.setText(ShopName);
					vh.TextPhone.setText(ShopPhone);
				}
			}
			else
			{
				// Without a shop only the phone text is cleared; panel visibility and name stay as
				// the holder last had them.
				EmptyMessageViewHolder vh = (EmptyMessageViewHolder) holder;
				Log.i("2", "2");
				vh.TextPhone.setText("");
			}
		}
		else
		{
			Message model = data.get(position);
			// User-side messages show the initiating user's avatar as an oval, using the default
			// drawable as the placeholder and also when there is no remote URL.
			if (model.isFromUser)
			{
				User user = mConv.initiatedBy;
				if (user != null)
				{
					String avatarUrl = (user.asset != null) ? user.asset.remoteUrl : null;
					if (holder.UserImage != null)
					{
						holder.UserImage.setOval(true);
						if (avatarUrl != null)
							Glide.with(mContext).load(avatarUrl).placeholder(R.drawable.qm_default_female).into(holder.UserImage);
						else
							Glide.with(mContext).load(R.drawable.qm_default_female).into(holder.UserImage);
					}
				}
			}
			else
			{
				// Shop-side messages show the logo unclipped; without a logo URL the category's
				// default logo is used, and a 0 from CategoryUtils falls back to default_logo. If
				// the shop has no category, nothing is loaded.
				Shop shop = mConv.shop;
				if (shop != null)
				{
					String logoUrl = (shop.logoAsset != null) ? shop.logoAsset.remoteUrl : null;
					if (holder.UserImage != null)
					{
						holder.UserImage.setOval(false);
						if (logoUrl != null)
							Glide.with(mContext).load(logoUrl).into(holder.UserImage);
						else
						{
							Category category = shop.category;
							if (category != null)
							{
								int logoId = CategoryUtils.GetDefaultLogo(category.name);
								if (logoId == 0)
									logoId = R.drawable.default_logo;

								Glide.with(mContext).load(logoId).into(holder.UserImage);
							}
						}
					}
				}
			}

			if (holder.NotificationText != null)
			{
				// Only layouts with a notification area show a timestamp, formatted by the shared
				// QmDateFormatter instance.
				String timeStr = QmDateFormatter.getInstance().format(model.time);
				holder.NotificationText.setText(timeStr);

				// Hide the time and avatar for consecutive messages from the same side within a minute
				if (position != 0 && model.isFromUser == data.get(position - 1).isFromUser
						&& ((model.time.getTime() - data.get(position - 1).time.getTime()) <= 60 * 1000))
				{
					// Example: a previous message from the same side at 10:00:00 and this one at
					// 10:00:45 differ by 45000 ms, which is at most 60000, so the time row is
					// removed and the avatar turns INVISIBLE, which keeps its space so bubbles
					// stay aligned.
					holder.NotificationLayout.setVisibility(View.GONE);

					if (holder.UserImage != null)
						holder.UserImage.setVisibility(View.INVISIBLE);
				}
				else
				{
					// Both views are made visible again because a recycled holder may have hidden
					// them.
					holder.NotificationLayout.setVisibility(View.VISIBLE);
					if (holder.UserImage != null)
						holder.UserImage.setVisibility(View.VISIBLE);
				}

			}

			if (holder.ReminderLayout != null)
			{

				// Hidden first on every bind so a recycled holder does not carry the reminder to
				// another row.
				holder.ReminderLayout.setVisibility(View.GONE);

			}

			// The reminder shows only under the final row, and only when that message came from
			// the user side.
			if (position == getItemCount() - 1 && holder.ReminderLayout != null && model.isFromUser)
			{
				holder.ReminderLayout.setVisibility(View.VISIBLE);

				TextView Phone = (TextView) holder.ReminderLayout.findViewById(R.id.reminder_phone);
				if (mConv.shop != null)
				{
					if (AppState.Shop != null)
					{
						// The signed-in shop sees its own number masked; any other viewer sees the
						// real telephone.
						if (AppState.Shop.apiId.equals(mConv.ShopID))
							Phone.setText("**********");
						else
							Phone.setText(mConv.shop.telephone);
					}
					else
						Phone.setText(mConv.shop.telephone);

					Phone.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// ACTION_DIAL opens the dialer with the number filled in and does not
							// place the call; mConv.shop is read when tapped, not when bound.
							Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mConv.shop.telephone));
							mContext.startActivity(dialIntent);
						}
					});
				}
				else
				{
					Phone.setText("");
				}
			}

			if (holder.MessageStatus != null)
			{
				// Only layouts with a status label reach here. Unsent hides the label and shows
				// the progress indicator, each other listed status shows the label and hides the
				// indicator, and an unlisted status leaves both as the holder last had them.
				switch (model.messageStatus)
				{
					case "Unsent":
						holder.MessageStatus.setText("发送中");
						holder.MessageStatus.setTextColor(Color.parseColor("#21AA8E"));
						holder.MessageStatus.setVisibility(View.GONE);
						holder.Progress.setVisibility(View.VISIBLE);
						break;
					// Sent and Received show the same label and colour.
					case "Sent":
						holder.MessageStatus.setText("未读");
						holder.MessageStatus.setTextColor(Color.parseColor("#21AA8E"));
						holder.MessageStatus.setVisibility(View.VISIBLE);
						holder.Progress.setVisibility(View.GONE);
						break;
					case "Received":
						holder.MessageStatus.setText("未读");
						holder.MessageStatus.setTextColor(Color.parseColor("#21AA8E"));
						holder.MessageStatus.setVisibility(View.VISIBLE);
						holder.Progress.setVisibility(View.GONE);
						break;
					case "Read":
						holder.MessageStatus.setText("已读");
						holder.MessageStatus.setTextColor(Color.LTGRAY);
						holder.MessageStatus.setVisibility(View.VISIBLE);
						holder.Progress.setVisibility(View.GONE);
						break;
					case "Terminated":
						holder.MessageStatus.setText("用户已结束对话");
						holder.MessageStatus.setTextColor(Color.RED);
						holder.MessageStatus.setVisibility(View.VISIBLE);
						holder.Progress.setVisibility(View.GONE);
						break;
				}
			}

			if (holder.MessageReview != null)
			{
				// Each bind scans from the end for the last shop-side message; only that row can
				// show the review prompt, and the value stays -1 when every message came from the
				// user side.
				int lastShopMsgPosition = -1;
				for (int i = data.size() - 1; i >= 0; i--)
				{
					if (!data.get(i).isFromUser)
					{
						lastShopMsgPosition = i;
						break;
					}
				}

				if (position == lastShopMsgPosition)
				{
					Message lastReviewMessage = null;
					for (int i = data.size() - 1; i >= 0; i--)
					{
						if (data.get(i).messageType.equals("Review"))
						{
							lastReviewMessage = data.get(i);
							break;
						}
					}

					// The prompt shows when no review message exists, or when the last one is from
					// an earlier day.
					if (lastReviewMessage == null)
						holder.MessageReview.setVisibility(View.VISIBLE);
					else
					{
						Date currentTime = new Date();
						// Compares year, month and day in the device's local time through the
						// deprecated Date getters, so a review sent earlier today hides the prompt
						// while one from yesterday at 23:59 does not.
						if (lastReviewMessage.time.getYear() == currentTime.getYear() && lastReviewMessage.time.getMonth() == currentTime.getMonth() && lastReviewMessage.time.getDate() == currentTime.getDate())
							holder.MessageReview.setVisibility(View.GONE);
						else
							holder.MessageReview.setVisibility(View.VISIBLE);
					}
				}
				else
					holder.MessageReview.setVisibility(View.GONE);
			}

			// Each cast relies on getItemViewType having mapped the same type string to the view
			// type whose holder onCreateViewHolder built; a new message type needs a case in all
			// three switches.
			switch (model.messageType)
			{
//			Text
				case "Text":
					TextMessageViewHolder textVH = (TextMessageViewHolder) holder;
					textVH.MessageText.setText(model.content);
					break;

//			Picture
				case "Picture":
					PictureMessageViewHolder picVH = (PictureMessageViewHolder) holder;
					picVH.Bind(model, mContext);
					break;

//			Audio
				case "Audio":
					AudioMessageViewHolder amVH = (AudioMessageViewHolder) holder;
					amVH.Bind(model, mContext);
					break;

//			Card
				case "Card":
					CardMessageViewHolder cardVH = (CardMessageViewHolder) holder;
					cardVH.Bind(model, mContext);
					break;

//			Link
				case "Link":
					LinkMessageViewHolder linkVH = (LinkMessageViewHolder) holder;
					linkVH.Bind(model, mContext);
					break;

//			Product
				case "Product":
					ProductMessageViewHolder productVH = (ProductMessageViewHolder) holder;
					productVH.Bind(model, mContext);
					break;

//			Review
				case "Review":
					// A review message shows only its notification line, with its detail
					// sub-layout hidden.
					ReviewMessageViewHolder reviewVH = (ReviewMessageViewHolder) holder;
					reviewVH.NotificationLayout.setVisibility(View.VISIBLE);
					reviewVH.SubLayout.setVisibility(View.GONE);

					// The wording depends on whether the viewer is the conversation's user or the
					// shop side.
					if (mConv.UserID.equals(AppState.Username))
						reviewVH.NotificationText.setText("您今天已评价");
					else
						reviewVH.NotificationText.setText("用户今天已评价");
					break;

//			Order Create
				case "OrderCreate":
					// The third argument tells the shared order holder which stage to render.
					OrderMessageViewHolder orderCreateVH = (OrderMessageViewHolder) holder;
					orderCreateVH.Bind(model, mContext, "Create");
					break;

//			Order Cancel
				case "OrderCancel":
					OrderMessageViewHolder orderCancelVH = (OrderMessageViewHolder) holder;
					orderCancelVH.Bind(model, mContext, "Cancel");
					break;

//			Order Pay
				case "OrderPay":
					OrderMessageViewHolder orderPayVH = (OrderMessageViewHolder) holder;
					orderPayVH.Bind(model, mContext, "Pay");
					break;

//			Order Ship
				case "OrderShip":
					OrderMessageViewHolder orderShipVH = (OrderMessageViewHolder) holder;
					orderShipVH.Bind(model, mContext, "Ship");
					break;

//			Order Confirm
				case "OrderConfirm":
					OrderMessageViewHolder orderConfirmVH = (OrderMessageViewHolder) holder;
					orderConfirmVH.Bind(model, mContext, "Confirm");
					break;

//			Order ApplicationRefundShip
				case "OrderApplicationRefundShip":
					OrderMessageViewHolder orderRefundApplicationVH = (OrderMessageViewHolder) holder;
					orderRefundApplicationVH.Bind(model, mContext, "ApplicationRefundShip");
					break;

//			Order Refunding
				case "OrderRefunding":
					OrderMessageViewHolder orderRefundingVH = (OrderMessageViewHolder) holder;
					orderRefundingVH.Bind(model, mContext, "Refunding");
					break;

//			Order ApplicationRefundNoShip
				case "OrderApplicationRefundNoShip":
					OrderMessageViewHolder orderRefundFinishVH = (OrderMessageViewHolder) holder;
					orderRefundFinishVH.Bind(model, mContext, "ApplicationRefundNoShip");
					break;

//			Order Review
				case "OrderReview":
					OrderMessageViewHolder orderReviewVH = (OrderMessageViewHolder) holder;
					orderReviewVH.Bind(model, mContext, "Review");
					break;

//			Order Takeout
				case "OrderTakeout":
					OrderMessageViewHolder takeOutVH = (OrderMessageViewHolder) holder;
					takeOutVH.Bind(model, mContext, "Pay");
					break;

//			Order GroupBuy
				case "OrderGroupBuy":
					OrderMessageViewHolder groupVH = (OrderMessageViewHolder) holder;
					groupVH.Bind(model, mContext, "Pay");
					break;
			}
		}
	}


	@Override
	public int getItemCount()
	{
		// An empty list still yields one row so the placeholder is drawn; that is why
		// getItemViewType and onBindViewHolder check data.size() before indexing.
		return data.size() > 0 ? data.size() : 1;
	}
}
