/*
 * A dialog with an icon, a message and two buttons, whose look is set through setters before it is
 * shown. The setters only store values in fields, and onCreate copies them into the views once, on
 * first show, so later setter calls do not change the visible dialog. A click on either button
 * runs that button's listener, if any, and then closes the dialog. onStart plays the enter
 * animation on the content view, and the end of the exit animation hides that view and posts the
 * real dismiss.
 */
package com.selratra.cleanmaster.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratra.cleanmaster.R;

public class CommonDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener {

	private ButtonClickListener button1Listener;
	private ButtonClickListener button2Listener;

	private ImageView dialogIcon;
	private Button button1, button2;
	private TextView contentText;
	private View contentView;

	private String button1Text, button2Text, contentString;
	private int iconResId, selectedButtonId;

	private AnimationSet enterAnimation, exitAnimation;
	boolean singleButton = false;

	public interface ButtonClickListener {
		void onButtonClick();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the exit animation closes the dialog; super.dismiss is posted to the content view's
		// queue, so it runs after this animation callback has returned.
		if (animation == exitAnimation && contentView != null) {
			contentView.setVisibility(View.GONE);
			contentView.post(new Runnable() {
				public void run() {
					CommonDialog.super.dismiss();
				}
			});
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public CommonDialog(Context context) {
		super(context, R.style.alert_dialog);
		// The casts need both animation resources to have a set as their root element, or they
		// throw ClassCastException.
		enterAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.dialog_in);
		exitAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.dialog_out);
		exitAnimation.setAnimationListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog);
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		contentText = (TextView) findViewById(R.id.content_text);
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		button1 = (Button) findViewById(R.id.dialog_button_1);
		button2 = (Button) findViewById(R.id.dialog_button_2);
		button1.setText(button1Text);
		button2.setText(button2Text);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		// When setSelectedButton was never called, selectedButtonId stays 0 and the second button
		// is the one marked selected.
		if (selectedButtonId == R.id.dialog_button_1) {
			button1.setSelected(true);
		} else {
			button2.setSelected(true);
		}
		contentText.setText(contentString);
		dialogIcon.setImageResource(iconResId);
		// In single-button mode only the second button shows, with a background for a button that
		// stands alone; singleButton is set directly, not through a setter.
		if (singleButton){
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.VISIBLE);
			button2.setBackgroundDrawable(contentView.getResources().getDrawable(R.drawable.dialog_button_2_only));
		}
	}

	/**
	 * A null argument is ignored, so the value set before is kept.
	 */
	public void setContent(String content) {
		if (content != null) {
			contentString = content;
		}
	}

	public void setButton1Text(String text) {
		if (text != null) {
			button1Text = text;
		}
	}

	public void setButton2Text(String text) {
		if (text != null) {
			button2Text = text;
		}
	}

	public void setIconResource(int resId) {
		// Non-positive ids are ignored, so an icon set earlier stays in place.
		if (resId > 0) {
			iconResId = resId;
		}
	}

	public void setSelectedButton(int id) {
		if (id > 0) {
			selectedButtonId = id;
		}
	}

	public void setButton1Listener(ButtonClickListener listener) {
		this.button1Listener = listener;
	}

	public void setButton2Listener(ButtonClickListener listener) {
		this.button2Listener = listener;
	}

	@Override
	protected void onStart() {
		if (contentView != null) {
			contentView.startAnimation(enterAnimation);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss; a button with no listener just closes the dialog.
		if (v.getId() == R.id.dialog_button_1) {
			if (button1Listener != null) {
				button1Listener.onButtonClick();
			}
		} else if (v.getId() == R.id.dialog_button_2) {
			if (button2Listener != null) {
				button2Listener.onButtonClick();
			}
		}
		dismiss();
	}

}
