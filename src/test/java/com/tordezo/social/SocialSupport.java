package com.tordezo.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.manager.LoginManager;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.TabMainActivity;
import com.tordezo.tool.fragment.ContactFragment;
import com.tordezo.util.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

/** Small helpers shared by the tests of the messages, community and personal screens. */
public final class SocialSupport {

    private SocialSupport() {
    }

    /** Logs the seed tutor (13800000002) in the way the log-in screen does. */
    public static void logInTutor() throws Exception {
        TestServer.get();
        final TestServer.Result result = new TestServer.Result();
        ApiClient.getInstance().login(MyApplication.getInstance(), "13800000002", CryptoUtil.md5("abc123"), result);
        TestServer.waitFor(result::done);
        LoginManager.saveLoginInfo(MyApplication.getInstance(), (LoginEntity) result.success);
    }

    /** Taps the home screen's IM tab; returns the tab's page once it shows. */
    public static ContactFragment openImTab(final TabMainActivity home) throws Exception {
        home.findViewById(R.id.ll_tab_im).performClick();
        final ContactFragment[] page = new ContactFragment[1];
        TestServer.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ContactFragment && f.isResumed() && !f.isHidden()) {
                    page[0] = (ContactFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** The row views an adapter view's adapter makes (headers and footers left out). */
    public static List<View> rows(AdapterView<?> list) {
        List<View> rows = new ArrayList<View>();
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The row views a recycler view shows, once laid out on a tall screen as its page would be. */
    public static List<View> rows(RecyclerView list) {
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY);
        list.measure(width, height);
        list.layout(0, 0, 720, 6000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** All the text shown in a view tree, joined by new lines. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
