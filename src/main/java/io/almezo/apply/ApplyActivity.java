/*
 * Runs the shop application flow from a toolbar layout whose first screen is ApplyChoiceFragment.
 * Every FragmentListener callback from the hosted fragments is forwarded unchanged to the
 * ApplyDelegate built in onCreate, which decides what each event does. The toolbar's Up arrow
 * behaves like Back.
 */
package io.almezo.apply;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;

/**
 * Hosts the shop application flow, from the choice of kind to the finished screen; fragment
 * events go to ApplyDelegate.
 */
public class ApplyActivity extends AppCompatActivity implements FragmentListener {
    public static final String TAG = "ApplyActivity";

    private ApplyDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Not null here, since setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDelegate = new ApplyDelegate(this);
        // On a recreated activity the fragment manager restores the fragments itself, so adding
        // the choice screen again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ApplyChoiceFragment.newInstance()).commit();
        }
    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {
        mDelegate.onFragmentInteraction(tag, data);
    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {
        mDelegate.onFragmentInteraction(tag, fragment, data);
    }

    @Override
    public void onFragmentAttached(String tag) {
        mDelegate.onFragmentAttached(tag);
    }

    /**
     * ApplyDelegate titles the screens by their class names.
     */
    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle arg) {
        mDelegate.onFragmentResumed(fragment.getClassName(), arg);
    }

    @Override
    public void onFragmentResumed(String tag, Bundle arg) {
        mDelegate.onFragmentResumed(tag, arg);
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        // The delegate's answer is passed back as is, so the fragment sees whether the delegate
        // handled the intent.
        return mDelegate.onFragmentIntent(fragment, intent);
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        return mDelegate.onFragmentIntent(fragment, intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the normal back handling, which pops a fragment if there is one and
            // otherwise finishes.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
