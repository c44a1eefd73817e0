/*
 * Lets the user toggle categories in and out of their recommended set, using the same two-level
 * layout as the browse screen. When the view is created, it reads the user's saved recommendations
 * from DataStore and sorts their apiIds into virtual (isPersonal) and physical groups. A row in
 * each list starts marked when its apiId is in the matching group. Tapping an unmarked row starts
 * AddCategoryTask, and tapping a marked row starts DeleteCategoryTask. The row's Item flag changes
 * only in the task callback after a true result; a false result shows a short toast. The finish
 * menu action pops the back stack.
 */
package io.almezo.shop.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.FragmentListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.RecommendCategory;
import io.almezo.shop.R;
import io.almezo.shop.shared.MySelectorAdapter;
import io.almezo.utils.CategoryUtils;

import java.util.ArrayList;

public class SelectCategoryFragment extends Fragment  {
    public static final String TAG = "SelectCategoryFragment";
    private FragmentListener mListener;
    private View rootView;
    private ListView mCategoryList1;
    private ListView mCategoryList2;
    private ListView mCategoryList3;


    public static SelectCategoryFragment newInstance() {
        SelectCategoryFragment fragment = new SelectCategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_category_add, container, false);

        mCategoryList1 = (ListView) rootView.findViewById(R.id.category_list_1);
        mCategoryList2 = (ListView) rootView.findViewById(R.id.category_list_2);
        mCategoryList3 = (ListView) rootView.findViewById(R.id.category_list_3);

        String[] mainCategories= new String[] { "实体店", "阡陌店" };

        final MySelectorAdapter mainCategoryAdapter = new MySelectorAdapter(getActivity(), mainCategories);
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

        //获取推荐分类
        ArrayList<RecommendCategory> list= DataStore.from(getActivity()).GetRecommendCategories(AppState.Username);
        // Two lists of apiIds: personal categories count as virtual and the rest as physical,
        // matching the split between list 3 and list 2.
        ArrayList<String> selectedPhysicals=new ArrayList<String>();
        ArrayList<String> selectedVirtual=new ArrayList<String>();
        for(RecommendCategory RecCat:list){
            // Each saved recommendation is resolved to its full Category through CategoryID, so
            // that its isPersonal flag and apiId can be read.
            Category cat=DataStore.from(getActivity()).GetCategory(RecCat.CategoryID);
            if(cat.isPersonal){
                selectedVirtual.add(cat.apiId);
            }else{
                selectedPhysicals.add(cat.apiId);
            }
        }

        final ArrayList<Category> phys=DataStore.from(getActivity()).GetPhysicalCategories();
        // physList holds per-row state parallel to phys: adapter row i, physList.get(i) and
        // phys.get(i) all describe the same category.
        final ArrayList<Item> physList=new ArrayList<Item>();
        String[] physicalCategories =new String[phys.size()];
        for(int i=0;i<phys.size();i++){
            physicalCategories[i]=phys.get(i).displayName;
            Item item=new Item();
            item.Title=phys.get(i).displayName;
            item.Icon=CategoryUtils.GetIcon(phys.get(i).name);
            // contains compares strings one by one, so a row is marked only if its apiId exactly
            // matches one of the user's saved physical recommendations.
            item.isSelected=selectedPhysicals.contains(phys.get(i).apiId);
            physList.add(item);
        }
        final MySelectorAdapter physicalCategoryAdapter = new MySelectorAdapter(getActivity(), physicalCategories,physList);
        // The click handlers below never change SelectedItem; this screen keeps its toggle state
        // in each Item's isSelected instead.
        physicalCategoryAdapter.SelectedItem=-1;
        physicalCategoryAdapter.HasIcon=true;

