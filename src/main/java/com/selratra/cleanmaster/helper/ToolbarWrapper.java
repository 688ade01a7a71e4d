/*
 * Builds a full-size FrameLayout that holds an inflated content layout, with a Toolbar from
 * R.layout.toolbar laid over it, for a screen to use as its view. The constructor's order matters:
 * the container must exist before anything is added, and content goes in first so that the
 * toolbar, added later, draws on top of it. The content's top margin comes from the theme: zero
 * when windowActionBarOverlay is set, otherwise the actionBarSize height, so the content starts
 * below the toolbar.
 */
package com.selratra.cleanmaster.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.util.PlatformHelper;

public class ToolbarWrapper {
    private Context context;
    private LayoutInflater inflater;
    private FrameLayout container;
    private Toolbar toolbar;
    private View contentView;

    public ToolbarWrapper(Context context, int contentLayoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        createContainer();
        inflateContent(contentLayoutId);
        attachToolbar();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void createContainer() {
        container = new FrameLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);
        // setFitsSystemWindows only exists from API 14, hence the version check.
        if (PlatformHelper.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            container.setFitsSystemWindows(true);
        }
        container.setBackgroundResource(R.color.transparent);
    }

    private void attachToolbar() {
        // Inflating with a root attaches the toolbar layout to the container and returns the
        // container, so findViewById is needed to reach the Toolbar itself.
        toolbar = (Toolbar) inflater.inflate(R.layout.toolbar, container).findViewById(R.id.toolbar);
    }

    private void inflateContent(int contentLayoutId) {
        // Inflated without a parent, so the layout's own root params are dropped and replaced by
        // lp below.
        contentView = inflater.inflate(contentLayoutId, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(themeAttrs);
        // Indices 0 and 1 follow the order of themeAttrs.
        boolean actionBarOverlay = styledAttrs.getBoolean(0, false);
        // Falls back to the support library's default action bar height when the theme defines no
        // actionBarSize.
        int actionBarSize = (int) styledAttrs.getDimension(1, context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
        styledAttrs.recycle();
        lp.topMargin = actionBarOverlay ? 0 : actionBarSize;
        container.addView(contentView, lp);
    }

    public FrameLayout getContainer() {
        return container;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The values are read back by position, so reordering this array changes which value each
     * index gives.
     */
    private static int[] themeAttrs = {R.attr.windowActionBarOverlay, R.attr.actionBarSize};
}
