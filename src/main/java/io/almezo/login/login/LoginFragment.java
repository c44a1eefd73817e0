/*
 * Login screen that checks the entered username and password, runs UserLoginTask in the background
 * and reports success to mListener as "LoginSuccess"; taps on the register and forgot-password
 * links are forwarded as "Register" and "Forgot" interactions. mAuthTask doubles as an in-flight
 * flag: attemptLogin returns early while it is set, and the task's callback clears it.
 * onRegisterSuccess lets the host refill the fields after registration, so it needs onCreateView
 * to have run first.
 */
package io.almezo.login.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.login.R;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = "LoginFragment";

    @Override
    public String getTitle() {
        return "登录";
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Non-null only while a login request runs, which keeps a second tap from starting another
     * request.
     */
    private UserLoginTask mAuthTask = null;

    private View mLoginButton;
    private Button mRegisterButton;
    private EditText mTextUsername;
    private EditText mTextPassword;
    private TextView mForgotPassword;

    private View mProgressView;

    /**
     * Expects the view to exist; before onCreateView both field references are null.
     */
    public void onRegisterSuccess(String username, String password) {
        mTextUsername.setText(username);
        mTextPassword.setText(password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        mTextUsername = (EditText) rootView.findViewById(R.id.phone_num);
        // Places the cursor after any text already in the field.
        mTextUsername.setSelection(mTextUsername.getText().length());
        mTextPassword = (EditText) rootView.findViewById(R.id.password);
        mTextPassword.setSelection(mTextPassword.getText().length());

        mLoginButton = rootView.findViewById(R.id.btn_login);
        mRegisterButton = (Button) rootView.findViewById(R.id.btn_register);
        mForgotPassword = (TextView) rootView.findViewById(R.id.forget_password);
        mProgressView = rootView.findViewById(R.id.login_progress);

        mLoginButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick @ " + v);

        if (v.getId() == R.id.btn_login) {
            attemptLogin();
        }
        if (v.getId() == R.id.btn_register) {
            mListener.onFragmentInteraction("Register", null);
        }
        if (v.getId() == R.id.forget_password) {
            mListener.onFragmentInteraction("Forgot", null);
        }
    }

    public void attemptLogin() {
        // A request is already running, so this call is ignored.
        if (mAuthTask != null) {
            return;
        }

        // Errors left from a previous attempt are cleared so only the current problems show.
        mTextUsername.setError(null);
        mTextPassword.setError(null);

        String username = mTextUsername.getText().toString();
        String password = mTextPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            mTextUsername.setError(getString(R.string.error_required_username));
            focusView = mTextUsername;
            cancel = true;
        }

        // An empty password passes this check and is sent as it is; only a non-empty one shorter
        // than 6 characters is rejected. If both fields fail, focus goes to the password field
        // because focusView is assigned last.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mTextPassword.setError(getString(R.string.error_invalid_password));
            focusView = mTextPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to perform the user login attempt.
            showProgress(true);
            mAuthTask = new UserLoginTask(username, password, getActivity());
            mAuthTask.setAsyncTaskListener(new AsyncTaskListener<Boolean>() {
                @Override
                public void onPostExecute(Boolean success) {
                    // Cleared before the isAdded check so a new attempt is possible even when this
                    // result is discarded.
                    mAuthTask = null;
                    showProgress(false);
                    // Nothing more is shown once the user has left the login screen.
                    if (!isAdded()) return;

                    if (success) {
                        mListener.onFragmentInteraction("LoginSuccess", null);
                    } else {
                        mTextPassword.setError(getString(R.string.error_incorrect_password));
                        mTextPassword.requestFocus();
                    }
                }
            });
            // Runs on the shared thread pool instead of the default serial executor, so it does
            // not wait behind other AsyncTasks.
            mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Length check only: "abc12" fails and "abc123" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    /**
     * Shows or hides the progress UI.
     */
    public void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
