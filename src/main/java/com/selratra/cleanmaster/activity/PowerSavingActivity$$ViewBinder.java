/*
 * Binds ten views of the activity's layout into its fields by id and clears them again. bind looks
 * up each id in source with findRequiredView and then casts the view to the field's type with
 * castView. The quoted text names the field in the error raised when a view is missing. unbind
 * sets the same ten fields back to null.
 */
package com.selratra.cleanmaster.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;

public class PowerSavingActivity$$ViewBinder<T extends PowerSavingActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.top_text_num, "field 'top_text_num'");
        target.top_text_num = finder.castView(view, R.id.top_text_num, "field 'top_text_num'");
        view = finder.findRequiredView(source, R.id.top_text_info, "field 'top_text_info'");
        target.top_text_info = finder.castView(view, R.id.top_text_info, "field 'top_text_info'");
        // The ids infolist and btnkill differ from their field names; the description passes the
        // field name so a missing-view error points at the Java field.
        view = finder.findRequiredView(source, R.id.infolist, "field 'mlistview'");
        target.mlistview = finder.castView(view, R.id.infolist, "field 'mlistview'");
        view = finder.findRequiredView(source, R.id.btnkill, "field 'mBtnKillAll'");
        target.mBtnKillAll = finder.castView(view, R.id.btnkill, "field 'mBtnKillAll'");
        view = finder.findRequiredView(source, R.id.bottom_lin, "field 'bottom_lin'");
        target.bottom_lin = finder.castView(view, R.id.bottom_lin, "field 'bottom_lin'");
        view = finder.findRequiredView(source, R.id.mTopLayout, "field 'mTopLayout'");
        target.mTopLayout = finder.castView(view, R.id.mTopLayout, "field 'mTopLayout'");
        view = finder.findRequiredView(source, R.id.layout_content, "field 'layout_content'");
        target.layout_content = finder.castView(view, R.id.layout_content, "field 'layout_content'");
        view = finder.findRequiredView(source, R.id.layout_scaning, "field 'layout_scaning'");
        target.layout_scaning = finder.castView(view, R.id.layout_scaning, "field 'layout_scaning'");
        view = finder.findRequiredView(source, R.id.loading_circle, "field 'loading_circle'");
        target.loading_circle = finder.castView(view, R.id.loading_circle, "field 'loading_circle'");
        view = finder.findRequiredView(source, R.id.top_img, "field 'top_img'");
        target.top_img = finder.castView(view, R.id.top_img, "field 'top_img'");
    }

    /**
     * Must clear exactly the fields bind sets. A field bound above but left out here keeps its
     * view after unbind.
     */
    @Override public void unbind(T target) {
        target.top_text_num = null;
        target.top_text_info = null;
        target.mlistview = null;
        target.mBtnKillAll = null;
        target.bottom_lin = null;
        target.mTopLayout = null;
        target.layout_content = null;
        target.layout_scaning = null;
        target.loading_circle = null;
        target.top_img = null;
    }
}
