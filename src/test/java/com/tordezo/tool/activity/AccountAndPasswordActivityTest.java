/*
 * Covers the account screen against the test server: the phone label, the result handed back from
 * ChangePhoneActivity, and the WeChat and QQ binding rows. Binding rows fill in asynchronously, so
 * each test waits until the row's TextView has a tag before reading its text. Unbinding goes
 * through a confirmation dialog whose positive button OneToOneSupport presses.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen shows the phone, and a new phone handed back is shown and kept; a
 * third-party binding is made and removed from its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAndPasswordActivityTest {

    @Test
    public void showsThePhoneAndKeepsANewOne() throws Exception {
        TestServer.logIn();
        AccountAndPasswordActivity activity = Robolectric.buildActivity(AccountAndPasswordActivity.class).setup().get();
        TextView phone = (TextView) activity.findViewById(R.id.tv_user_phone);
        assertEquals("13800000001", phone.getText().toString());

        Intent changed = new Intent(activity, ChangePhoneActivity.class);
        // Starting for result registers request code 9 with the shadow, so receiveResult can match
        // the intent and route the RESULT_OK reply, with its "phone" extra, to the activity.
        activity.startActivityForResult(changed, 9);
        shadowOf(activity).receiveResult(changed, Activity.RESULT_OK, new Intent().putExtra("phone", "13900000038"));
        // One reply must update three places: the label, a saved toast, and the mobile kept by
        // UserProfileManger.
        assertEquals("13900000038", phone.getText().toString());
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000038", UserProfileManger.getInstance(activity).getMobile());
    }

    @Test
    public void bindsWeChatThenUnbindsItAfterConfirming() throws Exception {
        // A fresh account starts with no WeChat binding, which the first not_bind assertion relies
        // on.
        String mobile = AccountSupport.newAccount("secret1");
        AccountSupport.logInOnScreen(mobile, "secret1");
        AccountAndPasswordActivity page = AccountSupport.start(AccountAndPasswordActivity.class, null);
        final TextView weixin = (TextView) page.findViewById(R.id.tv_bind_weixin);
        // The text is read only once the row has a tag, which the test takes as the binding load
        // having finished.
        TestServer.waitFor(() -> weixin.getTag() != null);
        assertEquals(page.getString(R.string.not_bind), weixin.getText().toString());

        page.findViewById(R.id.layout_bind_weixin).performClick();
        // Tapping the unbound row binds with no dialog; tapping the bound row below asks for
        // confirmation first.
        TestServer.waitFor(() -> page.getString(R.string.toolact_bound).equals(weixin.getText().toString()));

        page.findViewById(R.id.layout_bind_weixin).performClick();
        OneToOneSupport.clickDialog(DialogAction.POSITIVE);
        TestServer.waitFor(() -> page.getString(R.string.not_bind).equals(weixin.getText().toString()));
        // The server no longer holds the binding: the page opened again shows it unbound.
        final TextView reopened = (TextView) AccountSupport.start(AccountAndPasswordActivity.class, null).findViewById(R.id.tv_bind_weixin);
        TestServer.waitFor(() -> reopened.getTag() != null);
        assertEquals(page.getString(R.string.not_bind), reopened.getText().toString());
    }

    @Test
    public void refusedUnbindShowsTheServersMessage() throws Exception {
        // For this login the QQ row starts bound, and the server refuses the unbind with the
        // message "not bound", so the row must keep its bound text.
        TestServer.logIn();
        AccountAndPasswordActivity page = Robolectric.buildActivity(AccountAndPasswordActivity.class).setup().get();
        final TextView qq = (TextView) page.findViewById(R.id.tv_bind_qq);
        TestServer.waitFor(() -> qq.getTag() != null);
        assertEquals(page.getString(R.string.toolact_bound), qq.getText().toString());

        page.findViewById(R.id.layout_bind_qq).performClick();
        OneToOneSupport.clickDialog(DialogAction.POSITIVE);
        TestServer.waitFor(() -> "not bound".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page.getString(R.string.toolact_bound), qq.getText().toString());
    }
}
