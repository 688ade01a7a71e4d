/*
 * Runs the cleaning screen. initViews asks the activity's cleanService to start cleaning and fades
 * the content background towards candy_blue. loadData shows the activity's junkSize and, on its
 * first call, starts CleanThread. The thread lowers that size by random amounts in 100 steps and
 * posts each step to cleanHandler. The handler writes the new size back to the activity, calls
 * loadData again to redraw the total and the stop button fill, and flies a "-size" label. A final
 * "result" message moves to the "complete" fragment with resultBundle. The static progress counter
 * is shared by the thread, the handler, updateStopButton and onStart.
 */
package com.selratra.cleanmaster.activity.junk;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.activity.JunkFilesActivity;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.base.BaseFragment;
import com.selratra.cleanmaster.util.DeviceInfoHelper;

import java.text.DecimalFormat;

public class JunkClean extends BaseFragment {
    private TextView sizeTotalView;
    private TextView suffixView;
    private TextView scanAppView;
    private TextView flyTopView;
    private TextView flyBottomLeftView;
    private TextView flyBottomRightView;
    private Button stopButton;
    private Animation topAnimation, bottomLeftAnimation,bottomRightAnimation;
    private CleanThread cleanThread;
    /**
     * Static, so every JunkClean instance shares it. The thread writes it on its own thread, and
     * the UI thread reads it. When the loop ends it holds 101, which lets onStart's check of 100
     * or more send a returning user to the complete screen.
     */
    private static int progress = 0;
    /**
     * Only the first loadData call captures the result text and starts the thread. Every later
     * call, made by the handler on each step, only redraws the stop button.
     */
    private boolean cleanStarted = false;
    /**
     * Arguments for the complete fragment: "result" holds the starting size text, and "rect" holds
     * the stop button bounds when the scan screen passed them.
     */
    private Bundle resultBundle=new Bundle();

    /**
     * Counts the junk size down in 100 steps and reports each step to the handler.
     */
    private static class CleanThread extends Thread{
        private long remainingSize=0;
        private Handler handler;
        public CleanThread(long size, Handler handler){
            remainingSize=size;
            this.handler=handler;
        }

        @Override
        public void run() {
            super.run();
            try {
                // One percent of the starting size, using integer division. For example, 5,000,000
                // gives a step of 50,000, and any size below 100 gives a step of 0. Each pass
                // subtracts randomBelow(step).
                long step= remainingSize/100;
                // Starting at 1 makes the loop run for progress 1 through 100, which is 100
                // messages.
                progress =1;
                long cleanedInStep;
                while(progress <=100){
                    cleanedInStep= DeviceInfoHelper.randomBelow(step);
                    remainingSize-=cleanedInStep;
                    Message msg=new Message();
                    Bundle data = new Bundle();
                    data.putLong("total", remainingSize);
                    data.putLong("cleansize", cleanedInStep);
                    data.putBoolean("result",false);
                    msg.setData(data);
                    handler.sendMessage(msg);
                    // 100 passes at 50 ms each take about 5 seconds, the same as the 5000 ms
                    // background fade in initViews.
                    Thread.sleep(50);
                    progress++;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // This final message carries only "result" set to true, with no "total" or
            // "cleansize".
            Message msg=new Message();
            Bundle data = new Bundle();
            data.putBoolean("result",true);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
    private Handler cleanHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after onDestroy has cleared cleanThread, because the
            // views and activity may be gone by then.
            if(cleanThread ==null || cleanThread.isInterrupted()){
                return;
            }
            Bundle bundle = msg.getData();

                // If the activity is not resumed, the final message falls to the else branch.
                // There, getLong reads the missing "total" as 0, so junkSize becomes 0. onStart
                // later sees progress at 101 and shows the complete screen.
                if (bundle.getBoolean("result") && BaseActivity.resumed) {
                    showFragment("complete", resultBundle);
                } else {
                    long total = bundle.getLong("total");
                    // Clamps a negative remaining size to zero before it is stored and displayed.
                    if (total <= 0) {
                        total = 0;
                    }
                    ((JunkFilesActivity) activity).junkSize = total;
                    loadData();


                    DeviceInfoHelper.SizeInfo randomSize = DeviceInfoHelper.getSizeInfo(bundle.getLong("cleansize"));
                    DecimalFormat df = new DecimalFormat("#.0");
                    // Builds a label of a minus sign, the cleaned amount with one decimal place
                    // from "#.0", and its unit.
                    String text = String.format("-%s%s", df.format(randomSize.value).toString(), randomSize.unit);
                    // Passes the shared static progress as it is now, which the worker thread may
                    // already have advanced past this message's step.
                    showFlyText(text, progress);
                }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.junk_clean,container,false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Skipped while this fragment is hidden. It fires after a finished run when the fragment
        // comes back.
        if(progress>=100 && !isHidden()){
            showFragment("complete",resultBundle);
        }
    }

    @Override
    public void bindActivity(View view) {
        super.bindActivity(view);
        // Sets the container that later showFragment calls place the next screen into.
        containerId = R.id.appcache_root;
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
        // The service start and the colour fade both need cleanService. The fade runs from the
        // "color" argument, or candy_red by default, to candy_blue over 5000 ms, and it is skipped
        // when the start colour is already blue.
        if(((JunkFilesActivity)activity).cleanService !=null){
            ((JunkFilesActivity)activity).cleanService.startClean();
            int color=R.color.candy_red;
            Bundle bundle=getArguments();
            if(bundle!=null && bundle.containsKey("color")){
                color=bundle.getInt("color");
            }
            if(color!=R.color.candy_blue){
                ObjectAnimator animator=ObjectAnimator.ofObject(activity.getContentContainer(), "backgroundColor", new ArgbEvaluator(), getResources().getColor(color), getResources().getColor(R.color.candy_blue));
                animator.setDuration(5000);
                animator.start();
            }
        }
        topAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_out_top);
        bottomLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_out_bottom_left);
        bottomRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_out_bottom_right);
        topAnimation.setAnimationListener(animationListener);
        bottomLeftAnimation.setAnimationListener(animationListener);
        bottomRightAnimation.setAnimationListener(animationListener);
    }

