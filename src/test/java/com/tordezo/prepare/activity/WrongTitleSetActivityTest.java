/*
 * Fills the wrong-answer set by saving tips through ApiClient.saveTipResult, waiting for each save
 * to complete. It then opens WrongTitleSetActivity and waits for its loading view to go, reading
 * the cards from the pager's fragments. PrepareSupport.wrongSet reads back the set the server
 * holds after the student leaves.
 */
package com.tordezo.prepare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.ApiClient;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * P7: the wrong-answer set shows the tips the student got wrong; "learned" drops one, and
 * leaving tells the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongTitleSetActivityTest {

    /**
     * The saves run one at a time because each Result is waited on before the next starts. The
     * final 600 ms idle lets the pager build its card views before they are read.
     */
    private WrongTitleSetActivity open(String... tipIds) throws Exception {
        PrepareSupport.lesson(1, 1, 1101);
        for (String id : tipIds) {
            TestServer.Result r = new TestServer.Result();
            ApiClient.getInstance().saveTipResult(MyApplication.getInstance(), id, r);
            TestServer.waitFor(r::done);
        }
        final WrongTitleSetActivity a = Robolectric.buildActivity(WrongTitleSetActivity.class).setup().get();
        TestServer.waitFor(() -> a.findViewById(R.id.v_loading).getVisibility() == View.GONE);
        PrepareSupport.idleFor(600);
        return a;
    }

    @Test
    public void learnedTipIsDroppedOnLeaving() throws Exception {
        // Two saved tips give two cards, and card 0 shows "goodbye".
        WrongTitleSetActivity a = open("11011", "11012");
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        View card = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentStatePagerAdapter)
                pager.getAdapter()).getItem(0)).getView();
        assertEquals("goodbye", ((TextView) card.findViewById(R.id.tv_info)).getText().toString());

        // Marking card 0 as learned removes it at once. Leaving then reports the change, so only
        // "11011" is left on the server.
        card.findViewById(R.id.bt_learn).performClick();
        PrepareSupport.idleFor(100);
        assertEquals(1, pager.getAdapter().getCount());
        a.findViewById(R.id.iv_back).performClick();
        TestServer.waitFor(a::isFinishing);
        assertEquals(Arrays.asList("11011"), PrepareSupport.wrongSet());
    }

    @Test
    public void emptySetSaysSo() throws Exception {
        // With no tip saved, the empty-set view is shown and back finishes straight away.
        WrongTitleSetActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_wrong_word).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
