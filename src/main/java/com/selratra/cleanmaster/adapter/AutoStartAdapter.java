/*
 * Shows startup entries in an expandable list and lets the user switch each entry's components on
 * or off with root shell commands. The constructor checks root once and keeps the result in
 * hasRoot. With root, a tap on a row or its switch flips the item's enabled flag and icon at once.
 * A worker thread then runs pm enable or pm disable and reports through the Handler. The editMode
 * flag is shared by the UI thread and these workers: it is set before a worker starts and cleared
 * when it ends, and a tap in between only posts 113.
 */
package com.selratra.cleanmaster.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.model.ListEntry;
import com.selratra.cleanmaster.model.StartupItem;
import com.selratra.cleanmaster.util.ShellCommander;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-group expandable list. Group 0 shows userApps and every other group shows systemApps.
 */
public class AutoStartAdapter extends BaseExpandableListAdapter {
    /**
     * Inflates both header and row layouts, and is created once from the constructor's context.
     */
    LayoutInflater inflater = null;
    /**
     * True while a toggle worker runs, and cleared by that worker when it ends; setEditMode lets
     * outside code set it as well.
     */
    boolean editMode = false;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Children of group 0; the adapter keeps the caller's list object, so changes made to it show
     * after the next redraw.
     */
    public List<StartupItem> userApps;
    /**
     * Children of every group other than 0.
     */
    public List<StartupItem> systemApps;
    /**
     * Header entries; their number is the group count, and each entry's count gives the "/total"
     * text.
     */
    public ArrayList<ListEntry> groups;
    /**
     * Fixed when the adapter is built, so a device rooted later is not noticed by this instance.
     */
    public boolean hasRoot = false;

    /**
     * Gets status messages from workers and taps; the click paths post to it without a null check,
     * so it must be set for them to work.
     */
    private Handler handler;

    private Context context;

