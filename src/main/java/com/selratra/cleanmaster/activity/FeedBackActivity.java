/*
 * Hosts a feedback fragment created for the conversation id passed in the intent, and calls
 * refresh on it when the activity receives a new intent.
 */
package com.selratra.cleanmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.BaseActivity;
import com.umeng.fb.fragment.FeedbackFragment;

public class FeedBackActivity extends BaseActivity {

    private FeedbackFragment feedbackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding again would stack a second one: the restored one is looked up instead.
        if (savedInstanceState == null) {
            String id = getIntent().getStringExtra("conversation_id");
            feedbackFragment = FeedbackFragment.newInstance(id);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, feedbackFragment).commit();
        } else {
            feedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * The new intent is neither stored nor read, so getIntent still returns the first one and only
     * refresh is called on the existing fragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        feedbackFragment.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow in the action bar closes the screen; other items go to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
