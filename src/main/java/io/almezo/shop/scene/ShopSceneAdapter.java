package io.almezo.shop.scene;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.ShopSection;
import io.almezo.shop.R;

import java.util.ArrayList;

/**
 * One SceneSectionViewHolder row per section of a scene. Items are read straight from the
 * caller's list, so changes to it need a notify call.
 */
public class ShopSceneAdapter extends RecyclerView.Adapter<SceneSectionViewHolder> {

	public static final String TAG = "ShopSceneAdapter";

	private ArrayList<ShopSection> mSections;
	private Activity mActivity;
	private ItemClickListener mItemClickListener;

	public ShopSceneAdapter(ArrayList<ShopSection> sections, Activity activity) {
		mSections = sections;
		mActivity = activity;
	}

	/**
	 * The listener is captured when a holder is made, so set it before the list first lays out.
	 */
	public void setItemClickListener(ItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public SceneSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_scene_section, parent, false);
		return new SceneSectionViewHolder(view, mItemClickListener);
	}

	@Override
	public void onBindViewHolder(SceneSectionViewHolder holder, int position) {
		holder.Bind(mSections.get(position), mActivity);
	}

	@Override
	public int getItemCount() {
		return mSections.size();
	}
}
