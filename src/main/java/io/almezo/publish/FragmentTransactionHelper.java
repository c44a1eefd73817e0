/*
 * Shows a new fragment on top of the current one in the container view, with slide animations and
 * back-stack support.
 */
package io.almezo.publish;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentTransactionHelper {
	private FragmentManager mManager;
	public FragmentTransactionHelper(FragmentManager fragManager){
		this.mManager = fragManager;
	}
	public static FragmentTransactionHelper from(FragmentManager mManager){
		return new FragmentTransactionHelper(mManager);
	}
	public void push(Fragment fragment){
        FragmentTransaction ft = mManager.beginTransaction();
        ft.setCustomAnimations(R.anim.move_right_in,
                               R.anim.move_left_out,
                               R.anim.move_left_in,
                               R.anim.move_right_out);
        Fragment fromFragment = mManager.findFragmentById(R.id.container);
        ft.add(R.id.container, fragment);
        // The old fragment is hidden, not removed, so it keeps its state; the back stack entry
        // makes Back undo both the add and the hide.
        ft.hide(fromFragment);
        ft.addToBackStack(null);
        ft.commit();
	}
}
