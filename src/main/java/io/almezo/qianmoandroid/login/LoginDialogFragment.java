/*
 * Builds a two-button alert. Log in starts LoginActivity from the host activity with
 * LoginActivity.REQUEST_CODE_LOGIN and a bottom slide-in animation; Cancel only closes the dialog.
 */
package io.almezo.qianmoandroid.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import io.almezo.login.LoginActivity;
import io.almezo.qianmoandroid.R;

/**
 * Asks a signed-out user to log in before an action that needs an account, and opens
 * LoginActivity; the result goes to the hosting activity.
 */
public class LoginDialogFragment extends DialogFragment {

    /**
     * Takes no arguments, since the dialog's texts are fixed.
     */
    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("请先登录")
                .setMessage("登录后才能继续")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
                        // Runs right after the activity is started so the login screen slides in
                        // from the bottom; 0 means the current screen plays no exit animation.
                        getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