        final ArrayList<Category> virs=DataStore.from(getActivity()).GetVirtualCategories();
        final ArrayList<Item> virstList=new ArrayList<Item>();
        String[] virtualCategories =new String[virs.size()];
        for(int i=0;i<virs.size();i++){
            virtualCategories[i]=virs.get(i).displayName;
            Item item=new Item();
            item.Title=virs.get(i).displayName;
            item.Icon=CategoryUtils.GetIcon(virs.get(i).name);
            item.isSelected=selectedVirtual.contains(virs.get(i).apiId);
            virstList.add(item);
        }
        final MySelectorAdapter virtualCategoryAdapter = new MySelectorAdapter(getActivity(), virtualCategories,virstList);
        virtualCategoryAdapter.SelectedItem=-1;
        virtualCategoryAdapter.HasIcon=true;


        mCategoryList2.setAdapter(physicalCategoryAdapter);
        mCategoryList2.setDividerHeight(0);

        mCategoryList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Captured as final so the async callback updates this exact row when the task
                // finishes, even if other rows are tapped in the meantime.
                final Item item = physList.get(i);
                // The choice between add and delete uses the flag as it stands at this tap; the
                // flag changes only when a task reports back.
                if (!item.isSelected) {
                    //选择推荐类别
                    AddCategoryTask task = new AddCategoryTask(phys.get(i), getActivity());
                    task.setAsyncListener(new AsyncTaskListener<Boolean>() {
                        @Override
                        public void onPostExecute(Boolean b) {
                            if (!b) {
                                // getActivity() returns null once the fragment is detached, so in
                                // that case the toast is skipped.
                                if (getActivity() != null) Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
                            } else {
                                // A successful add always leaves the row marked, however many
                                // adds complete.
                                item.isSelected = true;
                                // Redraws the list so the row's new marked state shows.
                                physicalCategoryAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    task.execute();
                } else {
                    //删除推荐类别
                    DeleteCategoryTask task = new DeleteCategoryTask(phys.get(i), getActivity());
                    task.setAsyncListener(new AsyncTaskListener<Boolean>() {
                        @Override
                        public void onPostExecute(Boolean b) {
                            if (!b) {
                                if (getActivity() != null) Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
                            } else {
                                // The row is unmarked only after the server accepted the removal
                                // and the local delete returned true.
                                item.isSelected = false;
                                physicalCategoryAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    task.execute();
                }
            }
        });

        mCategoryList3.setAdapter(virtualCategoryAdapter);
        mCategoryList3.setDividerHeight(0);

        mCategoryList3.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The same toggle flow as the physical list, using virstList and virs, so row i
                // maps to the same virtual category in both.
                final Item item = virstList.get(i);
                if (!item.isSelected) {
                    //选择推荐类别
                    AddCategoryTask task = new AddCategoryTask(virs.get(i), getActivity());
                    task.setAsyncListener(new AsyncTaskListener<Boolean>() {
                        @Override
                        public void onPostExecute(Boolean b) {
                            if (!b) {
                                if (getActivity() != null) Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
                            } else {
                                item.isSelected = true;
                                virtualCategoryAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    task.execute();
                } else {
                    //删除推荐类别
                    DeleteCategoryTask task = new DeleteCategoryTask(virs.get(i), getActivity());
                    task.setAsyncListener(new AsyncTaskListener<Boolean>() {
                        @Override
                        public void onPostExecute(Boolean b) {
                            if (!b) {
                                if (getActivity() != null) Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
                            } else {
                                // Mirrors the physical list: the mark is cleared only on a true
                                // result from DeleteCategoryTask.
                                item.isSelected = false;
                                virtualCategoryAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    task.execute();
                }
            }
        });


        return rootView;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
        // Inflates menu_shop_order; its action_finish item is the only one handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_shop_order, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_finish) {
            // Each tap already sent its own request through a task, so leaving the screen commits
            // nothing further.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Per-row state for the two selectable lists: Title is the displayName, Icon is the value from
     * CategoryUtils.GetIcon, and isSelected records whether this screen believes the category is
     * in the user's recommended set.
     */
    public static class Item {
        public String Title;
        public int Icon;
        public boolean isSelected;
    }
}
