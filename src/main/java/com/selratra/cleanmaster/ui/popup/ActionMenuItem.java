package com.selratra.cleanmaster.ui.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of an ActionPopupMenu: an icon and a title, and the action id its listener switches on.
 */
public class ActionMenuItem {

	private int actionId;
	CharSequence title;
	Drawable icon;

	public ActionMenuItem(Context context, int actionId, int titleRes, int iconRes) {
		this.actionId = actionId;
		this.title = context.getText(titleRes);
		this.icon = context.getResources().getDrawable(iconRes);
	}

	public int getActionId() {
		return actionId;
	}
}
