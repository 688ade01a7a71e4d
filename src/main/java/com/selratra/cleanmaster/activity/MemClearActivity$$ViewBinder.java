/*
 * Binds the views of MemClearActivity through ButterKnife's Finder, one resource id per field, and
 * clears the same fields again on unbind. bind looks up each view in source with findRequiredView
 * and assigns it with castView, which casts to the field's declared type. The quoted field
 * description is passed along for the error message reported when a view is missing. unbind sets
 * to null exactly the 21 fields that bind assigns, so the activity keeps no view references after
 * unbinding.
 */
package com.selratra.cleanmaster.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;

/**
 * Typed on T extending MemClearActivity so the same binder serves the activity or any subclass of
 * it; the fields it writes are package-private in MemClearActivity, which is why this class sits
 * in the same package.
 */
public class MemClearActivity$$ViewBinder<T extends MemClearActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking any of these ids stops binding at that view
   * instead of leaving a null field. The order of the pairs carries no meaning, because each field
   * is bound independently. The single local view is reused for every lookup and is only a
   * temporary holder.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The id and the field name can differ, as here: mem_dect is stored in mTextView.
    view = finder.findRequiredView(source, R.id.mem_dect, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.mem_dect, "field 'mTextView'");
    view = finder.findRequiredView(source, R.id.expandablelist, "field 'expandableListView'");
    target.expandableListView = finder.castView(view, R.id.expandablelist, "field 'expandableListView'");
    view = finder.findRequiredView(source, R.id.sticky_layout, "field 'stickyLayout'");
    target.stickyLayout = finder.castView(view, R.id.sticky_layout, "field 'stickyLayout'");
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.castView(view, R.id.header, "field 'header'");
    view = finder.findRequiredView(source, R.id.clear_button, "field 'bottom_btn'");
    target.bottom_btn = finder.castView(view, R.id.clear_button, "field 'bottom_btn'");
    view = finder.findRequiredView(source, R.id.complete_clean, "field 'complete_btn'");
    target.complete_btn = finder.castView(view, R.id.complete_clean, "field 'complete_btn'");
    view = finder.findRequiredView(source, R.id.textCounter, "field 'mTextCounter'");
    target.mTextCounter = finder.castView(view, R.id.textCounter, "field 'mTextCounter'");
    view = finder.findRequiredView(source, R.id.sufix, "field 'mSufix'");
    target.mSufix = finder.castView(view, R.id.sufix, "field 'mSufix'");
    view = finder.findRequiredView(source, R.id.image_fire, "field '_imageView'");
    target._imageView = finder.castView(view, R.id.image_fire, "field '_imageView'");
    view = finder.findRequiredView(source, R.id.image_fire_smoke, "field '_imageView2'");
    target._imageView2 = finder.castView(view, R.id.image_fire_smoke, "field '_imageView2'");
    view = finder.findRequiredView(source, R.id.smoke_circel, "field '_image_circel'");
    target._image_circel = finder.castView(view, R.id.smoke_circel, "field '_image_circel'");
    view = finder.findRequiredView(source, R.id.success_result, "field 'mSuccessImage'");
    target.mSuccessImage = finder.castView(view, R.id.success_result, "field 'mSuccessImage'");
    view = finder.findRequiredView(source, R.id.clear_num, "field 'mProceNum'");
    target.mProceNum = finder.castView(view, R.id.clear_num, "field 'mProceNum'");
    view = finder.findRequiredView(source, R.id.clear_size, "field 'mProceSize'");
    target.mProceSize = finder.castView(view, R.id.clear_size, "field 'mProceSize'");
    view = finder.findRequiredView(source, R.id.rocket_layout, "field 'mProceLayout'");
    target.mProceLayout = finder.castView(view, R.id.rocket_layout, "field 'mProceLayout'");
    view = finder.findRequiredView(source, R.id.clear_result, "field 'mResult'");
    target.mResult = finder.castView(view, R.id.clear_result, "field 'mResult'");
    view = finder.findRequiredView(source, R.id.loading_circle, "field 'loading_circle'");
    target.loading_circle = finder.castView(view, R.id.loading_circle, "field 'loading_circle'");
    // The layout id mRadiationView ends up in the field mPowerSavingClearingView, which must be a
    // PowerSavingClearingView for castView to succeed.
    view = finder.findRequiredView(source, R.id.mRadiationView, "field 'mPowerSavingClearingView'");
    target.mPowerSavingClearingView = finder.castView(view, R.id.mRadiationView, "field 'mPowerSavingClearingView'");
    view = finder.findRequiredView(source, R.id.health_clean, "field 'mHealLayout'");
    target.mHealLayout = finder.castView(view, R.id.health_clean, "field 'mHealLayout'");
    view = finder.findRequiredView(source, R.id.clear_layout, "field 'mClearLayout'");
    target.mClearLayout = finder.castView(view, R.id.clear_layout, "field 'mClearLayout'");
    view = finder.findRequiredView(source, R.id.clean_animation, "field 'mSuccessLayout'");
    target.mSuccessLayout = finder.castView(view, R.id.clean_animation, "field 'mSuccessLayout'");
  }

  /**
   * Nulls every field that bind assigned and in the same set, so a field added to bind also needs
   * a matching line here.
   */
  @Override public void unbind(T target) {
    target.mTextView = null;
    target.expandableListView = null;
    target.stickyLayout = null;
    target.header = null;
    target.bottom_btn = null;
    target.complete_btn = null;
    target.mTextCounter = null;
    target.mSufix = null;
    target._imageView = null;
    target._imageView2 = null;
    target._image_circel = null;
    target.mSuccessImage = null;
    target.mProceNum = null;
    target.mProceSize = null;
    target.mProceLayout = null;
    target.mResult = null;
    target.loading_circle = null;
    target.mPowerSavingClearingView = null;
    target.mHealLayout = null;
    target.mClearLayout = null;
    target.mSuccessLayout = null;
  }
}
