/*
 * Shows one scene as a pull-to-refresh list of shop sections loaded from the API by scene ID.
 * newInstance stores the scene ID and name as arguments, and onCreate reads them and builds the
 * adapter around a section list. Refresh later clears and refills that list in place, and onResume
 * starts the first load only while it is empty. Taps on a section's header, shop cards or action
 * buttons reach SceneSectionClickListener, which turns them into intents or fragment-interaction
 * events depending on the shop's status and the login state.
 */
package io.almezo.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Scene;
import io.almezo.models.Shop;
import io.almezo.models.ShopSection;
import io.almezo.models.ShopSectionList;
import io.almezo.shop.scene.ShopSceneAdapter;

import java.util.ArrayList;

public class ShopSceneFragment extends BaseFragment
{
	public static final String TAG = "ShopSceneFragment";
	/**
	 * Read from the arguments in onCreate and passed to getSceneData on every Refresh.
	 */
	private String mSceneID;
	private String mSceneName;
	private Scene mScene;

	private View mLoadingView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Passed to the adapter in onCreate; Refresh clears and refills this same object rather than
	 * replacing it, so notifyDataSetChanged redraws from the new contents.
	 */
	private ArrayList<ShopSection> mSections;
	private ShopSceneAdapter mAdapter;
	private SceneSectionClickListener mClickListener;

	public ShopSceneFragment()
	{
	}

	/**
	 * Picks the action by the id of the clicked view: header opens the category screen, item_1 and
	 * item_2 open shop details, and action_1 and action_2 run the shop action, where the 1 and 2
	 * views stand for the shops at index 0 and 1 of the section.
	 */
	class SceneSectionClickListener implements ItemClickListener
	{
		public void onItemClick(View v, int position) {
			// NO_POSITION means the row has no valid adapter position, so there is no section to
			// look up.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			final ShopSection section = mSections.get(position);
			if(v.getId() == R.id.header){
				headerClicked(section);
			}
			if(v.getId() == R.id.item_1){
				final Shop shop = section.shops.get(0);
				itemClicked(shop);
			}
			if(v.getId() == R.id.item_2){
				final Shop shop = section.shops.get(1);
				itemClicked(shop);
			}
			if(v.getId() == R.id.action_1){
				final Shop shop = section.shops.get(0);
				actionClicked(shop);
			}
			if(v.getId() == R.id.action_2){
				final Shop shop = section.shops.get(1);
				actionClicked(shop);
			}
		}
		/**
		 * Does nothing unless the section has a category href and DataStore resolves it to a
		 * category; only then is the category screen started with that category's apiId.
		 */
		private void headerClicked(ShopSection section){
			if(section.category == null || section.category.href == null){
				return;
			}
			Category cat = DataStore.from(ShopSceneFragment.this).GetCategoryByHref(section.category.href);
			if (cat != null) {
				Intent intent = new Intent("io.almezo.shop.more");
				intent.putExtra("CategoryID", cat.apiId);
				startIntent(intent);
			}

		}
		private void itemClicked(Shop shop){
			Intent intent = new Intent("io.almezo.shop.detail");
			intent.putExtra("ShopID", shop.apiId);
			startIntent(intent);

		}
		/**
		 * For an Unclaimed shop the action dials the trimmed number when it is non-blank and opens
		 * the map otherwise, so a telephone of "  " goes to the map. Any other status opens a
		 * chat, or the login dialog when no one is logged in. status must not be null, since
		 * equals is called on it.
		 */
		private void actionClicked(Shop shop){
			if(shop.status.equals("Unclaimed")){
				if(shop.telephone == null || shop.telephone.trim().equals("")){
					Intent intent = new Intent("io.almezo.shop.map");
					intent.putExtra("ShopID", shop.apiId);
					startIntent(intent);
				}
				else{

					Intent intent = new Intent("io.almezo.shop.phone");
					intent.putExtra("Number", shop.telephone.trim());
					startIntent(intent);
				}
			}
			else {
				if (AppState.IsLoggedIn) {
					Intent intent = new Intent();
					intent.putExtra("ShopID", shop.apiId);
					intent.putExtra("UpState", "BACK");
					// The shop ID and the UpState value travel to the host under the NewChat key.
					mListener.onFragmentInteraction("NewChat", intent);
				} else {
					mListener.onFragmentInteraction("LoginDialog", null);
				}
			}

		}
	}

	public static ShopSceneFragment newInstance(String sceneName, String sceneID) {
		ShopSceneFragment fragment = new ShopSceneFragment();
		Bundle args = new Bundle();
		args.putString("SceneID", sceneID);
		args.putString("SceneName", sceneName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSceneID = getArguments().getString("SceneID");
		mSceneName = getArguments().getString("SceneName");

		mSections = new ArrayList<ShopSection>();
		mAdapter = new ShopSceneAdapter(mSections, this.getActivity());
		mClickListener = new SceneSectionClickListener();
		mAdapter.setItemClickListener(mClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_shop_scene, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Refresh();
			}
		});
		mLoadingView = rootView.findViewById(R.id.loading);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.shop_new_list);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mAdapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while nothing is shown yet, so returning to the fragment keeps the earlier
		// sections; the loading view covers this first load, and later loads come from the swipe
		// gesture.
		if(mSections.size() == 0){
			mLoadingView.setVisibility(View.VISIBLE);
			Refresh();
		}
	}

	@Override
	public boolean isEmbedded() { return false; }

	@Override
	public String getTitle() {
		// Falls back to a fixed title when no scene name was passed.
		return !TextUtils.isEmpty(mSceneName) ? mSceneName : "周边";
	}

	@Override
	public boolean shouldShowToolbar() { return true; }

	@Override
	public boolean shouldShowTabBar() { return false; }

	public void Refresh(){
		AlmezoVolleyClient.with(getActivity()).getSceneData(mSceneID, new AlmezoApiHandler<ShopSectionList>() {
			public void onSuccess(final int statusCode, final ShopSectionList response) {
				// The list is cleared only once a response arrives, so a failed refresh leaves the
				// previous sections on screen.
				mSections.clear();
				for (int i = 0; i < response.items.size(); i++) {
					ShopSection model = response.items.get(i);
					for (int j = 0; j < model.shops.size(); j++) {
					}
					mSections.add(model);
				}

				mAdapter.notifyDataSetChanged();
				// Both indicators are reset on success and on failure, whichever of them started
				// the load.
				mLoadingView.setVisibility(View.GONE);
				mSwipeRefreshLayout.setRefreshing(false);
			}

			public void onFailure(final int statusCode, final String response){
				mLoadingView.setVisibility(View.GONE);
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}
}
