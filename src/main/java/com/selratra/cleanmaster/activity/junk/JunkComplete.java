/*
 * Shows the final result. It starts the activity's PowerSavingClearingView and spins the success
 * view one full turn. loadData fills the message from the "result" argument and, when a "rect"
 * argument exists, places and sizes the done button at the stop button's former screen position.
 * Done finishes the activity, and onDestroy stops the clearing view.
 */
package com.selratra.cleanmaster.activity.junk;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.BaseFragment;
import com.selratra.cleanmaster.ui.powersavingui.PowerSavingClearingView;

public class JunkComplete extends BaseFragment {
    PowerSavingClearingView clearingView;
    private Button doneButton;
    private TextView messageView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.junk_complete,container,false);
    }

    @Override
    public void bindActivity(View view) {
        super.bindActivity(view);
        doneButton=(Button)view.findViewById(R.id.btnComplete);
        messageView =(TextView)view.findViewById(R.id.tvMsg);
        clearingView=(PowerSavingClearingView)activity.findViewById(R.id.mRadiationView);
        // Sets the background to candy_blue, the colour the scan and clean screens fade towards.
        activity.getContentContainer().setBackgroundResource(R.color.candy_blue);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        clearingView.startClearing();
        final View successView = activity.findViewById(R.id.success_result);
        // Keyframes 0 to 360 degrees over 2000 ms give one full turn around the Y axis.
        ObjectAnimator oa = ObjectAnimator.ofFloat(successView,"rotationY",new float[]{0.0F,90,180,270,360});
        oa.setDuration(2000);
        oa.start();
    }

    @Override
    public void loadData() {
        super.loadData();
        Bundle data=getArguments();
        // Without a "result" argument, for example when the scan found nothing, the message shows
        // the safe tip instead.
        if(data!=null && data.containsKey("result")){
            messageView.setText(getString(R.string.cleanup_complete_tip, data.getString("result")));
        }else{
            messageView.setText(getString(R.string.cleanup_safe_tip));
        }

        if(data!=null && data.containsKey("rect")){
            int[] rect=data.getIntArray("rect");
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)doneButton.getLayoutParams();
            lp.width=rect[2]-rect[0];
            lp.height=rect[3]- rect[1];
            Rect r=new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // Converts the global top to an offset inside the content by subtracting the visible
            // frame top and the toolbar height. For example, a top of 1500, a frame top of 60 and
            // a toolbar of 150 give 1290.
            lp.topMargin=rect[1]-r.top-activity.getToolbar().getHeight();
            doneButton.setLayoutParams(lp);
            // The message takes the space above the button, minus dp_250 and dp_20.
            int height=(lp.topMargin - getResources().getDimensionPixelSize(R.dimen.dp_250) - getResources().getDimensionPixelSize(R.dimen.dp_20));
            messageView.setHeight(height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(clearingView!=null){
            clearingView.stopClearing();
            // Cleared so a later onDestroy cannot stop the clearing view twice.
            clearingView=null;
        }
    }
}
