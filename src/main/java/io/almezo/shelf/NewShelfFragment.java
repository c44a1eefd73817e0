/*
 * Shows the shop's shelves and their products as one flat scrolling list, and turns taps on rows
 * into shelf and product actions sent to the server. Each resume fetches the shop's data into
 * mNewShelfList, and upData flattens it into mList and mTypeList, one row per shelf header and per
 * product. A tapped row's index is kept in mPosition, and a dialog of buttons is shown whose
 * clicks all come back to onClick. Each server call's success handler then updates the grouped
 * data, the row objects or both, and has the adapter redraw. Any change to the row layout has to
 * keep mList and mTypeList aligned index by index.
 */
package io.almezo.shelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.NewShelfProduct;
import io.almezo.models.NewShelfProductList;
import io.almezo.models.Product;
import io.almezo.models.Shelf;
import io.almezo.models.User;
import io.almezo.shelf.shelfList.NewShelfAdapter;

import java.util.ArrayList;

/**
 * Acts as the click listener for adapter rows, the add button and every button in the action
 * dialogs, so one onClick has to tell them apart by view id.
 */
public class NewShelfFragment extends BaseFragment implements ItemClickListener, View.OnClickListener{

    public static final String TAG = "NewShelfFragment";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private NewShelfAdapter mAdapter;
    /**
     * Grouped server data: one entry per shelf with its product list, kept in display order;
     * upData rebuilds the rows from it.
     */
    private ArrayList<NewShelfProduct> mNewShelfList;
    /**
     * Flattened rows: a Shelf for a header, a Product for an item, or null for an empty shelf's
     * placeholder.
     */
    private ArrayList<Object> mList;

    /**
     * Row type per index of mList, built in step with it by upData.
     */
    private ArrayList<Integer> mTypeList;

    private View ActionAdd;
    //当前弹出的操作对话框
    private AppCompatDialog mDialog;
    /**
     * Row index of the last tapped row; the dialog buttons handled in onClick act on this row.
     */
    private int mPosition;
    /**
     * Shop whose products are loaded and under which new shelves are created, taken from the
     * stored user in onCreate.
     */
    private String mShopID;


