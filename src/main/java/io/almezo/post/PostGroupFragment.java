/*
 * Shows one post group's posts in a paged list with pull-to-refresh. getData is the only loader. A
 * refresh reloads from offset zero and replaces the list, while scrolling near the end appends the
 * next page, using the current list size as the offset. mIsLoading keeps requests from
 * overlapping, and mNoMore stops paging after an empty page. The adapter and the click listener
 * share the same mList instance, so it is changed in place and never reassigned.
 */
package io.almezo.post;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.PostGroup;
import io.almezo.models.PostList;
import io.almezo.post.group.PostGroupAdapter;
import io.almezo.post.group.PostGroupClickListener;

import java.util.ArrayList;

public class PostGroupFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "PostGroupFragment";

    private String mGroupID;
    private ArrayList<Post> mList;
    private PostGroupAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private PostGroupClickListener mPostClickListener;
    private View mEmptyView;

    //标记是否正在加载或是否已进行到最后一页
    private boolean mIsLoading;
    private boolean mNoMore;


    public static PostGroupFragment newInstance(PostGroup group) {
        PostGroupFragment fragment = new PostGroupFragment();

        Bundle args = new Bundle();
        // The group id travels in the arguments so it survives the fragment being recreated.
        // onCreate reads it back under the same key.
        args.putString("PostGroupID", group.apiId);
        fragment.setArguments(args);
        return fragment;
    }

    public PostGroupFragment() {

    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupID = getArguments().getString("PostGroupID");
        mList = new ArrayList<>();
        mAdapter = new PostGroupAdapter(this, mList);
        mPostClickListener = new PostGroupClickListener(getContext(), this, mList);
        mAdapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post_group, container, false);

        mEmptyView = rootView.findViewById(R.id.empty_view);

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.post_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // Loads more once the last visible row is one of the final two. With 20 items,
                // reaching position 18 requests the page at offset 20.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoading && !mNoMore) {
                    getData(false);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads from the start, so returning to this tab shows fresh posts.
        getData(true);
    }

    private void getData(final boolean forceRefresh) {
        // A call made while a request is in flight is dropped, including a pull-to-refresh. Its
        // spinner is then stopped by the running request's callback.
        if (mIsLoading) return;

        mIsLoading = true;

        // The offset is the number of posts already held: with 40 posts loaded, the next page
        // starts at 40.
        int offset = mList.size();

        if (forceRefresh) {
            offset = 0;
            // A refresh may find new posts, so the end-of-list flag is reset.
            mNoMore = false;
        }

        AlmezoVolleyClient.with(getActivity()).getPostGroupData(mGroupID, offset, new AlmezoApiHandler<PostList>() {
            @Override
            public void onSuccess(int statusCode, PostList response) {
                mIsLoading = false;

                if (forceRefresh) {
                    // The list is cleared only now, on success, so the old posts stay visible
                    // while a refresh is running.
                    mList.clear();
                }

                // An empty page marks the end of the list. A refresh that returns nothing
                // therefore leaves an empty list with paging stopped.
                if(response.items.size() == 0) {
                    mNoMore = true;
                }else{
                    mList.addAll(response.items);
                }

                if (mList.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }

                mRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "Failure: " + response);
                // TODO: Show error message when failed

                mIsLoading = false;

                // A failed refresh empties the list and shows the empty view. A failed page load
                // keeps the posts already shown.
                if (forceRefresh) {
                    mList.clear();
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                mRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(final View view, final int position) {
        // The click can arrive with NO_POSITION from a row that is being removed or rebound, and
        // that value cannot index mList.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final Post post = mList.get(position);
        if (view.getId() == R.id.post_delete) {

            AlmezoVolleyClient.with(this).deletePost(post, new AlmezoApiHandler<Post>() {
                @Override
                public void onSuccess(int statusCode, Post response) {
                    // The request can finish after the fragment is detached, when there is no
                    // context to show a toast.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "动态删除成功！", Toast.LENGTH_SHORT).show();
                    }
                    // The post is looked up again by id, since the list may have been reloaded or
                    // shortened.
                    for (int i = 0; i < mList.size(); i++) {
                        if (String.valueOf(mList.get(i).apiID).equals(String.valueOf(post.apiID))) {
                            mList.remove(i);
                            // Removing only this row lets the list animate the deletion instead of
                            // redrawing every row.
                            mAdapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    showNetworkToast();
                }
            });
        } else {
            mPostClickListener.onItemClick(view, position);
        }
    }
}
