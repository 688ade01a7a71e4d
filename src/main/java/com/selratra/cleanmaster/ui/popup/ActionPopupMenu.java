/*
 * One list backs an ArrayAdapter, so adding an item appends to the list and tells the adapter to
 * refresh. Each row is an inflated action_popup_item TextView showing the item's title with its
 * icon at the left. The popup takes focus, closes on outside touches, and opens below the anchor.
 */
package com.selratra.cleanmaster.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selratra.cleanmaster.R;

import java.util.ArrayList;

/**
 * A popup list of icon and title rows under an anchor view. Picking a row closes the popup and
 * reaches the listener with the item and its position.
 */
public class ActionPopupMenu extends PopupWindow {

	public interface OnItemClickListener {
		void onItemClick(ActionMenuItem item, int position);
	}

	/**
	 * The same list the adapter shows; the click handler looks up the picked item here by its
	 * position, and only addItem changes it.
	 */
	private final ArrayList<ActionMenuItem> items = new ArrayList<ActionMenuItem>();
	private final ArrayAdapter<ActionMenuItem> adapter;
	private OnItemClickListener itemClickListener;

	public ActionPopupMenu(final Context context, int width, int height) {
		super(context);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.candy_white)));
		ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.action_popup_menu, null);
		adapter = new ArrayAdapter<ActionMenuItem>(context, R.layout.action_popup_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The super call inflates or reuses the row and fills it with the item's toString,
				// so the row layout's root must be a TextView; the next lines then overwrite that
				// text with the title.
				TextView row = (TextView) super.getView(position, convertView, parent);
				ActionMenuItem item = getItem(position);
				row.setText(item.title);
				row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed before the listener runs.
				dismiss();
				if (itemClickListener != null) {
					itemClickListener.onItemClick(items.get(position), position);
				}
			}
		});
		setContentView(listView);
	}

	public void addItem(ActionMenuItem item) {
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	public void setItemOnClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
