/*
 * Shows the about screen. It fills the version label and a vertically scrolling list of names, and
 * a tap on the version label starts an update check.
 */
package com.selratra.cleanmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.helper.UpdateHelper;
import com.selratra.cleanmaster.ui.TextView.VerticalScrollTextView;
import com.selratra.cleanmaster.util.SystemInfoUtils;

public class AboutActivity extends BaseActivity {

    @Bind(R.id.version)
    TextView tvVersion;
    @Bind(R.id.vstpartner)
    VerticalScrollTextView vstPartner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {
        // The app_version string is a format pattern, and the version name from SystemInfoUtils
        // fills its placeholder.
        tvVersion.setText(String.format(getResources().getString(R.string.app_version), SystemInfoUtils.getVersionName(this)));

        // Newlines split the entries, so the scrolling view shows one name per line.
        vstPartner.setText("Alex\nBlake\nCameron\nDana\nEllis\nFinley\nGale\nHarper\nIndigo\nJules\nKai\nLane\nMorgan\nNoel\nQuinn");

        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // context is inherited from BaseActivity, because this inside the listener would
                // be the listener itself.
                UpdateHelper.checkUpdate(context, true);
            }
        });
    }

}
