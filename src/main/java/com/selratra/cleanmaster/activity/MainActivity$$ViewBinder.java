/*
 * Fills MainActivity's view fields from the layout and clears them again, in the form ButterKnife
 * uses for classes with @Bind fields. bind looks up each required view by id and casts it to the
 * field's type; unbind sets the same eight fields to null.
 */
package com.selratra.cleanmaster.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.ui.progress.ArcProgress;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Clearing drops the references to the views, so any use of these fields after unbind finds
     * null.
     */
    @Override
    public void unbind(T target) {
        target.llStorage = null;
        target.arcStorage = null;
        target.arcStorageCapacity = null;
        target.llRam = null;
        target.arcRam = null;
        target.llPowerSaving = null;
        target.llJunkFiles = null;
        target.llSpeedUp = null;
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from source, and the quoted field name
        // goes into that error, as it does for castView when the view has the wrong type.
        view = (View) finder.findRequiredView(source, R.id.home_phoneinfolayout_storage, "field 'llStorage'");
        target.llStorage = finder.castView(view, R.id.home_phoneinfolayout_storage,
                "field 'llStorage'");
        view = (View) finder.findRequiredView(source, R.id.arc_storage, "field 'arcStorage'");
        target.arcStorage = finder.castView(view, R.id.arc_storage,
                "field 'arcStorage'");
        // This id is cast to a TextView, unlike the layouts and arcs around it.
        view = (View) finder.findRequiredView(source, R.id.capacity, "field 'arcStorageCapacity'");
        target.arcStorageCapacity = finder.castView(view, R.id.capacity,
                "field 'arcStorageCapacity'");
        view = (View) finder.findRequiredView(source, R.id.home_phoneinfolayout_ram, "field 'llRam'");
        target.llRam = finder.castView(view, R.id.home_phoneinfolayout_ram,
                "field 'llRam'");
        view = (View) finder.findRequiredView(source, R.id.arc_ram, "field 'arcRam'");
        target.arcRam = finder.castView(view, R.id.arc_ram,
                "field 'arcRam'");
        view = (View) finder.findRequiredView(source, R.id.ll_powersaving, "field 'llPowerSaving'");
        target.llPowerSaving = finder.castView(view, R.id.ll_powersaving,
                "field 'llPowerSaving'");
        view = (View) finder.findRequiredView(source, R.id.ll_junkfiles, "field 'llJunkFiles'");
        target.llJunkFiles = finder.castView(view, R.id.ll_junkfiles,
                "field 'llJunkFiles'");
        view = (View) finder.findRequiredView(source, R.id.ll_speedup, "field 'llSpeedUp'");
        target.llSpeedUp = finder.castView(view, R.id.ll_speedup,
                "field 'llSpeedUp'");


    }
}
