/*
 * Runs the memory-clean screen: it binds to CoreService, which scans running apps and reports back
 * through the ClearListener callbacks, shows the apps it found in a pinned-header expandable list,
 * and asks the service to kill the selected ones. During the scan, onScanProgress fades the
 * background by the used-memory share. onJunkFound filters the results into items and then shows
 * either the list or the finished view. Pressing clean starts a chain: a count-down in mProceNum,
 * then the fire animation on COUNT_FINISHED, then showCompleteResult once both the kill loop and
 * the fire animation have ended, with animationDone coordinating the two. items, groups, totalSize
 * and selectedSize are shared by the adapter, the header and the bottom bar, and refreshBottomBar
 * recomputes both sizes from items.
 */
package com.selratra.cleanmaster.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.adapter.MemoryAdapter;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.model.AppSummary;
import com.selratra.cleanmaster.model.ListEntry;
import com.selratra.cleanmaster.model.SortableApp;
import com.selratra.cleanmaster.service.CoreService;
import com.selratra.cleanmaster.ui.expandable.PinnedHeaderExpandableListView;
import com.selratra.cleanmaster.ui.expandable.StickyLayout;
import com.selratra.cleanmaster.ui.expandable.textcount.CounterView;
import com.selratra.cleanmaster.ui.expandable.textcount.formatter.CounterFormatter;
import com.selratra.cleanmaster.ui.loading.ArcLoadingView;
import com.selratra.cleanmaster.ui.powersavingui.PowerSavingClearingView;
import com.selratra.cleanmaster.util.ColorUtils;
import com.selratra.cleanmaster.util.DeviceInfoHelper;
import com.selratra.cleanmaster.util.SystemInfoUtils;
import com.selratra.cleanmaster.util.ViewAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list click hooks, the pinned-header hooks, StickyLayout's touch hand-off and
 * CoreService.ClearListener. onCreate registers all of them except the ClearListener, which is set
 * only once the service connects.
 */
public class MemClearActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, CoreService.ClearListener, PinnedHeaderExpandableListView.HeaderUpdateListener,StickyLayout.GiveUpTouchEventListener {

    /**
     * The adapter is given this same list object, so removals here show up after
     * notifyDataSetChanged without being copied over.
     */
    private ArrayList<SortableApp> items=new ArrayList<SortableApp>();
    /**
     * Index 0 is the uncounted entry and index 1 the running-apps entry. Code that writes index 1
     * first checks the group count, because showFinishedView removes that entry when no apps
     * remain.
     */
    private ArrayList<ListEntry> groups;
    @Bind(R.id.expandablelist)
    PinnedHeaderExpandableListView expandableListView;
    @Bind(R.id.sticky_layout)
    StickyLayout stickyLayout;
    private ArrayList<AppSummary> tipItems;
    @Bind(R.id.header)
    LinearLayout header;
    private MemoryAdapter adapter;

