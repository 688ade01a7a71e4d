/*
 * Builds the list data in onCreate: initData creates the lists, loadApps fills them, and
 * AutoStartAdapter is then built from them together with uiHandler. After a fixed one-second
 * delay, message 114 reveals the list, sets the group counts and expands the user group. Worker
 * threads report back by posting message codes to uiHandler, which handles them on the main thread
 * and refreshes the button, counts and toasts. The adapter's edit mode acts as a busy flag while
 * the disable commands run, so a second click is answered with a toast.
 */
package com.selratra.cleanmaster.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.adapter.AutoStartAdapter;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.model.ListEntry;
import com.selratra.cleanmaster.model.StartupItem;
import com.selratra.cleanmaster.ui.expandable.PinnedHeaderExpandableListView;
import com.selratra.cleanmaster.ui.expandable.StickyLayout;
import com.selratra.cleanmaster.ui.loading.ArcLoadingView;
import com.selratra.cleanmaster.util.BoostHelper;
import com.selratra.cleanmaster.util.ReceiverUtils;
import com.selratra.cleanmaster.util.ShellCommander;
import com.selratra.cleanmaster.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists boot receivers in two groups. Items whose isEnabled() is true count as selected, and the
 * clear button runs pm disable on the selected items in userApps through a root shell.
 */
public class AutoStartClearActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        PinnedHeaderExpandableListView.HeaderUpdateListener, StickyLayout.GiveUpTouchEventListener {
    @Bind(R.id.clear_button)
    Button bottom_btn;
    /**
     * Holds the number of enabled items in userApps. refreshBottomButton recomputes it and shows
     * it in the button text.
     */
    private int selectedCount;
    private Animation rotateAnim;
    private Animation listFadeAnim;
    private AutoStartAdapter adapter;
    @Bind(R.id.header)
    LinearLayout header;
    /**
     * bottomInAnim's listener makes the button visible when it ends. bottomOutAnim is started just
     * before the button is set GONE.
     */
    private Animation bottomInAnim;
    @Bind(R.id.ani_icon)
    RelativeLayout imageLayout;
    private Animation bottomOutAnim;
    @Bind(R.id.expandablelist)
    PinnedHeaderExpandableListView listview;
    @Bind(R.id.loading_circle)
    ArcLoadingView loading_circle;

    @Bind(R.id.show_auto_num)
    TextView mAppsText;
    @Bind(R.id.auto_icon)
    ImageView mAutoicon;
    @Bind(R.id.shade)
    RelativeLayout mShade;

    @Bind(R.id.sticky_layout)
    StickyLayout stickyLayout;


    /**
     * initData creates these lists and loadApps fills them, both before the adapter is built from
     * them.
     */
    ArrayList<StartupItem> systemApps = null;
    ArrayList<StartupItem> userApps = null;
    /**
     * Holds the group headers. Index 0 is user apps and index 1 is system apps, and their count
     * fields are set from the list sizes.
     */
    ArrayList<ListEntry> groups = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGesturesEnabled(true);
        setContentView(R.layout.autostart_activity);

