/*
 * Pushes a fragment into the container view as one back-stack step. The new fragment is added over
 * the current one, which is only hidden, so pressing back undoes both and shows the old one again
 * with the reverse slide animations.
 */
package io.almezo.qianmoandroid.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.almezo.qianmoandroid.R;

public class FragmentTransactionHelper {

    private FragmentManager mManager;

    public FragmentTransactionHelper(FragmentManager manager) {
        mManager = manager;
    }

    public static FragmentTransactionHelper from(FragmentManager manager) {
        return new FragmentTransactionHelper(manager);
    }

    public void push(Fragment newFrag) {
        push(newFrag, null);
    }

    public void push(Fragment newFrag, String transactionName) {
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.move_right_in, R.anim.move_left_out, R.anim.move_left_in, R.anim.move_right_out);
        // Read before the transaction is committed, so this is the fragment on screen now; hiding
        // instead of removing keeps its views and state for the way back.
        Fragment fragToHide = mManager.findFragmentById(R.id.container);
        transaction.add(R.id.container, newFrag);
        transaction.hide(fragToHide);
        transaction.addToBackStack(transactionName);
        transaction.commit();
    }
}