    private CoreService coreService;
    private ServiceConnection serviceConnection = null;
    @Bind(R.id.mem_dect)
    TextView mTextView;
    private String whiteList = new String();
    /**
     * Sum of memorySize over items. refreshBottomBar, onJunkFound and showFinishedView recompute
     * it, and the clean loop lowers it by each killed app's size.
     */
    public long totalSize;
    /**
     * Size freed by the last clean. showCompleteResult reads it for the result text, and a value
     * of 0 picks the plain "well" message instead of a size.
     */
    private long lastFreed=0;
    /**
     * Sum of memorySize over selected items. It is set only in refreshBottomBar and serves as the
     * count-down's start value.
     */
    private long selectedSize=0;
   @Bind(R.id.clear_button)
    Button bottom_btn;
    private Animation bottomInAnimation;
    private Animation bottomOutAnimation;
    @Bind(R.id.textCounter)
    TextView mTextCounter;
    @Bind(R.id.sufix)
    TextView mSufix;
    @Bind(R.id.image_fire)
    ImageView _imageView;
    @Bind(R.id.image_fire_smoke)
    ImageView _imageView2;
    @Bind(R.id.smoke_circel)
    ImageView _image_circel;
    private AnimationDrawable circleAnimation;
    private AnimationDrawable smokeAnimation;
    @Bind(R.id.complete_clean)
    Button complete_btn;
    /**
     * Hand-off between the clean click and the end of the fire animation. Whichever finishes first
     * flips it to true; the second one sees true and calls showCompleteResult, which resets it to
     * false.
     */
    private boolean animationDone; 
    @Bind(R.id.success_result)
    ImageView mSuccessImage;
    @Bind(R.id.clear_num)
    CounterView mProceNum;
    @Bind(R.id.clear_size)
    TextView mProceSize;
    @Bind(R.id.rocket_layout)
    RelativeLayout mProceLayout;
    @Bind(R.id.clear_result)
    TextView mResult;
    @Bind(R.id.loading_circle)
    ArcLoadingView loading_circle;
    @Bind(R.id.mRadiationView)
    PowerSavingClearingView mPowerSavingClearingView;
    @Bind(R.id.health_clean)
    RelativeLayout mHealLayout;
    @Bind(R.id.clear_layout)
    LinearLayout mClearLayout;
    @Bind(R.id.clean_animation)
    RelativeLayout mSuccessLayout;
    
