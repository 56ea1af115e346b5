/*
 * Lets a tutor pick an IM status from three fixed entries: online (value 1), busy (3) and offline
 * (2). onCreate must first create the adapter, then the items, then start the request, because the
 * load result marks the item whose value matches the server's im_status and pushes the list into
 * the adapter. Leaving with the back key either exits directly or, when the adapter's selection
 * differs from currentStatus, saves it and closes once the request finishes.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tordezo.BaseActivity2;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TutorStatusEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.TutorStatusAdapter;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TutorStatusSettingActivity extends BaseActivity2 {
    private static final String TAG = "TutorStatusSettingActivity";

    private ListView listView;
    private TutorStatusAdapter adapter;

    private List<StatusItem> statusItems = new ArrayList<>();
    /**
     * Holds the im_status received from the server; stays 0 until a successful load.
     */
    private int currentStatus = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tutor_im_status_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        addStatusItems();
        loadStatus();
    }

    private void addStatusItems() {
        statusItems.add(new StatusItem(R.color.tutor_status_bg_online, getString(R.string.tutor_status_online), false, 1));
        statusItems.add(new StatusItem(R.color.tutor_status_bg_busy, getString(R.string.tutor_status_busy), false, 3));
        statusItems.add(new StatusItem(R.color.tutor_status_bg_offline, getString(R.string.tutor_status_offline), false, 2));
    }

    private void initViews() {
        listView = (ListView) $(R.id.lv_status);
        adapter = new TutorStatusAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadStatus() {
        // The click listener passed to the handler calls loadStatus again, so the same request can
        // be repeated from the loading UI.
        ApiClient.getInstance().loadTutorStatus(this, new LoadingResponseHandler(this, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatus();
            }
        }) {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                onStatusLoaded((TutorStatusEntity) baseEntity);
            }

            public void onStatusLoaded(TutorStatusEntity entity) {
                applyStatus(entity);
            }
        });
    }

    /**
     * A null entity or null data leaves the adapter empty and currentStatus at 0. Otherwise each
     * item's selected flag is recomputed, so exactly the items whose value equals im_status are
     * marked.
     */
    private void applyStatus(TutorStatusEntity entity) {
        if (entity != null && entity.data != null) {
            currentStatus = entity.data.im_status;

            for (StatusItem item : statusItems) {
                item.selected = (item.value == entity.data.im_status);
            }
            adapter.replaceItems(statusItems);
        }
    }

    @Override
    public void onBackPressed() {
        // The adapter's selected index is compared with the loaded currentStatus. If they are
        // equal the screen closes normally; if not, closing is deferred to saveStatus.
        int status = adapter.getSelectedIndex();
        if (currentStatus == status) {
            super.onBackPressed();
        } else {
            saveStatus(status);
        }
    }

    private void saveStatus(int status) {
        LogUtil.debug(TAG, "current status:" + status);
        ApiClient.getInstance().saveTutorStatus(this, status, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish can run after the activity is already gone, so finish() is skipped in
                // that case.
                if (!isDestroyed()) {
                    finish();
                }
            }
        });
    }

    /**
     * One row of the status list: a color resource, a label, a selection flag, and the status
     * value that is matched against im_status.
     */
    public static class StatusItem {
        public int colorRes;
        public String label;
        public boolean selected;
        public int value;

        public StatusItem(int colorRes, String label, boolean selected, int value) {
            this.colorRes = colorRes;
            this.label = label;
            this.selected = selected;
            this.value = value;
        }
    }
}
