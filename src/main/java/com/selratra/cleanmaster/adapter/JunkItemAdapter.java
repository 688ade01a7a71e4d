/*
 * Shows a tree of junk entries as one flat RecyclerView list in which fileCount is the view type:
 * 0 for a group header and 1 for a file row. An open group's children are the run of file rows
 * right after it. Collapsing moves that run out of items and stores it in the group node with
 * setChildren. Expanding puts the stored nodes back and clears them, so the code treats
 * hasChildren() as "collapsed". Ticking a group copies its state to all its children, ticking a
 * child recomputes the parent, and each change redraws all rows and calls the optional listener.
 */
package com.selratra.cleanmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.activity.junk.JunkList;
import com.selratra.cleanmaster.model.TreeNode;
import com.selratra.cleanmaster.util.DeviceInfoHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JunkItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The list that is shown, shared with the caller and changed in place by expand and collapse;
     * row positions shift when it changes.
     */
    private List<TreeNode> items;
    /**
     * Optional; when null, selection changes are not reported.
     */
    private JunkList.SelectionChangeListener changeListener = null;
    public JunkItemAdapter(List<TreeNode> items)
    {
        this.items = items;
    }

    public void setChangeListener(JunkList.SelectionChangeListener listener)
    {
        this.changeListener = listener;
    }
    /**
     * viewType is the node's fileCount taken from getItemViewType: 1 makes a file row, and any
     * other value makes a group header.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder holder;
        if( viewType == 1)
        {
            view = inflater.inflate(R.layout.junk_item,viewGroup,false);
            holder = new JunkItemHolder(view);
        }else
        {
            view =  inflater.inflate(R.layout.junk_group,viewGroup,false);
            holder = new JunkGroupHolder(view);
        }
        return holder;
    }

    /**
     * Only fileCount 0 and 1 are bound, and each cast matches the holder type that
     * onCreateViewHolder built for that value.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TreeNode node = items.get(position);
        switch (node.getFileCount())
        {
            case 0:
            {
                JunkGroupHolder holder = (JunkGroupHolder)viewHolder;
                holder.setItem(node);
                bindGroupHolder(holder);
            }
                break;
            case 1:
            {
                JunkItemHolder holder = (JunkItemHolder)viewHolder;
                holder.setItem(node);
                bindItemHolder(holder);
            }
                break;
        }
    }

    private void bindGroupHolder(final JunkGroupHolder holder)
    {
        TreeNode node = holder.getItem();
        holder.getTitleView().setText(node.getName());
        // getSizeInfo splits the byte size into a value and a unit for display.
        DeviceInfoHelper.SizeInfo sizeInfo = DeviceInfoHelper.getSizeInfo(node.getSize());
        // "#.0" keeps one decimal and no leading zero, so 12.34 prints as "12.3" and 0.5 as ".5".
        DecimalFormat decimalFormat=new DecimalFormat("#.0");
        holder.getSizeView().setText(String.format("%s%s",decimalFormat.format(sizeInfo.value).toString(),sizeInfo.unit));
        if(node.isSelected())
            holder.getCheckView().setImageResource(R.mipmap.btn_check);
        else
            holder.getCheckView().setImageResource(R.mipmap.btn_uncheck);
        final ImageView toggle = holder.getToggleView();
        // Down arrow while the children are stored in the node, up arrow while they are shown as
        // rows.
        if(node.hasChildren())
            toggle.setImageResource(R.mipmap.down);
        else
            toggle.setImageResource(R.mipmap.up);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapse path: the group is open, so its children are the rows that follow it.
                if(!holder.getItem().hasChildren())
                {
                    // Collapse: move the following child rows into the group node
                    List<TreeNode> children = new ArrayList<>();
                    // Looks up the index at click time, since earlier expands and collapses may
                    // have moved the group from its bound position.
                    int position= items.indexOf(holder.getItem());
                    int count = 0;
                    // Stops at the next group row or at the end of the list.
                    while(items.size() > position + 1 && items.get(position + 1).getFileCount() == 1)
                    {
                        children.add(items.remove(position + 1));
                        count++;
                    }
                    // A group with no following rows stores nothing and only changes its icon.
                    if(children.size() > 0)
                    {
                        // ++position turns the group index into the first removed row; a group at
                        // 3 with 2 children removes rows 4 and 5.
                        notifyItemRangeRemoved(++position,count);
                        holder.getItem().setChildren(children);
                    }
                    toggle.setImageResource(R.mipmap.down);
                }else
                {
                    // Expand: put the stored children back after the group row
                    int position= items.indexOf(holder.getItem());
                    // lastPosition is the first insert index, and after the loop position is one
                    // past the last one, so a group at 2 with 3 stored children inserts at 3, 4
                    // and 5 and notifies (3, 3).
                    int lastPosition = ++position;
                    for(TreeNode node:holder.getItem().getChildren())
                    {
                        items.add(position++,node);
                    }
                    // The stored list is dropped once its nodes are back in items.
                    holder.getItem().setChildren(null);
                    toggle.setImageResource(R.mipmap.up);
                    notifyItemRangeInserted(lastPosition,position - lastPosition);
                }
            }
        });
        // The group's check is copied to every child, whether the children are shown as rows or
        // stored in the node.
        holder.getCheckView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the group's selection first, so the children below receive the new value.
                holder.getItem().setSelected(!holder.getItem().isSelected());
                if(holder.getItem().isSelected())
                    holder.getCheckView().setImageResource(R.mipmap.btn_check);
                else
                    holder.getCheckView().setImageResource(R.mipmap.btn_uncheck);
                // Open group: the children are the file rows after it in items.
                if(!holder.getItem().hasChildren())
                {
                    int position= items.indexOf(holder.getItem());
                    while(items.size() > position + 1 && items.get(position + 1).getFileCount() == 1)
                    {
                        items.get(++position).setSelected(holder.getItem().isSelected());
                    }
                }else
                {
                    for(TreeNode node:holder.getItem().getChildren())
                    {
                        node.setSelected(holder.getItem().isSelected());
                    }
                }
                // Redraws every row so the children's check icons follow the group.
                notifyDataSetChanged();
                if(changeListener != null)
                    changeListener.onSelectionChanged();
            }
        });
    }

    private void bindItemHolder(final JunkItemHolder holder)
    {
        TreeNode node = holder.getItem();
        holder.getNameView().setText(node.getName());
        holder.getIconView().setImageResource(R.mipmap.junk_item);
        if(node.isSelected())
            holder.getCheckView().setImageResource(R.mipmap.btn_check);
        else
            holder.getCheckView().setImageResource(R.mipmap.btn_uncheck);
        DeviceInfoHelper.SizeInfo sizeInfo = DeviceInfoHelper.getSizeInfo(node.getSize());
        DecimalFormat decimalFormat=new DecimalFormat("#.0");
        holder.getSizeView().setText(String.format("%s%s",decimalFormat.format(sizeInfo.value).toString(),sizeInfo.unit));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking a child ticks the parent only if every shown sibling is now ticked; with
                // 2 of 3 ticked after this tap, the parent stays unticked.
                if(!holder.getItem().isSelected())
                {
                    holder.getItem().setSelected(true);
                    holder.getCheckView().setImageResource(R.mipmap.btn_check);
                    List<TreeNode> children = new ArrayList<>();
                    // Siblings are found as the run of file rows after the parent, which holds
                    // because a child row is shown only while its group is open.
                    int position= items.indexOf(holder.getItem().getParent());
                    while(items.size() > position + 1 && items.get(position + 1).getFileCount() == 1)
                    {
                        children.add(items.get(++position));
                    }
                    // Includes the child just ticked, since its flag was set above.
                    boolean isAllChecked = true;
                    for(TreeNode child:children)
                    {
                        if(!child.isSelected())
                        {
                            isAllChecked = false;
                            break;
                        }
                    }
                    holder.getItem().getParent().setSelected(isAllChecked);
                }else
                {
                    holder.getItem().setSelected(false);
                    holder.getCheckView().setImageResource(R.mipmap.btn_uncheck);
                    holder.getItem().getParent().setSelected(false);
                }
                notifyDataSetChanged();
                if(changeListener != null)
                    changeListener.onSelectionChanged();
            }
        });
    }
    /**
     * Returns fileCount, the value onCreateViewHolder and onBindViewHolder both branch on.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getFileCount();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null?0:items.size();
    }

    /**
     * Holds a file row's views and the node last bound to it; listeners read the node from here at
     * click time.
     */
    class JunkItemHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private ImageView iconView;
        private ImageView checkView;
        private TextView sizeView;
        private TreeNode item;

        public JunkItemHolder(View view)
        {
            super(view);
            this.nameView = (TextView)view.findViewById(R.id.app_name);
            this.sizeView = (TextView)view.findViewById(R.id.item_size);
            this.iconView = (ImageView)view.findViewById(R.id.item_icon);
            this.checkView = (ImageView)view.findViewById(R.id.item_check);
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public void setItem(TreeNode item) {
            this.item = item;
        }

        public TreeNode getItem() {
            return item;
        }

        public TextView getSizeView() {
            return sizeView;
        }

        public ImageView getCheckView() {
            return checkView;
        }
    }

    /**
     * Holds a group header's views and its node; the toggle view is kept so the click listener can
     * change the arrow.
     */
    class JunkGroupHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView sizeView;
        private ImageView toggleView;
        private ImageView checkView;
        private TreeNode item;

        public JunkGroupHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.head_text);
            this.sizeView = (TextView)view.findViewById(R.id.head_size);
            this.toggleView = (ImageView) view.findViewById(R.id.btn_expand_toggle);
            this.checkView = (ImageView) view.findViewById(R.id.item_check);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getToggleView() {
            return toggleView;
        }

        public TreeNode getItem() {
            return item;
        }

        public void setItem(TreeNode item) {
            this.item = item;
        }

        public TextView getSizeView() {
            return sizeView;
        }

        public ImageView getCheckView() {
            return checkView;
        }
    }
}
