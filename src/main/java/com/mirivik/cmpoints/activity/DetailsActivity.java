/*
 * Shows one product's detail page for a list item passed in the intent. initView wires the views
 * and hides the cart button for virtual products; setupViews then fetches the full
 * ProductDetailEntity through ApiClient. The success callback fills the carousel, the texts, the
 * collect icon and a Jsoup-filtered HTML description in the WebView. detailEntity and
 * propertyDialog stay null until that callback runs, so toggleCollection checks detailEntity and
 * the buy, cart and property clicks need the dialog. The property picked in the dialog feeds
 * either a cart entry or the order sent to OrderConfirmActivity.
 */
package com.mirivik.cmpoints.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.DetailPagerAdapter;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.util.DebugLog;
import com.mirivik.cmpoints.dialog.PropertyPickerDialog;
import com.mirivik.cmpoints.dialog.share.ShareDialog;
import com.mirivik.cmpoints.engine.ApiClient;
import com.mirivik.cmpoints.engine.CartManager;
import com.mirivik.cmpoints.engine.CollectManager;
import com.mirivik.cmpoints.entity.ProductCart;
import com.mirivik.cmpoints.entity.ProductCollect;
import com.mirivik.cmpoints.entity.ProductDetailEntity;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.entity.ProductSkuEntity;
import com.mirivik.cmpoints.widgets.CarouselPager;
import com.mirivik.cmpoints.widgets.CirclePageIndicator;