    /**
     * The three lists are stored as passed, not copied, and isRooted() runs here on the calling
     * thread.
     */
    public AutoStartAdapter(Context context, ArrayList<StartupItem> userApps,
                            ArrayList<StartupItem> systemApps, ArrayList<ListEntry> groups,
                            Handler handler) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        hasRoot = ShellCommander.isRooted();
        this.userApps = userApps;
        this.systemApps = systemApps;
        this.groups = groups;
        this.handler = handler;
    }

    /**
     * Runs on a worker thread after the click handler has already shown the item as disabled, so a
     * failure here undoes that flip.
     */
    private void disableApp(StartupItem item) {
        // One entry can hold several components joined by ';'; a value "x;y" yields two pm disable
        // commands sent in one execute call.
        String[] names = item.getComponentName().toString().split(";");
        List<String> commands = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            // The name is quoted whole, so the shell takes it as one word and expands nothing in it
            commands.add("pm disable " + ShellCommander.quote(names[i]));
        }
        // A non-zero exit code puts the item back to enabled and posts 120 with its label; exit
        // code 0 keeps it disabled and posts 111.
        if (ShellCommander.execute(commands, true,
                true).exitCode != 0) {
            item.setEnabled(true);
            Message message = new Message();
            message.what = 120;
            message.obj = item.getLabel();
            handler.sendMessage(message);
        } else {
            item.setEnabled(false);
            if (handler != null) {
                handler.sendEmptyMessage(111);
            }
        }
    }

    /**
     * Counterpart of disableApp for turning components back on, with the same ';' split and one
     * execute call.
     */
    private void enableApp(StartupItem item) {
        String[] names = item.getComponentName().toString().split(";");
        List<String> commands = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            commands.add("pm enable " + ShellCommander.quote(names[i]));
        }
        // On failure the item goes back to disabled and no failure message is posted here; the
        // calling worker still posts 111 afterwards.
        if (ShellCommander.execute(commands, true,
                true).exitCode != 0) {
            item.setEnabled(false);
        } else {
            item.setEnabled(true);
            if (handler != null) {
                handler.sendEmptyMessage(111);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any position other than 0 reads from systemApps.
        if (groupPosition == 0) {
            return userApps.size();
        } else {
            return systemApps.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Uses the same split as getChildrenCount; childPosition must lie within the chosen list, or
     * get throws.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return userApps.get(childPosition);
        } else {
            return systemApps.get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids repeat across groups, which is allowed because hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Reuses convertView through its tag holder. The total comes from group.count, but the
     * selected number is recounted from the items on every bind.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        AutoStartGroupHolder holder = null;
        if (convertView == null) {
            holder = new AutoStartGroupHolder();
            convertView = inflater.inflate(R.layout.listview_autostart_head,
                    null);
            holder.title = (TextView) convertView.findViewById(R.id.main_title);
            holder.selectNum = (TextView) convertView
                    .findViewById(R.id.select_num);
            holder.totalNum = (TextView) convertView
                    .findViewById(R.id.select_total_num);
            convertView.setTag(holder);
        } else {
            holder = (AutoStartGroupHolder) convertView.getTag();
        }
        ListEntry group = (ListEntry) getGroup(groupPosition);
        holder.title.setText(group.label);
        holder.totalNum.setText("/" + group.count);
        // Counts enabled items live; with 5 user apps of which 3 are enabled, the header shows "3"
        // next to "/5" when group.count is 5.
        int selectedCount = 0;
        if (groupPosition == 0) {
            for (StartupItem item : userApps) {
                if (item.isEnabled()) {
                    selectedCount++;
                }
            }
        } else {
            for (StartupItem item : systemApps) {
                if (item.isEnabled()) {
                    selectedCount++;
                }
            }
        }
        holder.selectNum.setText("" + selectedCount);
        return convertView;
    }

    /**
     * Listeners are attached again on every bind, so a recycled row always acts on the item it now
     * shows; the row and its switch share the same logic.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        AutoStartChildHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_auto_start, null);
            holder = new AutoStartChildHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
            holder.switchView = (TextView) convertView.findViewById(R.id.disable_switch);
            convertView.setTag(holder);
        } else {
            holder = (AutoStartChildHolder) convertView.getTag();
        }
        final StartupItem item = (StartupItem) getChild(groupPosition,
                childPosition);
        // Final alias so the anonymous listeners can change this row's switch icon.
        final AutoStartChildHolder rowHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editMode) {
                    handler.sendEmptyMessage(113);
                } else {
                    // Read before the flip below, so the worker acts on the old state: an item
                    // that was enabled goes to disableApp.
                    final boolean enabled = item.isEnabled();
                    // Without root the item and its icon stay as they are, and the worker only
                    // posts 115 with the need-root text.
                    if (hasRoot) {
                        if (!enabled) {
                            rowHolder.switchView.setBackgroundResource(R.mipmap.checkbtn_check);
                            item.setEnabled(true);
                        } else {
                            rowHolder.switchView.setBackgroundResource(R.mipmap.checkbtn_uncheck);
                            item.setEnabled(false);
                        }
                    }
                    // The shell command runs on its own thread. Results go back only through the
                    // handler. Edit mode holds off other taps until the command has ended.
                    editMode = true;
                    new Thread() {
                        public void run() {
                            if (hasRoot) {
                                if (enabled) {
                                    disableApp(item);
                                    MobclickAgent.onEvent(context, "50006");
                                } else {
                                    enableApp(item);
                                }
                            } else {
                                MobclickAgent.onEvent(context, "50002");
                                Message message = new Message();
                                message.what = 115;
                                message.obj = context.getResources().getString(
                                        R.string.auto_need_root);
                                handler.sendMessage(message);
                            }
                            // Cleared only after the command has returned, and 111 is posted
                            // whatever the outcome.
                            editMode = false;
                            handler.sendEmptyMessage(111);
                        }

                    }.start();
                }
            }
        });
        // Only a non-null item fills the row's icon, label and switch state.
        if (item != null) {
            holder.icon.setImageDrawable(item.getIcon());
            holder.nameView.setText(item.getLabel());
            if (item.isEnabled()) {
                holder.switchView.setBackgroundResource(R.mipmap.checkbtn_check);
            } else {
                holder.switchView.setBackgroundResource(R.mipmap.checkbtn_uncheck);
            }
            holder.packageName = item.getPackageName();
            // Same toggle flow as the row listener, so a tap on the switch itself behaves the
            // same.
            holder.switchView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        handler.sendEmptyMessage(113);
                    } else {
                        final boolean enabled = item.isEnabled();
                        if (hasRoot) {
                            if (!enabled) {
                                rowHolder.switchView.setBackgroundResource(R.mipmap.checkbtn_check);
                                item.setEnabled(true);
                            } else {
                                rowHolder.switchView.setBackgroundResource(R.mipmap.checkbtn_uncheck);
                                item.setEnabled(false);
                            }
                        }
                        editMode = true;
                        new Thread() {
                            public void run() {
                                if (hasRoot) {
                                    if (enabled) {
                                        disableApp(item);
                                        MobclickAgent.onEvent(context, "50006");
                                    } else {
                                        enableApp(item);
                                    }
                                } else {
                                    MobclickAgent.onEvent(context, "50002");
                                    Message message = new Message();
                                    message.what = 115;
                                    message.obj = context.getResources()
                                            .getString(R.string.auto_need_root);
                                    handler.sendMessage(message);
                                }
                                editMode = false;
                                handler.sendEmptyMessage(111);
                            }

                        }.start();
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Keeps the views found at inflate time so a rebind skips findViewById.
     */
    class AutoStartChildHolder {
        ImageView icon;
        TextView nameView;
        TextView sizeView;
        TextView switchView;
        String packageName;
    }

    /**
     * Caches the header's title and the selected and total count views.
     */
    class AutoStartGroupHolder {
        TextView title;
        TextView selectNum;
        TextView totalNum;
    }

}
