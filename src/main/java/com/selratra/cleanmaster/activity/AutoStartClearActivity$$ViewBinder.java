/*
 * Binds the nine view fields of the autostart screen. Each lookup goes through findRequiredView,
 * which takes the field name for its error message. castView then casts the view to the field's
 * declared type. A missing id or a view of the wrong class therefore fails at bind time, not at
 * first use. unbind nulls the same nine fields, so the activity keeps no views after it is
 * unbound.
 */
package com.selratra.cleanmaster.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.ui.expandable.PinnedHeaderExpandableListView;
import com.selratra.cleanmaster.ui.expandable.StickyLayout;
import com.selratra.cleanmaster.ui.loading.ArcLoadingView;

public class AutoStartClearActivity$$ViewBinder<T extends AutoStartClearActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.header = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.header, "field 'header'"), R.id.header, "field 'header'");
        target.stickyLayout = (StickyLayout) finder.castView((View) finder.findRequiredView(source, R.id.sticky_layout, "field 'stickyLayout'"), R.id.sticky_layout, "field 'stickyLayout'");
        target.imageLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.ani_icon, "field 'imageLayout'"), R.id.ani_icon, "field 'imageLayout'");
        target.listview = (PinnedHeaderExpandableListView) finder.castView((View) finder.findRequiredView(source, R.id.expandablelist, "field 'listview'"), R.id.expandablelist, "field 'listview'");
        target.bottom_btn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.clear_button, "field 'bottom_btn'"), R.id.clear_button, "field 'bottom_btn'");
        target.mAppsText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.show_auto_num, "field 'mAppsText'"), R.id.show_auto_num, "field 'mAppsText'");
        target.loading_circle = (ArcLoadingView) finder.castView((View) finder.findRequiredView(source, R.id.loading_circle, "field 'loading_circle'"), R.id.loading_circle, "field 'loading_circle'");
        target.mAutoicon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.auto_icon, "field 'mAutoicon'"), R.id.auto_icon, "field 'mAutoicon'");
        target.mShade = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.shade, "field 'mShade'"), R.id.shade, "field 'mShade'");
    }

    @Override
    public void unbind(T target) {
        target.header = null;
        target.stickyLayout = null;
        target.imageLayout = null;
        target.listview = null;
        target.bottom_btn = null;
        target.mAppsText = null;
        target.loading_circle = null;
        target.mAutoicon = null;
        target.mShade = null;
    }
}
