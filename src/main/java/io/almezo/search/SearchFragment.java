/*
 * Runs a search entry screen with a text field, six slots that show hot keywords from the server,
 * and a card of up to five recent queries stored in the "QM" SharedPreferences file. Each onResume
 * focuses the field and calls initRecent, which requests suggestions and rebuilds the recent list
 * from the keys Search1 to Search5. Every search route, whether the Enter key, a keyword slot or a
 * recent row, goes through onSearch, which hides the keyboard, records the query with saveQuery
 * and starts an intent with ACTION_SEARCH. mRecentArray is shared by the list adapter, saveQuery,
 * initRecent and the reset button, while mHotKeys and mHotKeyOffset drive the paging in
 * updateViews.
 */
package io.almezo.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;
import io.almezo.models.HotWordList;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "SearchFragment";

    /**
     * Intent action names built on the package namespace; onSearch fires ACTION_SEARCH with the
     * query in the "QueryString" extra.
     */
    public static final String NAMESPACE         = "io.almezo.search";
    public static final String ACTION_SEARCH     = "io.almezo.search.search";
    public static final String ACTION_PRODUCT    = "io.almezo.search.product";
    public static final String ACTION_ORDER      = "io.almezo.search.order";
    public static final String ACTION_CALL       = "io.almezo.search.call";
    public static final String ACTION_CHAT       = "io.almezo.search.chat";
    public static final String ACTION_SHOP_PRODUCTS = "io.almezo.search.shop.products";
    public static final String ACTION_ORDER_PRODUCTS = "io.almezo.search.order.products";
    public static final String ACTION_SHOP_DETAIL = "io.almezo.search.shop.detail";
    /**
     * These two actions sit under io.almezo.order rather than under NAMESPACE like the rest.
     */
    public static final String ACTION_PAY = "io.almezo.order.pay";
    public static final String ACTION_PAY_SUCCESS = "io.almezo.order.paysuccess";

    /**
     * Extra keys for ids and a count.
     */
    public static final String ARG_ORDER_ID = "OrderID";
    public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_PRODUCT_ID = "ProductID";
    public static final String ARG_NUMBER = "Number";

    private EditText mSearchField;
    private View mCancelButton;
    private TextView mTerm1Text;
    private TextView mTerm2Text;
    private TextView mTerm3Text;
    private TextView mTerm4Text;
    private TextView mTerm5Text;
    private TextView mTerm6Text;
    private View mRandomText;

    private CardView mRecentCard;
    private ListView mRecentListView;
    private View mResetButton;
    private ArrayAdapter mRecentAdapter;

    /**
     * Newest query first, at most five entries; the ArrayAdapter is built over this same list, so
     * changing it and calling notifyDataSetChanged updates the rows.
     */
    private ArrayList<String> mRecentArray = new ArrayList<String>();
    /**
     * Keyword strings from the last successful suggestion response, in response order.
     */
    private ArrayList<String> mHotKeys = new ArrayList<String>();
    /**
     * Index in mHotKeys of the first keyword for the next page; updateViews moves it forward by
     * six and wraps it to 0.
     */
    private int mHotKeyOffset = 0;

    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        SearchFragment f = new SearchFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are bound in onCreateView, which runs before onResume, so the field exists here.
        mSearchField.requestFocus();
        // Runs on every resume, so suggestions are fetched again and the recent list is reloaded
        // from storage each time the screen returns.
        initRecent();
    }

    private void bindViews(View rootView) {
        mSearchField = (EditText) rootView.findViewById(R.id.search_field);
        mCancelButton = rootView.findViewById(R.id.cancel_btn);
        mTerm1Text = (TextView) rootView.findViewById(R.id.term1_text);
        mTerm2Text = (TextView) rootView.findViewById(R.id.term2_text);
        mTerm3Text = (TextView) rootView.findViewById(R.id.term3_text);
        mTerm4Text = (TextView) rootView.findViewById(R.id.term4_text);
        mTerm5Text = (TextView) rootView.findViewById(R.id.term5_text);
        mTerm6Text = (TextView) rootView.findViewById(R.id.term6_text);
        mRandomText = rootView.findViewById(R.id.random_btn);
        mRecentCard = (CardView) rootView.findViewById(R.id.recent_card);
        mRecentListView = (ListView) rootView.findViewById(R.id.recent_list);
        // The adapter wraps mRecentArray itself, so row position i always indexes mRecentArray at
        // i.
        mRecentAdapter = new ArrayAdapter(getActivity(),R.layout.item_search_recent, mRecentArray);
        mRecentListView.setAdapter(mRecentAdapter);
        mResetButton = rootView.findViewById(R.id.reset_btn);
    }

    private void attachListeners() {
        mCancelButton.setOnClickListener(this);
        mTerm1Text.setOnClickListener(this);
        mTerm2Text.setOnClickListener(this);
        mTerm3Text.setOnClickListener(this);
        mTerm4Text.setOnClickListener(this);
        mTerm5Text.setOnClickListener(this);
        mTerm6Text.setOnClickListener(this);
        mResetButton.setOnClickListener(this);
        mRandomText.setOnClickListener(this);
        mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Fills the field with the chosen recent query before searching, so the text shows
                // what was searched.
                mSearchField.setText(mRecentArray.get(i));
                onSearch(mRecentArray.get(i));
            }
        });
        mSearchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of an Enter press searches, so one press does not fire
                // twice on the up event.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String query = mSearchField.getText().toString();

                    // Whitespace-only or empty input is ignored, but a non-empty query is passed
                    // on untrimmed, surrounding spaces included.
                    if (query.trim().length() > 0) {
                        onSearch(query);
                    }
                }
                // Returns false so the key event is not consumed and normal handling of the field
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            TransitionHelper.with(this).pop();
        }

        // Each slot searches with the text it is currently showing, as set by updateViews.
        if (v.getId() == R.id.term1_text) {
            String query = mTerm1Text.getText().toString();
            onSearch(query);
        }
        if (v.getId() == R.id.term2_text) {
            String query = mTerm2Text.getText().toString();
            onSearch(query);
        }
        if (v.getId() == R.id.term3_text) {
            String query = mTerm3Text.getText().toString();
            onSearch(query);
        }
        if (v.getId() == R.id.term4_text) {
            String query = mTerm4Text.getText().toString();
            onSearch(query);
        }
        if (v.getId() == R.id.term5_text) {
            String query = mTerm5Text.getText().toString();
            onSearch(query);
        }
        if (v.getId() == R.id.term6_text) {
            String query = mTerm6Text.getText().toString();
            onSearch(query);
        }
        if (v.getId() == R.id.reset_btn) {
            // Clears the in-memory list first so the adapter shows no rows after
            // notifyDataSetChanged.
            mRecentArray.clear();
            SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Writes null for Search1 to Search5; SharedPreferences treats a null string as
            // removing the key, so initRecent later finds none of them.
            for (int i = 0; i < 5; i++) {
                editor.putString("Search" + (i + 1), null);
            }
            editor.commit();
            mRecentAdapter.notifyDataSetChanged();
            mRecentCard.setVisibility(View.GONE);
        }
        // Shows the next page of up to six keywords from the already loaded list, without a new
        // request.
        if (v.getId() == R.id.random_btn) {
            updateViews();
        }

    }

    private void getSearchSuggestions() {
        // Sends the position values from AppState with the request; the response arrives through
        // the handler.
        AlmezoVolleyClient.with(this).getSearchSuggestions(AppState.Lat, AppState.Lng, new AlmezoApiHandler<HotWordList>() {
            @Override
            public void onSuccess(int statusCode, HotWordList response) {
                // Replaces the old keywords but leaves mHotKeyOffset as it was, so paging resumes
                // at the same index and wraps to 0 if the new list is shorter.
                mHotKeys.clear();
                for (int i = 0; i < response.items.size(); i++) {
                    mHotKeys.add(response.items.get(i).key);
                }
                HideImm();
                // Shows the first page from the current offset as soon as the keywords arrive.
                updateViews();

            }

            @Override
            public void onFailure(int statusCode, String response) {
                showNetworkToast();
            }
        });
    }

    private void updateViews() {
        // Wraps to the first page once the offset passes the end, and also when the list is empty.
        if (mHotKeyOffset >= mHotKeys.size()) {
            mHotKeyOffset = 0;
        }
        // Example with 8 keywords: at offset 0, slots 1 to 6 show items 0 to 5 and the offset
        // becomes 6; the next call fills slots 1 and 2 with items 6 and 7, hides slots 3 to 6 and
        // sets the offset to 12; the call after that wraps to 0.
        if (mHotKeyOffset + 0 < mHotKeys.size()) {
            mTerm1Text.setText(mHotKeys.get(mHotKeyOffset + 0));
            mTerm1Text.setVisibility(View.VISIBLE);
        } else {
            // Empty slots are cleared and set to GONE, so a blank slot cannot be seen or tapped.
            mTerm1Text.setText("");
            mTerm1Text.setVisibility(View.GONE);
        }
        if (mHotKeyOffset + 1 < mHotKeys.size()) {
            mTerm2Text.setText(mHotKeys.get(mHotKeyOffset + 1));
            mTerm2Text.setVisibility(View.VISIBLE);
        } else {
            mTerm2Text.setText("");
            mTerm2Text.setVisibility(View.GONE);
        }
        if (mHotKeyOffset + 2 < mHotKeys.size()) {
            mTerm3Text.setText(mHotKeys.get(mHotKeyOffset + 2));
            mTerm3Text.setVisibility(View.VISIBLE);
        } else {
            mTerm3Text.setText("");
            mTerm3Text.setVisibility(View.GONE);
        }
        if (mHotKeyOffset + 3 < mHotKeys.size()) {
            mTerm4Text.setText(mHotKeys.get(mHotKeyOffset + 3));
            mTerm4Text.setVisibility(View.VISIBLE);
        } else {
            mTerm4Text.setText("");
            mTerm4Text.setVisibility(View.GONE);
        }
        if (mHotKeyOffset + 4 < mHotKeys.size()) {
            mTerm5Text.setText(mHotKeys.get(mHotKeyOffset + 4));
            mTerm5Text.setVisibility(View.VISIBLE);
        } else {
            mTerm5Text.setText("");
            mTerm5Text.setVisibility(View.GONE);
        }
        if (mHotKeyOffset + 5 < mHotKeys.size()) {
            mTerm6Text.setText(mHotKeys.get(mHotKeyOffset + 5));
            mTerm6Text.setVisibility(View.VISIBLE);
        } else {
            mTerm6Text.setText("");
            mTerm6Text.setVisibility(View.GONE);
        }
        // The offset moves by six even when fewer slots were filled; the wrap check at the top
        // handles that.
        mHotKeyOffset += 6;
    }

    private void onSearch(String query) {
        KeyboardUtil.hideKeyboard(getActivity());
        // Records the query before leaving, so it is in storage when initRecent reloads on return.
        saveQuery(query);
        Intent intent = new Intent(ACTION_SEARCH);
        intent.putExtra("QueryString", query);
        startIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    private void saveQuery(String query) {
        SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A repeated query changes nothing, neither its position nor storage, so only new queries
        // become the newest entry.
        if (!mRecentArray.contains(query)) {
            // New queries go to index 0 because the list is ordered newest first.
            mRecentArray.add(0, query);
            if (mRecentArray.size() > 5) {
                // Drops the oldest entry, which is at index 5 after the insert, to keep the list
                // at five.
                mRecentArray.remove(5);
                // Search5 holds the newest query, Search1 the oldest
                for (int j = 0; j < mRecentArray.size(); j++) {
                    // Rewrites every key because each entry's slot shifts by one;
                    // mRecentArray.get(4 - j) puts the newest, index 0, under Search5.
                    editor.putString("Search" + (j + 1), mRecentArray.get(5 - j - 1));
                }
            } else {
                // Below five entries only the new key is written, matching the list size: the
                // first query goes to Search1 and the second to Search2.
                editor.putString("Search" + mRecentArray.size(), query);
            }
            // commit writes the changes synchronously; the recent list view itself is refreshed by
            // initRecent on the next resume.
            editor.commit();
        }
    }

    private void initRecent() {
        // Starts the asynchronous suggestion request before reading storage; the response updates
        // the keyword slots later.
        getSearchSuggestions();
        mRecentArray.clear();
        SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        // Keys are read from Search5 down to Search1, so the list comes out newest first; missing
        // keys are skipped.
        if (sp.getString("Search5", null) != null) {
            mRecentArray.add(sp.getString("Search5", null));
        }
        if (sp.getString("Search4", null) != null) {
            mRecentArray.add(sp.getString("Search4", null));
        }
        if (sp.getString("Search3", null) != null) {
            mRecentArray.add(sp.getString("Search3", null));
        }
        if (sp.getString("Search2", null) != null) {
            mRecentArray.add(sp.getString("Search2", null));
        }
        if (sp.getString("Search1", null) != null) {
            mRecentArray.add(sp.getString("Search1", null));
        }
        mRecentAdapter.notifyDataSetChanged();

        // Hides the recent card when no stored queries exist, for example after a reset.
        mRecentCard.setVisibility(mRecentArray.size() > 0 ? View.VISIBLE : View.GONE);
    }
    private void HideImm(){
        // Uses whichever view currently has focus in the activity; with none focused the keyboard
        // is left alone.
        View focusView=this.getActivity().getCurrentFocus();
        if (focusView!=null){
            InputMethodManager localInputMethodManager ;
            localInputMethodManager=(InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            localInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
