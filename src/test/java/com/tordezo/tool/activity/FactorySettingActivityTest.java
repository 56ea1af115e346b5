/*
 * A Robolectric test that enters the test server's base URL through the factory screen's
 * long-press dialog. It checks that the value lands in FactorySettingActivity.apiRoot, on the
 * screen, and in the host resolver's API base URL.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordezo.TestServer;
import com.tordezo.http.ApiService;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The hidden factory screen takes an API root, and the app's requests resolve to it.
 */
@RunWith(RobolectricTestRunner.class)
public class FactorySettingActivityTest {

    @Test
    public void typedApiRootIsWhereRequestsGo() {
        String root = TestServer.get().getBaseUrl();
        // apiRoot is static and outlives earlier tests, so it is reset to make the screen start at
        // "NO SET".
        FactorySettingActivity.apiRoot = null;
        FactorySettingActivity activity = Robolectric.setupActivity(FactorySettingActivity.class);
        TextView value = (TextView) activity.findViewById(R.id.api_root_set_value);
        assertEquals("NO SET", value.getText().toString());

        // The long press opens a MaterialDialog whose custom view is an EditText. Confirming it
        // with the positive action stores the typed root.
        activity.findViewById(R.id.api_root_set_layout).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView()).setText(root);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(root, FactorySettingActivity.apiRoot);
        assertTrue(value.getText().toString().contains(root));
        // The host resolver now reports the typed root as the base of API requests.
        assertEquals(root, ApiService.HostResolver.getHosts().apiBaseUrl);
    }
}