import java.net.URI;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class DetailsActivity extends BaseActivity {
    private CirclePageIndicator indicator;
    private WebView detailWebView;
    private CarouselPager carousel;
    private ImageView collectIcon;
    private TextView titleView;
    private TextView descView;
    private TextView pointsView;
    private TextView salesView;
    private RelativeLayout propertyLayout;
    private ImageView arrowIcon1;
    private ImageView arrowIcon2;
    private RelativeLayout detailsLayout;
    private View actionBarBackground;
    private ImageView backIcon;
    private ImageView cartIcon;
    private ImageView shareIcon;
    private View actionBarDivider;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private Button cartButton;
    private Button buyButton;

    /**
     * Set from the intent extra in initData. initView reads its type and loadDetails its
     * productID, so the activity relies on being started with that extra, as start does.
     */
    private ProductListItemEntity listItem;
    /**
     * Null until loadDetails gets a non-null response. After that its pics and property lists are
     * read at index 0, so each must hold at least one item.
     */
    private ProductDetailEntity detailEntity;

    private DetailPagerAdapter pagerAdapter;
    /**
     * Built only in the success callback, so the buy, cart and property clicks do nothing before
     * the load finishes. Each of those clicks installs its own confirm listener on this one dialog
     * before showing it, so what confirm does depends on which view opened the dialog last.
     */
    private PropertyPickerDialog propertyDialog;
    private LinearLayout pushMsgLayout;

    /**
     * Set only by the dialog's confirm listeners. Once it is non-null, the buy button skips the
     * dialog and orders with this property, while the cart button still shows the dialog again.
     */
    private ProductDetailEntity.PropertyBean selectedProperty;

    /** 收藏处理 */
    private void toggleCollection() {
        // Does nothing until a successful load has set detailEntity. get(0) needs at least one
        // picture and one property, and the first property's points are what gets stored.
        if (detailEntity == null) {
            return;
        }
        // The entry is rebuilt from detailEntity on each click and checked through CollectManager,
        // so the add-or-remove decision comes from the manager, not from the icon's current image.
        ProductCollect collect = new ProductCollect();
        collect.setPic(detailEntity.pics.get(0));
        collect.setProductID(detailEntity.productID);
        System.out.println("productID:"+detailEntity.productID);
        collect.setSelect(false);
        collect.setType(detailEntity.type);
        collect.setTitle(detailEntity.title);
        collect.setPoints(detailEntity.property.get(0).points);

        //已收藏
        if(CollectManager.getInstance().isCollected(collect)) {
            if(CollectManager.getInstance().removeCollect(collect.getProductID())) {
                Toast.makeText(this,"取消了收藏",Toast.LENGTH_SHORT).show();
                collectIcon.setImageResource(R.drawable.selector_bg_collection);
            } else {
                Toast.makeText(this,"取消失败",Toast.LENGTH_SHORT).show();
            }
        } else {
            if(CollectManager.getInstance().addCollect(collect)) {
                Toast.makeText(this,"添加收藏成功",Toast.LENGTH_SHORT).show();
                collectIcon.setImageResource(R.drawable.collect_btn_sel);
            } else {
                Toast.makeText(this,"添加收藏失败",Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This key must match the one written in start; initView dereferences listItem right
        // after.
        listItem = getIntent().getParcelableExtra("KEY_PRODUCT_DETAIL");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        carousel = ((CarouselPager) findViewById(R.id.detail_vp_pic));
        indicator = ((CirclePageIndicator) findViewById(R.id.detail_cpi_indicator));
        pagerAdapter = new DetailPagerAdapter();
        carousel.setAdapter(pagerAdapter);
        indicator.setViewPager(carousel);

        detailWebView = ((WebView) findViewById(R.id.details_wv_product));
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // SINGLE_COLUMN, together with the width of 100% set on each image in loadDetails, fits
        // the description to the view's width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");

        collectIcon = (ImageView) findViewById(R.id.detail_iv_collection);
        titleView = ((TextView) findViewById(R.id.detail_tv_product_title));
        descView = (TextView) findViewById(R.id.detail_tv_product_dsc);
        pointsView = (TextView) findViewById(R.id.detail_tv_product_points);
        salesView = (TextView) findViewById(R.id.detail_tv_product_sales);
        propertyLayout = (RelativeLayout) findViewById(R.id.detail_rl_product_property);
        arrowIcon1 = (ImageView) findViewById(R.id.detail_iv_arrow1);
        arrowIcon2 = (ImageView) findViewById(R.id.detail_iv_arrow2);
        detailsLayout = ((RelativeLayout) findViewById(R.id.detail_rl_product_details));
        actionBarBackground = findViewById(R.id.detail_actionbar_bk);
        backIcon = (ImageView) findViewById(R.id.detail_iv_back);
        cartIcon = (ImageView) findViewById(R.id.detail_iv_cart);
        shareIcon = (ImageView) findViewById(R.id.detail_iv_share);
        actionBarDivider = findViewById(R.id.detail_actionbar_divider);
        collapsingToolbar = ((CollapsingToolbarLayout) findViewById(R.id.toolbar_layout));
        appBarLayout = ((AppBarLayout) findViewById(R.id.detaile_app_bar));
        cartButton = (Button) findViewById(R.id.detail_btn_cart);
        buyButton = ((Button) findViewById(R.id.detail_btn_buy));
        pushMsgLayout = (LinearLayout) findViewById(R.id.detail_ll_pushmsg);

        //确定购买方式
        if(listItem.type == ProductDetailEntity.VIRTUAL_PRODUCT) {
            cartButton.setVisibility(View.GONE);
        } else {
            cartButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindListeners() {
        backIcon.setOnClickListener(clickListener);
        cartIcon.setOnClickListener(clickListener);
        shareIcon.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        collectIcon.setOnClickListener(clickListener);
        cartButton.setOnClickListener(clickListener);
        propertyLayout.setOnClickListener(clickListener);
        detailsLayout.setOnClickListener(clickListener);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalRange = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 when fully expanded to minus getTotalScrollRange when
                // fully collapsed, so offScale goes from 0 to 1. For example, a range of 300 and
                // an offset of -150 give an alpha of 0.5. The message bar and the arrows change
                // only at the exact ends, so values in between keep the last state.
                float offScale = Math.abs(verticalOffset) / (float)totalRange;
                actionBarBackground.setAlpha(offScale);

                //top
                if(offScale == 1.0F) {
                    //收起推送提示信息栏
                    pushMsgLayout.setVisibility(View.GONE);
                    arrowIcon1.setVisibility(View.GONE);
                    arrowIcon2.setVisibility(View.VISIBLE);
                //bottom
                } else if(offScale == 0.0F) {
                    pushMsgLayout.setVisibility(View.VISIBLE);
                    arrowIcon1.setVisibility(View.VISIBLE);
                    arrowIcon2.setVisibility(View.GONE);
                }
            }
        });

        // A view holds a single click listener, so this replaces clickListener on shareIcon. Share
        // clicks open ShareDialog with fixed text, and the shareIcon branch inside clickListener
        // is not reached.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "移动快兑";
                String text = "快下载移动快兑app吧，让我们一起来兑换。" + "http://www.points-app.example/";
                ShareDialog.shareText(DetailsActivity.this,title,text);
            }
        });

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // prepareDetails has an empty body, so setup amounts to the network request, and the views
        // stay empty until it returns.
        prepareDetails();
        loadDetails();
    }



    private void loadDetails() {
        ApiClient.requestProductDetail(listItem.productID, this, new ApiClient.ResultCallback<ProductDetailEntity>() {
            @Override
            public void onError(Exception ex) {
                // On error only a toast and a log entry happen. detailEntity and propertyDialog
                // stay null, so the later clicks stay inert.
                Toast.makeText(DetailsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                DebugLog.log(ex.getMessage());
            }

            @Override
            public void onSuccess(ProductDetailEntity response) {
                if (response != null) {
                    detailEntity = response;
                    // The first property supplies the points shown before the user picks one.
                    ProductDetailEntity.PropertyBean property = detailEntity.property.get(0);
                    pagerAdapter.setImageUrls(detailEntity.pics);
                    indicator.notifyDataSetChanged();
                    titleView.setText(detailEntity.title);
                    descView.setText(detailEntity.dsc);
                    pointsView.setText(property.points + "");
                    salesView.setText(detailEntity.sales + "");

                    propertyDialog = new PropertyPickerDialog(DetailsActivity.this,response);

                    //如果已经收藏该商品
                    if(CollectManager.getInstance().isCollectedById(response.productID)) {
                        collectIcon.setImageResource(R.drawable.collect_btn_sel);
                    }

                    //处理商品详情
                    try {
                        String webData = detailEntity.details;

                        URI path = new URI("http://203.0.113.10");
                        // The relaxed whitelist keeps only the tags and attributes on that list.
                        // preserveRelativeLinks keeps relative src values so the loop below can
                        // complete them. The head's content is then replaced by two utf-8 charset
                        // meta tags.
                        Document doc = new Cleaner(Whitelist.relaxed().preserveRelativeLinks(true))
                                .clean(Jsoup.parse(webData,"http://203.0.113.10"));
                        Elements metaTags = doc.getElementsByTag("head");
                        metaTags.first().html("" +
                                "<meta name=\"content-type\" content=\"text/html;charset=utf-8\">" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">");

                        Elements images = doc.getElementsByTag("img");
                        for(Element img : images) {
                            String src = img.attr("src");
                            //相对路径补全为完整地址
                            if(!src.matches("^(https?|ftp):(\\\\|//).*$")) {
                                URI trueUri = path.resolve(src);

                                img.attr("src",trueUri.toURL().toString());
                            }
                            // Every image is stretched to the column width, whether or not its src
                            // was rewritten.
                            img.attr("width","100%");
                        }
                        String content = doc.html();
                        System.out.println(content);
                        // The same base URL is passed so that any relative links still in the
                        // markup resolve the way the images did.
                        detailWebView.loadDataWithBaseURL("http://203.0.113.10",content,"text/html","utf-8",null);
                    } catch (Exception e) {
                        DebugLog.log("DetailsActivity", "show details error: " + e);
                    }

                } else {
                    Toast.makeText(DetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void prepareDetails() {

    }


    /**
     * A single listener handles the clicks and picks its branch by comparing the clicked view with
     * each field.
     */
    private  View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回按钮点击事件
            if(v == backIcon) {
                finish();
            //购物车点击处理
            } else if(v == cartIcon) {
                openActivity(CartActivity.class);
            //分享点击处理
            } else if(v == shareIcon) {
                Toast.makeText(DetailsActivity.this,"点击了分享",Toast.LENGTH_SHORT).show();
            }
            //购买处理
            else if(v == buyButton) {
                //已经选择过属性，直接进入订单确认界面
                if(selectedProperty != null) {
                    gotoOrderConfirm();
                } else {
                    // Skips when the dialog is not yet built or is already on screen.
                    if (propertyDialog != null && !propertyDialog.isShowing()) {
                        // Confirming stores the choice, closes the dialog and opens order
                        // confirmation, so the first purchase always goes through the picker.
                        propertyDialog.setOnConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //获取Dialog中用户选择的属性
                                selectedProperty = propertyDialog.getSelectedProperty();
                                propertyDialog.dismiss();
                                //进入订单确认
                                gotoOrderConfirm();
                            }
                        });
                        propertyDialog.show();
                    }
                }
            //加入购物车处理
            } else if(v == cartButton) {
                if (propertyDialog != null && !propertyDialog.isShowing()) {
                    // Here confirming adds to the cart instead, and the stored choice also lets a
                    // later buy click go straight to the order.
                    propertyDialog.setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //获取Dialog中用户选择的属性
                            selectedProperty = propertyDialog.getSelectedProperty();
                            propertyDialog.dismiss();
                            //添加商品到购物车
                            addToCart();
                        }
                    });
                    propertyDialog.show();
                }
            //收藏
            } else if(v == collectIcon) {
                toggleCollection();
            } else if(v == detailsLayout) {
                //详情栏点击不做处理
            } else if(v == propertyLayout) {
                if (propertyDialog != null) {
                    // Confirming only stores the choice, which a later buy click then uses without
                    // showing the dialog.
                    propertyDialog.setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedProperty = propertyDialog.getSelectedProperty();
                            propertyDialog.dismiss();
                        }
                    });
                    propertyDialog.show();
                }
            } else {
                DebugLog.log("click but undo anything");
            }
        }
    };

    /**
     * Called only from the cart button's confirm listener, right after selectedProperty is set.
     * The entry combines the chosen property's specification, style, points and exchange code with
     * the product's id, title, type and first picture, and it is marked selected. The toast
     * reports the result of addCart.
     */
    private void addToCart() {
        CartManager cartManager = CartManager.getInstance();
        ProductCart cart = new ProductCart();
        cart.setSpecification(selectedProperty.specification);
        cart.setStyle(selectedProperty.style);
        cart.setPoints(selectedProperty.points);
        cart.setExchangeCode(selectedProperty.exchangeCode);
        cart.setProductID(detailEntity.productID);
        cart.setTitle(detailEntity.title);
        cart.setType(detailEntity.type);
        cart.setPic(detailEntity.pics.get(0));
        cart.setSelect(true);

        if(cartManager.addCart(cart)) {
            Toast.makeText(DetailsActivity.this,"加入购物车成功",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(DetailsActivity.this,"加入购物车失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void gotoOrderConfirm() {
        DebugLog.log("订单确认页面");
        // Wraps the product and the chosen property in a one-element list. The extra keys
        // "product_order_confirm" and "COMFIRM_APPROACH" (0 here) are what the receiving activity
        // has to read.
        ArrayList<ProductSkuEntity> list = new ArrayList<>();
        ProductSkuEntity sku = new ProductSkuEntity();
        sku.productID = detailEntity.productID;
        sku.title = detailEntity.title;
        sku.dsc = detailEntity.dsc;
        sku.sales = detailEntity.sales;
        sku.type = detailEntity.type;
        sku.details = detailEntity.details;
        sku.pics = detailEntity.pics;
        sku.propertyBean = selectedProperty;
        list.add(sku);

        Intent intent = new Intent(DetailsActivity.this, OrderConfirmActivity.class);
        intent.putExtra("product_order_confirm", list);
        intent.putExtra("COMFIRM_APPROACH",0);
        startActivity(intent);
    }

    /**
     * 商品详情入口
     * @param ctx 上下文
     * @param listEntity 商品列表中的简洁版信息
     */
    public static void start(Context ctx, ProductListItemEntity listEntity) {
        // Writes the list item under the key that initData reads back.
        Intent intent = new Intent(ctx,DetailsActivity.class);
        intent.putExtra("KEY_PRODUCT_DETAIL",listEntity);
        ctx.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