    /**
     * Builds the two list groups and the single auto-start tip that the adapter shows. It must run
     * before the adapter is created in onCreate, because the adapter's groups and startupItems
     * fields are assigned from these lists.
     */
    public void initGroups() {
        groups = new ArrayList<ListEntry>();
        tipItems = new ArrayList<AppSummary>();
        ListEntry entry = new ListEntry();
        entry.label = getResources().getString(R.string.mem_clean_entry);
        // A count of -1 marks this entry as having no count. updatePinnedHeader hides the radio
        // and the numbers for it.
        entry.count = -1;
             groups.add(entry);
        entry = new ListEntry();
        entry.label = getResources().getString(R.string.mem_clean_running);
        // The running entry starts checked with zero counts; refreshBottomBar later sets count to
        // items.size(), and onJunkFound sets selectedCount.
        entry.count = 0;
        entry.selectedCount=0;
       entry.checked=true;
        groups.add(entry);
        AppSummary autoStartTip = new AppSummary();
        autoStartTip.label = getResources().getString(R.string.mem_clean_autostart_des);
        autoStartTip.packageName = getResources().getString(R.string.mem_clean_autostart_title);

        autoStartTip.icon = getResources().getDrawable(R.mipmap.auto_start);
        tipItems.add(autoStartTip);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
/**
 * Resets the clean views to their pre-clean state, then picks a layout from items. With no apps,
 * it drops the running group and shows the blue healthy layout with the bottom button gone.
 * Otherwise it recolors by memory use and shows the list again.
 */
public void showFinishedView(){
    mSuccessLayout.setVisibility(View.INVISIBLE);
    mClearLayout.setVisibility(View.VISIBLE);
    mProceNum.setText("   ");
    _image_circel.setVisibility(View.VISIBLE);
    mSuccessImage.setVisibility(View.INVISIBLE);
    mResult.setVisibility(View.INVISIBLE);
    findViewById(R.id.rocket_ani).setVisibility(View.VISIBLE);
     if(items.size()==0) {
         // The size check keeps a second call from removing the only remaining entry.
         if (groups.size() == 2) {
             groups.remove(1);
         }
            getContentContainer().setBackgroundColor(getResources().getColor(R.color.candy_blue));
            findViewById(R.id.layout_scaning).setVisibility(View.INVISIBLE);
            loading_circle.stopLoading();
            mHealLayout.setVisibility(View.VISIBLE);
            View view = findViewById(R.id.mem_text);
            View final_view = findViewById(R.id.final_text);
            view.setVisibility(View.GONE);
         final_view.setVisibility(View.GONE);
            stickyLayout.setVisibility(View.VISIBLE);
            stickyLayout.setBackgroundColor(getResources().getColor(R.color.candy_blue));
            bottom_btn.setVisibility(View.GONE);
        } else {
         totalSize = 0;
         for (SortableApp item : items) {
                totalSize += item.memorySize;
            }
         long availMemory = SystemInfoUtils.getAvailableMemory(context);
         // Device memory; the field totalSize keeps the memorySize sum from the loop above.
         long totalMemory = SystemInfoUtils.getTotalMemory(context);
         // For example, 4000 total and 1000 available gives 75 percent used, which is not below
         // 50, so the red color is used.
         double usedPercent = (totalMemory - availMemory) / (double)totalMemory * 100;
          int memoryColor= usedPercent < 50.0 ? getResources().getColor(R.color.candy_orange) :getResources().getColor(R.color.candy_red);
             stickyLayout.setBackgroundColor(memoryColor);
             getContentContainer().setBackgroundColor(memoryColor);
             refreshBottomBar();
              expandableListView.setVisibility(View.VISIBLE);
              findViewById(R.id.layout_scaning).setVisibility(View.INVISIBLE);
              stickyLayout.setVisibility(View.VISIBLE);
              loading_circle.stopLoading();
     }
 // Clears the clean hand-off so a later clean starts from the first-arrival state.
 animationDone=false;
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memclear_activity);

        // Every view field used below is dereferenced right after setContentView, so the bound
        // views must already be set at this point.
        setGesturesEnabled(true);
        stickyLayout.setSticky(false);
        bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.power_bottom_in);
        bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.power_bottom_out);
        // The in-animation makes the button visible only when it ends; refreshBottomBar starts it
        // while the button is still hidden.
        bottomInAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        // The circle frame animation plays once per start, while the smoke animation loops until
        // stop is called in onDestroy.
        circleAnimation = (AnimationDrawable)_image_circel.getBackground();   
        circleAnimation.setOneShot(true);
        smokeAnimation = (AnimationDrawable)_imageView2.getBackground();   
        smokeAnimation.setOneShot(false);  
        
        // The counter is started by hand from the clean click and is given uiHandler, whose
        // COUNT_FINISHED case starts the fire animation.
        mProceNum.setAutoFormat(false);
        mProceNum.setFormatter(new CounterFormatter());
        mProceNum.setAutoStart(false);
        mProceNum.setHandler(uiHandler);
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Items that remain mean this clean left some apps unselected, so the screen closes;
            // an empty list shows the finished layout instead.
            if(items.size()>0){
                finish();
              }else{
                showFinishedView();
              }
            }
        });  
        // Starts the loading arc after a 650 ms delay on a separate thread, so onCreate does not
        // wait for it.
        new Thread() {      
            @Override        
            public void run() {         
           SystemClock.sleep(650);          
            loading_circle.startLoading();     
         }    
        }.start();    
        
        initGroups();
        // The adapter receives the live items, tipItems and groups lists, so the changes made by
        // this class only need a notifyDataSetChanged to show.
        adapter = new MemoryAdapter(this, uiHandler, expandableListView);
        adapter.items = items;
        adapter.startupItems = tipItems;
        adapter.groups = groups;
        expandableListView.setAdapter(adapter);

        //expand all Groups
        int groupCount = expandableListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }
          long availMemory = SystemInfoUtils.getAvailableMemory(context);
             long totalMemory = SystemInfoUtils.getTotalMemory(context);
             // The used share is computed at screen start only to pick one of two analytics
             // events, split at 50 percent used.
             double usedPercent = (totalMemory - availMemory) / (double)totalMemory * 100;
             if (usedPercent < 50) {
                 MobclickAgent.onEvent(context, "40003");
             } else {
                 MobclickAgent.onEvent(context, "40004");
            }
        expandableListView.setOnHeaderUpdateListener(this);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        stickyLayout.setOnGiveUpTouchEventListener(this);

        // Runs the clean: it switches to the rocket view, counts the selected size down to 0, asks
        // the service to kill each selected app and removes it from items, then records the freed
        // size and hands off to the fire animation through animationDone.
        bottom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuccessLayout.setVisibility(View.VISIBLE);
                stickyLayout.setVisibility(View.INVISIBLE);
                getContentContainer().setBackgroundColor(getResources().getColor(R.color.candy_blue));
                startRocketAnimation();
                long freedSize=0;
                boolean all_selected=true;
                // For example, a selection of 300 MB counts from 300 toward 0 by -20 every 20 ms,
                // so it finishes in about 15 steps. Values that fail the check step by -1 instead.
                DeviceInfoHelper.SizeInfo info = DeviceInfoHelper.getSizeInfo(selectedSize);
                mProceNum.setStartValue(info.value);
                mProceNum.setEndValue(0);
                mProceSize.setText(info.unit);
                if(info.value/20>0) {
                    mProceNum.setIncrement(-info.value / 15.0f);
            } else {
                    mProceNum.setIncrement(-1.0f);
                }
                mProceNum.setTimeInterval(20);
                mProceNum.start();
                ArrayList<String> cleanApps = new ArrayList<>();
                // Walks backward so that removing the current item does not shift the ones still
                // to be visited.
                for (int i=items.size()-1;i>=0;i--) {
                    if (items.get(i).selected) {
                        long itemSize = items.get(i).memorySize;
                        freedSize+=itemSize;
                        coreService.killBackgroundProcesses(items.get(i).label);
                        cleanApps.add(items.get(i).label);
                        items.remove(items.get(i));
                        adapter.notifyDataSetChanged();
                        MemClearActivity.this.totalSize-=itemSize;
                        // The bar is refreshed during the loop only while size remains, and always
                        // once more after it.
                        if(MemClearActivity.this.totalSize>0) refreshBottomBar();
                    }
                     else {
                                all_selected = false;
                            }
                }
                refreshBottomBar();
                // The analytics event depends on whether every item was selected, that is, whether
                // the loop removed all apps.
                if(all_selected==true)
                    MobclickAgent.onEvent(context, "40005");
                    else {
                    MobclickAgent.onEvent(context, "40006");
                }
                lastFreed = freedSize;
                // Reaching here second, after the fire animation has ended, shows the result at
                // once; otherwise the fire animation's end will show it.
                if(animationDone) {
                    showCompleteResult(); 
                } else {
                    animationDone = !animationDone;
                }
            }
        });

        // Scanning starts only after binding completes, so no scan callbacks arrive before
        // onServiceConnected. Disconnection clears the listener and the service reference.
        serviceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className, IBinder service) {
                // Once bound, this activity receives scan callbacks and the scan starts. Results
                // arrive in onJunkFound.
                coreService = ((CoreService.LocalBinder) service).getService();
                coreService.setOnActionListener(MemClearActivity.this);
                coreService.startScan();

            }

            public void onServiceDisconnected(ComponentName className) {
                coreService.setOnActionListener(null);
                coreService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds through the
        // same connection.
        if (bindService(new Intent(this, CoreService.class), serviceConnection, Context.BIND_AUTO_CREATE)) {
        }
    }
    
   /**
    * Starts the looping smoke frames and shakes the rocket; a repeat count of 10 plays the shake
    * 11 times in all, and it is not kept applied afterward.
    */
   public void startRocketAnimation() {
        smokeAnimation.start();
        final Animation rocketAnim=AnimationUtils.loadAnimation(this, R.anim.animation_rocket_shark);
        rocketAnim.setFillAfter(false);
        rocketAnim.setRepeatCount(10);
        findViewById(R.id.rocket_ani).startAnimation(rocketAnim);
      }  
   
   /**
    * Plays the one-second rocket shot and smoke animations. fillAfter keeps both at their end
    * positions until they are cleared. The circle frames also run once.
    */
   public void startFireAnimation() {
        Animation circleAnim=AnimationUtils.loadAnimation(this, R.anim.animation_circel_float);
        circleAnim.setDuration(1000);
        final Animation rocketFire=AnimationUtils.loadAnimation(this, R.anim.animation_rocket_shot);
            rocketFire.setDuration(1000);
            rocketFire.setFillAfter(true);
            _imageView.startAnimation(rocketFire);
            final Animation smokeAnim=AnimationUtils.loadAnimation(this, R.anim.animation_rocket_smoke);
        smokeAnim.setDuration(1000);
        smokeAnim.setFillAfter(true);
        smokeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                // When the smoke ends, the whole rocket group is hidden and the container redrawn.
                findViewById(R.id.rocket_ani).setVisibility(View.INVISIBLE);    
                getContentContainer().invalidate();
                    }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            _imageView2.startAnimation(smokeAnim);
            if (circleAnimation != null) {
            circleAnimation.start();
        }
            rocketFire.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {    
                // This is the second half of the animationDone hand-off: if the clean loop has
                // already finished, the result is shown now.
                if(animationDone) {
                    showCompleteResult(); 
                 } else {
                    animationDone = !animationDone;
                }
                    _imageView.clearAnimation();
                    _imageView2.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            }
    
     /**
      * Shows the outcome: a blue background, the clearing view started, the clean layout swapped
      * for the result text, and the circle swapped for the success image. It ends by resetting
      * animationDone for the next clean.
      */
     public void showCompleteResult() {
         getContentContainer().setBackgroundColor(getResources().getColor(R.color.candy_blue));
         mPowerSavingClearingView.startClearing();
         findViewById(R.id.layout_scaning).setVisibility(View.INVISIBLE);
         loading_circle.stopLoading();
          ViewAnimator.switchViews(mClearLayout, mResult);
         ViewAnimator.replaceView(_image_circel, mSuccessImage, true);
         findViewById(R.id.rocket_ani).setVisibility(View.INVISIBLE); 
         if(lastFreed==0) {
             mResult.setText(getResources().getString(R.string.mem_clear_well));
         } else {
             mResult.setText(String.format(getResources().getString(R.string.mem_clean_mem), DeviceInfoHelper.formatSize(lastFreed)));
         }
         complete_btn.setVisibility(View.VISIBLE);
         animationDone = false;
     }
    
    
    /**
     * Runs on the main thread; it is passed both to the adapter and to mProceNum. COUNT_FINISHED
     * moves from the count-down to the fire animation, and message 111 recomputes the bottom bar.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CounterView.COUNT_FINISHED:
                    startFireAnimation();
                    break;
                case 111:
                refreshBottomBar();
                    break;
            }
        }
    };


    @Override
    public void onScanStarted(Context context) {
        Log.i("ScanMemClear", "onScanStrted");
    }

    /**
     * Called as the scan advances. It shows the used-memory percentage scaled by progress and
     * fades the background from blue toward the target color.
     */
    @Override
    public void onScanProgress(Context context, int progress, int total) {
        float positions[] ={0.5f,1.0f};
        long availMemory = SystemInfoUtils.getAvailableMemory(this.context);
        long totalMemory = SystemInfoUtils.getTotalMemory(this.context);
        double usedPercent =(totalMemory - availMemory) / (double)totalMemory  * 100;
        // Below 0 percent the gradient stays blue; below 50 it runs to orange, otherwise to red.
        int[] colors = usedPercent < 0.0 ? new int[]{getResources().getColor(R.color.candy_blue), getResources().getColor(R.color.candy_blue)}
                : (usedPercent < 50.0 ? new int[]{getResources().getColor(R.color.candy_blue), getResources().getColor(R.color.candy_orange)} :
                new int[]{getResources().getColor(R.color.candy_blue), getResources().getColor(R.color.candy_red)});
         // Scales the used-memory percentage by scan progress. With usedPercent 60 at progress 5 of
         // 10, it shows 30, reaching the full percentage when the scan completes.
         int memPercent= (int)(usedPercent*progress/total);
         mTextView.setText(""+memPercent);
        // The progress fraction runs from 0 to 1 against the stops 0.5 and 1.0. For example,
        // progress 5 of 10 sits at the first stop.
        int fadeColor  = ColorUtils.interpolateColor(progress/(float)total,colors,positions);
        stickyLayout.setBackgroundColor(fadeColor);
        getContentContainer().setBackgroundColor(fadeColor);
         }
    @Override
    public void onScanFinished(Context context) {
    }

    @Override
    public void onCleanFinished(Context context, long progress) {
    }
    /**
     * Rebuilds items and totalSize from the scan results. An empty total shows the finished view;
     * otherwise the list, the count and the bottom button appear.
     */
    @Override
    public void onJunkFound(Context context,List<SortableApp> result) {
        items.clear();
        totalSize = 0;
        for (SortableApp item : result) {
            // Skips results already marked checked, this app's own package, and any label found in
            // the whiteList string.
            if (!item.checked && !(item.label.compareTo(getPackageName()) == 0) && !whiteList.contains(item.label)) {
            items.add(item);
                totalSize += item.memorySize;
            }
        }
         if(totalSize==0){
              showFinishedView();
            }
          else {
        bottom_btn.setVisibility(View.VISIBLE);
        refreshBottomBar();
        // All found apps start counted as selected, matching the running entry's checked state
        // from initGroups.
        if (groups.size() == 2)
            groups.get(1).selectedCount=items.size();
            expandableListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            View view = findViewById(R.id.mem_text);
            View final_view = findViewById(R.id.final_text);
            ViewAnimator.switchViews(view, final_view);
            expandableListView.setVisibility(View.VISIBLE);
            bottom_btn.setVisibility(View.VISIBLE);
            // The button text is set to the whole total here, and refreshBottomBar above sets it
            // to the selected size.
            bottom_btn.setText(String.format(getResources().getString(R.string.mem_clean_total), DeviceInfoHelper.formatSize(totalSize)));
            findViewById(R.id.layout_scaning).setVisibility(View.INVISIBLE);
            stickyLayout.setVisibility(View.VISIBLE);
            loading_circle.stopLoading();
          }    
    }


    /**
     * Click handler for the header's radio button. It toggles the running entry and sets every
     * item's selected flag to match, then refreshes the bar and the list.
     */
    class SelectAllListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Returns early when the running entry has already been removed by showFinishedView.
            if (groups == null || groups.size() <= 1)
                return;
            ListEntry runningEntry = groups.get(1);
            runningEntry.checked = !runningEntry.checked;
            int num = items.size();
            for (int i = 0; i < num; i++) {
                items.get(i).selected = runningEntry.checked;
            }
            if (runningEntry.checked) {
                // Selecting all copies count, which refreshBottomBar keeps equal to items.size().
                runningEntry.selectedCount = runningEntry.count;
            } else {
                runningEntry.selectedCount = 0;
            }
            refreshBottomBar();
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Recomputes selectedSize and totalSize from items. It slides the clean button in when a
     * selection appears and out when none is left. It also updates the button text, the running
     * count, and the big size readout.
     */
    private void refreshBottomBar() {
         selectedSize =0;
         totalSize=0;
         for(int i=items.size()-1;i>=0;i--) {
            if (items.get(i).selected) {
                selectedSize+=items.get(i).memorySize;
            }
        totalSize+=items.get(i).memorySize;
         }
        if (selectedSize > 0) {
            // The enter animation starts only while the button is hidden, so repeated refreshes
            // with a selection do not restart it.
            if (this.bottom_btn.getVisibility() != View.VISIBLE) {
                this.bottom_btn.setEnabled(true);
                this.bottom_btn.startAnimation(bottomInAnimation);
            }
        } else if (this.bottom_btn.getVisibility() == View.VISIBLE) {
            this.bottom_btn.setEnabled(false);
            bottom_btn.startAnimation(bottomOutAnimation);
            // The button is hidden at once, so the out-animation is started on a view that goes
            // away immediately.
            bottom_btn.setVisibility(View.GONE);
        }
        bottom_btn.setText(String.format(getResources().getString(R.string.mem_clean_total), DeviceInfoHelper.formatSize(selectedSize)));
        if (groups.size() == 2)
        groups.get(1).count = items.size();
        DeviceInfoHelper.SizeInfo info = DeviceInfoHelper.getSizeInfo(totalSize);
       // Large values drop the decimal. For example, 250.4 shows as "250" and 12.34 as "12.3".
       mTextCounter.setText(String.format(info.value > 100.0f ? "%.0f" : "%.1f", info.value));
        mSufix.setText(info.unit);

    }

    /**
     * Unbinds the service and stops both frame animations before the base class tears down.
     * lastFreed is cleared so the next screen starts at zero.
     */
    @Override
    public void onDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (circleAnimation != null) {
            circleAnimation.stop();
            circleAnimation = null;
        }
        if (smokeAnimation != null) {
            smokeAnimation.stop();
            smokeAnimation = null;
        }
        lastFreed=0;
        mPowerSavingClearingView.stopClearing();
        super.onDestroy();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }


    /**
     * Returns true only when the list is scrolled to its very top: the first visible position is 0
     * and the first child's top is not above the list. It also returns false while the list has no
     * children.
     */
    @Override
    public boolean shouldGiveUpTouch(MotionEvent event) {
        boolean result = false;
        if(expandableListView.getFirstVisiblePosition()==0){
            View view = expandableListView.getChildAt(0);
            if(view!=null && view.getTop()>=0){
                result=true;
            }
        }
        return result;
    }
        @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        return false;
    }

    /**
     * Creates the pinned header view. Its radio button selects or deselects all items through
     * SelectAllListener.
     */
    @Override
    public View createHeaderView() {
        ViewGroup headView = (ViewGroup) getLayoutInflater().inflate(R.layout.listview_memory_head, null);
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headView.findViewById(R.id.choice_radio).setOnClickListener(new SelectAllListener());
        return headView;
    }


    /**
     * Fills the pinned header for the group at the top of the list: its label, the selected and
     * total numbers for counted groups, and an up or down arrow for the expand state.
     */
    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        ListEntry firstVisibleGroup = (ListEntry) adapter.getGroup(firstVisibleGroupPos);
        TextView textView = (TextView) headerView.findViewById(R.id.main_title);
        textView.setText(firstVisibleGroup.label + "              ");
        ImageView mImage = (ImageView) headerView.findViewById(R.id.image);
        mImage.setImageDrawable(firstVisibleGroup.icon);
        TextView tv = (TextView) headerView.findViewById(R.id.select_num);
        TextView tv_total = (TextView) headerView.findViewById(R.id.select_total_num);
        RadioButton rb = (RadioButton) headerView.findViewById(R.id.choice_radio);
        // Only entries with a count (count >= 0) show the radio and the selected/count numbers.
        if (firstVisibleGroup.count >= 0) {
            rb.setVisibility(View.VISIBLE);
            rb.setChecked(firstVisibleGroup.checked);
            tv_total.setText("/" + firstVisibleGroup.count);
            tv.setText(firstVisibleGroup.selectedCount + "");

        headerView.findViewById(R.id.layout_num).setVisibility(View.VISIBLE);
        } else {
            // For the uncounted entry, the numbers are filled from items but the layout holding
            // them is hidden.
            tv_total.setText("/" + items.size());
            tv.setText(items.size() + "");
            headerView.findViewById(R.id.layout_num).setVisibility(View.INVISIBLE);
            rb.setVisibility(View.INVISIBLE);
        }

        // The same image view that received the group icon above is set to the expand arrow here,
        // so the arrow is what remains shown.
        boolean isExpand = expandableListView.isGroupExpanded(firstVisibleGroupPos);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.image);
        imageView.setImageResource(isExpand ? R.mipmap.up : R.mipmap.down);
    }

}
