/*
 * Shows one post above its paged comment list and lets the user like or delete the post, open its
 * images or shop, and write replies. onCreate builds the adapter over the comment list.
 * onCreateView wires the RecyclerView and the reply toolbar and fetches the first page, and
 * scrolling to the end fetches the next page using the current list size as the offset. Clicks
 * come back through onItemClick by adapter position: 0 is the post header, 1 the second header,
 * and 2 onward map to comment index position minus 2. The static user field holds the current
 * reply target, set by tapping a comment and read when the toolbar sends text.
 */
package io.almezo.post.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.PostComments;
import io.almezo.models.PostCommentsList;
import io.almezo.models.Read;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.post.R;

import java.util.ArrayList;

public class PostReplyFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "PostReplyFragment";

    /**
     * Read from the arguments in onCreate and handed to the adapter, so like-count changes made
     * here on this object are what the header shows when it rebinds.
     */
    public Post post;
    private PostReplyListAdapter mAdapter;
    /**
     * The same list instance is given to the adapter, so rows appear after notifyDataSetChanged.
     * Its size doubles as the paging offset for loadData.
     */
    private ArrayList<PostComments> mPostCommentsList;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private PostReplyToolbar mPostReplyToolbar;
    private PostReplyToolbarHandler mToolbarDelegate;

    /**
     * Set while a page request is in flight so scrolling cannot start a second overlapping
     * request.
     */
    private boolean mIsLoadingMore;
    /**
     * Set once a page comes back empty and never cleared, which stops any further scroll-triggered
     * loads for this fragment.
     */
    private boolean mNoMoreItems;

    private ViewGroup mRootLayout;

    /**
     * Static, so it is shared by every instance. A User without a username means the reply goes to
     * the post itself; otherwise it is the comment author being answered. onDestroy sets it to
     * null.
     */
    private static User user;

    /**
     * The post travels in the arguments bundle so it survives fragment re-creation; onCreate reads
     * it back under the same "post" key.
     */
    public static PostReplyFragment newInstance(Post post) {
        PostReplyFragment fragment = new PostReplyFragment();
        Bundle args = new Bundle();
        args.putParcelable("post", post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {return "动态";}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new User();
        post = getArguments().getParcelable("post");
        mPostCommentsList = new ArrayList<PostComments>();
        mAdapter = new PostReplyListAdapter(this, mPostCommentsList, post);
        // ADJUST_PAN pans the window rather than resizing it, so the input toolbar is pushed above
        // the soft keyboard without relaying out the list.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_post_reply_group, container, false);
        initViews();
        loadData();
        return mRootLayout;
    }

    private void initViews() {
        // Must run before the RecyclerView creates holders, because the adapter hands
        // mItemClickListener to each ViewHolder only at creation time.
        mAdapter.SetItemClickListener(this);
        mRecyclerView = (RecyclerView) mRootLayout.findViewById(R.id.reply_list);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Fires when the last visible row is the final row. For example, 2 headers plus 10
                // comments give 12 items, so the load starts once position 11 is visible. The
                // flags keep it from firing during a load or after the end is reached.
                if (lastVisibleItem >= totalItemCount - 1 && !mIsLoadingMore && !mNoMoreItems) {
                    mIsLoadingMore = true;
                    loadData();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mAdapter.notifyDataSetChanged();

        // The toolbar is a child fragment declared in the inflated layout; its delegate is what
        // receives the text the user sends.
        mPostReplyToolbar = (PostReplyToolbar) getChildFragmentManager().findFragmentById(R.id.chat_toolbar);
        mToolbarDelegate = new PostReplyToolbarHandler();
        mPostReplyToolbar.setDelegate(mToolbarDelegate);

        // Gives the list focus so the input field does not hold focus when the screen opens.
        mRecyclerView.setFocusable(true);
        mRecyclerView.setFocusableInTouchMode(true);
        mRecyclerView.requestFocus();
        mRecyclerView.requestFocusFromTouch();
    }

    /**
     * Requests comments starting at the number already loaded; with 20 loaded, the offset is 20. A
     * failure only clears the loading flag, so a later scroll retries the same offset.
     */
    private void loadData() {
        mIsLoadingMore = true;
        AlmezoVolleyClient.with(this).getPostCommentsList(post.apiID, mPostCommentsList.size(), new AlmezoApiHandler<PostCommentsList>() {
            @Override
            public void onSuccess(int httpStatus, PostCommentsList response) {
                mIsLoadingMore = false;
                if (response.items.size() == 0)
                    mNoMoreItems = true;
                else {
                    mPostCommentsList.addAll(response.items);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int httpStatus, String error) {
                mIsLoadingMore = false;
                showNetworkToast();
            }
        });
    }

    /**
     * Updates the model and views first, then calls the server. On failure it reverses the flag,
     * count and icon and shows a toast. The getContext check covers callbacks that arrive after
     * the fragment has detached.
     */
    private void OnLikeClicked(final Post post, final ImageView iv, final TextView tv) {
        if (post.isLike) {
            post.isLike = false;
            post.likeCount--;
            iv.setImageResource(R.drawable.not_like);
            tv.setText("" + post.likeCount);
            // send to server
            AlmezoVolleyClient.with(this).cancelLikePost(post.apiID, new AlmezoApiHandler<Read>() {
                @Override
                public void onSuccess(int httpStatus, Read response) {
                    post.isLike = false;
                }

                @Override
                public void onFailure(int httpStatus, String error) {
                    post.isLike = true;
                    post.likeCount++;
                    tv.setText("" + post.likeCount);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                    iv.setImageResource(R.drawable.is_like);
                }
            });
        } else {  //Like
            post.likeCount++;
            post.isLike = true;
            tv.setText("" + post.likeCount);
            iv.setImageResource(R.drawable.is_like);
            AlmezoVolleyClient.with(this).likePost(post.apiID, new AlmezoApiHandler<Read>() {
                @Override
                public void onSuccess(int httpStatus, Read response) {
                    post.isLike = true;
                }

                @Override
                public void onFailure(int httpStatus, String error) {
                    post.likeCount--;
                    post.isLike = false;
                    tv.setText("" + post.likeCount);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                    iv.setImageResource(R.drawable.not_like);
                }
            });
        }
    }

    /**
     * Hands the URL list and starting index to the host under "ShowPhoto"; nothing happens when no
     * listener is attached.
     */
    private void ImageClicked(View tv, ArrayList<String> urls, int order) {
        if (mListener != null) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("UrlList", urls);
            intent.putExtra("Index", order);
            mListener.onFragmentInteraction("ShowPhoto", intent);
        }
    }

    /**
     * Opens the shop detail screen through an implicit action intent that carries the shop's id.
     */
    private void OnShopHeadClicked(final Shop shop) {
        Intent intent = new Intent("io.almezo.post.shop.detail");
        intent.putExtra("ShopID", shop.apiId);
        startIntent(intent);
    }

    @Override
    public void onItemClick(View v, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The input field is looked up through the activity because it lives in the toolbar
        // fragment. Its hint also serves as reply-mode state: the default hint means replying to
        // the post itself.
        EditText texv = (EditText) getActivity().findViewById(R.id.input_content);
        if (position == 0) {
            if (AppState.IsLoggedIn) {
                // Sent on every header click while logged in; both results are ignored.
                AlmezoVolleyClient.with(this).readPost(post.apiID, new AlmezoApiHandler<Read>() {
                    @Override
                    public void onSuccess(int httpStatus, Read response) {
                    }

                    @Override
                    public void onFailure(int httpStatus, String error) {
                    }
                });
            }

            final Shop shop = post.shop;

            // URLs are collected in asset order so that the index passed to ImageClicked points at
            // the tapped image.
            final ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < post.assets.items.size(); ++i) {
                urls.add(post.assets.items.get(i).remoteUrl);
            }
            if (v.getId() == R.id.post_item) {
            }
            if (v.getId() == R.id.like_con) {
                if (AppState.IsLoggedIn) {
                    ImageView iv = (ImageView) v.findViewById(R.id.like_iv);
                    TextView tv = (TextView) v.findViewById(R.id.like);
                    OnLikeClicked(post, iv, tv);
                } else {
                    mListener.onFragmentInteraction("LoginDialog", null);
                }

            } else if (v.getId() == R.id.post_delete) {
                AlmezoVolleyClient.with(this).deletePost(post, new AlmezoApiHandler<Post>() {
                    @Override
                    public void onSuccess(int httpStatus, Post response) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "动态删除成功！", Toast.LENGTH_SHORT).show();
                        }
                        mListener.onFragmentInteraction("RefreshPost", null);
                    }

                    @Override
                    public void onFailure(int httpStatus, String error) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else if (v.getId() == R.id.content_toggle) {
            } else if (v.getId() == R.id.head || v.getId() == R.id.shop_description_tv) {
                OnShopHeadClicked(shop);
            } else if (v.getId() == R.id.image_single) {
                ImageClicked(v, urls, 0);
            } else if (v.getId() == R.id.image_9) {
                ImageClicked(v, urls, 8);
            } else if (v.getId() == R.id.image_8) {
                ImageClicked(v, urls, 7);
            } else if (v.getId() == R.id.image_7) {
                ImageClicked(v, urls, 6);
            } else if (v.getId() == R.id.image_6) {
                ImageClicked(v, urls, 5);
            } else if (v.getId() == R.id.image_5) {
                // With exactly four URLs, image_4 and image_5 map to indices 2 and 3. For any
                // other count, image_N maps to index N minus 1.
                if (urls.size() == 4)
                    ImageClicked(v, urls, 3);
                else
                    ImageClicked(v, urls, 4);
            } else if (v.getId() == R.id.image_4) {
                if (urls.size() == 4)
                    ImageClicked(v, urls, 2);
                else
                    ImageClicked(v, urls, 3);
            } else if (v.getId() == R.id.image_3) {
                ImageClicked(v, urls, 2);
            } else if (v.getId() == R.id.image_2) {
                ImageClicked(v, urls, 1);
            } else if (v.getId() == R.id.image_1) {
                ImageClicked(v, urls, 0);
            } else if (v.getId() == R.id.all_content) {
                // Tapping the header body leaves reply mode. If a comment was targeted, it resets
                // the target and hint; in both branches the toolbar's input state is closed.
                if (!texv.getHint().equals("说点什么吧")) {
                    user = new User();
                    texv.setHint("说点什么吧");
                    mPostReplyToolbar.onFocusChange(v, false);
                } else {
                    mPostReplyToolbar.onFocusChange(v, false);
                }
            }
        } else if (position == 1) {
            if (!texv.getHint().equals("说点什么吧")) {
                user = new User();
                texv.setHint("说点什么吧");
                mPostReplyToolbar.onFocusChange(v, false);
            } else {
                mPostReplyToolbar.onFocusChange(v, false);
            }
        } else {
            // Comment rows start at position 2 because the two header rows come first.
            PostComments postcom = mPostCommentsList.get(position - 2);
            String hint = "回复 ";
            String name = postcom.user.username;
            // Masks the username by keeping its first three characters and everything from index 7
            // on. For example, "abcdefghijk" becomes "abc****hijk". The masked name is shown only
            // when there is no nickname.
            name = name.substring(0, 3) + "****" + name.substring(7, name.length());
            if (postcom.user.nickname != null)
                hint = hint + postcom.user.nickname;
            else
                hint = hint + name;
            // Acts as a toggle. A tap while the hint is the default targets this comment's author
            // and opens the input. Any comment tap while already replying cancels back to the
            // default instead of switching to the new author.
            if (texv.getHint().equals("说点什么吧")) {
                user = postcom.user;
                Log.i("hehe0", String.valueOf(user.nickname));
                texv.setHint(hint);
                mPostReplyToolbar.onFocusChange(v, true);
                texv.requestFocus();
            } else {
                user = new User();
                Log.i("?", String.valueOf(texv.getHint()));
                texv.setHint("说点什么吧");
                mPostReplyToolbar.onFocusChange(v, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the static reply target when this fragment goes away.
        user = null;
        super.onDestroy();
    }

    /**
     * Builds a comment from the typed text and posts it. It then closes the input and resets the
     * target right away, without waiting for the server result.
     */
    private class PostReplyToolbarHandler implements PostReplyToolbar.PostReplyToolbarDelegate {
        @Override
        public void sendTextMessage(String text) {
            PostComments com = preSendPostComments("Text", text);
            postMessage(com);
            mPostReplyToolbar.onFocusChange(getView(), false);
            user = new User();
        }

        private PostComments preSendPostComments(String type, Object content) {
            PostComments com = new PostComments();
            com.content = (String) content;
            com.commentType = "Reply";
            // replyUser is assigned only when the target has a non-empty username, so a reply to
            // the post itself is sent without one.
            if (user != null && user.username != null && !user.username.equals("")) {
                com.replyUser = new User();
                com.replyUser = user;
            }
            return com;
        }

        private void postMessage(final PostComments com) {
            AlmezoVolleyClient.with(getActivity()).postPostComment(post.apiID, com, new AlmezoApiHandler<PostComments>() {
                @Override
                public void onSuccess(int httpStatus, PostComments response) {
                    // Fills in the response locally so the new row can show both names. The author
                    // is the logged-in AppState.User, and the reply target is the sent comment's
                    // replyUser or, failing that, the shop owner.
                    response.user = AppState.User;
                    if (com.replyUser != null) {
                        response.replyUser = com.replyUser;
                    } else {
                        response.replyUser = post.shop.owner;
                    }
                    Log.i("hehe", String.valueOf(response.replyUser.nickname));
                    // Inserted at index 0, which is adapter position 2, and then the list scrolls
                    // back to the top so the new comment is visible.
                    mPostCommentsList.add(0,response);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.smoothScrollToPosition(0);
                }

                @Override
                public void onFailure(int httpStatus, String error) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
