/*
 * Shows a paged list of posts fetched from the post/fav endpoint, with a login prompt panel driven
 * by AppState.IsLoggedIn and a placeholder view when the list comes back empty. onCreate builds
 * one ArrayList that the adapter, the click listener and both fetch callbacks read and change.
 * onResume and swipe-to-refresh call Refresh, which replaces the list, while scrolling near the
 * end calls LoadMoreFromApi, which appends the next page using the current list size as its
 * offset. mListGeneration, mIsLoadingMore and mNoMoreItems work together to stop repeated page
 * requests and to discard pages that arrive after a refresh.
 */
package io.almezo.post;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.FragmentListener;
import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.models.Post;
import io.almezo.models.PostList;
import io.almezo.post.shared.PostClickListener;
import io.almezo.post.shared.PostListAdapter;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PostFollowFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PostFollowFragment extends Fragment {
    public static final String TAG = "PostFollowFragment";
    View rootView;
    View mNotLoggedInView;

    private PostListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ArrayList<Post> mList;
    private LinearLayoutManager mLayoutManager;
    private FragmentListener mListener;
    private PostClickListener mPostClickListener;
    /**
     * Set just before a page request starts and cleared when it answers, so scroll events arriving
     * in between do not start another one.
     */
    private boolean mIsLoadingMore;
    /**
     * Set when a page comes back empty; paging stays off until a successful Refresh clears it.
     */
    private boolean mNoMoreItems;
    /**
     * Bumped on each successful Refresh; a page request captures the value at start, and its
     * result is dropped if the value has changed, because its offset was counted against the old
     * list.
     */
    private int mListGeneration;
    private View mNothingView;

    Activity activity;

    public PostFollowFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PostFollowFragment.
     */
    public static PostFollowFragment newInstance() {
        PostFollowFragment fragment = new PostFollowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list instance goes to the adapter and the click listener, so later clear and
        // add calls are seen by both; assigning a new list to mList would leave them holding the
        // old one.
        mList = new ArrayList<>();
        mAdapter = new PostListAdapter(this, mList);
        // onAttach runs before onCreate in the fragment lifecycle, so mListener is already set
        // when it is passed here.
        mPostClickListener = new PostClickListener(this, mList, mAdapter, mListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_follow, container, false);
        mNotLoggedInView = rootView.findViewById(R.id.notlogin);

        mNothingView = rootView.findViewById(R.id.nothing);

        ImageButton login = (ImageButton) rootView.findViewById(R.id.login_bt);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction("Login", null);
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });

        mAdapter.setItemClickListener(mPostClickListener);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.post_list);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last visible row is one of the last two: with 20 rows, position
                // 18 qualifies since 18 >= 20 - 2. With no rows, findLastVisibleItemPosition
                // returns -1, and -1 >= -2 also qualifies.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    // The flag is raised before the request so that later scroll callbacks skip
                    // until the callback lowers it.
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return rootView;
    }

    public void LoadMoreFromApi() {
        final int generation = mListGeneration;
        GetJsonTask<PostList> task = new GetJsonTask<PostList>(PostList.class);
        task.setAsyncTaskListener(new AsyncTaskListener<PostList>() {
            @Override
            public void onPostExecute(PostList result) {
                // A Refresh that changed the generation already reset mIsLoadingMore, so returning
                // here leaves the flag as Refresh set it.
                if (generation != mListGeneration) {
                    return;
                }
                // Only the flag is cleared on failure, and mNoMoreItems stays false, so the next
                // scroll near the end tries again.
                if (result == null) {
                    Log.e(TAG, "Get Json Failed");
                    mIsLoadingMore = false;
                    return;
                }

                mIsLoadingMore = false;

                if (result.items.size() == 0){
                    mNoMoreItems = true;
                } else {
                    for (int i = 0; i < result.items.size(); i++) {
                        Post model = result.items.get(i);
                        DataStore.from(getActivity()).StorePost(model);
                        mList.add(model);
                    }
                }

                mRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        });
        // The offset is the number of posts already held: with 20 loaded, the request carries
        // offset=20.
        task.execute(new String[]{AppState.BASE_URL + "post/fav?expand=shop,assets&select=*,shop.*,assets.*,shop.logoAsset.*&offset=" + mList.size()});
    }

    /**
     * Requests the first page with no offset and, on success, swaps it in for the whole list.
     */
    private void Refresh() {
        GetJsonTask<PostList> task = new GetJsonTask<PostList>(PostList.class);
        task.setAsyncTaskListener(new AsyncTaskListener<PostList>() {
            @Override
            public void onPostExecute(PostList result) {
                // A failed refresh keeps the current list and paging flags and only stops the
                // spinner.
                if (result == null) {
                    Log.e(TAG, "Get Data Failed");
                    mRefreshLayout.setRefreshing(false);
                    return;
                }
                // Clearing and bumping the generation together make any page request still pending
                // discard its result, and resetting both flags turns paging back on.
                mList.clear();
                mListGeneration++;
                mIsLoadingMore = false;
                mNoMoreItems = false;
                for (int i = 0; i < result.items.size(); i++) {
                    Post model = result.items.get(i);
                    DataStore.from(getActivity()).StorePost(model);
                    mList.add(model);
                }

                if (mList.size() == 0) {
                    mNothingView.setVisibility(View.VISIBLE);
                } else {
                    mNothingView.setVisibility(View.GONE);
                }

                mAdapter.notifyDataSetChanged();
                mRefreshLayout.setRefreshing(false);
                // Any successful answer hides the login prompt, whatever onResume set from
                // AppState.
                mNotLoggedInView.setVisibility(View.GONE);
            }
        });

        task.execute(new String[]{AppState.BASE_URL + "post/fav?expand=shop,assets&select=*,shop.*,assets.*,shop.logoAsset.*"});
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentListener; otherwise the cast fails and is
            // rethrown with a message naming the activity.
            mListener = (FragmentListener) activity;
            mListener.onFragmentAttached("PostFollowFragment");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is set from AppState on every resume, before Refresh, which hides the panel
        // again once data arrives.
        if (AppState.IsLoggedIn) {
            mNotLoggedInView.setVisibility(View.GONE);
        } else {
            mNotLoggedInView.setVisibility(View.VISIBLE);
        }

        if (mListener != null) {
            mListener.onFragmentResumed("PostFollowFragment", null);
        }
        // Each resume refetches the first page and replaces the list.
        Refresh();
    }
}
