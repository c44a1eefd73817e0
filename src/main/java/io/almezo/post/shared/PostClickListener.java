/*
 * Handles clicks on a post row: it maps the clicked position to a Post in the shared list, sends a
 * readPost request when the user is logged in, then acts on the clicked view's id. Like clicks
 * change the Post, the row's icon and the row's count at once, and roll all of them back if the
 * request fails. Delete, reply and image clicks are passed to the FragmentListener, either as
 * named interactions or as Intents. The image index sent for each grid cell matches the cell
 * layout that PostViewHolder.Bind uses.
 */
package io.almezo.post.shared;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.FragmentListener;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.Read;
import io.almezo.models.Shop;
import io.almezo.post.R;

import java.util.ArrayList;

public class PostClickListener implements ItemClickListener{
    private Fragment mFragment;
    private ArrayList<Post> mData;
    /**
     * Number of rows ahead of the first post, subtracted from each clicked position; with an
     * offset of 1, position 3 selects mData index 2, and a position below the offset would give a
     * negative index.
     */
    private int mOffset;
    public static final String TAG = "PostClickListener";
    private PostListAdapter mAdapter;
    /**
     * Receives every outcome this class does not handle itself: the login prompt, the refresh
     * after a delete, and Intents for the reply and image screens.
     */
    private FragmentListener mListener;
    public PostClickListener(Fragment fragment, ArrayList<Post> data, int offset, FragmentListener listener){
        mFragment = fragment;
        mData = data;
        mOffset = offset;
        mListener = listener;
    }
    /**
     * Chains to the first constructor with an offset of 0, so clicked positions index mData
     * directly; the adapter is only stored.
     */
    public PostClickListener(Fragment fragment, ArrayList<Post> data, PostListAdapter adapter, FragmentListener listener){
        this(fragment, data, 0, listener);
        mAdapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        final Post post = mData.get(position - mOffset);
        // When logged in, a readPost request goes out for every click on the row, including like
        // and delete clicks, and its result is ignored.
        if (AppState.IsLoggedIn) {
            AlmezoVolleyClient.with(mFragment.getActivity()).readPost(post.apiID, new AlmezoApiHandler<Read>() {
                @Override
                public void onSuccess(int statusCode, Read response) {

                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }
        Shop shop = post.shop;

        // Built before the view id is checked, so every click, not only image clicks, needs
        // post.assets and its items to be non-null.
        final ArrayList<String> urls = new ArrayList<>();
        for (int i =0; i < post.assets.items.size(); i++) {
            urls.add(post.assets.items.get(i).remoteUrl);
        }

        // 点击喜欢栏目
        if (view.getId() == R.id.like_con) {
            // 如果没有登陆
            if (!AppState.IsLoggedIn) {
                // Liking needs an account, so the listener is asked to show the login dialog and
                // nothing changes locally.
                mListener.onFragmentInteraction("LoginDialog", null);
            } else {
                // findViewById searches the clicked view and its descendants, so the icon and the
                // count must sit inside the like_con container.
                ImageView iv =  (ImageView) view.findViewById(R.id.like_iv);
                TextView tv = (TextView) view.findViewById(R.id.like);
                OnLikeClicked(post, iv, tv);
            }
        } else {
            if (view.getId() == R.id.post_delete) {
                AlmezoVolleyClient.with(mFragment.getActivity()).deletePost(post, new AlmezoApiHandler<Post>() {
                    @Override
                    public void onSuccess(int statusCode, Post response) {
                        // The response can arrive after the fragment has detached, when
                        // getActivity returns null and no Toast can be shown.
                        if (mFragment.getActivity() != null) {
                            Toast.makeText(mFragment.getActivity(), "动态删除成功！", Toast.LENGTH_SHORT).show();
                        }
                        // Sent whether or not the activity is still attached; the listener gets
                        // only the request name, no post.
                        mListener.onFragmentInteraction("RefreshPost", null);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        if (mFragment.getActivity() != null) {
                            Toast.makeText(mFragment.getActivity(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            if (view.getId() == R.id.content_toggle) {

            }

            if (view.getId() == R.id.all_content){
                // Opens the reply screen by Intent action; putExtra with a Post compiles only
                // because Post is Parcelable or Serializable.
                Intent intent = new Intent("io.almezo.post.reply");
                intent.putExtra("Post", post);
                mListener.onFragmentIntent(mFragment, intent);
            }

            // 点击图片
            // 如果单张图片
            if (view.getId() == R.id.image_single) {
                ImageClicked(view, urls, 0);
            }

            // 如果图片size > 1

            if (view.getId() == R.id.image_9) {
                // Each grid cell sends the index of the image Bind loads into it: with five or
                // more images, cell N shows image N-1, so image_9 opens index 8.
                ImageClicked(view, urls, 8);
            }

            if (view.getId() == R.id.image_8) {
                ImageClicked(view, urls, 7);
            }

            if (view.getId() == R.id.image_7) {
                ImageClicked(view, urls, 6);
            }

            if (view.getId() == R.id.image_6) {
                ImageClicked(view, urls, 5);
            }

            if (view.getId() == R.id.image_5) {
                // With exactly four images Bind leaves cell 3 empty and puts images 2 and 3 into
                // cells 4 and 5, so image_5 maps to index 3 and image_4 below maps to index 2;
                // with five or more the N-1 rule applies.
                if (urls.size() == 4) {
                    ImageClicked(view, urls, 3);
                } else {
                    ImageClicked(view, urls, 4);
                }
            }

            if (view.getId() == R.id.image_4) {
                if (urls.size() == 4) {
                    ImageClicked(view, urls, 2);
                } else {
                    ImageClicked(view, urls, 3);
                }
            }

            if (view.getId() == R.id.image_3) {
                ImageClicked(view, urls, 2);
            }

            if (view.getId() == R.id.image_2) {
                ImageClicked(view, urls, 1);
            }

            // Cell 1 always holds the first image, as does the single-image view, so both open
            // index 0.
            if (view.getId() == R.id.image_1) {
                ImageClicked(view, urls, 0);
            }
        }
    }

    /**
     * Flips the like state optimistically: isLike, likeCount, the icon and the count text change
     * before the request, and the failure callback restores all of them; the Post object is shared
     * with the list, so a later Bind shows the same state.
     */
    private void OnLikeClicked(final Post post, final ImageView iv, final TextView tv){
        // 如果已经赞过
        if (post.isLike) {
            // 准备取消赞
            post.isLike = false;
            post.likeCount--;
            iv.setImageResource(R.drawable.not_like);
            tv.setText("" + post.likeCount);

            AlmezoVolleyClient.with(mFragment.getActivity()).cancelLikePost(post.apiID, new AlmezoApiHandler<Read>() {
                // Success only confirms the flag already set, so the UI is not touched again.
                @Override
                public void onSuccess(int statusCode, Read response) {
                    post.isLike = false;
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // 操作失败，弹个 Toast 提示
                    post.isLike = true;
                    // Rollback for a failed unlike: a count of 5 that dropped to 4 before the
                    // request goes back to 5, and the filled icon returns.
                    post.likeCount++;
                    tv.setText("" + post.likeCount);
                    if (mFragment.getActivity() != null) {
                        Toast.makeText(mFragment.getActivity(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                    iv.setImageResource(R.drawable.is_like);
                }
            });

        } else {
            // 如果没赞过
            // 乐观更新UI
            post.likeCount++;
            post.isLike = true;
            tv.setText("" + post.likeCount);
            iv.setImageResource(R.drawable.is_like);

            // Same pattern as the unlike branch with the signs reversed: a count of 4 shows 5 at
            // once and falls back to 4 if the request fails.
            AlmezoVolleyClient.with(mFragment.getActivity()).likePost(post.apiID, new AlmezoApiHandler<Read>() {
                @Override
                public void onSuccess(int statusCode, Read response) {
                    post.isLike = true;
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // 操作失败，弹个 Toast 提示
                    post.likeCount--;
                    post.isLike = false;
                    tv.setText("" + post.likeCount);
                    if (mFragment.getActivity() != null) {
                        Toast.makeText(mFragment.getActivity(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                    iv.setImageResource(R.drawable.not_like);
                }
            });
        }
    }

    /**
     * Passes the whole URL list plus the starting index, so the viewer can page through every
     * image of the post; the clicked view is not used.
     */
    private void ImageClicked(View v, ArrayList<String> urls, int order) {
        if (mFragment != null) {
            Intent intent = new Intent("io.almezo.post.image.show");
            intent.putStringArrayListExtra("UrlList", urls);
            intent.putExtra("Index", order);
            mListener.onFragmentIntent(mFragment, intent);
        }
    }

}
