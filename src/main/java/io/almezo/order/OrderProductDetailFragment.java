/*
 * Shows one product's detail screen and lets the user change how many of it, and of the other
 * items, sit in the shared static Basket. newInstance supplies the product ID. onCreateView binds
 * views and listeners, builds the basket list over Basket.getProducts(), then requests the product
 * asynchronously. When the response arrives, SetData fills in the name, price, description and
 * banner images. UpDataView redraws the count badge, totals and basket list from Basket; each add,
 * remove or reset and each onResume goes through it, so the screen follows the basket.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BannerPager;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Asset;
import io.almezo.models.Basket;
import io.almezo.models.Product;
import io.almezo.order.basket.OrderBasketAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class OrderProductDetailFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

  public static final String TAG = "OrderProductDetailFragment";

  /**
   * Pattern "##0.0#" keeps at least one integer digit and one or two decimals: 3 prints as "3.0",
   * 12.5 as "12.5", and 3.456 is rounded to "3.46". The field is static, so all instances share
   * it.
   */
  private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");
  /**
   * Set directly by newInstance and also recovered from the arguments Bundle in onCreateView. A
   * fragment re-created by the system comes back through the no-arg constructor and keeps only its
   * arguments.
   */
  private String mProductID;

  private TextView mPrice;
  private TextView mName;
  private TextView mDescription;
  private BannerPager mBannerPager;
  private LinearLayout mAdTipLayout;
  private View mGoBackButton;

  private View ActionAdd;
  private View ActionRemove;
  private TextView Count;
  private RecyclerView mBasketProductList;

  private View BasketLayout;
  private View SubmitBtn;
  private TextView TotalPrice;
  private TextView ProductNull;
  private TextView ProductCount;
  private View Reset;
  private View BasketListLayout;
  private View Veil;

  private int Number;

  /**
   * Null until the product request succeeds; UpDataView does nothing while it is null.
   */
  private Product mProduct;
  /**
   * Reused list of banner URLs, cleared and refilled on each SetData call.
   */
  private List<String> imgurls = new ArrayList<>();
  private Basket mBasket;
  private OrderBasketAdapter mBasketListAdapter;

  /**
   * Stores the ID both in the field and in the arguments Bundle under "ProductID"; onCreateView
   * reads the Bundle only when the field is null.
   */
  public static OrderProductDetailFragment newInstance(String productID) {
    OrderProductDetailFragment fragment = new OrderProductDetailFragment();
    fragment.mProductID = productID;

    Bundle args = new Bundle();
    args.putString("ProductID", productID);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public String getTitle() {
    return "";
  }

  @Override
  public boolean shouldShowToolbar() {
    return false;
  }

  @Override
  public boolean shouldShowToolbarBottom() {
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(true);

    if (mProductID == null && getArguments() != null) {
      mProductID = getArguments().getString("ProductID");
    }
    // Views must be bound before listeners and the RecyclerView are set up, and GetData comes last
    // because its callback writes into those views.
    View rootView = inflater.inflate(R.layout.fragment_order_product_detail, container, false);
    BindViews(rootView);
    BindListener();
    InitRecyclerView();
    GetData();

    return rootView;
  }

  @Override
  public void onClick(View v) {
    // Ids are tested with independent ifs rather than else-if; each view has one id, so a single
    // branch matches per click.
    if (v.getId() == R.id.back_btn) {
      getFragmentManager().popBackStack();
    }
    if (v.getId() == R.id.action_add) {
      add(mProduct);
    }
    if (v.getId() == R.id.action_remove) {
      remove(mProduct);
    }
    if (v.getId() == R.id.basket_reset_btn) {
      // The basket is cleared first so that UpDataView redraws counts from the empty basket before
      // the overlay and list are closed.
      Basket.Reset();
      UpDataView();
      Veil.setVisibility(View.GONE);
      BasketListLayout.setVisibility(View.GONE);
    }
    if (v.getId() == R.id.veil) {
      Veil.setVisibility(View.GONE);
      BasketListLayout.setVisibility(View.GONE);
    }
    if (v.getId() == R.id.submit_order_btn) {
      // Submission goes ahead only once the product and its shop are loaded; the shop's apiId
      // travels as the "ShopID" extra.
      if (mProduct != null && mProduct.shop != null) {
        // 带上shop id
        Intent intent = new Intent("io.almezo.order.submit");
        intent.putExtra("ShopID", mProduct.shop.apiId);
        startIntent(intent);
      }
    }
    if (v.getId() == R.id.basket_layout) {
      // The basket list and the veil behind it toggle open and shut together, but stay shut while
      // the basket is empty.
      if (Basket.getTotalCount() > 0) {
        if (BasketListLayout.getVisibility() == View.VISIBLE) {
          Veil.setVisibility(View.GONE);
          BasketListLayout.setVisibility(View.GONE);
        } else {
          Veil.setVisibility(View.VISIBLE);
          BasketListLayout.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  private void BindViews(View rootView) {
    mPrice = (TextView) rootView.findViewById(R.id.comm_price);
    mName = (TextView) rootView.findViewById(R.id.comm_name);
    mDescription = (TextView) rootView.findViewById(R.id.comm_introduce);
    mBannerPager = (BannerPager) rootView.findViewById(R.id.banner_pager);
    mAdTipLayout = (LinearLayout) rootView.findViewById(R.id.banner_tip);
    mGoBackButton = rootView.findViewById(R.id.back_btn);

    // 购物列表
    ActionAdd = rootView.findViewById(R.id.action_add);
    ActionRemove = rootView.findViewById(R.id.action_remove);
    Count = (TextView) rootView.findViewById(R.id.count);
    mBasketProductList = (RecyclerView) rootView.findViewById(R.id.basket_list);

    // 购物列表布局
    BasketLayout = rootView.findViewById(R.id.basket_layout);
    SubmitBtn = rootView.findViewById(R.id.submit_order_btn);
    TotalPrice = (TextView) rootView.findViewById(R.id.total_price);
    ProductNull = (TextView) rootView.findViewById(R.id.product_null);
    ProductCount = (TextView) rootView.findViewById(R.id.product_count);
    Reset = rootView.findViewById(R.id.basket_reset_btn);
    BasketListLayout = rootView.findViewById(R.id.basket_list_layout);

    Veil = rootView.findViewById(R.id.veil);
  }

  private void BindListener() {
    mGoBackButton.setOnClickListener(this);
    ActionAdd.setOnClickListener(this);
    ActionRemove.setOnClickListener(this);
    Veil.setOnClickListener(this);
    Reset.setOnClickListener(this);
    SubmitBtn.setOnClickListener(this);
    BasketLayout.setOnClickListener(this);
  }

  private void InitRecyclerView() {
    mBasketProductList.setHasFixedSize(true);
    mBasketProductList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    mBasketProductList.setLayoutManager(new LinearLayoutManager(getContext()));
    // The adapter is handed Basket.getProducts() once, so row positions are the indexes
    // onItemClick later passes to Basket.getProduct. The notifyDataSetChanged in UpDataView keeps
    // the list current.
    mBasketListAdapter = new OrderBasketAdapter(getContext(), Basket.getProducts());
    mBasketListAdapter.SetItemClickListener(this);
    mBasketProductList.setAdapter(mBasketListAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes on return to the screen so the counts match the basket's current contents.
    UpDataView();
  }

  /**
   * 更新 VIEW 数据
   */
  private void UpDataView() {
    // Nothing is redrawn until the product has loaded, so before the request returns the badge,
    // totals and list keep their layout defaults.
    if (mProduct != null) {
      // Count of this product only: 2 shows the remove button and "2", while 0 hides both.
      int count = Basket.getCount(mProduct);
      if (count > 0) {
        if (ActionRemove.getVisibility() != View.VISIBLE) {
          ActionRemove.setVisibility(View.VISIBLE);
          Count.setVisibility(View.VISIBLE);
        }
        Count.setText(count + "");
      } else {
        if (ActionRemove.getVisibility() != View.GONE) {
          ActionRemove.setVisibility(View.GONE);
          Count.setVisibility(View.GONE);
        }
      }

      // With items present, the badge shows the total count and the line shows Basket.getSum()
      // through priceFormat, so a sum of 15.5 reads "合计：15.5 元".
      if (Basket.getTotalCount() > 0) {
        SubmitBtn.setEnabled(true);
        ProductCount.setText(Basket.getTotalCount() + "");
        TotalPrice.setText("合计：" + priceFormat.format(Basket.getSum()) + " 元");

        if (ProductCount.getVisibility() == View.GONE) {
          ProductCount.setVisibility(View.VISIBLE);
        }
        if (TotalPrice.getVisibility() == View.GONE) {
          TotalPrice.setVisibility(View.VISIBLE);
        }
        if (ProductNull.getVisibility() == View.VISIBLE) {
          ProductNull.setVisibility(View.GONE);
        }
      } else {
        // An empty basket disables submission, closes the list, veil and totals, and shows the
        // empty-basket text instead.
        SubmitBtn.setEnabled(false);
        BasketListLayout.setVisibility(View.GONE);

        TotalPrice.setText("");
        TotalPrice.setVisibility(View.GONE);
        ProductNull.setVisibility(View.VISIBLE);
        if (ProductCount.getVisibility() == View.VISIBLE) {
          ProductCount.setVisibility(View.GONE);
        }
        if (Veil.getVisibility() == View.VISIBLE) {
          Veil.setVisibility(View.GONE);
        }
      }

      // The indicator strip is hidden when the product has no gallery items, even if a main asset
      // image is still shown in the banner.
      if (mProduct.assets == null || mProduct.assets.items == null || mProduct.assets.items.size() == 0) {
        mAdTipLayout.setVisibility(View.GONE);
      }

      mBasketListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 加载商品数据
   */
  private void GetData() {
    AlmezoVolleyClient.with(getContext()).getProduct(mProductID, new AlmezoApiHandler<Product>() {

      @Override
      public void onSuccess(int statusCode, Product response) {
        // The product is stored before SetData because SetData starts with UpDataView, which reads
        // mProduct.
        mProduct = response;
        SetData(response);
      }

      @Override
      public void onFailure(int statusCode, String response) {
        // getContext() is null once the fragment is detached, so the failure toast is skipped in
        // that case.
        if (getContext() != null) {
          Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * 添加商品
   *
   * @param product 商品
   */
  private void add(Product product) {
    Basket.add(product);
    UpDataView();
  }

  /**
   * 移除商品
   *
   * @param product 商品
   */
  private void remove(Product product) {
    Basket.remove(product);
    UpDataView();
  }

  private void SetData(Product product) {
    // Runs first so the basket state is drawn as soon as mProduct is set.
    UpDataView();

    // 设置描述
    if (product.description != null) {
      mDescription.setText(product.description);
    }

    // 设置价格
    if (product.maxPrice > 0) {
      mPrice.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
      if (ActionAdd.getVisibility() == View.GONE) {
        ActionAdd.setVisibility(View.VISIBLE);
        ProductCount.setVisibility(View.VISIBLE);
      }
    } else if (product.price > 0) {
      if (ActionAdd.getVisibility() == View.GONE) {
        ActionAdd.setVisibility(View.VISIBLE);
        ProductCount.setVisibility(View.VISIBLE);
      }
      mPrice.setText(priceFormat.format(product.price) + " 元");
    } else {
      mPrice.setText("店询");
      if (ActionAdd.getVisibility() == View.VISIBLE) {
        ActionAdd.setVisibility(View.GONE);
        ActionRemove.setVisibility(View.GONE);
        ProductCount.setVisibility(View.GONE);
      }
    }

    // 设置名字
    mName.setText(product.name);

    // 设置广告图
    imgurls.clear();
    // The main asset URL goes first, then each gallery item's URL, with null URLs skipped, so the
    // dot count built later equals this list's size.
    String url = null;
    if (product.asset != null) {
      url = product.asset.remoteUrl;
    }

    if (url != null) {
      imgurls.add(url);
    }

    if (product.assets != null && product.assets.items != null) {
      for (Asset asset : product.assets.items) {
        url = asset.remoteUrl;
        if (url != null) {
          imgurls.add(url);
        }
      }
    }

    // 更新数据
    showAdvertise(imgurls);
  }

  @Override
  public void onItemClick(View view, int position) {
    // Clicks that arrive while the row has no adapter position are ignored.
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    // The add and remove buttons inside a basket row change that row's product quantity; add and
    // remove then call UpDataView to redraw.
    if (view.getId() == R.id.action_basket_add) {
      Product product = Basket.getProduct(position);
      add(product);
    }

    if (view.getId() == R.id.action_basket_remove) {
      Product product = Basket.getProduct(position);
      remove(product);
    }
  }

  /**
   * 设置广告图片
   *
   * @param tu 图片
   */
  private void showAdvertise(List<String> tu) {
    // 广告滚动轮播
    mBannerPager.setUrls(tu);
    // onPageSelected resets every dot, then marks position % length, so the index wraps when the
    // pager position exceeds the image count; with 3 images, position 4 marks dot 1.
    mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int arg0) {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageSelected(int position) {
        final int length = mAdTipLayout.getChildCount();
        for (int i = 0; i < length; i++) {
          ImageView tip = (ImageView) mAdTipLayout.getChildAt(i);
          tip.setImageResource(R.drawable.ad_tip_normal);
        }

        int i = position % length;
        ImageView tip = (ImageView) mAdTipLayout.getChildAt(i);
        tip.setImageResource(R.drawable.ad_tip_selected);
      }
    });
    // The dots are rebuilt from scratch on each call, one per URL, so dots left by an earlier
    // product do not remain.
    mAdTipLayout.removeAllViews();

    for (int i = 0; i < tu.size(); i++) {
      ImageView view = new ImageView(getContext());
      view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      view.setClickable(false);
      view.setFocusableInTouchMode(false);
      view.setFocusable(false);
      view.setImageResource(R.drawable.ad_tip_normal);
      view.setPadding(8, 0, 8, 0);
      mAdTipLayout.addView(view);
    }

    // 默认选中第一个
    View tip = mAdTipLayout.getChildAt(0);
    // getChildAt(0) returns null when there are no URLs, so no dot is selected.
    if (tip != null) {
      ((ImageView) tip).setImageResource(R.drawable.ad_tip_selected);
    }
  }

}
