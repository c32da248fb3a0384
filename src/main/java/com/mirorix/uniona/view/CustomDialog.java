/*
 * A dialog with a title, a message and optional confirm and cancel buttons, built from
 * R.layout.customdialog at 80% of screen width. The views are bound in onCreate, so the chained
 * setters only work once the dialog has been created, for example after show(). Each button setter
 * shows its button, and the divider appears once both buttons have text. Clicks on either button
 * go to the onButtonClickListener, which has to be set before the user can click.
 */
package com.mirorix.uniona.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirorix.uniona.R;

public class CustomDialog extends Dialog implements View.OnClickListener{


	private Button cancelBtn;

	private Button confirmBtn;
	public static final int TOAST_TIME = 1000;
	
	private TextView buttonLine;
	/**
	 * Receives the two button clicks; onClick calls it without a null check.
	 */
	private onButtonClickListener mListener;
	private TextView message;
	private TextView title;
	/**
	 * These flags record which buttons have been given text; setButtonLine needs both before it
	 * shows the divider.
	 */
	private boolean setConfirmButton = false;
	private boolean setCancelButton = false;

	private Context context;
	
	int layoutRes;
	
	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.customdialog);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay();
		// On a 1080 px wide display this makes the dialog 864 px wide.
		lp.width = (int) (d.getWidth() * 0.8F);
		dialogWindow.setAttributes(lp);
		title = (TextView) findViewById(R.id.tv_dialog_title);
		message = (TextView) findViewById(R.id.tv_dialog_content);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		buttonLine =  (TextView) findViewById(R.id.button_line);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	public CustomDialog setTitleText(CharSequence text) {
		title.setText(text);
		return this;
	}
	public CustomDialog setTitleText(int resId) {
		title.setText(context.getText(resId));
		return this;
	}
	public CustomDialog setContent(CharSequence text) {
		message.setText(text);
		return this;
	}
	public CustomDialog setContent(int resId) {
		message.setText(context.getText(resId));
		return this;
	}
	
	
	/**
	 * Text is set first, then the button is made visible and flagged, and the divider is checked
	 * again.
	 */
	public CustomDialog setConfirmButtonText(CharSequence text) {
		confirmBtn.setText(text);
		confirmBtn.setVisibility(View.VISIBLE);
		setConfirmButton =true;
		setButtonLine();
		return this;
	}
	
	
	public CustomDialog setConfirmButtonText(int resId) {
		confirmBtn.setText(context.getText(resId));
		confirmBtn.setVisibility(View.VISIBLE);
		setConfirmButton =true;
		setButtonLine();
		return this;
	}

	public CustomDialog setCancelButtonText(CharSequence text) {
		cancelBtn.setText(text);
		cancelBtn.setVisibility(View.VISIBLE);
		setCancelButton=true;
		setButtonLine();
		return this;
	}
	
	
	public CustomDialog setCancelButtonText(int resId) {
		cancelBtn.setText(context.getText(resId));
		cancelBtn.setVisibility(View.VISIBLE);
		setCancelButton=true;
		setButtonLine();
		return this;
	}
	
	public CustomDialog setOnButtonClickListener(onButtonClickListener l) {
		mListener = l;
		return this;
	}
	
	public interface onButtonClickListener {
		public void onConfirmButtonClick();

		public void onCancelButtonClick();
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id; any other id does nothing.
		switch(v.getId()){
		case R.id.cancel_btn:
			mListener.onCancelButtonClick();
			break;
		case R.id.confirm_btn:
			mListener.onConfirmButtonClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The divider is only ever made visible here and is never hidden again.
	 */
	public void setButtonLine(){
		if(setCancelButton&&setConfirmButton){
			buttonLine.setVisibility(View.VISIBLE);
		}
	}

}
