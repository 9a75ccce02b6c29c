/*
 * Drives the help, about and donation screens through Robolectric and checks what each shows and
 * where its taps lead. The help test reads the same help.json asset that fills the list, so its
 * expected rows follow the asset rather than fixed text. The about and donation tests start
 * AboutActivity, then inspect its views, the next started intent and the shown dialog's window.
 */
package com.mirivik.cmpoints;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirivik.cmpoints.activity.AboutActivity;
import com.mirivik.cmpoints.activity.HelpActivity;
import com.mirivik.cmpoints.activity.VersiondscActivity;
import com.mirivik.cmpoints.dialog.DonationDialog;
import com.mirivik.cmpoints.entity.QuestionEntity;
import com.mirivik.cmpoints.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18 (help), 19 (about) and 24 (donation dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    /**
     * Shared by all three tests: reads the text of a TextView found under the given parent. It
     * throws ClassCastException if the id names another kind of view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void helpListsTheQuestionsAndItsFooterOpensTheOnlineHelp() throws Exception {
        QuestionEntity[] questions = new Gson().fromJson(FileUtils.readAssetFile(AppContext.context, "help.json"),
                QuestionEntity[].class);
        // At least two questions are needed so that the row-by-row loop and the footer position
        // test more than a single entry.
        assertTrue(questions.length > 1);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = (RecyclerView) help.findViewById(R.id.help_recyclerview);
        // A RecyclerView only creates child views for rows that fit. It is therefore measured and
        // laid out at 480 by 10000 pixels, tall enough for every question row plus the footer to
        // become a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
        // There is one child per question plus one footer row. With three questions, four children
        // are expected and the footer sits at index 3.
        assertEquals(questions.length + 1, list.getChildCount());
        for (int i = 0; i < questions.length; i++) {
            assertEquals(questions[i].question, text(list.getChildAt(i), R.id.help_tv_question));
            assertEquals(questions[i].answer, text(list.getChildAt(i), R.id.help_tv_answer));
        }

        // The footer is the child after the last question. Clicking its button should start a view
        // intent for the online help page.
        list.getChildAt(questions.length).findViewById(R.id.help_btn_confirm).performClick();
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://jf.10086.cn/help/100000000000016.html", browser.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheVersionDescription() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View root = about.getWindow().getDecorView();
        assertEquals("关于我们", text(root, R.id.actionbar_tv_title));
        assertEquals(View.GONE, about.findViewById(R.id.action_bar_edit).getVisibility());
        assertEquals(about.getString(R.string.app_name) + " v1.2", text(root, R.id.about_tv_version));

        about.findViewById(R.id.about_rl_versiondsc).performClick();
        assertEquals(VersiondscActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void donationDialogOpensAtItsSizeAndItsButtonClosesIt() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new DonationDialog(host).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest shown dialog must be the one just created, and show() must have left it open.
        assertTrue(dialog instanceof DonationDialog && dialog.isShowing());
        float density = host.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        // The window size is expected in dp. At density 1.5, 340 dp rounds to 510 px and 490 dp to
        // 735 px.
        assertEquals(Math.round(340 * density), size.width);
        assertEquals(Math.round(490 * density), size.height);

        dialog.findViewById(R.id.donation_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
