/*
 * Runs a one-tap cache clean as a short animated screen. onCreate starts the show animation on the
 * root layout; when it ends, startCoreService starts the rocket shake and binds CoreService, and
 * the connection callback registers this activity as listener and calls cleanCache.
 * onCleanFinished then launches the fire and smoke animations and shows a toast. The end of the
 * shot animation leads to showSuccessResult, which flips the circle image to the success image and
 * plays the close animation, whose end finishes the activity. serviceBound ties the bind in
 * startCoreService to the unbind in onDestroy.
 */
package com.selratra.cleanmaster.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.model.SortableApp;
import com.selratra.cleanmaster.service.CoreService;
import com.selratra.cleanmaster.ui.powersavingui.PowerSavingClearingView;
import com.selratra.cleanmaster.util.DeviceInfoHelper;
import com.selratra.cleanmaster.util.PlatformHelper;
import com.selratra.cleanmaster.util.ToastUtil;
import com.selratra.cleanmaster.util.ViewAnimator;

import java.util.List;

public class ShortCutActivity extends FragmentActivity implements
        CoreService.ClearListener {
    @Bind(R.id.mRelativeLayout)
    RelativeLayout mRelativeLayout;

    @Bind(R.id.mRadiationView)
    PowerSavingClearingView mRadiationView;

    @Bind(R.id.image_fire)
    ImageView _imageView;

    @Bind(R.id.image_fire_smoke)
    ImageView _imageView2;

    @Bind(R.id.smoke_circel)
    ImageView _image_circel;

    @Bind(R.id.success_result)
    ImageView mSuccessImage;
    @Bind(R.id.rocket_ani)
    LinearLayout rocket_ani;

    /**
     * Frame animations taken from the view backgrounds in onCreate: the circle one plays once, the
     * smoke one repeats.
     */
    private AnimationDrawable circelDrawable;
    private AnimationDrawable smokeDrawable;

    /**
     * The listeners on these two animations drive the flow: showAnimation's end binds the service,
     * closeAnimation's end calls finish.
     */
    private Animation showAnimation;
    private Animation closeAnimation;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; it is null before the binder
     * arrives.
     */
    private CoreService coreService;
    /**
     * True once startCoreService has bound the service; a screen closed before that has nothing to
     * unbind.
     */
    private boolean serviceBound;

    /**
     * The shake runs once plus ten repeats, eleven plays in all, and setFillAfter(false) lets
     * rocket_ani return to its laid-out position. smokeDrawable is already set, because onCreate
     * assigns it before the show animation can end.
     */
    public void startRocketAnimation() {
        smokeDrawable.start();
        Animation shakeAnimation = AnimationUtils.loadAnimation(
                ShortCutActivity.this, R.anim.animation_rocket_shark);
        shakeAnimation.setFillAfter(false);
        shakeAnimation.setRepeatCount(10);
        rocket_ani.startAnimation(shakeAnimation);
    }

    public void startFireAnimation() {
        Animation circel_ani = AnimationUtils.loadAnimation(this,
                R.anim.animation_circel_float);
        circel_ani.setDuration(1000);

        Animation shotAnimation = AnimationUtils.loadAnimation(this,
                R.anim.animation_rocket_shot);
        shotAnimation.setDuration(1000);
        // fillAfter keeps the rocket at its end position until the shot's onAnimationEnd clears
        // both image animations.
        shotAnimation.setFillAfter(true);
        _imageView.startAnimation(shotAnimation);

        // Start rocket smoke animation
        Animation smokeAnimation = AnimationUtils.loadAnimation(this,
                R.anim.animation_rocket_smoke);
        smokeAnimation.setDuration(1000);
        smokeAnimation.setFillAfter(true);
        smokeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rocket_ani.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        _imageView2.startAnimation(smokeAnimation);
        circelDrawable.start();
        // The end of the 1000 ms shot is what moves the screen on to the success result.
        shotAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSuccessResult();
                _imageView.clearAnimation();
                _imageView2.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * From API 11 on, the circle turns about its X axis from 0 to 90 degrees, so it ends edge-on.
     * It is then removed while the success image turns from -90 to 0 into view, and only then does
     * the close animation start. Older versions skip the flip and close at once.
     */
    public void showSuccessResult() {
        ViewAnimator.replaceView(_image_circel, mSuccessImage, true);
        rocket_ani.setVisibility(View.INVISIBLE);
        if (PlatformHelper.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            final ObjectAnimator circleFlipOut = ObjectAnimator.ofFloat(_image_circel, "rotationX", 0, 90);
            final ObjectAnimator successFlipIn = ObjectAnimator.ofFloat(mSuccessImage, "rotationX", -90, 0);
            circleFlipOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    _image_circel.setVisibility(View.GONE);
                    successFlipIn.start();
                    mSuccessImage.setVisibility(View.VISIBLE);
                }
            });
            successFlipIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    mRelativeLayout.startAnimation(closeAnimation);
                }
            });
            circleFlipOut.start();
        } else {
            mRelativeLayout.startAnimation(closeAnimation);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_cut);
        // Must come right after setContentView, since every later step reads the bound fields.
        ButterKnife.bind(this);
        showAnimation = AnimationUtils.loadAnimation(this,
                R.anim.shortcut_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startCoreService();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        closeAnimation = AnimationUtils.loadAnimation(this,
                R.anim.shortcut_close);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRelativeLayout.setVisibility(View.INVISIBLE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRelativeLayout.startAnimation(showAnimation);
        // The radiation view starts its clearing animation at the same time as the show animation.
        mRadiationView.startClearing();
        // The casts require the backgrounds of smoke_circel and image_fire_smoke to be animation
        // drawables; any other background throws ClassCastException here.
        circelDrawable = (AnimationDrawable) _image_circel.getBackground();
        circelDrawable.setOneShot(true);
        smokeDrawable = (AnimationDrawable) _imageView2.getBackground();
        smokeDrawable.setOneShot(false);
    }

    /**
     * bindService returns false when the service cannot be bound. That result is kept so onDestroy
     * does not unbind a connection that never formed.
     */
    public void startCoreService() {
        startRocketAnimation();
        serviceBound = bindService(new Intent(this, CoreService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The scan callbacks are left empty; this screen reacts only to the end of cleaning.
     */
    @Override
    public void onScanStarted(Context context) {

    }

    @Override
    public void onScanProgress(Context context, int progress, int max) {

    }

    @Override
    public void onJunkFound(Context context, List<SortableApp> scrapPackageInfoList) {

    }

    @Override
    public void onScanFinished(Context context) {

    }

    /**
     * A positive clearedSize is formatted by DeviceInfoHelper.formatSize into the short_cut_clear
     * text. Zero or a negative value shows short_cut_clear_null instead. The fire animation starts
     * in either case.
     */
    @Override
    public void onCleanFinished(Context context, long clearedSize) {
        startFireAnimation();
        if (clearedSize > 0) {
            ToastUtil.show(this, String.format(getResources().getString(R.string.short_cut_clear),
                    DeviceInfoHelper.formatSize(clearedSize)));
        } else {
            ToastUtil.show(this, getResources().getString(R.string.short_cut_clear_null));
        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the binder to be a CoreService.LocalBinder. The listener is
            // registered before cleanCache so that onCleanFinished can reach this activity.
            coreService = ((CoreService.LocalBinder) iBinder).getService();
            coreService.setOnActionListener(ShortCutActivity.this);
            coreService.cleanCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the connection is lost unexpectedly; the listener is removed and the
            // reference dropped.
            coreService.setOnActionListener(null);
            coreService = null;
        }


    };
    @Override
    public void onDestroy() {
        // Unbinding a connection that was never bound would throw IllegalArgumentException, hence
        // the flag.
        if (serviceBound)
            unbindService(serviceConnection);
        super.onDestroy();
    }
}
