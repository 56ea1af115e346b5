/*
 * Tests a student's data card, opened for student 10001 by a logged-in tutor. The helper waits
 * until the message icon is visible, which marks the server details as loaded. The first test
 * checks the nickname and phone, then confirms the call dialog, which yields an ACTION_CALL intent
 * to the tel URI. It goes on to check the chat start for IM account stu_10001, and the remark
 * screen, whose RESULT_OK reply updates the remark text. The second test checks that, with IM not
 * activated, the message icon only shows a toast.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.netease.nim.uikit.session.MessageActivity;
import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A student's card: details from the server, call, chat (only once IM is activated), remark. */
@RunWith(RobolectricTestRunner.class)
public class StudentsDataCardActivityTest {

    /**
     * imActivated is passed in through the intent, so each test chooses whether chat is allowed
     * without touching the server.
     */
    private static StudentsDataCardActivity open(boolean imActivated) throws Exception {
        SocialSupport.logInTutor();
        // as the address book starts it (StudentsDataCardActivity.startWithImCheck)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentsDataCardActivity.class)
                .putExtra("studentID", "10001")
                .putExtra("should_check_im_activiated", true)
                .putExtra("is_im_activated", imActivated);
        StudentsDataCardActivity card = Robolectric.buildActivity(StudentsDataCardActivity.class, intent).setup().get();
        TestServer.waitFor(() -> card.findViewById(R.id.studentdatacard_iv_message).getVisibility() == View.VISIBLE);
        return card;
    }

    @Test
    public void showsTheStudentAndOpensCallChatAndRemark() throws Exception {
        StudentsDataCardActivity card = open(true);
        assertEquals("Lily", ((TextView) card.findViewById(R.id.studentdatacard_tv_nickname)).getText().toString());
        assertEquals("13800000001", ((TextView) card.findViewById(R.id.studentdatacard_tv_mobliephone)).getText().toString());

        card.findViewById(R.id.studentdatacard_iv_call).performClick();
        // The call goes through a confirm dialog, so its positive button is pressed before the
        // started intent is read.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        card.findViewById(R.id.studentdatacard_iv_message).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("stu_10001", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));

        card.findViewById(R.id.studentdatacard_ll_remark).performClick();
        Intent remark = shadowOf(card).getNextStartedActivity();
        assertEquals(StudentRemarkActivity.class.getName(), remark.getComponent().getClassName());
        assertEquals("10001", remark.getStringExtra("studentID"));
        // receiveResult feeds the editor's reply back into the card's result handling, so the
        // remark shown comes from the EXTRA_NEW_REMARK extra and not from the server.
        shadowOf(card).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra(StudentRemarkActivity.EXTRA_NEW_REMARK, "Likes travel"));
        assertEquals("Likes travel", ((TextView) card.findViewById(R.id.studentdatacard_tv_remark)).getText().toString());
    }

    @Test
    public void noChatWithAStudentWithoutIm() throws Exception {
        StudentsDataCardActivity card = open(false);
        card.findViewById(R.id.studentdatacard_iv_message).performClick();
        assertEquals(card.getString(R.string.im_not_activated_error_msg), ShadowToast.getTextOfLatestToast());
        // A null next started activity shows that the tap opened nothing.
        assertEquals(null, shadowOf(card).getNextStartedActivity());
    }
}
