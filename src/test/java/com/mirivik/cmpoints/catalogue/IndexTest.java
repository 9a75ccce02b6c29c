/*
 * Covers IndexActivity with StandInServer: the carousel and banner loaded from the server, the
 * slide menu, the share sheet, and how IndexPagerAdapter turns banner data into intents. The share
 * test registers a ResolveInfo with the package manager to turn a platform share from failure into
 * success. It clears captured intents so that each read matches its click.
 */
package com.mirivik.cmpoints.catalogue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.IndexActivity;
import com.mirivik.cmpoints.activity.VersiondscActivity;
import com.mirivik.cmpoints.adapter.IndexPagerAdapter;
import com.mirivik.cmpoints.dialog.share.ShareDialog;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.entity.TurnimgBean;
import com.mirivik.cmpoints.widgets.SlideLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.mirivik.cmpoints.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexTest extends CatalogueTest {

    @Test
    public void indexFillsCarouselAndBannerAndItsMenuOpensItsEntries() throws Exception {
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        final ViewPager carousel = (ViewPager) index.findViewById(R.id.index_context_vp);
        // The carousel's pages arrive with the server response, so a page count of 3 marks the
        // load.
        until(() -> carousel.getAdapter().getCount() == 3);
        // Three seconds of looper time let the carousel's automatic advance run, leaving it on
        // page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, carousel.getCurrentItem());

        index.findViewById(R.id.index_iv_banner).performClick();
        ProductListItemEntity banner = shadowOf(index).getNextStartedActivity().getParcelableExtra("KEY_PRODUCT_DETAIL");
        assertEquals("1014", banner.productID);
        assertEquals(1, banner.type);

        SlideLayout slide = (SlideLayout) index.findViewById(R.id.index_sl_slide);
        index.findViewById(R.id.index_iv_slide).performClick();
        // Lets the menu animation run before isState is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(slide.isState(0, 1));
        index.findViewById(R.id.index_rl_verdsc).performClick();
        assertEquals(VersiondscActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        index.findViewById(R.id.index_iv_exit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(slide.isState(0, 1));
    }

    @Test
    public void shareSheetCopiesTheLinkAndHandsPlatformsTheirApp() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.index_rl_share).performClick();
        // One click both starts a chooser and shows the in-app sheet, so the chooser intent is
        // popped before the sheet is used.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Copy link puts the share link on the clipboard and dismisses the sheet.
        sheet.findViewById(R.id.ly_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) index.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.share-app.example/", clipboard.getText().toString());
        assertFalse(sheet.isShowing());

        index.findViewById(R.id.index_rl_share).performClick();
        // No activity resolves an image ACTION_SEND for this share target's package yet, so the
        // share fails with a toast.
        sheet.findViewById(R.id.ly_share_weichat).performClick();
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
        // Registers a ResolveInfo for an image ACTION_SEND limited to that package, so the package
        // manager can now resolve the target.
        ResolveInfo weixin = new ResolveInfo();
        weixin.activityInfo = new ActivityInfo();
        weixin.activityInfo.packageName = "com.tencent.mm";
        weixin.activityInfo.name = "com.tencent.mm.ShareActivity";
        shadowOf(index.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").setType("image/*"), weixin);
        // Drops intents left from earlier clicks so the reads below see only this round.
        shadowOf(index).clearNextStartedActivities();
        index.findViewById(R.id.index_rl_share).performClick();
        // Pops the chooser this click starts, so the next read is the platform share itself.
        shadowOf(index).getNextStartedActivity();
        sheet.findViewById(R.id.ly_share_weichat_circle).performClick();
        // The send goes straight to the package, with the link at the end of its text.
        Intent sent = shadowOf(index).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.share-app.example/"));
        assertEquals("WEIXIN_CIRCLE 分享成功啦", ShadowToast.getTextOfLatestToast());

        clipboard.setText("");
        // A ShareDialog built with only the activity has no share data: copy and the QQ entry then
        // do nothing, leave no intent and keep the dialog open.
        ShareDialog noData = new ShareDialog(index);
        noData.show();
        noData.findViewById(R.id.ly_share_copy_link).performClick();
        noData.findViewById(R.id.ly_share_qq).performClick();
        assertEquals("", clipboard.getText().toString());
        assertNull(shadowOf(index).getNextStartedActivity());
        assertTrue(noData.isShowing());
    }

    @Test
    public void bannerDataIsIdBarTypeOrAnAddress() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Builds five beans from lenient JSON. The replace inserts, before every type key, an
        // imgurl under the cmpoints.server property, so each page has an image to load.
        List<TurnimgBean> beans = new Gson().fromJson(("[{type:'0',data:'1013|1'},{type:'0',data:'1005'},"
                + "{type:'0',data:'1006|x'},{type:'0',data:''},{type:'1',data:'http://jf.10086.cn/m/'}]")
                .replace("type", "imgurl:'" + System.getProperty("cmpoints.server") + "/a.png',type"),
                new TypeToken<List<TurnimgBean>>() {}.getType());
        IndexPagerAdapter adapter = new IndexPagerAdapter();
        adapter.setTurnImages(beans);
        FrameLayout container = new FrameLayout(index);
        // Type 0 data is an id optionally followed by | and a type: 1013|1 gives type 1, a bare
        // 1005 defaults to 0, and 1006|x, whose type is not a number, also gets 0.
        String[] ids = {"1013", "1005", "1006"};
        int[] types = {1, 0, 0};
        for (int i = 0; i < 3; i++) {
            ((android.view.View) adapter.instantiateItem(container, i)).performClick();
            ProductListItemEntity item = shadowOf(index).getNextStartedActivity().getParcelableExtra("KEY_PRODUCT_DETAIL");
            assertEquals(ids[i], item.productID);
            assertEquals(types[i], item.type);
        }
        ((android.view.View) adapter.instantiateItem(container, 3)).performClick();
        // Type 0 with empty data produces a page whose click starts nothing.
        assertNull(shadowOf(index).getNextStartedActivity());
        ((android.view.View) adapter.instantiateItem(container, 4)).performClick();
        // Type 1 data is passed unchanged as the started intent's data string.
        assertEquals("http://jf.10086.cn/m/", shadowOf(index).getNextStartedActivity().getDataString());
    }
}
