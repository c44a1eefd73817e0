/*
 * Lets the user compose a post of text plus up to nine local images and send it to the shop's API.
 * Tapping the grid's add cell asks the listener to open a gallery picker, whose chosen paths come
 * back through onActivityResult. Tapping a thumbnail pushes a ShowImageFragment, whose deletions
 * come back through DeleteImage. Sending first uploads every image in parallel and records each
 * returned href by local path. Only when the last upload reports does SendPost build the post and
 * call the API, after which the sending overlay shows success or the server's error.
 */
package io.almezo.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.common.async.DelayTask;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.AssetList;
import io.almezo.models.ErrorMessage;
import io.almezo.models.Post;
import io.almezo.models.Shop;

import java.util.ArrayList;
import java.util.HashMap;

public class PublishPostFragment extends BaseFragment {

    /**
     * Local paths of the chosen images, in display order. The adapter holds this same list, so
     * every change must be followed by a notify call.
     */
    private ArrayList<String> mList;
    /**
     * Maps a local path to the href its upload returned; a path whose upload gave no href has no
     * entry.
     */
    private HashMap<String, String> mMap;
    public static final String TAG = "PublishPostFragment";
    public static final String GALLERY = "PublishGallery";
    private RecyclerView mImageGrid;
    private PublishPostAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private TextView mContentText;
    private View mSendingView;
    private TextView mSendingText;
    private View mSendingProgress;
    private View mSendingDone;
    private Shop mShop;
    private String mToken;
    /**
     * Number of upload tasks that have reported back in the current send.
     */
    private int mUploadCount;
    private String mBaseUrl;
    private ImgUtil imgUtil;

    /**
     * Request code that ties the gallery result back to this fragment.
     */
    private final static int RC_GALLERY = 1205;
    private static final String ARG_SHOP_ID = "ShopID";


