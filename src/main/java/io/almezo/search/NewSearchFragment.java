/*
 * Shows a recycler list backed by RecommendAdapter and routes row clicks back to this fragment.
 * The adapter is created in onCreate, and onCreateView then binds it to the RecyclerView, so
 * onCreate must run first. onItemClick picks a branch by the clicked view's id: the back id pops
 * this fragment through TransitionHelper, and each other known id shows a short toast with a fixed
 * label. A scroll listener checks whether the list is near its end, guarded by two flags. The
 * keyboard is hidden on pause.
 */
package io.almezo.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;
import io.almezo.search.result.RecommendAdapter;

/**
 * Also acts as the adapter's ItemClickListener, so all row clicks arrive in onItemClick.
 */
public class NewSearchFragment extends BaseFragment implements ItemClickListener {
    public static final String TAG = "NewSearchFragment";

    /**
     * Built in onCreate rather than onCreateView, so it already exists when bindViews attaches it
     * to the RecyclerView.
     */
    private RecommendAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * Both flags start false and gate the near-end branch of the scroll listener alongside the
     * position test.
     */
    private boolean mIsLoadingMore = false;
    private boolean mNoMoreItems = false;

    public NewSearchFragment() {}

    /**
     * Attaches an empty Bundle so getArguments() returns a non-null value for this fragment.
     */
    public static NewSearchFragment newInstance() {
        NewSearchFragment f = new NewSearchFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
    @Override
    public boolean shouldShowToolbar() {
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new RecommendAdapter(getContext());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_around_search_new, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;


    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void bindViews(View rootView) {
        mRecyclerView=(RecyclerView) rootView.findViewById(R.id.around_new);
        // Tells the RecyclerView that adapter content changes do not change its own size, which
        // lets it skip some layout passes.
        mRecyclerView.setHasFixedSize(true);
        // Kept in a field because the scroll listener asks it for positions and item counts.
        mLayoutManager=new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
    }
    private void attachListeners() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Example: with 20 items the test passes once the last visible position reaches 18
                // (20 - 2), and fails at 17.
                if(lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    // Near the end of the list; nothing is loaded here
                }
                // Forwards to the base implementation after the check.
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Registers this fragment so onItemClick receives the adapter's click events.
        mAdapter.setItemClickListener(this);
    }
    private void HideImm(){
        View focusView=getActivity().getCurrentFocus();
        if (focusView!=null){
            InputMethodManager localInputMethodManager ;
            localInputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            localInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the fragment pauses, so it does not stay open over the next
        // screen.
        KeyboardUtil.hideKeyboard(getActivity());

    }

    @Override
    public void onItemClick(View view, int position) {
        // Each id is tested in its own if with no else, so all the comparisons run, and at most
        // one matches because the ids differ.
        if (view.getId()==R.id.goto_back){
            // The back control pops this fragment instead of showing a toast.
            TransitionHelper.with(this).pop();
        }
        if (view.getId()==R.id.life_convenient){
            Toast.makeText(getContext(),"生活便利",Toast.LENGTH_SHORT).show();
        }
        if (view.getId()==R.id.maintenance_of_domestic){
            Toast.makeText(getContext(), "维修家政", Toast.LENGTH_SHORT).show();
        }
        if (view.getId()==R.id.food_away){
            Toast.makeText(getContext(), "美食外卖", Toast.LENGTH_SHORT).show();
        }
        if (view.getId()==R.id.entertainment){
            Toast.makeText(getContext(), "休闲娱乐", Toast.LENGTH_SHORT).show();
        }
        if (view.getId()==R.id.medicine){
            Toast.makeText(getContext(), "医药", Toast.LENGTH_SHORT).show();
        }
        if (view.getId()==R.id.educational_training){
            Toast.makeText(getContext(), "教育培训", Toast.LENGTH_SHORT).show();
        }
        if (view.getId()==R.id.public_information){
            Toast.makeText(getContext(), "公共信息", Toast.LENGTH_SHORT).show();
        }
        if (view.getId()==R.id.almezo_shop){
            Toast.makeText(getContext(), "阡陌店", Toast.LENGTH_SHORT).show();
        }
        if (view.getId()==R.id.recommend_text){
            Toast.makeText(getContext(), "推荐店铺", Toast.LENGTH_SHORT).show();
        }

    }
}
