package com.selratra.cleanmaster.ui.dialog;

import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selratra.cleanmaster.R;

/**
 * A title, a message, and confirm and cancel buttons. Cancel closes the dialog; confirm hands the
 * dialog to the listener, which decides whether to close it. Without setters the layout's texts
 * ask the user to turn on the accessibility service.
 */
public class ConfirmDialog extends Dialog {

	public interface OnConfirmListener {
		void onConfirm(ConfirmDialog dialog);
	}

	private TextView titleText, messageText;
	private Button confirmButton, cancelButton;
	private OnConfirmListener onConfirmListener;

	public ConfirmDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.confirm_dialog);
		titleText = (TextView) findViewById(R.id.confirm_title);
		messageText = (TextView) findViewById(R.id.confirm_message);
		confirmButton = (Button) findViewById(R.id.confirm_ok);
		cancelButton = (Button) findViewById(R.id.confirm_cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onConfirmListener != null) {
					onConfirmListener.onConfirm(ConfirmDialog.this);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setMessageText(String text) {
		messageText.setText(text);
	}

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setConfirmEnabled(boolean enabled) {
		confirmButton.setEnabled(enabled);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		onConfirmListener = listener;
	}
}
