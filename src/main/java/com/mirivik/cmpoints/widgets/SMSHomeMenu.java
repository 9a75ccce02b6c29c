/*
 * Builds a side menu whose rows open the cart, collect, order list, address, about and help
 * screens, whose share row opens a text share, and whose two badges show the cart and collect
 * counts. The counts are read from the CartManager and CollectManager singletons at construction
 * and then kept current through listeners on both. The constructor must look up the child views
 * before the data and click steps use them. The owner should call onDestroy to remove both
 * listeners.
 */
package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.AboutActivity;
import com.mirivik.cmpoints.activity.AddressActivity;
import com.mirivik.cmpoints.activity.CartActivity;
import com.mirivik.cmpoints.activity.CollectActivity;
import com.mirivik.cmpoints.activity.HelpActivity;
import com.mirivik.cmpoints.activity.OrderListActivity;
import com.mirivik.cmpoints.dialog.share.ShareDialog;
import com.mirivik.cmpoints.engine.CartManager;
import com.mirivik.cmpoints.engine.CollectManager;

public class SMSHomeMenu extends LinearLayout implements CartManager.CartListener {


    private TextView mMenuTvCartcount;
    private RelativeLayout mMenuRlCart;
    private TextView mMenuTvCollectcount;

    private RelativeLayout mMenuRlCollect;
    private RelativeLayout mMenuRlOrderlist;
    private RelativeLayout mMenuRlAddress;
    private ImageView mMenuIvExit;
    private RelativeLayout mMenuRlAbout;
    private RelativeLayout mMenuRlShare;
    private Button mMenuBtnHelp;
    private TextView mTvMenuVersion;

    private CartManager mCartManager;
    private CollectManager mCollectManager;
    private ShareDialog mShareDialog;

    public SMSHomeMenu(Context context) {
        this(context, null);
    }

    public SMSHomeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, which is why initView can look them up on this view.
        LayoutInflater.from(context).inflate(R.layout.menu_smshome, this);
        // initView must run first: initData writes counts into the TextViews it finds, and
        // initEvent attaches listeners to the rows it finds.
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        mCartManager = CartManager.getInstance();
        mCollectManager = CollectManager.getInstance();
        mCollectManager.addListener(mCollectChangeListener);
        mCartManager.addListener(this);
        // Appending an empty string turns the size into text; passing the int itself to setText
        // would be read as a string resource id. Three cart items show as 3.
        mMenuTvCartcount.setText(mCartManager.getCarts().size() + "");
        mMenuTvCollectcount.setText(mCollectManager.getCollects().size() + "");
        mTvMenuVersion.setText(AppContext.getAppInfo());
    }


    /**
     * Any collect change refreshes the count, whatever its type.
     */
    private CollectManager.CollectListener mCollectChangeListener = new CollectManager.CollectListener() {
        @Override
        public void notifyDataSetChanged(int type, int... positions) {
            mMenuTvCollectcount.setText(mCollectManager.getCollects().size() + "");
        }
    };

    private void initEvent() {
        // Each navigation row gets its own listener from getOnClickListener, so every click builds
        // a fresh Intent for its target class.
        mMenuRlCart.setOnClickListener(getOnClickListener(CartActivity.class));
        mMenuRlCollect.setOnClickListener(getOnClickListener(CollectActivity.class));
        mMenuRlOrderlist.setOnClickListener(getOnClickListener(OrderListActivity.class));
        mMenuRlAddress.setOnClickListener(getOnClickListener(AddressActivity.class));
        mMenuRlShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toShare();
            }
        });
        mMenuRlAbout.setOnClickListener(getOnClickListener(AboutActivity.class));
        mMenuBtnHelp.setOnClickListener(getOnClickListener(HelpActivity.class));
    }

    protected void toShare() {
        // Shares a fixed title and message through ShareDialog.shareText with this view's context;
        // being protected, a subclass can replace what is shared.
        ShareDialog.shareText(getContext(), "移动快兑", "移动快兑APP，实时管理您的中国移动积分。快加入我们的队伍，一起愉快地兑换礼品吧！http://www.pointsapp.example/");

    }

    private void initView() {
        mMenuTvCartcount = (TextView) findViewById(R.id.menu_tv_cartcount);
        mMenuRlCart = (RelativeLayout) findViewById(R.id.menu_rl_cart);
        mMenuTvCollectcount = (TextView) findViewById(R.id.menu_tv_collectcount);
        mMenuRlCollect = (RelativeLayout) findViewById(R.id.menu_rl_collect);
        mMenuRlOrderlist = (RelativeLayout) findViewById(R.id.menu_rl_orderlist);
        mMenuRlAddress = (RelativeLayout) findViewById(R.id.menu_rl_address);
        mMenuRlAbout = (RelativeLayout) findViewById(R.id.menu_rl_about);
        mMenuRlShare = (RelativeLayout) findViewById(R.id.menu_rl_share);
        mMenuIvExit = (ImageView) findViewById(R.id.menu_iv_exit);
        mMenuBtnHelp = (Button) findViewById(R.id.menu_btn_help);
        mTvMenuVersion = (TextView) findViewById(R.id.memu_tv_version);
    }

    /**
     * Undoes both registrations from initData, passing each manager the same object it was given
     * there: the view itself for the cart and the stored listener field for collects.
     */
    public void onDestroy() {
        mCartManager.removeListener(this);
        mCollectManager.removeListener(mCollectChangeListener);
    }

    @Override
    public void notifyDataSetChanged(int type, int... positions) {
        // Only an add or a delete refreshes the cart count; a set leaves the badge unchanged.
        if (type == CartManager.OP_TYPE_DELETE || type == CartManager.OP_TYPE_ADD) {
            mMenuTvCartcount.setText(mCartManager.getCarts().size() + "");
        }
    }


    /**
     * The listener captures clz, so it starts that class on every click, using this view's
     * context.
     */
    private OnClickListener getOnClickListener(final Class clz) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clz);
                getContext().startActivity(intent);
            }
        };
    }

    /**
     * The exit icon has no listener inside this class; only what the owner passes here makes it
     * respond.
     */
    public void setExitOnClickListener(OnClickListener onClickListener) {
        mMenuIvExit.setOnClickListener(onClickListener);
    }
}
