/*
 * Tests the record screen of finished class 8001 after logging in. openRecord waits for the memo
 * text, since the fields fill in from the server after start. The first test reads the memo and
 * English name, then taps material, comment and chat, and checks each started screen by its class
 * name. The second test taps make-up twice. With attendance as seeded it gets the already-attended
 * notice. With attend set to 0 and a fresh screen it gets the offer to buy, whose positive button
 * opens the buying screen.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.stubserver.Store;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ChatHistoryActivity;
import com.tordezo.tool.activity.ChooseBuyBusinessDetailActivity;
import com.tordezo.tool.activity.NewCommentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * B15: the record of the seed's finished business class 8001: the teacher's notes, the material,
 * the comment, the chat and the make-up, which depends on attendance and make-up cards.
 */
@RunWith(RobolectricTestRunner.class)
public class BizClassRecordActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServer.logIn();
    }

    private static BizClassRecordActivity openRecord() throws Exception {
        BizClassRecordActivity record = start(BizClassRecordActivity.class,
                BizClassRecordActivity.createIntent(RuntimeEnvironment.getApplication(), 8001, false));
        // The memo is filled only when the record's response is handled, so every test reads the
        // screen after this wait.
        TestServer.waitFor(() -> ((TextView) record.findViewById(R.id.biz_classrecord_tv_memo)).length() > 0);
        return record;
    }

    /**
     * Returns null when nothing started, so a missing start fails assertEquals instead of throwing
     * on getComponent.
     */
    private static String started() {
        Intent next = BizStepSupport.next();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void recordShowsNotesAndOpensMaterialCommentAndChat() throws Exception {
        BizClassRecordActivity record = openRecord();
        assertEquals("Good start. Practise the opening phrases.",
                ((TextView) record.findViewById(R.id.biz_classrecord_tv_memo)).getText().toString());
        assertEquals("Opening a meeting", ((TextView) record.findViewById(R.id.biz_classrecord_tv_en_name)).getText().toString());

        record.findViewById(R.id.biz_classrecord_line_material).performClick();
        Intent pdf = BizStepSupport.next();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // Only the end of the path is checked, so the test does not depend on how the URL begins.
        assertTrue(pdf.getStringExtra("pdfurl").endsWith("files/biz/5111.pdf"));

        View comment = record.findViewById(R.id.biz_classrecord_btn_comment);
        // The comment button must be visible before the tap; a click on a hidden view would still
        // run its listener.
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.performClick();
        assertEquals(NewCommentActivity.class.getName(), started());

        record.findViewById(R.id.class_chat_history).performClick();
        assertEquals(ChatHistoryActivity.class.getName(), started());
    }

    @Test
    public void makeUpFollowsAttendanceAndCards() throws Exception {
        BizClassRecordActivity record = openRecord();
        record.findViewById(R.id.biz_classrecord_btn_learnagain).performClick();
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(record.getString(R.string.class_activitied_already), notice.getContentView().getText().toString());

        Store store = TestServer.get().store();
        synchronized (store) {
            // attend is changed under the store lock, and a new screen is opened, because the
            // first screen already loaded attend as 1.
            store.classOf("10001", "8001").addProperty("attend", 0);
        }
        try {
            // finally puts attend back to 1 right after loading, even if the load fails, while the
            // new screen keeps the 0 it read.
            record = openRecord();
        } finally {
            synchronized (store) {
                store.classOf("10001", "8001").addProperty("attend", 1);
            }
        }
        record.findViewById(R.id.biz_classrecord_btn_learnagain).performClick();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With attendance 0 the notice changes to the offer for when no make-up card is available,
        // asking whether to buy.
        assertEquals(record.getString(R.string.no_card_to_makeup_whether_to_buy), offer.getContentView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the offer must start ChooseBuyBusinessDetailActivity, read from the next
        // started intent.
        assertEquals(ChooseBuyBusinessDetailActivity.class.getName(), started());
    }
}
