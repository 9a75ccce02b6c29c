/*
 * Shows one of three product lists in a two-column grid, chosen by the integer type passed through
 * start(). initData sets the title from that type and loads page 1 behind a loading dialog. The
 * retry button and the pull-to-refresh gesture both reload page 1 without cache; refresh reports
 * back to the refresh layout instead of the dialog. Every result ends in exactly one of three
 * states: the list content, the empty view or the error view.
 */
package com.mirivik.cmpoints.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.ProductListAdapter;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.dialog.LoadingDialog;
import com.mirivik.cmpoints.engine.ApiClient;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.widgets.PullToRefreshLayout;
import com.mirivik.cmpoints.widgets.RecyclerViewExtend.RecyclerViewScrollListener;

import java.util.List;

public class ProductListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * 产品列表类型:推荐，热卖，精品
     */
    private int listType;
    public ImageView homeIcon;
    public TextView editText;
    public TextView titleText;
    public Button cartButton;
    private RecyclerView recyclerView;
    private RelativeLayout contentLayout;
    private PullToRefreshLayout refreshLayout;

    private ProductListAdapter adapter;
    private GridLayoutManager layoutManager;

    private LoadingDialog loadingDialog;

    private View emptyView;
    private View error404View;
    private Button retryButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_list;
    }

    /**
     * Stores the type under PRODUCT_LIST_TYPE, the key readArguments reads back; SMSHomeActivity
     * passes 0, 1 or 2 from its three sections.
     */
    public static void start(Context ctx, int type){
        Intent intent = new Intent(ctx,ProductListActivity.class);
        intent.putExtra("PRODUCT_LIST_TYPE",type);
        ctx.startActivity(intent);
    }

    @Override
    protected void readArguments(Bundle args) {
        // A missing extra gives 0; a value outside 0–2 is kept, sets no title in initData and is
        // still sent in the request.
        listType=getIntent().getIntExtra("PRODUCT_LIST_TYPE", 0);
        // Built here so that showLoading, called from initData and the retry handler, always finds
        // a dialog to show.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中...");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        homeIcon = (ImageView) findViewById(R.id.actionbar_iv_home);
        editText = (TextView) findViewById(R.id.action_bar_edit);
        titleText = (TextView) findViewById(R.id.actionbar_tv_title);
        cartButton = (Button) findViewById(R.id.cart_btn_goto);

        error404View= findViewById(R.id.productlist_404);
        emptyView= findViewById(R.id.productlist_empty);
        retryButton= (Button) findViewById(R.id.default_404_btn);

        contentLayout= (RelativeLayout) findViewById(R.id.productlist_rl_content);
        refreshLayout= (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.product_list_recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.offsetChildrenHorizontal(0);
        adapter = new ProductListAdapter();
        recyclerView.setAdapter(adapter);
        // getAnimateView receives each item view and returns its card_view child as the view the
        // scroll listener works on.
        RecyclerViewScrollListener listener = new RecyclerViewScrollListener() {
            @Override
            protected View getAnimateView(View view) {
                return view.findViewById(R.id.card_view);
            }
        };
        // The adapter gets the type before any data arrives, so it is already set at the first
        // setItems.
        adapter.setListType(listType);
        recyclerView.addOnScrollListener(listener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        editText.setVisibility(View.GONE);

        if (listType == 0) {
            titleText.setText(getString(R.string.productlist1_title));
        } else if (listType == 1) {
            titleText.setText(getString(R.string.productlist2_title));
        } else if (listType == 2) {
            titleText.setText(getString(R.string.productlist3_title));
        }
        // The first load may be served from cache (noCache false); only retry and refresh force a
        // fresh request.
        showLoading();
        loadProducts(1,false);
    }

    @Override
    protected void bindListeners() {
        // Both the home icon and the cart button open SMSHomeActivity with true; if that activity
        // receives it through onNewIntent, its left menu closes.
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSHomeActivity.start(ProductListActivity.this,true);
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSHomeActivity.start(ProductListActivity.this,true);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the page-1 load with noCache true, so the result comes from a
                // fresh request.
                showLoading();
                loadProducts(1,true);
            }
        });
    }

    /**
     * Every caller passes page 1, so each success replaces the adapter's items. Both callbacks
     * hide the dialog first. A null or empty list shows the empty view and leaves the adapter
     * untouched, so older items stay in it but hidden.
     */
    private void loadProducts(int pageNumber,boolean noCache){
        ApiClient.requestProductList(listType, pageNumber, this, noCache, new ApiClient.ResultCallback<List<ProductListItemEntity>>() {
            @Override
            public void onError(Exception e) {
                hideLoading();
                showError();
            }

            @Override
            public void onSuccess(List<ProductListItemEntity> value) {
                hideLoading();
                if (value==null||value.size()==0){
                    showEmpty();
                    return;
                }
                adapter.setItems(value);
                showList();
            }
        });
    }

    private void showLoading() {
        loadingDialog.show();
    }

    /**
     * The guard makes a call with no dialog showing do nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * showList, showEmpty and showError each set all three containers, so the last one called
     * decides what is visible, whatever the state before.
     */
    private void showList(){
        error404View.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty(){
        error404View.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showError(){
        error404View.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(){
        ApiClient.requestProductList(listType, 1, this, true, new ApiClient.ResultCallback<List<ProductListItemEntity>>() {
            @Override
            public void onError(Exception e) {
                refreshLayout.refreshFinish(1);
                showError();
            }
            @Override
            public void onSuccess(List<ProductListItemEntity> value) {
                refreshLayout.refreshFinish(0);
                if (value==null||value.size()==0){
                    showEmpty();
                    return;
                }
                adapter.setItems(value);
                showList();
            }
        });
    }
}
