/*
 * Displays the stored profile of the user named by AppState.Username (avatar, nickname and gender)
 * and lets each be changed. Each edit saves the current value, changes mUser in place and sends an
 * AlmezoVolleyClient update. On success mUser is written to DataStore and set as AppState.User; on
 * failure the saved value is restored and showUpdateFailed redraws the screen. For the avatar, an
 * image picker is started for a result, the first chosen image is uploaded with UploadAssetTask,
 * and the returned Asset is sent as the update.
 */
package io.almezo.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.User;

import java.util.ArrayList;

public class PersonalEditFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public String getTitle() {
        return "编辑个人资料";
    }

    private View mImageButton;
    private LinearLayout nickname;
    private LinearLayout sex;
    public static final String INTERACTION_GALLERY = "Gallery";
    public static final String TAG = "PersonalEditFragment";
    private ImageView personIconIv;
    private TextView nicknameTv;
    private ImageView personSexIv;
    /**
     * Request code for the image picker, matched in onActivityResult so only that screen's result
     * starts an upload.
     */
    private static int RC_CHANGE_ICON = 1101;

    private String mUsername;
    private User mUser;

    public static PersonalEditFragment newInstance() {
        PersonalEditFragment fragment = new PersonalEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalEditFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a fragment that carries arguments, as newInstance provides, loads the user. The
        // user is looked up by AppState.Username at this moment and held in mUser for the life of
        // the instance.
        if (getArguments() != null) {
            mUsername = AppState.Username;
            mUser = DataStore.from(getActivity()).GetUser(mUsername);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_edit, container, false);
        setHasOptionsMenu(true);

        mImageButton = rootView.findViewById(R.id.image_btn);
        nickname = (LinearLayout) rootView.findViewById(R.id.nickname_btn);
        sex = (LinearLayout) rootView.findViewById(R.id.sex_btn);

        mImageButton.setOnClickListener(this);
        nickname.setOnClickListener(this);
        sex.setOnClickListener(this);

        personIconIv = (ImageView) rootView.findViewById(R.id.img_user_icon);
        nicknameTv = (TextView)rootView.findViewById(R.id.person_nickname_tv);
        personSexIv = (ImageView)rootView.findViewById(R.id.person_sex_iv);


        FillView();

        return rootView;
    }

    /**
     * Draws only from mUser, so callers change mUser first and then call this to bring the screen
     * in line; with mUser null the views keep their layout defaults.
     */
    private void FillView() {
        if (mUser != null) {
            String url = null;

            if (mUser.asset != null) {
                url = mUser.asset.remoteUrl;
            }

            // Uses the asset's remote URL when there is one, and the default drawable otherwise,
            // including when the asset itself is null.
            if (url != null) {
                Glide.with(this)
                        .load(url)
                        .into(personIconIv);
            } else {
                Glide.with(this)
                        .load(R.drawable.qm_default_female)
                        .into(personIconIv);
            }

            // Falls back to the username when no nickname is set.
            if (mUser.nickname != null) {
                nicknameTv.setText(mUser.nickname);
            } else {
                nicknameTv.setText(mUser.username);
            }

            // Only the exact string Male shows the boy icon; null, Female or any other value shows
            // the girl icon.
            if (mUser.gender != null && mUser.gender.equals("Male")) {
                personSexIv.setImageResource(R.drawable.qm_personal_sex_boy);

            } else {
                personSexIv.setImageResource(R.drawable.qm_personal_sex_girl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no stored user, as FillView shows none, there is nothing to edit.
        if (mUser == null) return;
        // Starts the picker through an implicit action; the chosen image comes back in
        // onActivityResult under RC_CHANGE_ICON.
        if(v.getId()==R.id.image_btn){
            Intent intent = new Intent("io.almezo.personal.image");
            startIntentForResult(intent, RC_CHANGE_ICON);
        }
        if (v.getId() == R.id.nickname_btn) {
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.setContentView(R.layout.dialog_personal_edit_nickname);
            dialog.setTitle("编辑昵称");
            dialog.setCancelable(true);
            dialog.show();

            final EditText editText = (EditText) dialog.findViewById(R.id.et1);
            final View btn = dialog.findViewById(R.id.confirm_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The input is trimmed, so a name of only spaces counts as empty and is
                    // refused with a toast while the dialog stays open.
                    String newNickname = editText.getText().toString().trim();
                    if (!newNickname.equals("")) {
                        nicknameTv.setText(newNickname);
                        // mUser changes before the request is sent, and is restored on failure. It
                        // is stored and published to AppState only on success. The dialog closes
                        // only on success too, so it stays open if the update fails.
                        final String oldNickname = mUser.nickname;
                        mUser.nickname = nicknameTv.getText().toString();
                        AlmezoVolleyClient.with(PersonalEditFragment.this).updateUserNickname(mUser.username, mUser.nickname, new AlmezoApiHandler<User>() {
                            @Override
                            public void onSuccess(int statusCode, User response) {
                                DataStore.from(getActivity()).StoreUser(mUser);
                                AppState.User = mUser;
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                mUser.nickname = oldNickname;
                                showUpdateFailed("昵称修改失败");
                            }
                        });
                    } else {
                        // The toast is skipped when the fragment has been detached, as getContext
                        // then returns null.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            final View cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without touching mUser or the screen.
                    dialog.dismiss();
                }
            });
        }
        if (v.getId() == R.id.sex_btn) {
            // A list dialog built with setItems closes itself when an item is chosen, so unlike
            // the nickname dialog nothing is dismissed in the callbacks below.
            new AlertDialog.Builder(getActivity()).setItems(new String[]{"男", "女"},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 maps to Male and item 1 to Female, the strings FillView
                            // compares against. The tag on the icon carries the choice to the
                            // request below.
                            switch (which) {
                                case 0:
                                    personSexIv.setImageResource(R.drawable.qm_personal_sex_boy);
                                    personSexIv.setTag("Male");
                                    break;
                                case 1:
                                    personSexIv.setImageResource(R.drawable.qm_personal_sex_girl);
                                    personSexIv.setTag("Female");
                                    break;
                                default:
                                    break;
                            }

                            if (personSexIv.getTag().toString() != null) {
                                // The previous gender is kept for onFailure. The icon has already
                                // been switched, and showUpdateFailed redraws it from the restored
                                // value.
                                final String oldGender = mUser.gender;
                                mUser.gender = personSexIv.getTag().toString();
                                AlmezoVolleyClient.with(PersonalEditFragment.this).updateUserGender(mUser.username, mUser.gender, new AlmezoApiHandler<User>() {
                                    @Override
                                    public void onSuccess(int statusCode, User response) {
                                        DataStore.from(getActivity()).StoreUser(mUser);
                                        AppState.User = mUser;
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        mUser.gender = oldGender;
                                        showUpdateFailed("性别修改失败");
                                    }
                                });
                            }
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "ActivityResult: " + requestCode + " , " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == RC_CHANGE_ICON && resultCode == Activity.RESULT_OK) {
            // Only the first path in the Images list is used; an absent or empty list does
            // nothing.
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            if (list!=null && list.size()>0) {
                final String imgPath = list.get(0);
                ImgUtil imgUtil = new ImgUtil(getActivity());
                // The path from ImgUtil.getImgPath is what gets uploaded, while the preview below
                // loads the original imgPath as a file: URI.
                String path = imgUtil.getImgPath(imgPath);

                // The task's result is the uploaded Asset; a null result leaves mUser and the icon
                // unchanged and shows no message.
                UploadAssetTask mUploadAssetTask = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=Picture");
                mUploadAssetTask.setPostExecuteListener(new AsyncTaskListener<Asset>() {
                    @Override
                    public void onPostExecute(Asset result) {
                        Log.i("Log result", String.valueOf(result));
                        if (result != null) {
                            final Asset oldAsset = mUser.asset;
                            mUser.asset = result;
                            // The local file is shown at once, before the server accepts the new
                            // asset. If the update fails, showUpdateFailed redraws the icon from
                            // the restored asset's URL or the default drawable.
                            Glide.with(PersonalEditFragment.this).load("file:" + imgPath).into(personIconIv);
                            AlmezoVolleyClient.with(PersonalEditFragment.this).updateUserAsset(mUser.username, mUser.asset, new AlmezoApiHandler<User>() {
                                @Override
                                public void onSuccess(int statusCode, User response) {
                                    DataStore.from(getActivity()).StoreUser(mUser);
                                    AppState.User = mUser;
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    mUser.asset = oldAsset;
                                    showUpdateFailed("头像修改失败");
                                }
                            });
                        }
                    }
                });
                // THREAD_POOL_EXECUTOR lets the upload run in parallel instead of queuing behind
                // other AsyncTasks on the default serial executor.
                mUploadAssetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            }
        }
    }

    /** After a failed update, shows the restored values again with the message. */
    private void showUpdateFailed(String message) {
        // When the fragment is detached, neither the redraw nor the toast happens, though the
        // caller has already restored mUser.
        if (getContext() != null) {
            FillView();
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so the screen matches mUser after returning from the picker or
        // any other screen.
        FillView();
    }
}
