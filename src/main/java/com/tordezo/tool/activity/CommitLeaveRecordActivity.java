/*
 * Collects a leave request. The intent supplies the days left on each package and optional rules
 * text, a package with no days cannot be ticked, and two text fields open a date picker for the
 * first and last day. commit checks that at least one package and both days are chosen, then sends
 * the catalog numbers and both days in yyyy-MM-dd. On success it shows a message, sets resultCode
 * and finishes.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Asks for leave: the packages to pause (Philippine and/or European, with the days left on each
 * as LeaveManagementActivity passes them), a first and a last day, then the request. On success
 * it finishes with resultCode, so the list reloads.
 */
public class CommitLeaveRecordActivity extends BaseToolBarActivity {

    /**
     * Set only after a successful request; leaving by back returns no result code of this value.
     */
    public static final int resultCode = 101;

    /** Package catalogs as the leave records carry them: "1" is the Philippine package. */
    private static final int CATALOG_PH = 1;
    /**
     * Sent when the European box is ticked; ticking both sends [1, 2].
     */
    private static final int CATALOG_EU = 2;

    /**
     * One format serves both the shown text and the request, so what the user sees is what is
     * sent.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private CheckBox phBox;
    private CheckBox euBox;
    private TextView beginText;
    private TextView endText;
    /**
     * Both stay null until picked; commit refuses while either is null.
     */
    private Calendar beginDate;
    private Calendar endDate;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_commit_leave_record;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.tool4a_ask_for_leave;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0 days, which disables that package below.
        int phDays = getIntent().getIntExtra("phRemainingDays", 0);
        int euDays = getIntent().getIntExtra("euRemainingDays", 0);
        String rules = getIntent().getStringExtra("leaveRules");

        phBox = (CheckBox) findViewById(R.id.check_leave_ph);
        euBox = (CheckBox) findViewById(R.id.check_leave_eu);
        phBox.setText(getString(R.string.philippines_package) + getString(R.string.tool4a_leave_days_left, phDays));
        euBox.setText(getString(R.string.european_packages) + getString(R.string.tool4a_leave_days_left, euDays));
        // A package with no leave days left cannot be picked.
        phBox.setEnabled(phDays > 0);
        euBox.setEnabled(euDays > 0);

        beginText = (TextView) findViewById(R.id.text_leave_begin);
        endText = (TextView) findViewById(R.id.text_leave_end);
        beginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });

        TextView rulesText = (TextView) findViewById(R.id.text_leave_rules);
        // The rules line is hidden when the intent carried no rules text or it is empty.
        if (TextUtils.isEmpty(rules)) {
            rulesText.setVisibility(View.GONE);
        } else {
            rulesText.setText(rules);
        }

        findViewById(R.id.text_commit_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * Leave starts tomorrow at the earliest, and the last day is never before the first.
     */
    private void pickDate(final boolean begin) {
        Calendar min = Calendar.getInstance();
        // The earliest choice is one day after now. For the last day it becomes the chosen first
        // day instead, so a one-day leave with equal first and last day can be picked.
        min.add(Calendar.DAY_OF_MONTH, 1);
        if (!begin && beginDate != null) {
            min = (Calendar) beginDate.clone();
        }
        // The dialog opens on the field's earlier pick, or on the earliest allowed day.
        Calendar shown = begin ? beginDate : endDate;
        if (shown == null) {
            shown = min;
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The dialog's month is zero-based like Calendar.MONTH, so it passes straight
                // through; hour, minute and second are set to zero.
                picked.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                if (begin) {
                    beginDate = picked;
                    beginText.setText(dateFormat.format(picked.getTime()));
                    // A last day before the new first day no longer holds.
                    if (endDate != null && endDate.before(picked)) {
                        // E.g. last day on the 10th and first day moved to the 12th: the last day
                        // is cleared and must be picked again before commit passes.
                        endDate = null;
                        endText.setText("");
                    }
                } else {
                    // There is no check against the first day here; the dialog's minimum date
                    // already keeps earlier days out.
                    endDate = picked;
                    endText.setText(dateFormat.format(picked.getTime()));
                }
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.setMinDate(min);
        dialog.show(getFragmentManager(), "leave_date");
    }

    private void commit() {
        // Ticked boxes are added in a fixed order, Philippine first.
        List<Integer> catalogs = new ArrayList<>();
        if (phBox.isChecked()) {
            catalogs.add(CATALOG_PH);
        }
        if (euBox.isChecked()) {
            catalogs.add(CATALOG_EU);
        }
        if (catalogs.isEmpty()) {
            showMessage(R.string.tool4a_choose_leave_package);
            return;
        }
        if (beginDate == null || endDate == null) {
            showMessage(R.string.tool4a_choose_leave_dates);
            return;
        }
        ApiClient.getInstance().askForLeave(this, false, catalogs,
                dateFormat.format(beginDate.getTime()), dateFormat.format(endDate.getTime()),
                new LoadingResponseHandler<BaseEntity>(this, true) {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        showMessage(R.string.tool4a_leave_committed);
                        // The result is set before finish so the calling screen receives it.
                        setResult(resultCode);
                        finish();
                    }
                });
    }
}
