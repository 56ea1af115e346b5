/*
 * Wraps an AlertDialog.Builder whose content is one EditText, with chainable title and button
 * setters; each show call builds and displays a new dialog around the same EditText.
 */
package com.tordezo.tool.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

public class EditDialog {

	private AlertDialog.Builder builder;
	protected EditText inputView;
	private Context context;

	public EditDialog(Context context) {
		this.context=context;
		builder = new AlertDialog.Builder(context);
		inputView = new EditText(context);
		builder.setView(inputView);
	}
	
	public EditDialog setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener){
		builder.setPositiveButton(text, listener);
		return this;
	}
	
	public EditDialog setNegativeButton (CharSequence text,
			DialogInterface.OnClickListener listener){
		builder.setNegativeButton(text, listener);
		return this;
	}
	
	public EditDialog setTitle (CharSequence text) {
		builder.setTitle(text);
		return this;
	}
	
	public void show () {
		// An earlier dialog may still own the EditText, and adding a view that already has a
		// parent throws, so it is detached before the new dialog takes it.
		if (inputView.getParent() instanceof ViewGroup) {
			((ViewGroup) inputView.getParent()).removeView(inputView);
		}
		builder.show();
	}
}
