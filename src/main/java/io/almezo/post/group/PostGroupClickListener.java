/*
 * Handles taps inside a post row, where the position indexes the post list directly. A logged-in
 * tap first reports the post as read. The tapped view's id then picks the action: open the post
 * with its replies, toggle a like, delete the post, open the shop, or open an image viewer at a
 * chosen index. Screens are opened through the fragment's startIntent with action-string intents.
 * Likes change the post and the row's views at once and undo those changes if the request fails.
 */
package io.almezo.post.group;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.Read;
import io.almezo.models.Shop;
import io.almezo.post.R;

import java.util.ArrayList;

public class PostGroupClickListener implements ItemClickListener {
    public static final String TAG = "PostGroupClickListener";

    private Context mContext;
    private BaseFragment mFragment;
    /**
     * The same list the adapter shows, indexed by position with no header offset.
     */
    private ArrayList<Post> mList;

    public PostGroupClickListener(Context context, BaseFragment fragment, ArrayList<Post> data) {
        super();
        mContext = context;
        mFragment = fragment;
        mList = data;
    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION (-1) comes from a holder whose row is no longer placed; returning here
        // avoids mList.get(-1).
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final Post post = mList.get(position);

        // Any tap on a post, whatever its kind, sends a read report when logged in; both results
        // are ignored.
        if (AppState.IsLoggedIn) {
            AlmezoVolleyClient.with(mContext).readPost(post.apiID, new AlmezoApiHandler<Read>() {
                @Override
                public void onSuccess(int statusCode, Read response) {

                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }
        final Shop shop = post.shop;

        // The URLs keep asset order, and that order is what the image indexes below refer to.
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < post.assets.items.size(); i++) {
            urls.add(post.assets.items.get(i).remoteUrl);
        }


        // A tap on the post opens it with its comments.
        if (view.getId() == R.id.post_item || view.getId() == R.id.all_content) {
            Intent intent = new Intent("io.almezo.post.reply");
            intent.putExtra("Post", post);
            mFragment.startIntent(intent);
        }
        if (view.getId() == R.id.like_con) {
            // A logged-out like tap opens the login dialog instead of changing the count.
            if (!AppState.IsLoggedIn) {
                Intent intent = new Intent("io.almezo.post.loginDialog");
                mFragment.startIntent(intent);
            } else {
                // The icon and count are looked up inside the tapped container, so that container
                // must hold both views.
                ImageView iv = (ImageView) view.findViewById(R.id.like_iv);
                TextView tv = (TextView) view.findViewById(R.id.like);
                OnLikeClicked(post, iv, tv);
            }
        } else {
            if (view.getId() == R.id.post_delete) {
                // The outcome is reported only with a toast; this listener does not remove the
                // post from mList.
                AlmezoVolleyClient.with(mContext).deletePost(post, new AlmezoApiHandler<Post>() {
                    @Override
                    public void onSuccess(int statusCode, Post response) {
                        if (mContext != null) {
                            Toast.makeText(mContext, "动态删除成功！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        if (mContext != null) {
                            Toast.makeText(mContext, "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            if (view.getId() == R.id.content_toggle) {
            }

            if (view.getId() == R.id.head) {
                OnShopHeadClicked(shop);
            }
            // A post with a single image opens the viewer at index 0.
            if (view.getId() == R.id.image_single) { ImageClicked(view, urls, 0); }

            // The grid views map to index n - 1, so image_9 opens 8, except image_4 and image_5
            // below.
            if (view.getId() == R.id.image_9) { ImageClicked(view, urls, 8); }
            if (view.getId() == R.id.image_8) { ImageClicked(view, urls, 7); }
            if (view.getId() == R.id.image_7) { ImageClicked(view, urls, 6); }

            if (view.getId() == R.id.image_6) { ImageClicked(view, urls, 5); }
            // With exactly four URLs, image_5 opens index 3 and image_4 opens index 2; otherwise
            // they open 4 and 3.
            if (view.getId() == R.id.image_5) {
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

            if (view.getId() == R.id.image_3) { ImageClicked(view, urls, 2); }
            if (view.getId() == R.id.image_2) { ImageClicked(view, urls, 1); }
            if (view.getId() == R.id.image_1) { ImageClicked(view, urls, 0); }
        }
    }

    /**
     * Updates the post and the views first, then calls the server; onFailure reverses the flag,
     * the count, the text and the icon and shows a toast, while onSuccess only sets the flag it
     * already has.
     */
    private void OnLikeClicked(final Post post, final ImageView iv, final TextView tv) {
        if (post.isLike) {
            post.isLike = false;
            post.likeCount--;

            iv.setImageResource(R.drawable.not_like);
            // Unliking at 5 shows 4 at once; if cancelling fails, onFailure puts it back to 5.
            tv.setText("" + post.likeCount);

            AlmezoVolleyClient.with(mContext).cancelLikePost(post.apiID, new AlmezoApiHandler<Read>() {
                @Override
                public void onSuccess(int statusCode, Read response) {
                    post.isLike = false;
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    post.isLike = true;
                    post.likeCount++;
                    tv.setText("" + post.likeCount);

                    if (mContext != null) {
                        Toast.makeText(mContext, "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                    iv.setImageResource(R.drawable.is_like);
                }
            });
        } else {
            // Liking at 4 shows 5 at once; if the request fails, onFailure lowers it back to 4.
            post.likeCount = post.likeCount + 1;
            post.isLike = true;
            tv.setText("" + post.likeCount);
            iv.setImageResource(R.drawable.is_like);

            AlmezoVolleyClient.with(mContext).likePost(post.apiID, new AlmezoApiHandler<Read>() {
                @Override
                public void onSuccess(int statusCode, Read response) {
                    post.isLike = true;
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    post.likeCount--;
                    post.isLike = false;
                    tv.setText("" + post.likeCount);

                    if (mContext != null) {
                        Toast.makeText(mContext, "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                    iv.setImageResource(R.drawable.not_like);
                }
            });
        }
    }

    /**
     * The viewer gets the whole URL list plus the tapped index, so it can page from that image
     * through the rest.
     */
    private void ImageClicked(View view, ArrayList<String> urls, int order) {
        if (mFragment != null) {
            Intent intent = new Intent("io.almezo.post.image.show");
            intent.putStringArrayListExtra("UrlList", urls);
            intent.putExtra("Index", order);
            mFragment.startIntent(intent);
        }
    }

    private void OnShopHeadClicked(Shop shop) {
        if (mFragment != null) {
            Intent intent = new Intent("io.almezo.post.shop.detail");
            // The shop detail screen receives the shop's apiId, the same id used to fetch shop
            // posts.
            intent.putExtra("ShopID", shop.apiId);
            mFragment.startIntent(intent);
        }
    }

}
