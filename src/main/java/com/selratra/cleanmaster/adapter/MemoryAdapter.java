/*
 * Feeds an expandable memory-cleaning list with two kinds of rows. Group 0 lists startup summaries
 * whose rows open AutoStartClearActivity. The other groups list running apps with a selected flag
 * and a radio button. Tapping an app row or the header radio changes the app flags together with
 * the group entry's selectedCount and checked, then posts 111 to the Handler and redraws. The
 * caller must assign items, startupItems and groups after construction and before the list queries
 * the adapter.
 */
package com.selratra.cleanmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.activity.AutoStartClearActivity;
import com.selratra.cleanmaster.model.AppSummary;
import com.selratra.cleanmaster.model.ListEntry;
import com.selratra.cleanmaster.model.SortableApp;
import com.selratra.cleanmaster.util.DeviceInfoHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MemoryAdapter extends BaseExpandableListAdapter {
	/**
	 * Selectable apps shown in every group other than 0; assigned by the caller, as the
	 * constructor leaves it null.
	 */
	public List<SortableApp> items;
	public ArrayList<AppSummary> startupItems;
	public ArrayList<ListEntry> groups;
	/**
	 * Optional; when set, each header reads its arrow state from the list's expanded state.
	 */
	private ExpandableListView listView = null;
	LayoutInflater inflater = null;
	private Context context;
	private Handler handler;
	
	public MemoryAdapter(Context context, Handler handler,
			ExpandableListView listView) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
		this.listView = listView;
		// Each new adapter replaces the shared static list with an empty one.
		selectedIds = new ArrayList<Integer>();
	}

	/**
	 * Static, so all instances share the list that the last constructor made.
	 */
	public static List<Integer> selectedIds;

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Group 0 counts the startup summaries, and every other group counts items.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0) {
			return startupItems.size();
		} else {
			return items.size();
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return startupItems.get(childPosition);
		} else {
			return items.get(childPosition);
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Header views are cached in a tag holder, and the radio listener is attached again on each
	 * bind.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		MemoryGroupHolder holder = null;
		if (convertView == null) {
			holder = new MemoryGroupHolder();
			convertView = inflater.inflate(R.layout.listview_memory_head, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.main_title);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.image);
			holder.selectNumView = (TextView) convertView
					.findViewById(R.id.select_num);
			holder.totalNumView = (TextView) convertView
					.findViewById(R.id.select_total_num);
			holder.checkBox = (RadioButton) convertView
					.findViewById(R.id.choice_radio);
			convertView.setTag(holder);
		} else {
			holder = (MemoryGroupHolder) convertView.getTag();
		}
		// The listener is set on every bind, as a recycled row may have shown the other group. It
		// keeps this group's position. Group 0 gets none.
		holder.checkBox.setOnClickListener(groupPosition != 0 ? new HeadCheckListener(
				groupPosition) : null);
		ListEntry group = (ListEntry) getGroup(groupPosition);

		holder.titleView.setText(group.label);
		if (group.icon != null)
			holder.arrowView.setImageDrawable(group.icon);
		// A negative count skips the numbers and radio state, so a reused header keeps whatever it
		// showed before.
		if (group.count >= 0) {
			holder.totalNumView.setText("/" + group.count);
			holder.selectNumView.setText("" + group.selectedCount);
			if (group.checked) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
		// Sets the same image view as group.icon above, so when listView is set the arrow replaces
		// that icon.
		if (listView != null) {
			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.image);
			iconView.setImageResource(listView.isGroupExpanded(groupPosition) ? R.mipmap.up : R.mipmap.down);
		}
		return convertView;
	}

	class MemoryGroupHolder {
		TextView titleView;
		ImageView arrowView;
		TextView selectNumView;
		TextView totalNumView;
		RadioButton checkBox;
	}

	class MemoryChildHolder {
		ImageView icon;
		TextView titleView;
		TextView descView;
		RadioButton checkBox;
	}

	/**
	 * Both groups inflate one layout and switch its mem_entry and mem_clean panels, so a row from
	 * either group can be reused; views are looked up again on each bind because each group uses
	 * different ids in it.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		MemoryChildHolder holder = null;
		// Startup rows show a summary entry and open AutoStartClearActivity on tap, after logging
		// an analytics event.
		if (groupPosition == 0) {
			if (convertView == null) {
				holder = new MemoryChildHolder();
				convertView = inflater
						.inflate(R.layout.listview_memory_clean, null);
				convertView.setTag(holder);
			} else {
				holder = (MemoryChildHolder) convertView.getTag();
			}
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.descView = (TextView) convertView.findViewById(R.id.des);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_auto);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					MobclickAgent.onEvent(context, "50001");
					intent.setClass(context, AutoStartClearActivity.class);
					context.startActivity(intent);
				}
			});
			// Shows the entry panel and hides the clean panel; INVISIBLE keeps the hidden panel's
			// space in the layout.
			convertView.findViewById(R.id.mem_entry).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.mem_clean).setVisibility(View.INVISIBLE);
			AppSummary child = (AppSummary) getChild(groupPosition,
					childPosition);
			holder.titleView.setText(child.packageName);
			holder.descView.setText(child.label);
			if(child.icon != null)
				holder.icon.setImageDrawable(child.icon);
		} else {
			// App rows show a name, a formatted memory size and a selection radio.
			if (convertView == null) {
				holder = new MemoryChildHolder();
				convertView = inflater
						.inflate(R.layout.listview_memory_clean, null);
				convertView.setTag(holder);
			} else {
				holder = (MemoryChildHolder) convertView.getTag();
			}
			holder.icon = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.name);
			holder.descView = (TextView) convertView.findViewById(R.id.memory);
			holder.checkBox = (RadioButton) convertView
					.findViewById(R.id.choice_radio);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			convertView.findViewById(R.id.mem_entry).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.mem_clean).setVisibility(View.VISIBLE);
			final SortableApp child = (SortableApp) getChild(groupPosition,
					childPosition);
			if(child.icon != null)
			   holder.icon.setImageDrawable(child.icon);
			holder.titleView.setText(child.label);
			holder.descView.setText(DeviceInfoHelper.formatSize(child.memorySize));
			if(child.selected)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			convertView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Selectable apps always belong to group 1. group.selectedCount counts
							// the selected ones, and group.count is their number.
							ListEntry groupEntry = (ListEntry) getGroup(1);
							// With 4 apps of which 3 are selected, selecting the fourth raises
							// selectedCount to 4, and the scan below sets checked to true.
							if (!child.selected) {
								child.selected = true;
								groupEntry.selectedCount++;
								boolean isAllChecked = true;
								for(int i = 0;i < items.size();i++)
								{
									if(!items.get(i).selected)
									{
										isAllChecked = false;
										break;
									}
								}
								// The header stays checked only when every app in items is
								// selected.
								groupEntry.checked = isAllChecked;
							} else {
								// Any deselection clears the header check.
								child.selected = false;
								groupEntry.checked = false;
								groupEntry.selectedCount--;
							}
							// Keeps selectedCount between 0 and count, so a count out of step with
							// items cannot show, for example, 5 of 4.
							if (groupEntry.selectedCount < 0)
								groupEntry.selectedCount = 0;
							else if (groupEntry.selectedCount > groupEntry.count)
								groupEntry.selectedCount = groupEntry.count;
							// Posts 111 before redrawing so the handler sees the new counts.
							handler.sendEmptyMessage(111);
							notifyDataSetChanged();
						}
					});
		}

		return convertView;
	}

	/**
	 * Header radio listener; the position is fixed when the header is bound.
	 */
	class HeadCheckListener implements View.OnClickListener {
		private int position;

		HeadCheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Flips the group's checked state and copies it to every app in items.
			ListEntry groupEntry = (ListEntry) getGroup(position);
			groupEntry.checked = !groupEntry.checked;
			int size = items.size();
			for (int j = 0; j < size; j++) {
				items.get(j).selected = groupEntry.checked;
			}
			// Sets the selected number to all (count) or none, to match the flags just copied.
			if(groupEntry.checked)
				groupEntry.selectedCount = groupEntry.count;
			else 
				groupEntry.selectedCount = 0;
			handler.sendEmptyMessage(111);
			notifyDataSetChanged();
		}

	}
}
