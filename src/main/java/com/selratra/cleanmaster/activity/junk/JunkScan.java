/*
 * Drives the scanning screen. initViews registers a JunkScanListener as the activity's listener.
 * Each progress report with a positive size refreshes the total and shows the current item name.
 * While a service exists, it also fades the background from blue towards orange or red by size,
 * and after 30 percent it flies "+size" labels. onFinished, or onStart when the activity already
 * holds junk items, moves to "list" if any report had a positive size, and otherwise to
 * "complete". showFragment adds the current colour and the stop button's screen rect for the next
 * screen. The stop button asks for confirmation before cancelling the service.
 */
package com.selratra.cleanmaster.activity.junk;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.activity.JunkFilesActivity;
import com.selratra.cleanmaster.base.BaseFragment;
import com.selratra.cleanmaster.model.TreeNode;
import com.selratra.cleanmaster.ui.dialog.ConfirmDialog;
import com.selratra.cleanmaster.util.DeviceInfoHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class JunkScan extends BaseFragment {
    private TextView flyTopView;
    private TextView suffixView;
    private TextView scanAppView;
    private TextView sizeTotalView;
    private TextView flyBottomLeftView;
    private TextView flyBottomRightView;
    private Button stopButton;
    /**
     * Set by the first report with a positive size. It chooses between the list and complete
     * screens.
     */
    private boolean hasResult = false;
    private Animation topAnimation, bottomLeftAnimation,bottomRightAnimation;
    /**
     * The last background colour targeted. It is passed on as "color", so the clean screen fades
     * from it.
     */
    private int colorRes = R.color.candy_blue;
    private ObjectAnimator colorAnimator = null;
    private Bundle resultBundle=new Bundle();
    private class JunkScanListener implements JunkFilesActivity.ScanListener {


        @Override
        public void onProgress(int progress, long currentSize, String name) {
            DeviceInfoHelper.SizeInfo info = DeviceInfoHelper.getSizeInfo(currentSize);
            // Reports whose size converts to zero or less change nothing, and they leave hasResult
            // unchanged.
            if(info.value<=0){
                return;
            }
            hasResult = true;
            loadData();
            if(progress < 100) {
                int color = R.color.candy_blue;
                if(((JunkFilesActivity)activity).cleanService!=null){
                    // The threshold 1024 * 1024 * 100 is 104,857,600. A size of 50,000,000 picks
                    // orange, and a size of 200,000,000 picks red.
                    if (currentSize > 0 && currentSize < 1024 * 1024 * 100) {
                        color = R.color.candy_orange;
                    } else if (currentSize >= 1024 * 1024 * 100) {
                        color = R.color.candy_red;
                    }
                    animateBackground(color);
                }
                // Takes DeviceInfoHelper.randomBelow of one hundredth of the current size as the
                // flying "+size" amount.
                DeviceInfoHelper.SizeInfo randomSize=DeviceInfoHelper.getSizeInfo(DeviceInfoHelper.randomBelow(currentSize / 100));
                scanAppView.setText(getString(R.string.scan_progress, name));
                DecimalFormat df = new DecimalFormat("#.0");
                String tip = String.format("+%s%s", df.format(randomSize.value).toString(),randomSize.unit);
                if(progress>30) {
                    showFlyText(tip, progress);
                }
            }
        }

        @Override
        public void onFinished(long size, List<TreeNode> result) {
            loadData();
            // Ignores its size and result parameters and decides from hasResult.
            showFragment(hasResult ? "list" : "complete",resultBundle);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.junk_scan,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers a scan that finished while the fragment was stopped. The non-empty junkItems list
        // shows the result is ready.
        if(((JunkFilesActivity)activity).junkItems!=null && ((JunkFilesActivity)activity).junkItems.size()>0 && !isHidden()){
            showFragment(hasResult? "list":"complete",resultBundle);
        }

    }

    @Override
    public void onDestroy() {
        // The override also clears the activity's listener, so later scan reports do not reach
        // this fragment's views.
        super.onDestroy();
        ((JunkFilesActivity)activity).listener=null;
    }

    @Override
    public void bindActivity(View view) {
        super.bindActivity(view);
        sizeTotalView = (TextView) view.findViewById(R.id.tvSizeTotal);
        suffixView = (TextView) view.findViewById(R.id.tvSuffix);
        scanAppView = (TextView) view.findViewById(R.id.tvScanApp);
        flyTopView = (TextView) view.findViewById(R.id.tvFlyTop);
        flyBottomLeftView = (TextView) view.findViewById(R.id.tvFlyBottomLeft);
        flyBottomRightView = (TextView) view.findViewById(R.id.tvFlyBottomRight);
        stopButton=(Button)view.findViewById(R.id.btnStop);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        topAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_in_top);
        bottomLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_in_bottom_left);
        bottomRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_in_bottom_right);
        topAnimation.setAnimationListener(animationListener);
        bottomLeftAnimation.setAnimationListener(animationListener);
        bottomRightAnimation.setAnimationListener(animationListener);
        ((JunkFilesActivity)activity).listener=new JunkScanListener();

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setTitleText(getString(R.string.dialog_title_note));
                dialog.setMessageText(getString(R.string.scan_stop_tip));
                dialog.setConfirmText(getString(R.string.dialog_button_yes));
                dialog.setCancelText(getString(R.string.dialog_button_cancel));
                dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog d) {
                        // Disabled so a second confirm cannot call cancel again.
                        stopButton.setEnabled(false);
                        ((JunkFilesActivity)activity).cleanService.cancel();

                        d.cancel();
                        MobclickAgent.onEvent(activity, "30002");
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        long totalSize = ((JunkFilesActivity)activity).junkSize;
        DeviceInfoHelper.SizeInfo size = DeviceInfoHelper.getSizeInfo(totalSize);
        if(size.value>100){
            sizeTotalView.setText(new DecimalFormat("#").format(size.value).toString());
        }else {
            sizeTotalView.setText(size.value > 0 ? new DecimalFormat("#.0").format(size.value).toString() : "0");
        }
        suffixView.setText(size.unit);
    }

    @Override
    public boolean showFragment(String tag,Bundle bundle) {
        // Mutates the caller's bundle. Each call from this class passes the same resultBundle.
        bundle.putInt("color", colorRes);
        // Passes a different id to MobclickAgent.onEvent for each of the three colours.
        if(colorRes==R.color.candy_blue){
            MobclickAgent.onEvent(activity, "30003");
        }else if(colorRes ==R.color.candy_orange){
            MobclickAgent.onEvent(activity, "30004");
        }else if(colorRes ==R.color.candy_red){
            MobclickAgent.onEvent(activity, "30005");
        }
        Rect rect=new Rect();
        // The rect is stored as {left, top, right, bottom} in screen coordinates. JunkClean uses
        // it to inset its fill layers, and JunkComplete uses it to place the done button.
        stopButton.getGlobalVisibleRect(rect);
        bundle.putIntArray("rect",new int[]{rect.left,rect.top,rect.right,rect.bottom});

        return super.showFragment(tag, bundle);
    }

    private void animateBackground(int to) {
        View v = activity.getContentContainer();
        // A new fade starts only when none is running and the target differs. A change requested
        // during a fade is dropped, and a later report retries it. For example, a red request made
        // while blue-to-orange is still running is ignored until that fade ends.
        if ((colorAnimator == null || !colorAnimator.isRunning()) && colorRes != to) {
            colorAnimator=ObjectAnimator.ofObject(v, "backgroundColor", new ArgbEvaluator(), getResources().getColor(colorRes), getResources().getColor(to));
            colorAnimator.setDuration(2000);

            colorAnimator.start();
            // Recorded when the fade starts, so the next fade begins from this colour.
            colorRes = to;
        }
    }

    private void showFlyText(String text, int progress) {
        // Uses the same free-slot and progress-multiple rule as the clean screen. Labels only
        // arrive here after progress passes 30.
        if(flyBottomRightView.getText() =="" && progress%3==0){
            flyBottomRightView.setText(text);
            flyBottomRightView.startAnimation(bottomRightAnimation);
        }else if(flyBottomLeftView.getText() == "" && progress%8==0){
            flyBottomLeftView.setText(text);
            flyBottomLeftView.startAnimation(bottomLeftAnimation);
        }else if(flyTopView.getText() =="" && progress%10==0){
            flyTopView.setText(text);
            flyTopView.startAnimation(topAnimation);
        }
    }

    private Animation.AnimationListener animationListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Emptying the text lets showFlyText reuse that slot.
            if(animation == bottomRightAnimation){
                flyBottomRightView.setText("");
            }else if(animation==bottomLeftAnimation){
                flyBottomLeftView.setText("");
            }else if(animation==topAnimation){
                flyTopView.setText("");
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
