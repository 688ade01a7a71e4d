/*
 * Fills ShortCutActivity's seven view fields from its layout and empties them again. For each
 * field, bind finds the view by id in the source and casts it to the field's declared type, using
 * the quoted field name in any failure message. unbind nulls the same seven fields. Four ids
 * differ from their field names, so renaming one means changing both the binder and the layout.
 */
package com.selratra.cleanmaster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.ui.powersavingui.PowerSavingClearingView;

public class ShortCutActivity$$ViewBinder<T extends ShortCutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mRadiationView, "field 'mRadiationView'");
    target.mRadiationView = (PowerSavingClearingView) finder.castView(view, R.id.mRadiationView, "field 'mRadiationView'");
    view = finder.findRequiredView(source, R.id.mRelativeLayout, "field 'mRelativeLayout'");
    target.mRelativeLayout = (RelativeLayout) finder.castView(view, R.id.mRelativeLayout, "field 'mRelativeLayout'");
    // Here id and field differ: image_fire goes to _imageView, image_fire_smoke to _imageView2,
    // smoke_circel to _image_circel, and success_result to mSuccessImage.
    view = finder.findRequiredView(source, R.id.image_fire, "field '_imageView'");
    target._imageView = (ImageView) finder.castView(view, R.id.image_fire, "field '_imageView'");
    view = finder.findRequiredView(source, R.id.image_fire_smoke, "field '_imageView2'");
    target._imageView2 = (ImageView) finder.castView(view, R.id.image_fire_smoke, "field '_imageView2'");
    view = finder.findRequiredView(source, R.id.smoke_circel, "field '_image_circel'");
    target._image_circel = (ImageView) finder.castView(view, R.id.smoke_circel, "field '_image_circel'");
    view = finder.findRequiredView(source, R.id.success_result, "field 'mSuccessImage'");
    target.mSuccessImage = (ImageView) finder.castView(view, R.id.success_result, "field 'mSuccessImage'");
    view = finder.findRequiredView(source, R.id.rocket_ani, "field 'rocket_ani'");
    target.rocket_ani = (LinearLayout) finder.castView(view, R.id.rocket_ani, "field 'rocket_ani'");
  }

  /**
   * After this runs, any access to these fields through the target finds null.
   */
  @Override public void unbind(T target) {
    target.mRadiationView = null;
    target.mRelativeLayout = null;
    target._imageView = null;
    target._imageView2 = null;
    target._image_circel = null;
    target.mSuccessImage = null;
    target.rocket_ani = null;
  }
}
