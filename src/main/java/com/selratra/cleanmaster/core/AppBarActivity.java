/*
 * Base activity that wraps every layout set by resource id in a toolbar layout and installs that
 * toolbar as the support action bar with the up arrow shown. When the tint helper reports support,
 * it also makes the status bar translucent with a transparent tint. Subclasses reach the toolbar
 * and the wrapping container through getters and may place an overlay view in the container, which
 * hideOverlay removes.
 */
package com.selratra.cleanmaster.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.helper.StatusBarTintHelper;
import com.selratra.cleanmaster.helper.ToolbarWrapper;

public abstract class AppBarActivity extends AppCompatActivity
{
    protected Boolean overlayShown = false;
    // view added on top of the content container, removed by hideOverlay()
    View overlayView = null;
    private FrameLayout contentContainer;
    private Toolbar toolbar;
    private ToolbarWrapper layoutHelper;

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    public View getContentContainer()
    {
        return contentContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar();
    }

    private void applyTransparentStatusBar()
    {
        if (StatusBarTintHelper.isSupported())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTintHelper systemBarTintManager = new StatusBarTintHelper(this);
            systemBarTintManager.setTintEnabled(true);
            systemBarTintManager.setTintDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        }
    }

    /**
     * Resets the flag even when no overlay view is set; any exception from the removal is printed
     * and swallowed.
     */
    public void hideOverlay()
    {
        try
        {
            overlayShown = false;
            if (overlayView != null)
            {
                contentContainer.removeView(overlayView);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResID)
    {
        layoutHelper = new ToolbarWrapper(this, layoutResID);
        toolbar = layoutHelper.getToolbar();
        contentContainer = layoutHelper.getContainer();

        // Calls the View overload, so this int override is not entered again, and the wrapper's
        // container becomes the real content view.
        setContentView(contentContainer);

        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        configureToolbar(toolbar);
    }

    /**
     * Overridable hook, called last in setContentView; the default clears the toolbar's start and
     * end content insets.
     */
    public void configureToolbar(Toolbar toolbar)
    {
        toolbar.setContentInsetsRelative(0, 0);
    }
}
