/*
 * Fetches one page of posts near a landmark and stores each post locally before handing the list
 * back. Callers chain with, near, category, range, order and offset to fill the query fields, then
 * execute the task. doInBackground builds the request URL from those fields and ignores the URLs
 * it is passed. It then lets the parent task fetch and parse the PostList, and writes every
 * returned post to the DataStore.
 */
package io.almezo.post.async;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.almezo.common.AppState;
import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.models.Post;
import io.almezo.models.PostList;

import java.util.ArrayList;

public class GetMorePostsTask extends GetJsonTask<PostList>{

	// Global Variables
	// ------------------------------------------------------------------------------------------
	private String mLandmarkID;
	private String mCategoryName;
	private int mOffset;
	private int mRange;
	private int mOrder;
	/**
	 * Sent as given, without URL encoding, so anything added here must already be valid inside a
	 * query string.
	 */
	private String mExpand = "shop,shop.logoAsset,assets";
	private String mSelect = "*,shop.*,assets.*,shop.logoAsset.*";
	private Context mContext;
	// End Declaration ---------------------------------------------------------------------------
	public GetMorePostsTask(Context context) {
		super(PostList.class);
		this.mContext = context;
	}
	// Global Methods
	// ------------------------------------------------------------------------------------------
	public static GetMorePostsTask with(Context context){
		return new GetMorePostsTask(context);
	}
	public GetMorePostsTask near(String lmId){
		this.mLandmarkID = lmId;
		return this;
	}
	public GetMorePostsTask category(String ctgName){
		this.mCategoryName = ctgName;
		return this;
	}
	
	public GetMorePostsTask offset(int offset){
		this.mOffset = offset;
		return this;
	}
	
	public GetMorePostsTask range(int range){
		mRange = range;
		return this;
	}
	
	public GetMorePostsTask order(int order){
		this.mOrder = order;
		return this;
	}

	// End Methods -------------------------------------------------------------------------------
	// Overrode Methods
	// ------------------------------------------------------------------------------------------
	@Override  
    protected PostList doInBackground(String... urls) {
		// Without a landmark no request is made and the task yields null, the same result as a
		// failed fetch.
		if (mLandmarkID == null) return null;
		String url = AppState.BASE_URL+ "landmark/"+mLandmarkID+"/posts?";
		// queries
		ArrayList<String> mQueries = new ArrayList<String>();
		if (mCategoryName != null) mQueries.add("category=" + Uri.encode(mCategoryName));
		// Range, order and offset are sent only when positive, so zero or a negative value leaves
		// them out. For example, near("7").category("a b").range(5) gives
		// landmark/7/posts?category=a%20b&range=5&expand=...&select=...
		if (mRange > 0) mQueries.add("range=" +mRange);
		if (mOrder > 0) mQueries.add("order="+mOrder);
		if (mExpand != null) mQueries.add("expand=" + mExpand);
		if (mSelect != null ) mQueries.add("select=" + mSelect);
		if (mOffset > 0) mQueries.add("offset=" + mOffset);
		// append
		url += TextUtils.join("&", mQueries);
		
		PostList posts = super.doInBackground(url);
		if (posts == null) return null;
		
		for (int i = 0; i < posts.items.size(); i++) {
			Post post = posts.items.get(i);
			DataStore.from(mContext).StorePost(post);
		}
		return posts;
	}
	// End Methods -------------------------------------------------------------------------------
}
