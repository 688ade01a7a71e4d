/*
 * Lists the scanned junk items from the activity's junkItems through JunkItemAdapter. The header
 * shows the total found. The adapter calls selectionListener on each selection change, which sums
 * the selected sizes into the activity's junkSize and calls loadData. loadData relabels the clean
 * button and slides it out at zero or in when it is hidden. The clean button logs an analytics
 * event and moves to "clean", or to "complete" when nothing is selected, passing this fragment's
 * own arguments on.
 */
package com.selratra.cleanmaster.activity.junk;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.activity.JunkFilesActivity;
import com.selratra.cleanmaster.adapter.JunkItemAdapter;
import com.selratra.cleanmaster.base.BaseFragment;
import com.selratra.cleanmaster.model.TreeNode;
import com.selratra.cleanmaster.util.DeviceInfoHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class JunkList extends BaseFragment {
    private RecyclerView recyclerView;
    private JunkItemAdapter adapter;
    private TextView totalView;
    private TextView suffixView;
    private Button cleanButton;
    private Animation showAnimation;
    private Animation hideAnimation;
    public SelectionChangeListener selectionListener=null;



    /**
     * junkSize at bind time, compared on click to tell whether the selection changed.
     */
    private long initialSize=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.junk_list,container,false);
    }

    @Override
    public void bindActivity(View view) {
        super.bindActivity(view);
        recyclerView=(RecyclerView)view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // The adapter is given the activity's junkItems list, and the listener reads selection
        // flags from that same list.
        adapter=new JunkItemAdapter(((JunkFilesActivity)activity).junkItems);
        recyclerView.setAdapter(adapter);
        totalView=(TextView)view.findViewById(R.id.tvSizeTotal);
        suffixView=(TextView)view.findViewById(R.id.tvSuffix);
        cleanButton=(Button)view.findViewById(R.id.btnClean);

        // The header is set once here from the starting size, and later selection changes update
        // only the button.
        initialSize = ((JunkFilesActivity)activity).junkSize;
        DeviceInfoHelper.SizeInfo info=DeviceInfoHelper.getSizeInfo(initialSize);

        if(info.value>100){
            totalView.setText(new DecimalFormat("#").format(info.value).toString());
        }else{
            // Shows zero as "0", which the "#.0" pattern would not give.
            totalView.setText(info.value > 0 ? new DecimalFormat("#.0").format(info.value).toString() : "0");
        }
        suffixView.setText(info.unit);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCleanClicked();
            }
        });

        selectionListener=new SelectionChangeListener() {
            @Override
            public void onSelectionChanged(){
                List<TreeNode> items=((JunkFilesActivity)activity).junkItems;
                long totalSize=0;
                // A selected node whose level is not 0 adds its own size. Any other node adds its
                // selected, non-level-0 children instead. So a node that is counted itself never
                // has its children counted too, and level-0 nodes never add their own size.
                if(items!=null && items.size()>0){
                   for(TreeNode node:items){
                       if(node.isSelected()&&node.getLevel()!=0){
                           totalSize+=node.getSize();
                       }else if(node.getChildren()!=null) {
                           for (TreeNode t : node.getChildren()) {
                               if (t.isSelected() && t.getLevel() != 0) {
                                   totalSize += t.getSize();
                               }
                           }
                       }
                   }
                }
                ((JunkFilesActivity)activity).junkSize=totalSize;
                loadData();
            }
        };
        adapter.setChangeListener(selectionListener);
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.power_bottom_in);
        hideAnimation = AnimationUtils.loadAnimation(activity,R.anim.power_bottom_out);
        showAnimation.setAnimationListener(animationListener);
        hideAnimation.setAnimationListener(animationListener);
    }

    @Override
    public void loadData() {
        super.loadData();
        DeviceInfoHelper.SizeInfo info=DeviceInfoHelper.getSizeInfo(((JunkFilesActivity)activity).junkSize);
        if(info.value>100){
            cleanButton.setText(getString(R.string.clean_button, new DecimalFormat("#").format(info.value).toString()+info.unit));
        }else{
            cleanButton.setText(getString(R.string.clean_button,(info.value > 0 ? new DecimalFormat("#.0").format(info.value).toString() : "0") + info.unit));
        }
        // At zero the padding is removed and the button becomes unclickable and slides out.
        if(info.value==0){
            recyclerView.setPadding(0, 0, 0, 0);
            cleanButton.setClickable(false);
            cleanButton.startAnimation(hideAnimation);
        }else if(info.value>0 && cleanButton.getVisibility()!=View.VISIBLE){
            // Bottom padding of dp_65 keeps the last rows clear of the button.
            recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp_65));
            cleanButton.setClickable(true);
            cleanButton.startAnimation(showAnimation);
        }
    }

    public interface SelectionChangeListener{
        public void onSelectionChanged();
    }

    private Animation.AnimationListener animationListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Hiding sets GONE as soon as the animation starts. A show animation is cancelled when
            // the button is already visible.
            if(animation == hideAnimation){
                cleanButton.setVisibility(View.GONE);
            }else if(cleanButton.getVisibility()==View.VISIBLE){
                animation.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the show animation leaves the button VISIBLE when it ends. Every other end
            // leaves it GONE.
            if(animation==showAnimation){
                cleanButton.setVisibility(View.VISIBLE);
            }else{
                cleanButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void onCleanClicked() {
        long currentSize = ((JunkFilesActivity)activity).junkSize;
        // Passes a different id to MobclickAgent.onEvent depending on whether the selected size
        // changed since the list opened.
        if(currentSize!=initialSize){
            MobclickAgent.onEvent(activity, "30007");
        }else{
            MobclickAgent.onEvent(activity, "30006");
        }
        // Moves to "clean" when a positive size is selected, and otherwise to "complete".
        showFragment(currentSize>0 ? "clean" : "complete", getArguments());
    }

}