    public PublishPostFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment PublishPostFragment.
     */
    public static PublishPostFragment newInstance(String shopID, String baseUrl, String token) {
        PublishPostFragment fragment = new PublishPostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopID);
        args.putString("BaseUrl", baseUrl);
        args.putString("Token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            String shopID = getArguments().getString(ARG_SHOP_ID);
            // The shop is looked up once from the data store; SendPost reads its apiId.
            mShop = DataStore.from(getActivity()).GetShop(shopID);
            mBaseUrl = getArguments().getString("BaseUrl");
            mToken = getArguments().getString("Token");
        }
        mList = new ArrayList<>();
        mAdapter = new PublishPostAdapter(getActivity(), mList);
        mAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The add cell sits at index mList.size(). The limit is how many more images fit
                // under nine, never below 0; for example, 7 chosen gives 2.
                if (position == mList.size()) {
                    Intent intent = new Intent();
                    int cnt = 9 - mList.size();
                    if (cnt < 0) cnt = 0;
                    intent.putExtra("Limit", cnt);
                    intent.putExtra("RequestCode", RC_GALLERY);
                    mListener.onFragmentInteraction(GALLERY, PublishPostFragment.this, intent);
                } else {
                    // Any other cell opens the full-size viewer at that index over the same
                    // container.
                    ShowImageFragment frag = ShowImageFragment.newInstance(mList, position);
                    TransitionHelper.with(PublishPostFragment.this).push(frag).into(R.id.container);
                }
            }
        });
        mMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_publish, container, false);

        mImageGrid = (RecyclerView) rootView.findViewById(R.id.image_grid);
        // Three columns. The adapter and list were built in onCreate, so a newly created view
        // reuses them.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mImageGrid.setLayoutManager(mLayoutManager);
        mImageGrid.setAdapter(mAdapter);

        mSendingView = rootView.findViewById(R.id.sending_view);
        mSendingText = (TextView) rootView.findViewById(R.id.sending_text);
        mSendingDone = rootView.findViewById(R.id.sending_done);
        mSendingProgress = rootView.findViewById(R.id.sending_progress);
        mContentText = (TextView)rootView.findViewById(R.id.content);

        return rootView;
    }

    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_send_post, menu1);
        super.onCreateOptionsMenu(menu1, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem menu) {
        imgUtil = new ImgUtil(getActivity());

        // The up arrow closes the activity with a slide-out, and for that item this method reports
        // it as handled.
        boolean done = menu.getItemId() == android.R.id.home;
        if (done) {
            getActivity().finish();
            getActivity().overridePendingTransition(0,R.anim.abc_slide_out_bottom);
        } else if (menu.getItemId() == R.id.action_send){
            // Sending is refused only when both the trimmed text and the image list are empty.
            if (mContentText.getText().toString().trim().length() == 0 && mList.size() == 0) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "发布内容不能为空！", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            mSendingView.setVisibility(View.VISIBLE);
            if (mList.size() > 0) {
                // Each send restarts the count at zero. All tasks run at once on the thread pool,
                // so their callbacks may arrive in any order.
                mUploadCount = 0;
                for (int i = 0; i < mList.size(); ++i) {
                    final String localPath = mList.get(i);
                    UploadAssetTask task = new UploadAssetTask(mBaseUrl + "upload?fileType=Picture");

                    task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
                        @Override
                        public void onPostExecute(Asset result) {
                            // A failed upload still counts, so the post is sent once every task
                            // has reported; for example, three images send after the third
                            // callback. A path with no href then yields an asset whose href is
                            // null.
                            mUploadCount++;
                            if (result != null && result.href != null) {
                                mMap.put(localPath, result.href);
                            }
                            if (mUploadCount == mList.size()) {
                                SendPost();
                            }
                        }
                    });
                    // The task uploads the path that imgUtil returns for the entry, while the href
                    // is stored under the original entry.
                    String mImgPath = imgUtil.getImgPath(mList.get(i));
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImgPath);
                }
            }
            else {
                SendPost();
            }
        }
        // For send and any other item, the result is the superclass's.
        return done || super.onOptionsItemSelected(menu);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chosen paths are appended after the existing ones. A cancelled pick or a missing Images
        // extra leaves the list unchanged.
        if (requestCode == RC_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> array = data.getStringArrayListExtra("Images");
            if (array != null) {
                for (int i = 0; i < array.size(); ++i) {
                    mList.add(array.get(i));
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void SendPost() {
        Post post = new Post();
        post.content = mContentText.getText().toString().trim();
        post.assets = new AssetList();

        // One asset per path in list order, with the href looked up by path.
        for (String local : mList) {
            String href = mMap.get(local);
            Asset asset = new Asset();
            asset.href = href;
            post.assets.items.add(asset);
        }

        AlmezoVolleyClient.with(this).createPost(mShop.apiId, post, new AlmezoApiHandler<Post>() {
            @Override
            public void onSuccess(int statusCode, Post response) {
                mSendingText.setText("发布成功！");
                mSendingProgress.setVisibility(View.GONE);
                mSendingDone.setVisibility(View.VISIBLE);

                // After success the overlay stays for one second, then the activity finishes with
                // RESULT_OK.
                DelayTask delayTask = new DelayTask(1000);
                delayTask.setAsyncListener(new AsyncTaskListener<Void>() {
                    @Override
                    public void onPostExecute(Void result) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0,R.anim.abc_slide_out_bottom);
                    }
                });
                delayTask.execute();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Gson gson = new Gson();
                // Saved before any error text replaces it, so the overlay can be reset for another
                // try.
                final CharSequence sendingText = mSendingText.getText();
                ErrorMessage msg = null;
                try {
                    msg = gson.fromJson(response, ErrorMessage.class);
                } catch (JsonSyntaxException e) {
                    Log.i(TAG, "@ " + response);
                }
                // The error is shown only if the response parses and has at least one model-state
                // message. Otherwise the overlay keeps its sending text until it is hidden.
                if (msg != null && msg.modelState != null && msg.modelState.error != null && msg.modelState.error.length > 0) {
                    Log.i(TAG, "@ " + msg.modelState.error[0]);
                    mSendingProgress.setVisibility(View.GONE);
                    mSendingText.setText(msg.modelState.error[0]);
                }
                DelayTask delayTask = new DelayTask(1000);
                delayTask.setAsyncListener(new AsyncTaskListener<Void>() {
                    @Override
                    public void onPostExecute(Void result) {
                        mSendingView.setVisibility(View.GONE);
                        mSendingText.setText(sendingText);
                        mSendingProgress.setVisibility(View.VISIBLE);
                    }
                });
                delayTask.execute();
            }
        });
    }


    /**
     * Removes by index, so the caller must pass a position within the list.
     */
    public void DeleteImage(int position) {
        mList.remove(position);
        mAdapter.notifyDataSetChanged();
    }
}