    @Override
    public void loadData() {
        super.loadData();
        long totalSize = ((JunkFilesActivity)activity).junkSize;
        DeviceInfoHelper.SizeInfo size = DeviceInfoHelper.getSizeInfo(totalSize);
        // Values above 100 drop the decimal, so 256.7 shows "257" and 45.26 shows "45.3".
        if(size.value>100){
            sizeTotalView.setText(new DecimalFormat("#").format(size.value).toString());
        }else {
            sizeTotalView.setText(new DecimalFormat("#.0").format(size.value).toString());
        }
        suffixView.setText(size.unit);
        if(!cleanStarted){
            cleanStarted = true;
            // Captured before the thread changes junkSize, so the complete screen reports the
            // starting amount.
            resultBundle.putString("result",sizeTotalView.getText().toString()+suffixView.getText().toString());
            Bundle data=getArguments();
            if(data!=null&&data.containsKey("rect")){
                resultBundle.putIntArray("rect", getArguments().getIntArray("rect"));
            }
            // Reset because the static value may still hold a previous run's count.
            progress =0;
            cleanThread = new CleanThread(totalSize,cleanHandler);
            cleanThread.start();
        }else{
            updateStopButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(cleanThread!=null){
            // The interrupt breaks the thread's sleep, and clearing the field makes the handler
            // ignore messages still queued.
            cleanThread.interrupt();
            cleanThread=null;
        }
    }

    /**
     * Draws the button outline and a fill that shrinks as the cleaning progresses.
     */
    private void updateStopButton() {
        // Four one-pixel edge layers and one fill layer, all drawn in fixed colour values.
        Drawable leftEdge = new PaintDrawable(1073741823);
        Drawable topEdge = new PaintDrawable(1073741823);
        Drawable bottomEdge = new PaintDrawable(1073741823);
        Drawable rightEdge=new PaintDrawable(1073741823);
        Drawable track=new PaintDrawable(419430400);
        // Drawn only when the scan screen supplied the stop button's global rect as {left, top,
        // right, bottom}. Without it, the button keeps its own background.
        if(resultBundle.containsKey("rect")){
            int[] rect=resultBundle.getIntArray("rect");
            LayerDrawable background = new LayerDrawable(new Drawable[]{leftEdge, topEdge, bottomEdge, rightEdge, track});
            background.setLayerInset(0, rect[0] + 1, 1, rect[2] - 2, 1);
            background.setLayerInset(1, rect[0] + 1, 1, rect[0] + 1, rect[3] - rect[1] - 2);
            background.setLayerInset(2, rect[0] + 1, rect[3] - rect[1] - 2, rect[0] + 1, 1);
            background.setLayerInset(3, rect[2] - 2, 1, rect[0] + 1, 1);

            // The fill's right inset drops by (width - 4) / 100 pixels per progress point, using
            // integer division, so the fill widens as progress rises. For example, with left 40
            // and right 440 the step is 3, and at progress 50 the right inset is 438 - 150 = 288.
            background.setLayerInset(4, rect[0] + 2, 2, (rect[2] - 2) - ((rect[2]-rect[0]-4)/100)*(progress), 2);
            stopButton.setBackgroundDrawable(background);
        }
    }

    private void showFlyText(String text, int progress) {
        // A label view takes new text only while its text is empty, and onAnimationEnd empties it
        // again. The progress multiples 3, 8 and 10 choose the slot, checked in that order. At
        // progress 24, bottom-right gets the label if free, otherwise bottom-left.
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
            // Clearing the text frees that slot for the next showFlyText call.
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
