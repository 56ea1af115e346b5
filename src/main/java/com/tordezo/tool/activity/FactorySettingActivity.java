/*
 * Lets a tester choose which API root the app should use, keeping the choice in the static apiRoot
 * field. The setting row is shown only when StatusCodes reports a default status below 6. A tap
 * offers the fixed API_ROOT_OPTIONS in a list dialog. A long press opens a text box prefilled with
 * the first option for free entry. Both paths store the value and refresh the label through
 * updateApiRootText. Once apiRoot is non-empty, a tap only shows a notice, while the long-press
 * entry still replaces the value.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.config.StatusCodes;
import com.tordezo.tool.R;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.DialogUtil.AppDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 工厂测试页面
 */
public class FactorySettingActivity extends BaseToolBarActivity {
    /**
     * Static, so a value set here survives this activity being closed and reopened within the same
     * process; null and empty both count as not set.
     */
    public static String apiRoot;

    public static final String   ALREADY_SET_MESSAGE = "已经设置,需要重启APP后才可以设置。";
    private             TextView apiRootText;
    private             View     apiRootLayout;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_factory_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindListeners();

        // At a status of 6 or above the row is hidden, which removes both the tap and long-press
        // ways of choosing a root.
        if (StatusCodes.getDefaultStatus() < 6) {
            apiRootLayout.setVisibility(View.VISIBLE);
        } else {
            apiRootLayout.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and an empty string alike, so a fresh process shows NO
        // SET.
        if (TextUtils.isEmpty(apiRoot)) {
            apiRootText.setText("NO SET");
        } else {
            updateApiRootText();
        }
    }

    private void initViews() {
        apiRootText = (TextView) findViewById(R.id.api_root_set_value);

        apiRootLayout = findViewById(R.id.api_root_set_layout);
    }

    private void bindListeners() {
        apiRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApiRootOptions();
            }
        });

        apiRootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final EditText input = new EditText(v.getContext());
                // Prefilled with index 0 of API_ROOT_OPTIONS, so a small edit is enough for a
                // custom root.
                input.setText(API_ROOT_OPTIONS[0]);
                new AppDialog.AppDialogBuilder(v.getContext())
                        .title("手动输入API ROOT")
                        .customView(input, true)
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The text is stored exactly as typed, and this path does not
                                // check whether apiRoot was already set.
                                apiRoot = input.getText().toString();
                                updateApiRootText();
                                dialog.dismiss();
                            }
                        })
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .show();

                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            }
        });
    }

    private void showApiRootOptions() {
        // A non-empty value blocks the list, so after the first choice only the long press can
        // change it.
        if (!TextUtils.isEmpty(apiRoot)) {
            new AppDialog.AppDialogBuilder(this)
                    .title("已经设置")
                    .content(ALREADY_SET_MESSAGE)
                    .cancelable(true)
                    .canceledOnTouchOutside(true)
                    .show();

            return;
        }

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public Object getItem(int position) {
                return getOption(position);
            }

            @Override
            public int getCount() {
                // The count comes from the array length, so entries added to API_ROOT_OPTIONS
                // appear without other changes.
                return API_ROOT_OPTIONS.length;
            }

            public String getOption(int position) {
                return API_ROOT_OPTIONS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(FactorySettingActivity.this);
                // A new TextView is built for each call, with 8 dp converted to pixels for the
                // screen density used as padding on all four sides.
                int padding = (int) DensityUtil.dpToPx(FactorySettingActivity.this, 8.0F);
                textView.setPadding(padding, padding, padding, padding);
                textView.setText(getOption(position));
                return textView;
            }
        };

        Dialog optionsDialog = new AppDialog.AppDialogBuilder(this)
                .title("API ROOT SET")
                .cancelable(true)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        apiRoot = (String) text;

                        updateApiRootText();
                        dialog.dismiss();
                    }
                })
                .build();
        // Set on the built dialog, which allows touching outside it to close it without choosing
        // anything.
        optionsDialog.setCanceledOnTouchOutside(true);
        optionsDialog.show();
    }

    private void updateApiRootText() {
        // The notice appended here is the same text as ALREADY_SET_MESSAGE.
        apiRootText.setText("HAD SET || API ROOT IS: \n" + apiRoot + "\n" + "已经设置,需要重启APP后才可以设置。");
    }


    /**
     * Order matters: index 0 is the long-press default, and the list dialog shows the entries in
     * this order.
     */
    public static final String[] API_ROOT_OPTIONS = {
            "http://192.168.2.245/api-https/app/",
            "http://192.168.2.214/app/",
            "http://staging.example:2140/app/",
            "http://192.168.2.245/project-test/",
            "http://staging.example:3600/project-test/",
            "http://staging.example:3600/api-https/app/",

            "http://192.168.2.245/biz2.0/app/"
    };
}
