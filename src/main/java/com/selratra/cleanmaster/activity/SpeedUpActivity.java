/*
 * Shows the activity_speedup layout and nothing more; no views are bound and no listeners are set.
 */
package com.selratra.cleanmaster.activity;

import android.os.Bundle;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.BaseActivity;

/**
 * 类描述：加速页面
 */
public class SpeedUpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedup);
    }
}
