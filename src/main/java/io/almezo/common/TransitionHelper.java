/*
 * Fluent helper that builds and commits one fragment transaction per call to into(). Callers
 * obtain an instance with a with(...) factory, then choose push, replace or present to record the
 * fragment and action type, and finally call into(containerId). pop and popAll act on the back
 * stack at once. A static isInTransit flag is shared by every instance and blocks a second into()
 * while a push animation is still running; the new fragment's animation-end callback clears it.
 */
package io.almezo.common;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.animation.Animation;

import java.util.List;

public class TransitionHelper {
	/**
	 * Action codes stored in mActionType and read by the switch in into(); 0 (the initial value)
	 * matches no case.
	 */
	private static final int TRANSACTION_PUSH    = 1;
	private static final int TRANSACTION_REPLACE = 3;
	private static final int TRANSACTION_PRESENT = 5;
	
	public static final String TAG = "TransitionHelper";
	
	private int     mActionType = 0;
	/**
	 * Static, so one in-progress push blocks transitions started from any helper instance until
	 * its animation ends.
	 */
	private static  boolean isInTransit = false;
	private FragmentManager mManager;
	private BaseFragment    mNewFragment;
	
	public TransitionHelper(FragmentManager manager){
		mManager = manager;
	}
	
	public static TransitionHelper with(FragmentManager manager){
		return new TransitionHelper(manager);
	}
	
	public static TransitionHelper with(Fragment fragment){
		// Uses the hosting activity's support manager rather than the fragment's child manager.
		return new TransitionHelper(fragment.getActivity().getSupportFragmentManager());
	}
	
	public static TransitionHelper with(FragmentActivity activity){
		return new TransitionHelper(activity.getSupportFragmentManager());
	}
	
	public TransitionHelper pop(){
		mManager.popBackStack();
		return this;
	}
	
	public TransitionHelper popAll(){
		// A null name with the inclusive flag pops every entry on the back stack.
		mManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		return this;
	}
	
	/**
	 * Only records the fragment; nothing happens until into() is called.
	 */
	public TransitionHelper push(BaseFragment newFrag){
		mNewFragment = newFrag;
		mActionType  = TRANSACTION_PUSH;
		return this;
	}
	
	public TransitionHelper replace(BaseFragment newFrag){
		mNewFragment = newFrag;
		mActionType = TRANSACTION_REPLACE;
		return this;
	}
	
	public TransitionHelper present(BaseFragment newFrag){
		mNewFragment = newFrag;
		mActionType = TRANSACTION_PRESENT;
		return this;
	}
	
	public void into(@IdRes int containerId){
		
		if(mNewFragment==null){
			Log.e(TAG, "No Fragment Found");
		}
		
		// A second call while a push is animating is dropped without committing anything.
		if(isInTransit){
			Log.e(TAG, "Is In Transit");
			return;
		}else{
			isInTransit = true;
		}
		
		// The listener clears the shared flag when the fragment's animation finishes and then
		// detaches itself.
		mNewFragment.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
	
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isInTransit = false;
				mNewFragment.setAnimationListener(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
	
			}
		});
		
		FragmentTransaction transaction = mManager.beginTransaction();
		switch(mActionType){
			case TRANSACTION_PUSH:
				// Enter and exit animations for the push, plus the reverse pair played when the
				// back stack pops this entry.
				transaction.setCustomAnimations(R.anim.move_right_in, R.anim.move_left_out, R.anim.move_left_in, R.anim.move_right_out);
				
				// Keeps the last visible fragment in the target container so it can be hidden
				// under the new one instead of removed.
				Fragment fragToHide = null;
				List<Fragment> frags = mManager.getFragments();
				
				
				if(frags!=null){
					for(Fragment f : frags){
						if(f!=null){
							if(f.isVisible()){
								if(f.getId()==containerId){
									fragToHide = f;
								}
							}
						}
					}
				}
				
				transaction.add(containerId, mNewFragment);
				
				if(fragToHide!=null){
					transaction.hide(fragToHide);
				}
				
				// The back stack entry is named after the new fragment's class name.
				transaction.addToBackStack(mNewFragment.getClassName());
				
				break;
				
			case TRANSACTION_REPLACE:
				transaction.replace(containerId, mNewFragment);
				// Replace does not wait for the animation callback and clears the flag at once.
				isInTransit = false;
				break;
				
			case TRANSACTION_PRESENT:
				Fragment presentFragment = null;
				
				List<Fragment> presentFragments = mManager.getFragments();

				if(presentFragments!=null){
					for(Fragment f : presentFragments){
						if(f!=null){
							if(f.isVisible() && f.getId()==containerId){
								presentFragment = f;
							}
						}
					}
				}

				transaction.add(containerId, mNewFragment);

				if(presentFragment != null){
					transaction.hide(presentFragment);
				}

				// Unlike push, the entry is unnamed and no custom animations are set, so the flag
				// is cleared and the listener removed here.
				transaction.addToBackStack(null);
				isInTransit = false;
				mNewFragment.setAnimationListener(null);
				
				break;
		}
		transaction.commit();	
	}
	
}
