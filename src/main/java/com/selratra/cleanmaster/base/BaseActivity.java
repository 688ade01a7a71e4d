/*
 * Base for the app's activities: locks portrait, binds views with ButterKnife when content is set,
 * and closes with a slide-out animation on back or the home button. Each instance registers its
 * handler with the shared HandlerCenter in onCreate and removes it in onDestroy, so broadcast
 * event codes reach subclasses through onMessage while the activity lives. An optional rightward
 * swipe also closes it, and resume and pause are reported to the Umeng analytics agent.
 */
package com.selratra.cleanmaster.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;

import butterknife.ButterKnife;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.core.AppBarActivity;
import com.selratra.cleanmaster.core.ApplicationEx;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppBarActivity {
    /**
     * Static, so one flag serves all activities: it is true between any activity's onResume and
     * its onPause.
     */
    public static boolean resumed = false;
    protected Context context;
    String tag = getClass().getName();
    private GestureDetector gestureDetector;
    private boolean gesturesEnabled = false;

    public void setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity.
     * onMessage is called before the default handling.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.onMessage(msg);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        Logger.debug(tag, "onDestroy");
        HandlerCenter.getInstance().removeHandler(handler);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.debug(tag, "dispatchTouchEvent");
        // Gestures stay off until setGesturesEnabled(true) is called, and touches always reach the
        // normal dispatch as well.
        if (gesturesEnabled) gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.debug(tag, "onCreate");
        super.onCreate(savedInstanceState);

        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A fast, mostly horizontal swipe to the right closes the activity.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean isFling = true;
                // Acts only when horizontal speed is at least 100 and vertical drift is within
                // 200. For example, a swipe from x 50 to x 300 with 40 of vertical drift at speed
                // 800 finishes the activity, while a leftward swipe falls back to the default. Any
                // other fling returns true unchanged.
                if (!(Math.abs(velocityX) < 100 || (e1.getRawY() - e2.getRawY() > 200 ||
                        e1.getRawY() - e2.getRawY() < -200))) {
                    if (e2.getRawX() - e1.getRawX() > 200) {
                        isFling = true;
                        BaseActivity.this.finish();
                    } else {
                        isFling = super.onFling(e1, e2, velocityX, velocityY);
                    }
                }
                return isFling;
            }
        });

        HandlerCenter.getInstance().addHandler(handler);

    }

    protected void onMessage(Message msg) {

    }

    /**
     * Binding after the layout is set lets ButterKnife find the views, so subclasses should go
     * through this override.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }


    /**
     * The toolbar home button closes the activity with the same slide-out animation as the back
     * key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_no, R.anim.activity_out);
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_no, R.anim.activity_out);
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Extras are copied only when a bundle is given.
     */
    protected void launch(Class<?> cls, Bundle bundles) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        if (bundles != null) {
            intent.putExtras(bundles);
        }
        startActivity(intent);
        applyShowTransition();
    }

    protected void launch(Class<?> cls) {
        launch(cls, null);
        applyShowTransition();
    }

    /**
     * Every start through this activity, including those from launch(), gets the show animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        applyShowTransition();
    }

    protected void applyShowTransition() {
        overridePendingTransition(R.anim.activity_show, R.anim.activity_no);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

    /**
     * Matches when the channel id contains "GooglePlay" anywhere, not only when it is the whole
     * id.
     */
    protected boolean isGooglePlayChannel() {
        final String channelId = ((ApplicationEx) getApplication()).getChannelId();
        return channelId.indexOf("GooglePlay") >= 0;
    }
}
