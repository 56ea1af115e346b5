/*
 * Shows a numbered list of purchase instructions fetched from the server. onCreate binds a
 * QuickAdapter of strings to the list view, using a row layout with one TextView, and then calls
 * loadInstructions. loadInstructions shows a progress dialog and calls
 * ApiClient.loadPurchaseInstructions. The success handler casts the response, cancels the dialog
 * and appends each entry with its 1-based position in front. The layout and toolbar title come
 * from the two resource-returning overrides.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.PurchaseInstructionsEntity;
import com.tordezo.tool.R;
import com.tordezo.util.DialogUtil;

import java.util.ArrayList;

/**
 * 购买说明
 */
public class PurchaseInstructionsActivity extends BaseToolBarActivity {

    /**
     * Filled only by showInstructions; each row receives a string that already carries its number,
     * so convert just copies it into the TextView.
     */
    com.joanzapata.android.QuickAdapter<String> instructionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class never calls setContentView, so the view lookup relies on the content view
        // being set inside super.onCreate.
        ListView lvInstructions = (ListView) findViewById(R.id.lv_instructions);
        instructionAdapter = new com.joanzapata.android.QuickAdapter<String>(this, R.layout.item_only_has_a_textview) {

            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, String item) {
                TextView tvItem = (TextView) helper.getView(R.id.tv_item);
                tvItem.setText(item);
            }
        };
        // The adapter is attached before the request starts, so rows added by the callback appear
        // in a list that is already bound.
        lvInstructions.setAdapter(instructionAdapter);
        loadInstructions();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_purchase_instructions;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.purchase_instructions;
    }


    /**
     * Shows a progress dialog, then requests the list through loadPurchaseInstructions. The dialog is cancelled
     * on both success and failure, so neither path leaves it on screen.
     */
    private void loadInstructions() {
        final Dialog dialog = DialogUtil.createProgressDialog(PurchaseInstructionsActivity.this,
                getString(R.string.wait_teacher_tools), false);
        dialog.show();
        ApiClient.getInstance().loadPurchaseInstructions(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {
                // Assumes loadPurchaseInstructions delivers a PurchaseInstructionsEntity; any other subtype
                // throws ClassCastException here.
                PurchaseInstructionsEntity entity = (PurchaseInstructionsEntity) response;
                showInstructions(entity);

            }

            // Entries are appended to whatever the adapter already holds rather than replacing it.
            // A null entity or null data leaves the list unchanged, but the dialog is still
            // cancelled and the adapter still notified.
            public void showInstructions(PurchaseInstructionsEntity entity) {
                dialog.cancel();
                if (entity != null && entity.data != null) {
                    ArrayList<String> instructions = entity.data;
                    for (int i = 0; i < instructions.size(); i++){
                        // Positions start at 1, so data ["A", "B"] becomes the rows "1、A" and
                        // "2、B".
                        instructionAdapter.add((i+1) +"、"+instructions.get(i));
                    }
                }
                // Runs even when nothing was added, which keeps the list in step with the adapter
                // in every branch.
                instructionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseEntity response) {
                super.onFailed(response);
                dialog.cancel();
            }
        });
    }
}
