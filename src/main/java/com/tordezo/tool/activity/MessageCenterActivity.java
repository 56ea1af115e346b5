/*
 * Shows a paged, pull-to-refresh list of messages of one type, taken from an int intent extra that
 * newIntent writes. onCreate reads the type, sets the title for types 3 and 4, and hands an
 * adapter and a callback to the inherited refreshHelper. The helper supplies the page number to
 * loadMessageList and receives each page or failure back from it. The single menu action marks
 * every message read in the adapter and then sends the same request for the type to the server. If
 * the screen is destroyed while TabMainActivity.alive is false, it starts this package's launcher
 * activity.
 */
package com.tordezo.tool.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tordezo.BaseListRefreshActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.MessageCenterAdapter;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.LogUtil;

import java.util.List;

public class MessageCenterActivity extends BaseListRefreshActivity<MessagesEntity.Data> {

    /**
     * Key for the message type; newIntent writes it and onCreate reads it, falling back to 0 when
     * the extra is absent.
     */
    public static final String EXTRA_MSG_TYPE = "extra_Data_msg_type";

    private MessageCenterAdapter adapter;
    private int msgType;

    public static final int MENU_MARK_ALL_READ = 0;
    private static final String TAG = "MessageCenterActivity";

    public static Intent newIntent(Context context, int msgType) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra(EXTRA_MSG_TYPE, msgType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type is read before super.onCreate, so it is already set for any work the base class
        // does during its own onCreate.
        msgType = getIntent().getIntExtra(EXTRA_MSG_TYPE, 0);

        super.onCreate(savedInstanceState);

        // Only types 3 and 4 get their own title; any other value, including the default 0, keeps
        // the existing toolbar title.
        if (msgType == 3) {
            setToolbarTitle(getString(R.string.title_course_assistant));
        } else if (msgType == 4) {
            setToolbarTitle(getString(R.string.title_bulletin_list));
        }

        adapter = new MessageCenterAdapter(this, msgType);

        // The helper receives the callback and adapter together, and the empty-list status text is
        // set right after.
        refreshHelper.init(MessageCenterCallback.create(this), adapter);
        refreshHelper.showStatus(getString(R.string.no_message));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_message_center;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_MARK_ALL_READ, 0, R.string.message_center_mark_all_read)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case MENU_MARK_ALL_READ:
                markAllRead();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    private void markAllRead() {
        // The adapter is updated before the request is sent and both handlers are empty, so the
        // list shows everything as read whatever the server answers.
        adapter.markAllRead();
        // 更新服务端
        ApiClient.getInstance().markAllMessagesRead(this, msgType, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {

            }

            @Override
            public void onFailed(BaseEntity response) {

            }
        });
    }

    /**
     * Requests the page the refresh helper is currently on. Each successful page is appended
     * through handleData, and onFinish ends the loading state.
     */
    final void loadMessageList() {

        // The page number comes from the helper, so this one method serves both the first load and
        // every later page.
        int pageNo = refreshHelper.getPage();
        LogUtil.log(TAG, "requestData, pageNo:" + pageNo);

        ApiClient.getInstance().loadMessages(this, msgType, null, null, pageNo,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        showMessages((MessagesEntity) response);
                    }

                    @Override
                    public void onFinish() {
                        refreshHelper.handleFinish();
                    }

                    public void showMessages(MessagesEntity response) {
                        refreshHelper.handleData(response.data);
                    }

                    // Passes the raw string response straight to the base handler.
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailed(BaseEntity response) {
                        // Failures are handed to the helper together with the failed response.
                        refreshHelper.handleFailed(response);
                    }
                });
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);

        // The launcher activity is found by querying this package for ACTION_MAIN with
        // CATEGORY_LAUNCHER, and the first match is started by its explicit component name.
        if (!TabMainActivity.alive) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(
                        AppInfoUtils.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

                // When the package lookup fails, packageInfo stays null and no activity is
                // started.
                e.printStackTrace();
            }

            if (packageInfo != null) {
                // 找到本应用的启动页并重新打开
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(packageInfo.packageName);
                List<ResolveInfo> resolveinfoList = getPackageManager()
                        .queryIntentActivities(resolveIntent, 0);

                ResolveInfo resolveinfo = resolveinfoList.iterator().next();
                if (resolveinfo != null) {
                    String packagename = resolveinfo.activityInfo.packageName;
                    String className = resolveinfo.activityInfo.name;
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(packagename, className);
                    intent.setComponent(cn);
                    startActivity(intent);
                }
            }
        }
    }
}