        // Starts the loading animation after a 650 ms pause, off the main thread.
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(650);
                loading_circle.startLoading();
            }
        }.start();
        // The order matters. initData creates the lists that loadApps fills, and the adapter below
        // is built only after both have run, so it gets the filled lists.
        stickyLayout.setSticky(false);
        initData();
        loadApps();
        bottomInAnim = AnimationUtils.loadAnimation(this,
                R.anim.power_bottom_in);
        bottomOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.power_bottom_out);
        bottomInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom_btn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        adapter = new AutoStartAdapter(this, userApps, systemApps, groups, uiHandler);
        listview.setAdapter(adapter);
        startScanAnimation();

        // Any click listener, even an empty one, makes the shade clickable. While it is visible it
        // takes the taps meant for the list and button underneath.
        mShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bottom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shade is shown only when the adapter reports root access. Without root, the
                // list stays usable while the command runs.
                if (adapter.hasRoot) {
                    mShade.setVisibility(View.VISIBLE);
                }
                // The button stays disabled and reads "cleaning" until refreshBottomButton
                // restores it, which the handling of message 112 does.
                bottom_btn.setTextColor(getResources().getColor(R.color.candy_white_alpha79));
                bottom_btn.setEnabled(false);
                bottom_btn.setText(getResources().getString(R.string.cleaning));
                new Thread() {
                    @Override
                    public void run() {
                        // Edit mode stays set for the whole of disableSelectedApps, so a click
                        // during a run only posts message 113, the auto_is_running toast.
                        if (!adapter.isEditMode()) {
                            BoostHelper.boost(context);
                            disableSelectedApps();
                        } else
                            uiHandler.sendEmptyMessage(113);
                    }
                }.start();
            }
        });

        listview.setOnHeaderUpdateListener(this);
        listview.setOnChildClickListener(this);
        listview.setOnGroupClickListener(this);
        stickyLayout.setOnGiveUpTouchEventListener(this);
    }

    /*
     * 禁用应用处理
     */
    private void disableSelectedApps() {
        // Runs on a worker thread. It builds one pm disable command per component of each enabled
        // user item, sends all of them in a single ShellCommander call, and reports the exit code
        // to uiHandler as message 112.
        adapter.setEditMode(true); // 开启编辑模式
        //执行禁用命令
        final List<String> commands = new ArrayList<String>();
        Message resultMsg = new Message();
        for (StartupItem item : userApps) {
            if (item.isEnabled()) {
                // One item may hold several components joined by semicolons. For example,
                // "a/.B;a/.C" yields two separate commands.
                String[]componentNames = item.getComponentName().toString().split(";");
                for(int m=0;m<componentNames.length;m++)
                // quoted whole, so the shell takes the name as one word and expands nothing in it
                commands.add("pm disable " + ShellCommander.quote(componentNames[m]));
            }
        }
        ShellCommander.ShellResult res = ShellCommander.execute(commands, true, true);
        // Items are marked disabled only on exit code 0. Clearing every item is correct because
        // the unselected ones were already false. Any other exit code leaves all selections as
        // they were.
        if (res.exitCode == 0) {
            for (StartupItem item : userApps)
                item.setEnabled(false);
        }
        resultMsg.what = 112;
        resultMsg.arg1 = res.exitCode;
        // Delivered on the main thread, where case 112 shows the result toast and refreshes the
        // button.
        uiHandler.sendMessage(resultMsg);
        adapter.setEditMode(false); // 关闭编辑模式
    }

    private void refreshBottomButton() {
        // Counts only userApps, so selections in the system group never enable the button.
        selectedCount = 0;
        for (StartupItem item : userApps)
            if (item.isEnabled())
                selectedCount++;

        groups.get(0).count = userApps.size();
        if (selectedCount > 0) {
            // The slide-in starts only when the button is not already visible. bottomInAnim's
            // listener sets VISIBLE when it ends.
            if (bottom_btn.getVisibility() != View.VISIBLE)
                bottom_btn.startAnimation(bottomInAnim);
        } else {
            if (bottom_btn.getVisibility() == View.VISIBLE) {
                bottom_btn.startAnimation(bottomOutAnim);
                // GONE is set right after the slide-out starts, not when the animation ends.
                bottom_btn.setVisibility(View.GONE);
            }
        }
        // Every call hides the shade and re-enables the button, so this also ends a disable run.
        // For example, 3 enabled items format auto_can_clean with 3.
        mShade.setVisibility(View.GONE);
        bottom_btn.setTextColor(getResources().getColor(R.color.candy_white));
            bottom_btn.setEnabled(true);
            bottom_btn.setText(String.format(getResources()
                    .getString(R.string.auto_can_clean), selectedCount));
    }

    /*
     * 初始化数据
     */
    private void initData() {
        userApps = new ArrayList<StartupItem>();
        systemApps = new ArrayList<StartupItem>();
        groups = new ArrayList<ListEntry>();

        ListEntry entry = new ListEntry();
        entry.label = getResources().getString(R.string.auto_user_app);
        entry.count = 0;
        groups.add(entry);

        entry = new ListEntry();
        entry.label = getResources().getString(R.string.auto_system_app);
        entry.count = 0;
        groups.add(entry);

        // Both lists are still empty here, so this call hides the button if it is visible and
        // writes a count of 0.
        refreshBottomButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, and other items go to BaseActivity.
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void smoothSetHeaderHeight(final int from, final int to, long
            duration) {
        // The frame count is 30 per second of duration plus one. For 500 ms that is 16 frames,
        // each step being (to - from) / 16. Frames are posted 10 ms apart whatever the duration.
        final int frameCount = (int) (duration / 1000f * 30) + 1;
        final float heightStep = (to - from) / (float) frameCount;
        new Thread("Thread#smoothSetHeaderHeight") {
            @Override
            public void run() {
                for (int i = 0; i < frameCount; i++) {
                    final int height;
                    // Only the last frame uses to exactly, so truncating the earlier heights to
                    // int cannot leave the header short of its target.
                    if (i == frameCount - 1) {
                        height = to;
                    } else {
                        height = (int) (from + heightStep * i);
                    }
                    // height is a new final value each frame, so each posted Runnable keeps its
                    // own value. The post makes the layout change on the header's UI thread.
                    header.post(new Runnable() {
                        @Override
                        public void run() {
                            header.getLayoutParams().height = height;
                            header.requestLayout();
                        }
                    });
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void startScanAnimation() {
        // For example, 5 user apps give a duration of 5 * 80 + 30 = 430 ms and a rotation to 430 /
        // 4 = 107 degrees, using integer division.
        String appFromStart = String.format(getResources().getString(R.string.auto_appfromstart), userApps.size());
        mAppsText.setText(appFromStart);
        mAutoicon.setVisibility(View.VISIBLE);
        int duration = userApps.size() * 80 + 30;
        rotateAnim = new RotateAnimation(0, duration / 4,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(duration);
        imageLayout.setVisibility(View.VISIBLE);
        listFadeAnim = AnimationUtils.loadAnimation(this,
                R.anim.listview_fade_in_scale);
        listFadeAnim.setDuration(300);
        if (userApps.size() > 0)
            bottom_btn.setVisibility(View.VISIBLE);

        // When this fade ends, it does the same reveal as message 114, except for the toolbar
        // color.
        listFadeAnim
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        stickyLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_scaning).setVisibility(View.INVISIBLE);
                        if (loading_circle != null) {
                            loading_circle.stopLoading();
                        }
                        imageLayout.setVisibility(View.INVISIBLE);
                        imageLayout.removeAllViews();
                        stickyLayout.setHeaderHeight(context.getResources()
                                .getDimensionPixelSize(R.dimen.dp_150));
                        groups.get(0).count = userApps.size();
                        groups.get(1).count = systemApps.size();
                        adapter.notifyDataSetChanged();
                        if (userApps.size() > 0)
                            bottom_btn.setVisibility(View.VISIBLE);
                        refreshBottomButton();
                        listview.expandGroup(0);
                        smoothSetHeaderHeight(header.getLayoutParams().height,
                                context.getResources()
                                        .getDimensionPixelSize(R.dimen.dp_150),
                                500);
                    }
                });

        // When the rotation ends, it hands off to the fade on the same layout.
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageLayout.startAnimation(listFadeAnim);

            }
        });
        // The reveal is driven by message 114 after a fixed one-second wait. It is posted from a
        // worker thread so that the handler runs it on the main thread.
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(1000);
                uiHandler.sendEmptyMessage(114);
            }
        }.start();
    }

    /**
     * Created without a Looper argument while the activity is constructed, so it uses the main
     * thread's looper and its cases may touch views. The codes are: 111 refresh, 112 disable
     * result with the exit code in arg1, 113 busy toast, 114 list reveal, 115 toast of a String in
     * obj, and 120 failure toast with a package name in obj.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 111: {
                    refreshBottomButton();
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 112:
                    if (msg.arg1 == 0) {
                        ToastUtil
                                .show(context, getResources()
                                        .getString(R.string.mem_clear_success));
                        adapter.notifyDataSetChanged();

                    } else {
                        // A failed run logs an analytics event and then tells the user that root
                        // is needed.
                        MobclickAgent.onEvent(context, "50002");
                        ToastUtil
                                .show(context, getResources()
                                        .getString(R.string.auto_need_root));
                    }
                    refreshBottomButton();
                    break;

                case 113:
                    ToastUtil.show(context, getResources().getString(R.string.auto_is_running));
                    break;

                case 114: {
                    stickyLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_scaning).setVisibility(View.INVISIBLE);
                    if (loading_circle != null) {
                        loading_circle.stopLoading();
                    }
                    imageLayout.setVisibility(View.INVISIBLE);
                    imageLayout.removeAllViews();
                    stickyLayout.setHeaderHeight(context.getResources()
                            .getDimensionPixelSize(R.dimen.dp_150));
                    // The group counts come from the list sizes and are set before
                    // notifyDataSetChanged, so the headers show the totals.
                    groups.get(0).count = userApps.size();
                    groups.get(1).count = systemApps.size();
                    adapter.notifyDataSetChanged();
                    refreshBottomButton();
                    // Only group 0, the user apps, opens by default, and the system group stays
                    // collapsed.
                    listview.expandGroup(0);
                    smoothSetHeaderHeight(header.getLayoutParams().height,
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.dp_150),
                            500);

                    getToolbar().setBackgroundColor(getResources().getColor(R.color.candy_blue));
                    break;
                }

                case 115: {
                    String info = (String) msg.obj;
                    ToastUtil.show(context, info);
                    break;
                }

                case 120: {
                    String packageName = (String) msg.obj;
                    ToastUtil.show(context, String.format(getResources()
                            .getString(R.string.mem_forbiden_failed),
                            packageName));
                    break;
                }
            }

        }

    };


    /*
     *
     * 加载应用， 添加到列表中
     */
    private void loadApps() {

        // System apps' receivers go to systemApps and the others to userApps. This app's own
        // package is left out of userApps only, by substring match on the component name.
        List<StartupItem> apps = ReceiverUtils.getBootReceivers(this);
        for (StartupItem item : apps) {
            if (item.isSystem())
                systemApps.add(item);
            else {
                if (item.getComponentName().contains(getPackageName()))
                    continue;
                userApps.add(item);
            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning false lets the list handle expand and collapse itself. onChildClick returns
        // false the same way for child rows.
        return false;
    }

    @Override
    public View createHeaderView() {
        // The header is inflated without a parent, so its layout params are set here as list
        // params that fill the width.
        View headView = getLayoutInflater().inflate(
                R.layout.listview_autostart_head, null);
        headView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return headView;
    }

    @Override
    public void updatePinnedHeader(View headView, int groupPosition) {
        ListEntry item = (ListEntry) adapter.getGroup(groupPosition);
        TextView main_title = (TextView) headView.findViewById(R.id.main_title);
        // The trailing spaces pad the label text in the pinned header.
        main_title.setText(item.label + "            ");
        TextView selectnum = (TextView) headView.findViewById(R.id.select_num);
        TextView selectotalnum = (TextView) headView.findViewById(R.id.select_total_num);
        // Counts enabled items in the group shown. Group 0 reads userApps, and any other position
        // reads systemApps.
        int num = 0;
        if (groupPosition == 0) {
            for (StartupItem app : userApps) {
                if (app.isEnabled())
                    num++;
            }

        } else {
            for (StartupItem app : systemApps) {
                if (app.isEnabled())
                    num++;
            }
        }
        selectnum.setText(String.format("%d", num));
        // Totals under 10 get three trailing spaces: 7 gives "/7   ", while 12 gives "/12".
        selectotalnum.setText(String.format(item.count < 10 ? "/%d" + "   " : "/%d", item.count));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public boolean shouldGiveUpTouch(MotionEvent ev) {

        // Returns true only when the list is at its very top, with position 0 visible and the
        // first child not scrolled above the edge. An empty list, where the child is null, or any
        // other scroll position returns false.
        if (listview.getFirstVisiblePosition() == 0) {
            View view = listview.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }


}
