package com.selratra.cleanmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.floatwnd.FloatWindowService;
import com.selratra.cleanmaster.helper.ShortcutHelper;
import com.selratra.cleanmaster.util.ConfigManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings screen. Each control writes its new value to ConfigManager as soon as it changes.
 */
public class SettingActivity extends BaseActivity {
    @Bind(R.id.setting_floating_window_open_checkbox)
    CheckBox setting_floating_window_open_checkbox;
    @Bind(R.id.setting_short_cut_open)
    LinearLayout setting_short_cut_open;
    @Bind(R.id.setting_prower_saving_open_checkbox)
    CheckBox setting_prower_saving_open_checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This restores the saved checkbox states before any listener is attached. Because of that
        // order, restoring them starts no service and makes no MobclickAgent.onEvent call.
        loadSavedSettings();
        setting_floating_window_open_checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The preference is saved before acting on it. Checking starts
                        // FloatWindowService. Unchecking only calls MobclickAgent.onEvent with
                        // "70007"; nothing here stops the service.
                        ConfigManager.setFloatWindowOpen(context, isChecked);
                        if (isChecked) {
                            Intent intent = new Intent(SettingActivity.this, FloatWindowService.class);
                            startService(intent);
                        } else {
                            MobclickAgent.onEvent(context, "70007");
                        }
                    }
                });
        setting_prower_saving_open_checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ConfigManager.setPowerSavingOpen(context, isChecked);
                        if (!isChecked) {
                            MobclickAgent.onEvent(context, "70008");
                        }
                    }
                });
        setting_short_cut_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap calls ShortcutHelper.createShortcut. No check for an existing shortcut
                // is made here.
                ShortcutHelper.createShortcut(context);
            }
        });
    }
    /**
     * Copies the two saved settings into the checkboxes. It must run before the listeners are set.
     */
    private void loadSavedSettings()
    {
        setting_floating_window_open_checkbox.setChecked(ConfigManager.isFloatWindowOpen(context));
        setting_prower_saving_open_checkbox.setChecked(ConfigManager.isPowerSavingOpen(context));
    }
}
