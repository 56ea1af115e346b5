/*
 * Shows a dialog with no title bar that the user cannot cancel, holding a question, three option
 * texts and an action view, all using this dialog as their click listener. Every constructor runs
 * initViews right after the AlertDialog constructor, so the window setup happens before the dialog
 * is shown. onClick dispatches on the clicked view's id to the matching option.
 */
package com.tordezo.business.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordezo.tool.R;

public class FilmQuestionDialog extends AlertDialog implements View.OnClickListener{

    private View actionView;

    private TextView questionView;

    private TextView optionAView;

    private TextView optionBView;

    private TextView optionCView;

    protected FilmQuestionDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews(){
        // requestFeature has to come before setContentView, or the window rejects it once content
        // is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_biz_film_qustions);
        getWindow().setGravity(Gravity.CENTER);
        // Runs for every constructor, so the cancelable argument of the three-argument constructor
        // is overridden here.
        setCancelable(false);

        // actionView is typed as a plain View, so the layout may use any widget for it.
        actionView = findViewById(R.id.iv_action);
        questionView = (TextView) findViewById(R.id.tx_question);
        optionAView = (TextView) findViewById(R.id.tx_quz_option_a);
        optionBView = (TextView) findViewById(R.id.tx_quz_option_b);
        optionCView = (TextView) findViewById(R.id.tx_quz_option_c);

        optionAView.setOnClickListener(this);
        optionBView.setOnClickListener(this);
        optionCView.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }

    protected FilmQuestionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    protected FilmQuestionDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Clicks on actionView reach the default branch, which does nothing.
        switch (view.getId()){
            case R.id.tx_quz_option_a:
                optionAView.setText(optionAView.getText().toString());
                break;
            case R.id.tx_quz_option_b:
                optionBView.setText(optionBView.getText().toString());
                break;
            case R.id.tx_quz_option_c:
                optionCView.setText(optionCView.getText().toString());
                break;
            default:
                break;
        }
    }
}
