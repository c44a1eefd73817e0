/*
 * Hosts login, registration and password reset as fragments in one container. The fragments report
 * through FragmentListener callbacks keyed by a tag string. On each tag, the activity pushes a
 * screen, returns to the login form, or finishes after a successful login. The title follows each
 * BaseFragment as it resumes.
 */
package io.almezo.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.login.forgot.ForgotFragment;
import io.almezo.login.login.LoginFragment;
import io.almezo.map.WebFragment;
import io.almezo.qianmoandroid.signalr.SignalrService;

/**
 * Hosts logging in, registering and resetting a password. A successful login keeps the token and
 * the user name in AppState and in the "QM" preferences, where the push service and the next start
 * read them, starts the push service and returns RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity implements FragmentListener {
    public static final String TAG = "LoginActivity";
    public static int REQUEST_CODE_LOGIN = 1101;

    private LoginFragment mLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so it is found by its tag instead of being added twice.
        if (savedInstanceState == null) {
            mLoginFragment = LoginFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mLoginFragment, "LoginFragment").commit();
        } else {
            mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment");
        }
    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {
        // An unknown tag is ignored. The "Web", "RegisterSuccess" and "PasswordChangeSuccess"
        // cases read extras, so they need a non-null data Intent.
        switch (tag) {
            case "Register":
                TransitionHelper.with(this).push(RegisterFragment.newInstance()).into(R.id.container);
                break;
            case "Forgot":
                TransitionHelper.with(this).push(ForgotFragment.newInstance()).into(R.id.container);
                break;
            case "Web":
                TransitionHelper.with(this).push(WebFragment.newInstance(data.getStringExtra("Url"), "")).into(R.id.container);
                break;
            case "RegisterSuccess":
            case "PasswordChangeSuccess":
                // Back on the login form with the new credentials filled in.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // This needs the Username and Password extras, and it needs mLoginFragment to have
                // been set in onCreate.
                mLoginFragment.onRegisterSuccess(data.getStringExtra("Username"), data.getStringExtra("Password"));
                break;
            case "LoginSuccess":
                onLoginSuccess();
                break;
        }
    }

    private void onLoginSuccess() {
        AppState.IsLoggedIn = true;
        // The stored name is copied from AppState.User, so the login flow must have set
        // AppState.User before it reports success.
        AppState.Username = AppState.User.username;
        SharedPreferences.Editor editor = getSharedPreferences("QM", MODE_PRIVATE).edit();
        editor.putString("Token", AppState.Token);
        editor.putString("Username", AppState.Username);
        // commit writes synchronously, so the Token and Username are saved before the push service
        // is started.
        editor.commit();
        startService(new Intent(this, SignalrService.class));
        // The result is set before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The FragmentListener callbacks below, except the one that sets the title, have no behaviour
     * here.
     */
    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {
    }

    @Override
    public void onFragmentAttached(String tag) {
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle arg) {
        // The action bar can be null, and then the title is simply not set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(fragment.getTitle());
        }
    }

    @Override
    public void onFragmentResumed(String tag, Bundle arg) {
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like Back: a pushed fragment is popped first, and only an empty
            // back stack finishes the activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out-to-bottom exit animation runs on every finish, including the one after a
        // successful login.
        overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }
}
