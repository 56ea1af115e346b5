/*
 * Alert dialog that shows the message given at construction in its tv_title view.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tordezo.tool.R;

public class NoDataDialog extends android.support.v7.app.AlertDialog {

    private Context context;
    private String message;

    public NoDataDialog(Context context,String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find tv_title; message is read only here,
        // when the dialog is first created.
        setContentView(R.layout.no_data_dialog);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(message);
    }
}
