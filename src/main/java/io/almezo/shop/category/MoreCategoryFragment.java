/*
 * Shows a two-level category browser and passes the tapped category's apiId up to the host
 * activity. The first list holds two fixed labels: index 0 shows the physical list and hides the
 * virtual one, and index 1 does the reverse. The physical and virtual lists are filled once from
 * DataStore when the view is created. Each row gets its displayName and an icon that CategoryUtils
 * picks from the category's name. The host must implement FragmentListener, which onAttach checks,
 * and it receives a "ShopMore" interaction whose Intent holds a "CategoryID" extra.
 */
package io.almezo.shop.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.almezo.common.FragmentListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.shop.R;
import io.almezo.shop.shared.MySelectorAdapter;
import io.almezo.utils.CategoryUtils;

import java.util.ArrayList;

public class MoreCategoryFragment extends Fragment  {
    public static final String TAG = "MoreCategoryFragment";
    private FragmentListener mListener;
    private View rootView;
    private ListView mCategoryList1;
    private ListView mCategoryList2;
    private ListView mCategoryList3;


    /**
     * The arguments bundle is empty; all data comes from DataStore in onCreateView.
     */
    public static MoreCategoryFragment newInstance() {
        MoreCategoryFragment fragment = new MoreCategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked and the menu below is never shown.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_category_add, container, false);

        mCategoryList1 = (ListView) rootView.findViewById(R.id.category_list_1);
        mCategoryList2 = (ListView) rootView.findViewById(R.id.category_list_2);
        mCategoryList3 = (ListView) rootView.findViewById(R.id.category_list_3);

        String[] mainCategories= new String[] { "实体店", "阡陌店" };

        final MySelectorAdapter mainCategoryAdapter = new MySelectorAdapter(getActivity(), mainCategories);
        // Index 0 starts highlighted, but the visibility of lists 2 and 3 changes only on a click,
        // so until then their state comes from the layout.
        mainCategoryAdapter.SelectedItem=0;
        mainCategoryAdapter.ChangeBackground=true;

        new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, mainCategories);
        mCategoryList1.setAdapter(mainCategoryAdapter);
        mCategoryList1.setDividerHeight(0);

        mCategoryList1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mainCategoryAdapter.SelectedItem=i;
                mainCategoryAdapter.notifyDataSetChanged();
                Log.i("CAT", i + " Clicked");
                // The first list has only indexes 0 and 1, so exactly one of these two branches
                // runs per click.
                if(i==0){
                    mCategoryList2.setVisibility(View.VISIBLE);
                    mCategoryList3.setVisibility(View.GONE);
                }
                if(i==1){
                    mCategoryList2.setVisibility(View.GONE);
                    mCategoryList3.setVisibility(View.VISIBLE);
                }
            }
        });

        // Final because the click listener indexes into it by row position; the label and icon
        // arrays are built in the same order, so row i always maps to phys.get(i).
        final ArrayList<Category> phys=DataStore.from(getActivity()).GetPhysicalCategories();
        String[] physicalCategories =new String[phys.size()];
        int[] physIcons=new int[phys.size()];
        for(int i=0;i<phys.size();i++){
            physicalCategories[i]=phys.get(i).displayName;
            physIcons[i]= CategoryUtils.GetIcon(phys.get(i).name);
        }
        final MySelectorAdapter physicalCategoryAdapter = new MySelectorAdapter(getActivity(), physicalCategories,physIcons);
        // -1 means no row is highlighted until the user taps one.
        physicalCategoryAdapter.SelectedItem=-1;
        physicalCategoryAdapter.HasIcon=true;

        final ArrayList<Category> virs=DataStore.from(getActivity()).GetVirtualCategories();
        String[] virtualCategories =new String[virs.size()];
        int[] virsIcons=new int[virs.size()];
        for(int i=0;i<virs.size();i++){
            virtualCategories[i]=virs.get(i).displayName;
            virsIcons[i]= CategoryUtils.GetIcon(virs.get(i).name);
        }
        final MySelectorAdapter virtualCategoryAdapter = new MySelectorAdapter(getActivity(), virtualCategories,virsIcons);
        virtualCategoryAdapter.SelectedItem=-1;
        virtualCategoryAdapter.HasIcon=true;


        mCategoryList2.setAdapter(physicalCategoryAdapter);
        mCategoryList2.setDividerHeight(0);

        mCategoryList2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                physicalCategoryAdapter.SelectedItem=i;
                // Clearing the other list's selection leaves at most one category highlighted
                // across both lists; only the tapped list's adapter is notified here.
                virtualCategoryAdapter.SelectedItem=-1;
                physicalCategoryAdapter.notifyDataSetChanged();
                Log.i("CAT", i + " Clicked");
                SelectItem(phys.get(i));
            }
        });

        mCategoryList3.setAdapter(virtualCategoryAdapter);
        mCategoryList3.setDividerHeight(0);

        mCategoryList3.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                virtualCategoryAdapter.SelectedItem=i;
                physicalCategoryAdapter.SelectedItem=-1;
                virtualCategoryAdapter.notifyDataSetChanged();
                Log.i("CAT", i + " Clicked");
                SelectItem(virs.get(i));
            }
        });


        return rootView;
    }

    /**
     * Wraps the category's apiId in an Intent and hands it to the activity under the "ShopMore"
     * key. It relies on mListener, which is set only between onAttach and onDetach.
     */
    public void SelectItem(Category mCategory){
        Intent intent=new Intent();
        intent.putExtra("CategoryID", mCategory.apiId);
        mListener.onFragmentInteraction("ShopMore", intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FragmentListener fails here with a ClassCastException
            // that names the activity.
            mListener = (FragmentListener) activity;
            mListener.onFragmentAttached(TAG);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity; onResume checks
        // for null before using it.
        mListener = null;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.onFragmentResumed(TAG, null);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates menu_category_add; this fragment does not override onOptionsItemSelected, so it
        // handles none of the menu's items itself.
        inflater.inflate(R.menu.menu_category_add, menu);
    }

}
