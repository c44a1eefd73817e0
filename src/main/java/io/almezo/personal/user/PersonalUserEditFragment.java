/*
 * Shows and edits the profile of one user, looked up by username from DataStore when the fragment
 * is created. Three clickable rows change the avatar, nickname and gender. The avatar is uploaded
 * as soon as the gallery result arrives. Nickname and gender edits stay only in the on-screen
 * views (the text of nicknameTv and the tag of personSexIv) until the finish menu action copies
 * them into mUser. That action then sends a reduced User to the server with PersonalUserEditTask.
 * When the request completes, the fragment stores the updated user locally and in AppState, closes
 * itself and notifies the host.
 */
package io.almezo.personal.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.data.DataStore;
import io.almezo.data.UserDao;
import io.almezo.models.Asset;
import io.almezo.models.User;
import io.almezo.personal.R;

import java.util.ArrayList;

public class PersonalUserEditFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "PersonalEditUserFragment";
    public static final String INTERACTION_GALLERY = "Gallery";
    /**
     * Request code put inside the gallery interaction intent and matched in onActivityResult, so
     * only a result carrying it starts the avatar upload.
     */
    private static int RC_CHANGE_ICON = 1101;
    private String mUsername;
    private String mRemoteUrl;
    private String mUserImageID;
    private User mUser;
    private UserDao userDao;

    private LinearLayout personIcon;
    private ImageView personIconIv;
    private LinearLayout nickname;
    private TextView nicknameTv;
    private LinearLayout sex;
    private ImageView personSexIv;

    /**
     * The username is stored under the "UserName" key, which onCreate reads back to look the user
     * up; without arguments mUser stays null, the views stay empty and the finish action does
     * nothing.
     */
    public static PersonalUserEditFragment newInstance(String userName) {
        PersonalUserEditFragment fragment = new PersonalUserEditFragment();
        Bundle args = new Bundle();
        args.putString("UserName", userName);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getArguments() != null) {
            mUsername = getArguments().getString("UserName");
            // May yield null if the store holds no user of that name, which is why FillView, the
            // upload callback and onOptionsItemSelected all check mUser.
            mUser = DataStore.from(getActivity()).GetUser(mUsername);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_user_edit, container, false);
        // Needed so onCreateOptionsMenu adds the finish action that commits the edits.
        setHasOptionsMenu(true);

        personIcon = (LinearLayout) rootView.findViewById(R.id.line1);
        nickname = (LinearLayout) rootView.findViewById(R.id.line2);
        sex = (LinearLayout) rootView.findViewById(R.id.line3);

        personIcon.setOnClickListener(this);
        nickname.setOnClickListener(this);
        sex.setOnClickListener(this);

        personIconIv = (ImageView)rootView.findViewById(R.id.img_user_icon);
        nicknameTv = (TextView)rootView.findViewById(R.id.person_nickname_tv);
        personSexIv = (ImageView)rootView.findViewById(R.id.person_sex_iv);

        // Runs after the three display views are found, since it writes into them.
        FillView();

        return rootView;
    }

    /**
     * The nickname falls back to the username when it is null, and any gender other than exactly
     * "Male", including null, shows the girl icon.
     */
    private void FillView() {
        if (mUser != null) {
            String url = null;
            if(mUser.asset != null)
            {
                url = mUser.asset.remoteUrl;
            }
            Glide.with(this)
                    .load(url)
                    .into(personIconIv);
            if (mUser.nickname != null)
                nicknameTv.setText(mUser.nickname);
            else
                nicknameTv.setText(mUser.username);
            if (mUser.gender != null && mUser.gender.equals("Male"))
                personSexIv.setImageResource(R.drawable.sex_boy);
            else
                personSexIv.setImageResource(R.drawable.sex_girl);
        }
    }


    @Override
    public void onClick(View v) {

        Log.i(TAG, "onClick @ " + v);
        getActivity().getSupportFragmentManager();
        // The avatar row does not open a picker itself: it hands the host listener an intent
        // asking for one image (Limit 1) with the request code, and the choice comes back through
        // onActivityResult.
        if (v.getId() == R.id.line1) {
            Intent intent = new Intent();
            intent.putExtra("Limit", 1);
            intent.putExtra("RequestCode", RC_CHANGE_ICON);
            mListener.onFragmentInteraction(INTERACTION_GALLERY, PersonalUserEditFragment.this, intent);
        }
        // An accepted nickname only replaces the text of nicknameTv; mUser is changed later, when
        // the finish action reads that text back.
        if (v.getId() == R.id.line2) {
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.setContentView(R.layout.dialog_personal_edit_nickname);
            dialog.setCancelable(true);
            dialog.show();

            final EditText editText = (EditText) dialog.findViewById(R.id.et1);
            Button btn = (Button) dialog.findViewById(R.id.submit);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed, so input of only spaces counts as empty, keeps the dialog open and
                    // shows a short toast instead.
                    String newNickname = editText.getText().toString().trim();
                    if (!newNickname.equals("")) {
                        nicknameTv.setText(newNickname);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(PersonalUserEditFragment.this.getActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // The picked gender is recorded as the tag "Male" or "Female" on personSexIv, which the
        // finish action reads; if nothing is picked the tag stays null and the stored gender is
        // kept.
        if (v.getId() == R.id.line3) {
            new AlertDialog.Builder(getActivity())
                    .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    personSexIv.setImageResource(R.drawable.sex_boy);
                                    personSexIv.setTag("Male");
                                    break;
                                case 1:
                                    personSexIv.setImageResource(R.drawable.sex_girl);
                                    personSexIv.setTag("Female");
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "ActivityResult: " + requestCode + " , " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == FragmentActivity.RESULT_OK && requestCode == RC_CHANGE_ICON) {
            final ArrayList<String> list = data.getStringArrayListExtra("Images");
            // Only the first path in the "Images" list is used.
            if (list != null && list.size() > 0) {
                final String imgPath = list.get(0);
                // The path returned by ImgUtil is what gets uploaded, while the preview below
                // shows the original file through a "file:" URI.
                String compressed = new ImgUtil(getActivity()).getImgPath(imgPath);
                UploadAssetTask uploadAssetTask = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=Picture");
                uploadAssetTask.setPostExecuteListener(new AsyncTaskListener<Asset>() {
                    @Override
                    public void onPostExecute(Asset result) {
                        Log.i("Log result", String.valueOf(result));
                        // After a null result the avatar and mUser.asset stay as they were; after
                        // a successful one the new asset sits only in memory until the finish
                        // action saves mUser.
                        if (result != null) {
                            if (mUser != null)
                                mUser.asset = result;
                            Glide.with(PersonalUserEditFragment.this)
                                    .load("file:" + imgPath)
                                    .into(personIconIv);
                        }
                    }
                });
                // Runs on the thread-pool executor, so the upload does not wait behind other
                // AsyncTasks in the default serial queue.
                uploadAssetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, compressed);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal_user_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts only when a user was loaded; otherwise it falls through to the default handling.
        if (item.getItemId() == R.id.action_finish && mUser != null) {
            mUser.nickname = nicknameTv.getText().toString();
            if(personSexIv.getTag() != null) {
                mUser.gender = personSexIv.getTag().toString();
            }
            //PUT USER
            User postUser =new User();
            postUser.gender = mUser.gender;
            if (mUser.asset != null) {
                postUser.asset = new Asset();
                postUser.asset.ApiID = mUser.asset.ApiID;
            }
            postUser.nickname = mUser.nickname;
            PersonalUserEditTask task = new PersonalUserEditTask(postUser);
            task.setAsyncListener(new AsyncTaskListener<String>() {
                @Override
                public void onPostExecute(String result) {
                    // Once the request finishes, this fragment is popped, the edited mUser is
                    // saved in DataStore and AppState, and the host is told with
                    // "UserImageUpdated".
                    super.onPostExecute(result);
                    getActivity().getSupportFragmentManager().popBackStack();
                    DataStore.from(getActivity()).StoreUser(mUser);
                    AppState.User = mUser;
                    mListener.onFragmentInteraction("UserImageUpdated", null);
                }
            });
            task.execute(new String[]{AppState.BASE_URL + "user/" + mUser.username});
        }
        return super.onOptionsItemSelected(item);
    }
}
