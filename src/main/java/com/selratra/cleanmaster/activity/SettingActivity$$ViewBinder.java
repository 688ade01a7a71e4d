/*
 * Connects SettingActivity's three view fields to their layout views and clears them again. bind
 * looks up each id in the source, casts the view to the field's type and stores it on the target.
 * unbind sets the same three fields back to null, so bind must run before the activity reads them.
 */
package com.selratra.cleanmaster.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // lacking any of these views stops binding.
    view = finder.findRequiredView(source, R.id.setting_floating_window_open_checkbox, "field 'setting_floating_window_open_checkbox'");
    target.setting_floating_window_open_checkbox = (CheckBox) finder.castView(view, R.id.setting_floating_window_open_checkbox, "field 'setting_floating_window_open_checkbox'");
    view = finder.findRequiredView(source, R.id.setting_short_cut_open, "field 'setting_short_cut_open'");
    target.setting_short_cut_open = (LinearLayout) finder.castView(view, R.id.setting_short_cut_open, "field 'setting_short_cut_open'");
    view = finder.findRequiredView(source, R.id.setting_prower_saving_open_checkbox, "field 'setting_prower_saving_open_checkbox'");
    target.setting_prower_saving_open_checkbox = (CheckBox) finder.castView(view, R.id.setting_prower_saving_open_checkbox, "field 'setting_prower_saving_open_checkbox'");
  }

  @Override public void unbind(T target) {
    target.setting_floating_window_open_checkbox = null;
    target.setting_short_cut_open = null;
    target.setting_prower_saving_open_checkbox = null;
  }
}
