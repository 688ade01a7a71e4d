/*
 * Binds the two view fields of the about screen. bind finds each view by its id, reports the field
 * name if the view is absent, and casts it to the field's type. unbind sets both fields back to
 * null.
 */
package com.selratra.cleanmaster.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.ui.TextView.VerticalScrollTextView;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.tvVersion = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.version, "field 'tvVersion'"), R.id.version, "field 'tvVersion'");
        target.vstPartner = (VerticalScrollTextView) finder.castView((View) finder.findRequiredView(source, R.id.vstpartner, "field 'vstPartner'"), R.id.vstpartner, "field 'vstPartner'");
    }

    @Override
    public void unbind(T target) {
        target.tvVersion = null;
        target.vstPartner = null;
    }
}
