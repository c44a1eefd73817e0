/*
 * Wires TabBarDelegate to its tab bar layout. bind looks up the discovery, takeout and personal
 * tab views inside source, stores them in the delegate's fields and routes each view's clicks to
 * onTabClicked; unbind clears the three fields.
 */
package io.almezo.qianmoandroid;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TabBarDelegate$$ViewBinder<T extends TabBarDelegate> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source, so the layout must contain all
    // three tabs; the text names the field and method for that error.
    view = finder.findRequiredView(source, R.id.tab_discovery, "field 'mTabDiscovery' and method 'onTabClicked'");
    target.mTabDiscovery = finder.castView(view, R.id.tab_discovery, "field 'mTabDiscovery'");
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap reaches onTabClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_takeout, "field 'mTabPost' and method 'onTabClicked'");
    // The takeout tab view is stored in the field named mTabPost.
    target.mTabPost = finder.castView(view, R.id.tab_takeout, "field 'mTabPost'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_personal, "field 'mTabPersonal' and method 'onTabClicked'");
    target.mTabPersonal = finder.castView(view, R.id.tab_personal, "field 'mTabPersonal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay set on the views.
   */
  @Override public void unbind(T target) {
    target.mTabDiscovery = null;
    target.mTabPost = null;
    target.mTabPersonal = null;
  }
}
