/*
 * Routes shelf-management intent actions: the add and edit forms for products, sale products and
 * services, the multi-scan screen, and the SKU search and category pickers are pushed into
 * R.id.container through TransitionHelper with the cached FragmentManager. For the two pickers,
 * the sending fragment is wired in as the result listener when it implements the matching
 * interface. The request-code overload launches the gallery so chosen images return to the sending
 * fragment.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.gallery.GalleryActivity;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qr.MultiCaptureFragment;
import io.almezo.shelf.AddEditProductFragment;
import io.almezo.shelf.AddEditSaleProductFragment;
import io.almezo.shelf.ChooseDialog;
import io.almezo.shelf.SelectProductCategoryFragment;
import io.almezo.shelf.SkuSearchFragment;
import io.almezo.shelf.category.SelectProductCategoryListener;
import io.almezo.shelf.search.SkuSearchListener;

/**
 * Handles io.almezo.shelf actions. Returns false for other prefixes and whenever a required extra
 * is null. Gallery launches that need a request code go through the second overload.
 */
public class ShelfDelegate implements FragmentListener {

    private MainActivity mActivity;
    private FragmentManager mManager;

    public ShelfDelegate(MainActivity activity) {
        this.mActivity = activity;
        this.mManager = activity.getSupportFragmentManager();
    }

    /**
     * The lifecycle and interaction callbacks are no-ops.
     */
    @Override
    public void onFragmentAttached(String name) {

    }

    @Override
    public void onFragmentResumed(String name, Bundle data) {

    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {

    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {

        String action = intent.getAction();

        if (!action.startsWith("io.almezo.shelf"))
            return false;

        switch (action) {

            case "io.almezo.shelf.choose.publish":
                // The sender must be a BaseFragment, or this cast throws ClassCastException; the
                // dialog receives both the activity and that fragment.
                new ChooseDialog(mActivity, (BaseFragment)fragment).show();
                return true;

            case "io.almezo.shelf.add.product":
                // A null id opens the form without an existing product; add.service below makes
                // the same call with true.
                AddEditProductFragment addProductFragment = AddEditProductFragment.newInstance(null,false);
                TransitionHelper.with(mManager)
                        .push(addProductFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.shelf.add.saleProduct":
                AddEditSaleProductFragment addSaleProductFragment = AddEditSaleProductFragment.newInstance(null);
                TransitionHelper.with(mManager)
                        .push(addSaleProductFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.shelf.add.service":
                AddEditProductFragment addServiceFrag  = AddEditProductFragment.newInstance(null,true);
                TransitionHelper.with(mManager)
                        .push(addServiceFrag)
                        .into(R.id.container);
                return true;

            case "io.almezo.shelf.edit.product":
                // The edit actions read ProductID only inside their own cases, not before the
                // switch.
                String productID = intent.getStringExtra("ProductID");

                if (productID != null) {
                    AddEditProductFragment editFrag = AddEditProductFragment.newInstance(productID,false);
                    TransitionHelper.with(mManager)
                            .push(editFrag)
                            .into(R.id.container);
                    return true;
                }
            case "io.almezo.shelf.edit.saleProduct":
                String saleProductID = intent.getStringExtra("ProductID");
                if (saleProductID != null) {
                    AddEditSaleProductFragment editFrag = AddEditSaleProductFragment.newInstance(saleProductID);
                    TransitionHelper.with(mManager)
                            .push(editFrag)
                            .into(R.id.container);
                    return true;
                }
                break;
            case "io.almezo.shelf.multi.scan":
                MultiCaptureFragment multiFrag = MultiCaptureFragment.newInstance();
                TransitionHelper.with(mManager)
                        .push(multiFrag)
                        .into(R.id.container);
                return true;

            case "io.almezo.shelf.search.sku":
                String query = intent.getStringExtra("Query");

                if (query != null) {
                    SkuSearchFragment searchFragment = SkuSearchFragment.newInstance(query);
                    // The listener is set only when the sender implements SkuSearchListener;
                    // otherwise the search screen opens with none.
                    if (fragment instanceof SkuSearchListener) {
                        searchFragment.setSearchListener((SkuSearchListener)fragment);
                    }
                    TransitionHelper.with(mManager)
                            .push(searchFragment)
                            .into(R.id.container);
                    return true;
                }

                break;

            case "io.almezo.shelf.select.category":

                SelectProductCategoryFragment catFrag = SelectProductCategoryFragment.newInstance();

                // Same optional wiring for category selection; the picker opens either way.
                if (fragment instanceof SelectProductCategoryListener) {
                    catFrag.setCategoryListener((SelectProductCategoryListener)fragment);
                }

                TransitionHelper.with(mManager)
                        .push(catFrag)
                        .into(R.id.container);
                return true;

            default:
                break;
        }

        // False for unknown shelf actions and when Query or the product id is missing.
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {

        boolean rtn = false;

        String action = intent.getAction();

        if (!action.startsWith("io.almezo.shelf")) {
            return rtn;
        }

        // A requestCode of 0 is turned away before the switch, so gallery launches need a non-zero
        // code.
        if (requestCode == 0) {
            return rtn;
        }

        switch (action) {
            case "io.almezo.shelf.gallery":
                // Limit defaults to 1 when the sender gives none and is forwarded unchanged to the
                // gallery.
                int limit = intent.getIntExtra("Limit", 1);

                Intent newIntent = new Intent(mActivity, GalleryActivity.class);
                newIntent.putExtra("Limit", limit);
                // Launched from the fragment so the result reaches its onActivityResult; the
                // slide-in animation is then applied through the activity.
                fragment.startActivityForResult(newIntent, requestCode);
                mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                rtn = true;
                break;
        }

        return rtn;
    }
}
