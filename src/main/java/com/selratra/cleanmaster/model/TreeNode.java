/*
 * Node of a size tree holding a name, a depth level, a file count, a byte size and a selection
 * flag that starts true. The full constructor adds the new node's size to its parent's size, so a
 * parent's total grows as children are created. The children list is set from outside and is not
 * linked by the constructor.
 */
package com.selratra.cleanmaster.model;

import java.util.List;

public class TreeNode
{
    public TreeNode(String name)
    {
        this.name = name;
    }

    public TreeNode(String name, int level, int fileCount, long size, TreeNode parent)
    {
        this.name = name;
        this.fileCount = fileCount;
        this.size = size;
        this.level = level;
        this.parent = parent;
        // Only the direct parent is updated, not further ancestors, and the parent must not be
        // null. Example: a parent of size 100 gets a child created with 30 and becomes 130.
        accumulateSize(parent);
    }

    public void accumulateSize(TreeNode node)
    {
        node.setSize(node.getSize() + this.size);
    }

    public String getName()
    {
        return name;
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public List<TreeNode> getChildren()
    {
        return children;
    }

    public void setChildren(List<TreeNode> children)
    {
        this.children = children;
    }

    public boolean hasChildren()
    {
        if (children != null && children.size() > 0)
            return true;
        return false;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    private String name;
    private List<TreeNode> children;
    private int fileCount = 0;
    private long size = 0L;
    private boolean selected = true;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private long threshold = 10L;

    public TreeNode getParent() {
        return parent;
    }

    private TreeNode parent;

    public int getLevel() {
        return level;
    }

    private int level = 0;
}