    /**
     * Sets an empty argument Bundle; the fragment reads no arguments.
     */
    public static NewShelfFragment newInstance() {
        NewShelfFragment fragment = new NewShelfFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "我的货架";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored user for the current username must exist here, since its ShopID is read
        // directly.
        User user = DataStore.from(getActivity()).GetUser(AppState.Username);
        mShopID = user.ShopID;
        mTypeList = new ArrayList<>();
        mList = new ArrayList<>();
        mNewShelfList = new ArrayList<>();
        // The adapter gets the two row lists; upData and the action handlers change these lists in
        // place and then call notifyDataSetChanged.
        mAdapter = new NewShelfAdapter(getContext(),mList,mTypeList);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_shelf, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.shelf_list);
        ActionAdd = rootView.findViewById(R.id.action_add);
        setupViews();
    }

    private void setupViews() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        // The add button is routed to onClick, where it opens the publish screen.
        ActionAdd.setOnClickListener(this);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is fetched on every resume, so changes made in the publish or edit screens show up
        // on return.
        getData();
    }

    private void getData() {
        AlmezoVolleyClient.with(this).getShopAllProducts(mShopID, new AlmezoApiHandler<NewShelfProductList>() {
            @Override
            public void onSuccess(int statusCode, NewShelfProductList response) {
                // A null or empty item list changes nothing, so the rows from the last load stay
                // on screen.
                if (response.items == null ||response.items.size() <= 0){
                }else {
                    // The previous groups are dropped before the new ones are copied in, so a
                    // reload does not append duplicates.
                    mList.clear();
                    mNewShelfList.clear();
                    mNewShelfList.addAll(response.items);
                    upData(mNewShelfList);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Rebuilds the rows from the grouped list: each shelf becomes a header row followed by one row
     * per product. For example, shelf A with products p1 and p2, then empty shelf B, gives mList
     * [A, p1, p2, B, null] with types [SHELF, ITEM, ITEM, SHELF, NO_ITEM].
     */
    private void upData(final ArrayList<NewShelfProduct> list) {
        mList.clear();
        // Starts at -1 because it is increased before each insert, so it always holds the index of
        // the row being added.
        int position = -1;

        for (int i = 0; i < list.size(); i ++){
            position ++;
            NewShelfProduct nsp = list.get(i);
            mList.add(position,nsp.shelf);
            mTypeList.add(position,NewShelfAdapter.TYPE_SHELF);
            if (nsp.products.size()>0){
                for (int k = 0; k < nsp.products.size(); k++){
                    position++;

                    mList.add(position,nsp.products.get(k));
                    mTypeList.add(position,NewShelfAdapter.TYPE_ITEM);
                }
            }else {
                // An empty shelf still takes one row, so its header is followed by a TYPE_NO_ITEM
                // entry instead of nothing.
                position++;
                mTypeList.add(position,NewShelfAdapter.TYPE_NO_ITEM);
                mList.add(position, null);
            }
        }

        // One full refresh after the loop, not per row.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(View view, final int position) {
        // A tap can arrive for a row that is no longer laid out; it is ignored rather than used as
        // an index.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Kept so the dialog buttons, which only report a view id, know which row to act on.
        mPosition = position;


        // A header tap opens shelf actions. A null Shelf gets a dialog offering only to add a
        // shelf, while a real shelf also gets edit, move-to-top and delete.
        if (view.getId() == R.id.shelf_header){
            Shelf shelf = (Shelf) mList.get(position);
            if (shelf == null){
                mDialog = new AppCompatDialog(getActivity());
                mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.dialog_add_shelf_action);
                mDialog.setCancelable(true);
                mDialog.show();
                Button addShelf = (Button) mDialog.findViewById(R.id.add_shelf_btn);
                Button cancel = (Button) mDialog.findViewById(R.id.cancel);

                addShelf.setOnClickListener(this);
                cancel.setOnClickListener(this);
            }else {

                mDialog = new AppCompatDialog(getActivity());
                mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.dialog_shelf_action);
                mDialog.setCancelable(true);
                mDialog.show();
                Button addShelf = (Button) mDialog.findViewById(R.id.add_shelf_btn);
                Button editShelf = (Button) mDialog.findViewById(R.id.edit_shelf_btn);
                Button topShelf = (Button) mDialog.findViewById(R.id.top_shelf_btn);
                Button deleteShelf = (Button) mDialog.findViewById(R.id.delete_shelf_btn);
                Button cancel = (Button) mDialog.findViewById(R.id.cancel);

                addShelf.setOnClickListener(this);
                editShelf.setOnClickListener(this);
                topShelf.setOnClickListener(this);
                deleteShelf.setOnClickListener(this);
                cancel.setOnClickListener(this);
            }

        }

        // Product actions depend on the product's flags. Off sale gives edit, put on sale and
        // delete. On sale and recommended gives edit, unrecommend, take off sale and delete. On
        // sale, not recommended and isTime false gives edit, recommend, take off sale and delete.
        // The isTime case gives edit, take off sale and delete, with no recommend button.
        if (view.getId() == R.id.new_shelf_product_item) {
            //弹出dialog选择商品操作
            Product product = (Product) mList.get(position);
            if (product.state == false){
                mDialog = new AppCompatDialog(getActivity());
                mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.dialog_unselling_product_action);
                mDialog.setCancelable(true);
                mDialog.show();
                Button editProduct = (Button) mDialog.findViewById(R.id.edit_product_btn);
                Button sellingProduct = (Button) mDialog.findViewById(R.id.selling_product_btn);
                Button deleteProduct = (Button) mDialog.findViewById(R.id.delete_product_btn);
                Button cancel = (Button) mDialog.findViewById(R.id.cancel);

                editProduct.setOnClickListener(this);
                sellingProduct.setOnClickListener(this);
                deleteProduct.setOnClickListener(this);
                cancel.setOnClickListener(this);
            }else {
                if (product.isRecommend){
                    mDialog = new AppCompatDialog(getActivity());
                    mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setContentView(R.layout.dialog_selling_recommend_product_action);
                    mDialog.setCancelable(true);
                    mDialog.show();
                    Button editProduct = (Button) mDialog.findViewById(R.id.edit_product_btn);
                    Button unrecommendProduct = (Button) mDialog.findViewById(R.id.unrecommend_product_btn);
                    Button unsellingProduct = (Button) mDialog.findViewById(R.id.unselling_product_btn);
                    Button deleteProduct = (Button) mDialog.findViewById(R.id.delete_product_btn);
                    Button cancel = (Button) mDialog.findViewById(R.id.cancel);

                    editProduct.setOnClickListener(this);
                    unrecommendProduct.setOnClickListener(this);
                    unsellingProduct.setOnClickListener(this);
                    deleteProduct.setOnClickListener(this);
                    cancel.setOnClickListener(this);
                }else {
                    if (product.isTime == false){
                        mDialog = new AppCompatDialog(getActivity());
                        mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                        mDialog.setContentView(R.layout.dialog_selling_product_action);
                        mDialog.setCancelable(true);
                        mDialog.show();
                        Button editProduct = (Button) mDialog.findViewById(R.id.edit_product_btn);
                        Button recommendProduct = (Button) mDialog.findViewById(R.id.recommend_product_btn);
                        Button unsellingProduct = (Button) mDialog.findViewById(R.id.unselling_product_btn);
                        Button deleteProduct = (Button) mDialog.findViewById(R.id.delete_product_btn);
                        Button cancel = (Button) mDialog.findViewById(R.id.cancel);

                        editProduct.setOnClickListener(this);
                        recommendProduct.setOnClickListener(this);
                        unsellingProduct.setOnClickListener(this);
                        deleteProduct.setOnClickListener(this);
                        cancel.setOnClickListener(this);
                    }else {
                        mDialog = new AppCompatDialog(getActivity());
                        mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                        mDialog.setContentView(R.layout.dialog_selling_sale_product_action);
                        mDialog.setCancelable(true);
                        mDialog.show();
                        Button editProduct = (Button) mDialog.findViewById(R.id.edit_product_btn);
                        Button unsellingProduct = (Button) mDialog.findViewById(R.id.unselling_product_btn);
                        Button deleteProduct = (Button) mDialog.findViewById(R.id.delete_product_btn);
                        Button cancel = (Button) mDialog.findViewById(R.id.cancel);

                        editProduct.setOnClickListener(this);
                        unsellingProduct.setOnClickListener(this);
                        deleteProduct.setOnClickListener(this);
                        cancel.setOnClickListener(this);
                    }
                }
            }


        }

    }

    /**
     * Asks for a shelf name and creates the shelf on the server. The new shelf is added only to
     * the local groups, at the front, and the list is scrolled to it.
     */
    private void addGroup() {

        //弹出新建分组dialog，输入内容提交
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_shelf_add_group);
        dialog.setCancelable(true);
        dialog.setTitle("新增分组");
        final EditText editText = (EditText) dialog.findViewById(R.id.et1);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        final Button set =(Button) dialog.findViewById(R.id.submit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getText().toString().trim();
                // The name is trimmed first, so input of only spaces is rejected as empty and
                // nothing is sent.
                if (s.equals("")) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Shelf payload = new Shelf();
                    payload.name = s;
                    // NewShelfFragment.this is needed because this code runs inside the anonymous
                    // click listener.
                    AlmezoVolleyClient.with(NewShelfFragment.this).addShelf(mShopID, payload, new AlmezoApiHandler<Shelf>() {
                        @Override
                        public void onSuccess(int statusCode, Shelf response) {
                            NewShelfProduct nsp = new NewShelfProduct();
                            nsp.shelf = response;
                            // The server's Shelf is wrapped as a new group at index 0, so after
                            // upData its header is row 0.
                            mNewShelfList.add(0,nsp);
                            upData(mNewShelfList);
                            mAdapter.notifyDataSetChanged();

                            mRecyclerView.scrollToPosition(0);

                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            showNetworkToast();
                        }
                    });

                }
            }
        });
        dialog.show();
    }

    /**
     * Flips the recommend flag of the product at this row. The request carries only the inverted
     * flag, and the local flag is set from the server's reply, not from the request.
     */
    private void modifyProductIsRecommend(int position) {
        final Product product = (Product) mList.get(position);
        String SelectProductID = product.apiID;

        Product post = new Product();
        post.isRecommend = !product.isRecommend;
        AlmezoVolleyClient.with(this).editProductIsRecommend(SelectProductID, post, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                // The Product object in mList is the one changed, so the row redraws without a
                // rebuild.
                product.isRecommend = response.isRecommend;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Renames the shelf at this row. The field is pre-filled with the current name, and the new
     * name is taken from the server response.
     */
    private void editGroup(int position) {
        final Shelf shelf = (Shelf) mList.get(position);
        final String SelectShelfID = shelf.apiID;
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_shelf_edit_group);
        dialog.setTitle("修改分组名称");
        Button submit = (Button) dialog.findViewById(R.id.submit);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        final EditText editText = (EditText) dialog.findViewById(R.id.et1);
        editText.setText(shelf.name);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = editText.getText().toString().trim();
                // An empty name shows a hint and returns early, leaving the dialog open.
                if (s.equals("")){
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    }
                    return;
                    }

                Shelf payload = new Shelf();
                payload.name = s;
                AlmezoVolleyClient.with(NewShelfFragment.this).modifyShelf(SelectShelfID, payload, new AlmezoApiHandler<Shelf>() {
                    @Override
                    public void onSuccess(int statusCode, Shelf response) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        }
                        // Only the name of the existing Shelf object is changed, so both the row
                        // and its group see it.
                        shelf.name = response.name;
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        showNetworkToast();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Deletes a shelf only if it holds no products; otherwise a hint is shown and no request is
     * made.
     */
    private void deleteGroup(int position) {
        Shelf shelf = (Shelf) mList.get(position);
        final String id = shelf.apiID;
        // Finds the group by shelf id. The scan stops at the first group with no Shelf, so groups
        // after it are never checked.
        for (int i = 0; i < mNewShelfList.size(); i++) {
            final NewShelfProduct nsp = mNewShelfList.get(i);
            Shelf s = nsp.shelf;
            if (s == null) break;
            if (id.equals(s.apiID)) {
                if (nsp.products.size() > 0) {
                    Toast.makeText(getContext(), "分组不为空\n请将分组内商品移至其他分组，再重试", Toast.LENGTH_SHORT).show();
                }else {
                    // This call goes through AlmezoClient with a full URL built from BASE_URL,
                    // unlike the shelf edits, which pass only the id to AlmezoVolleyClient.
                    String url = AppState.BASE_URL + "shelf/" + id;
                    // Only the local groups are changed on success; the rows are rebuilt from
                    // them.
                    AlmezoClient.with(getActivity()).deleteShelf(url, new AlmezoApiHandler<Shelf>() {
                        @Override
                        public void onSuccess(int statusCode, Shelf response) {
                            //删除
                            for (int i = 0; i < mNewShelfList.size(); i++) {
                                // Looks the group up again by id inside the callback. It is
                                // removed from the grouped list, and upData then drops its header
                                // and rows.
                                NewShelfProduct nsp = mNewShelfList.get(i);
                                Shelf s = nsp.shelf;
                                if (s == null) break;
                                if (id.equals(s.apiID)) {
                                    mNewShelfList.remove(nsp);
                                    upData(mNewShelfList);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Moves a shelf to the top on the server, then reorders the local groups to match.
     */
    private void moveToTop(int position){
        // Row 0 is always the first shelf's header after upData, so that shelf is already on top
        // and no request is sent.
        if (position==0){
            return;
        }
        final Shelf shelf = (Shelf) mList.get(position);

        AlmezoVolleyClient.with(this).moveShelfTop(shelf.apiID, new AlmezoApiHandler<Shelf>() {
            @Override
            public void onSuccess(int statusCode, Shelf response) {
                // The loop goes on after a match, but the moved group now sits at index 0, behind
                // the scan. For example, moving C in [A, B, C] at i=2 gives [C, A, B] and the loop
                // ends, so it is not matched twice.
                for (int i = 0; i < mNewShelfList.size(); i++) {
                    NewShelfProduct nsp = mNewShelfList.get(i);
                    Shelf s = nsp.shelf;
                    if (s == null) break;
                    if (shelf.apiID.equals(s.apiID)) {
                        mNewShelfList.remove(nsp);
                        mNewShelfList.add(0,nsp);
                        upData(mNewShelfList);
                        mAdapter.notifyDataSetChanged();
                        mLayoutManager.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                showNetworkToast();
            }
        });


    }

    /**
     * Toggles whether the product is on sale. Only the inverted state is sent, and the local state
     * is set from the reply.
     */
    private void modifyProductState(int position){
        final Product product = (Product) mList.get(position);
        Product payload = new Product();
        payload.state = !product.state;
        AlmezoVolleyClient.with(this).modifyProductState(product.apiID, payload, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                product.state = response.state;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                showNetworkToast();
            }
        });
    }

    /**
     * Deletes the product at this row on the server, then removes it from both the grouped data
     * and the rows.
     */
    private void deleteProduct(final int position){
        final Product product = (Product) mList.get(position);
        // A null row is an empty shelf's placeholder, which has no product to delete.
        if (product == null){
            return;
        }

        AlmezoClient.with(getActivity()).deleteProduct(product.apiID, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                // Finds the product by id across all groups, removes it from its group, and stops
                // after the first match.
                for (int i = 0; i < mNewShelfList.size(); i++) {
                    NewShelfProduct nsp = mNewShelfList.get(i);
                    ArrayList<Product> list = nsp.products;
                    for (int k = 0; k < list.size(); k++) {
                        Product p = list.get(k);
                        if (product.apiID.equals(p.apiID)) {
                            list.remove(k);
                            // The row is removed by the position captured when delete was chosen,
                            // with the same index used in mTypeList, so the rows must not have
                            // been rebuilt in between.
                            mList.remove(position);
                            mTypeList.remove(position);

                            mAdapter.notifyDataSetChanged();

                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * The publish item opens the same screen as the add button, by a custom intent action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_publish) {
            Intent intent = new Intent("io.almezo.shelf.choose.publish");
            startIntent(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes every click by view id. Each dialog button first dismisses mDialog, then acts on
     * mPosition.
     */
    @Override
    public void onClick(View v) {
        // Cancel relies on mDialog being the dialog currently shown, which onItemClick sets each
        // time it opens one.
        if (v.getId() == R.id.cancel){
            mDialog.dismiss();
        }
        if (v.getId() == R.id.action_add){
            Intent intent = new Intent("io.almezo.shelf.choose.publish");
            startIntent(intent);
        }
        if (v.getId() == R.id.add_shelf_btn){
            mDialog.dismiss();
            addGroup();
        }
        if (v.getId() == R.id.edit_shelf_btn){
            mDialog.dismiss();
            editGroup(mPosition);
        }
        if (v.getId() == R.id.delete_shelf_btn){
            mDialog.dismiss();
            deleteGroup(mPosition);
        }
        if (v.getId() == R.id.top_shelf_btn){
            mDialog.dismiss();
            moveToTop(mPosition);
        }


        // Recommend and unrecommend share one handler because modifyProductIsRecommend flips the
        // current flag.
        if (v.getId() == R.id.recommend_product_btn || v.getId() == R.id.unrecommend_product_btn){
            mDialog.dismiss();
            modifyProductIsRecommend(mPosition);
        }
        // Putting on sale and taking off sale share one handler because modifyProductState flips
        // the current state.
        if (v.getId() == R.id.selling_product_btn || v.getId() == R.id.unselling_product_btn){
            mDialog.dismiss();
            modifyProductState(mPosition);
        }
        if (v.getId() == R.id.edit_product_btn){
            mDialog.dismiss();
            Product product = (Product) mList.get(mPosition);
            // Products with isTime set open the sale-product editor; others open the normal
            // editor. Both get the product id as the "ProductID" extra.
            if (product.isTime){
                Intent intent = new Intent("io.almezo.shelf.edit.saleProduct");
                intent.putExtra("ProductID",product.apiID);
                startIntent(intent);
            }else {
                Intent intent = new Intent("io.almezo.shelf.edit.product");
                intent.putExtra("ProductID",product.apiID);
                startIntent(intent);
            }
        }
        if (v.getId() == R.id.delete_product_btn){
            mDialog.dismiss();
            deleteProduct(mPosition);
        }

    }
}
