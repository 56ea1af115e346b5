/*
 * Lists the user's leave records with their package, start and end dates and status, and lets
 * pending records be cancelled and new ones be added. loadRecords fetches the records, refills the
 * QuickAdapter, toggles the empty view, and stores the remaining Philippines and European day
 * counts plus the rule text. The menu hands these stored values to CommitLeaveRecordActivity. A
 * successful cancel, or a return from that activity with its result code, reloads the list from
 * the server.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LeaveRecordEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.util.DateUtil;
import com.tordezo.util.DialogUtil;
import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @Description 请假管理
 */
public class LeaveManagementActivity extends BaseToolBarActivity {
    ListView leaveListView;
    QuickAdapter<LeaveRecordEntity.LeaveRecordData> leaveAdapter;
    View emptyView;

    /**
     * Both counts are filled from the last successful load and stay 0 until then.
     */
    private int phRemainingDays;//剩余的假剩天数
    private int euRemainingDays;
    /**
     * Rule lines from the server, joined with newlines, and empty until a load brings at least one
     * rule.
     */
    private String leaveRules = "";

    /**
     * Request code for the add-leave screen, though onActivityResult does not check it.
     */
    public static int REQUEST_CODE_ADD_LEAVE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        leaveListView = (ListView) findViewById(R.id.lv_leave_record);
        emptyView = findViewById(R.id.ll_empty_remind);

        setupAdapter();
        loadRecords();
    }

    private void setupAdapter() {
        leaveAdapter = new QuickAdapter<LeaveRecordEntity.LeaveRecordData>(this, R.layout.layout_item_leave_record) {

            // QuickAdapter calls this for each shown row, and the click listener is set again each
            // time so it captures the current item's id.
            @Override
            protected void convert(BaseAdapterHelper viewHolder, final LeaveRecordEntity.LeaveRecordData item) {
                TextView textPackageName = (TextView) viewHolder.getView(R.id.text_package_name);
                TextView textBeginDate = (TextView) viewHolder.getView(R.id.text_begin_date);
                TextView textEndDate = (TextView) viewHolder.getView(R.id.text_end_date);
                TextView textCancelLeave = (TextView) viewHolder.getView(R.id.text_cancel_leave);
                TextView textAlreadyTakeEffect = (TextView) viewHolder.getView(R.id.text_already_take_effect);
                View viewActiveFlag = viewHolder.getView(R.id.view_active_flag);

                textCancelLeave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showWarnDialogWithPositive(LeaveManagementActivity.this, getString(R.string.are_you_sure_to_cancel_leave),
                                getString(R.string.sure_to_do), getString(R.string.cancel), new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        cancelLeave(item.id);
                                    }
                                });
                    }
                });
                // Catalog "1" shows the Philippines package name and any other non-empty value
                // shows the European one, while an empty catalog leaves the text untouched.
                if (!TextUtils.isEmpty(item.catalog)) {
                    if (item.catalog.equals("1")) {
                        textPackageName.setText(getString(R.string.philippines_package));
                    } else {
                        textPackageName.setText(getString(R.string.european_packages));
                    }
                }
                // Times arrive as strings, which DateUtil.formatDateFromSeconds turns into dates
                // shown after the start or end label.
                if (!TextUtils.isEmpty(item.begin_time)) {
                    String beginDate = DateUtil.formatDateFromSeconds(item.begin_time);
                    textBeginDate.setText(getString(R.string.start_date) + ": " + beginDate);
                }
                if (!TextUtils.isEmpty(item.end_time)) {
                    String endDate = DateUtil.formatDateFromSeconds(item.end_time);
                    textEndDate.setText(getString(R.string.end_date) + ": " + endDate);
                }
                // An effective of -1 shows the cancel link and the active marker, and 1 shows the
                // already-in-effect label instead. Any other value leaves the three views as they
                // were.
                if (item.effective == -1) {
                    textCancelLeave.setVisibility(View.VISIBLE);
                    textAlreadyTakeEffect.setVisibility(View.GONE);
                    viewActiveFlag.setVisibility(View.VISIBLE);
                } else if (item.effective == 1) {
                    textCancelLeave.setVisibility(View.GONE);
                    textAlreadyTakeEffect.setVisibility(View.VISIBLE);
                    viewActiveFlag.setVisibility(View.GONE);
                }
            }
        };
        leaveListView.setAdapter(leaveAdapter);
    }


    private void cancelLeave(String id) {
        // On success the list is fetched again from the server rather than the row being removed
        // locally.
        ApiClient.getInstance().cancelLeave(this, id, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(BaseEntity response) {
                showMessage(R.string.cancel_success);
                loadRecords();
            }
        });
    }

    private void loadRecords() {
        ApiClient.getInstance().loadLeaveRecords(this, new LoadingResponseHandler(this, true) {

            @Override
            public void onSuccess(BaseEntity response) {
                LeaveRecordEntity leaveRecordEntity = (LeaveRecordEntity) response;
                handleRecord(leaveRecordEntity);
            }

            // A null data leaves the counts, rows and rules unchanged. Otherwise the adapter is
            // cleared before any refill, so a null or empty list ends with no rows and the empty
            // view shown.
            public void handleRecord(LeaveRecordEntity entity) {
                if (entity.data != null) {
                    phRemainingDays = entity.data.ph;
                    euRemainingDays = entity.data.eu;
                    leaveAdapter.clear();
                    if (entity.data.data != null && !entity.data.data.isEmpty()) {
                        leaveAdapter.addAll(entity.data.data);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Rules are rebuilt only when the server sends some, so an empty list keeps
                    // the earlier leaveRules.
                    if (entity.data.text != null && entity.data.text.size() > 0) {
                        buildLeaveRules(entity.data.text);
                    }
                    leaveAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Joins the rules with a newline after each: ["A", "B"] gives "A\nB\n". leaveRules is reset
     * first so repeated loads do not append.
     */
    private void buildLeaveRules(ArrayList<String> rules) {
        leaveRules = "";
        if (rules == null || rules.size() == 0) {
            return;
        }

        for (String rule : rules) {
            leaveRules += rule + "\n";
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_leave_management;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.leave_record;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_leave, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        if (item.getItemId() == R.id.action_leave) {
            MobclickAgent.c(this, "settings_add_leave");
            // Passes the stored counts and rules, so opening this before the first load sends 0, 0
            // and an empty string.
            Intent intent = new Intent(this, CommitLeaveRecordActivity.class);
            intent.putExtra("phRemainingDays", phRemainingDays);
            intent.putExtra("euRemainingDays", euRemainingDays);
            intent.putExtra("leaveRules", leaveRules);
            startActivityForResult(intent, REQUEST_CODE_ADD_LEAVE);
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is compared with CommitLeaveRecordActivity.resultCode, and any
        // request whose result equals it triggers a reload.
        if (resultCode == CommitLeaveRecordActivity.resultCode) {
            loadRecords();
        }
    }
}
