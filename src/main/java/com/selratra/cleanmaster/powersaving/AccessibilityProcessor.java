/*
 * Automates the system Settings screens through accessibility events and reports each outcome as a
 * numeric message on a shared static Handler. processEvent handles only events from the settings
 * package that have a source node, and routes them by class name. On the app details screen
 * handleAppDetailsTop presses the force-stop control; in an alert dialog handleAlertDialog presses
 * a button. Both find their targets from the text (and view id) lists in AccessHelper, with a
 * short retry. Result codes are 1 (force-stop clicked), 2 (click refused), 5 (button disabled), 3
 * (dialog click succeeded) and 4 (dialog click failed or no dialog button found).
 */
package com.selratra.cleanmaster.powersaving;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public class AccessibilityProcessor {
	 /**
	  * Shared by every static method here; while it is null, sendResult drops all result codes, so
	  * setHandler must run before outcomes can be observed.
	  */
	 public static Handler handler = null;
	 
	    public static void setHandler(Handler h) {
	    	handler = h;
	    }

	    /**
	     * 辅助功能框架接收到后的事件处理。
	     */
	    @SuppressLint("NewApi")
	    public static void processEvent(AccessibilityEvent event) {
	        Log.d("SuperAccProcessorEvent", "ProcessorEvent Start ");
	        Log.d("SuperAccProcessorEvent", "" + Thread.currentThread().getId());
	        // 获取当前获得事件焦点的视图所属的包名
	        String packName = event.getPackageName().toString();
	        // 获取应用程序窗口显示的类名
	        String className = event.getClassName().toString();
	        // 获取事件源的快照
	        AccessibilityNodeInfo nodeInfo = event.getSource();

	        Log.d("SuperAccProcessorEvent", "ProcessorEvent packAgeName = " + packName);

	        //只处理设置界面
	        if (packName.compareTo("com.android.settings") != 0) {
	            Log.d("SuperAccProcessorEvent", "PackageName error : " + packName);
        
	        } else {
	            // getSource can return null; in that case nothing is handled and no result code is
	            // sent.
	            if (nodeInfo != null) {
	                // compareTo returning 0 means an exact class-name match; only this screen
	                // takes the force-stop path.
	                if (className.compareTo("com.android.settings.applications.InstalledAppDetailsTop") == 0) {
	                    handleAppDetailsTop(nodeInfo);
	                } else if(className.equals("android.app.AlertDialog") || className.endsWith("AlertDialog")) {
	                    //弹出框处理
	                    handleAlertDialog(nodeInfo);
	                }	else {
	                	// Events from other settings classes are ignored, but the source node is
	                	// still recycled below.
	                	Log.e("SuperAccProcessorEvent", "Not find class name...");
	                }
	                
	                Log.d("SuperAccProcessorEvent", "ProcessorEvent End");
	                // The source node is recycled after handling, so neither handler may keep a
	                // reference to it.
	                nodeInfo.recycle();
	            }
	        }
	    }

	    /**
	     * Returns true when at least one matched button was clicked successfully; each click
	     * attempt sends its own result code through clickNode, and finding nothing sends 4.
	     */
	    @SuppressLint("NewApi")
	    private static boolean handleAlertDialog(final AccessibilityNodeInfo nodeInfo) {
	        boolean clicked = false;
	        AccessibilityNodeInfo treeMatch = null;
	        boolean found = false;
	        List<AccessibilityNodeInfo> textMatches = null;
	        int count = 0;

	        // Makes up to two passes, 50 ms apart. Each pass tries every dialog text, first with
	        // the framework text search and then with the exact, whitespace-stripped tree search.
	        while (count < 2) {
	            for (int i = 0; i < AccessHelper.dialogButtonTexts.size(); i++) {
	                Log.d("SuperAccProcessorEvent", "ProcessorAlertDialog " + AccessHelper.dialogButtonTexts.get(i));
	                textMatches = nodeInfo.findAccessibilityNodeInfosByText(AccessHelper.dialogButtonTexts.get(i));
	                if ((textMatches != null) && (textMatches.size() > 0)) {
	                    found = true;
	                    break;
	                }

	                treeMatch = findNodeByText(nodeInfo, AccessHelper.dialogButtonTexts.get(i));
	                // Unless a direct text search hits and breaks out, found reflects only the
	                // last text tried.
	                found = (treeMatch != null);
	            }

	            if (found) {
	                break;
	            }
	            SystemClock.sleep(50);
	            count++;
	        }

	        // Only the framework search result decides whether anything is clicked. If only the
	        // tree search matched, textMatches is empty and the else branch reports 4.
	        if ((textMatches != null) && (textMatches.size() > 0)) {
	            if (textMatches.size() > 1) {
	            	 Log.e("SuperAccProcessorEvent", "AlertDialog : findNodeInfo size > 1, size = " + textMatches.size());
	            }

	            // When set, treeMatch holds the tree-search result for the text tried just before
	            // the one whose framework search hit.
	            if(treeMatch != null) {
	                clicked = clickNode(treeMatch);
	            }

	            for (AccessibilityNodeInfo match: textMatches){
	                // Every matched node is clicked; clicked stays true once any click succeeds.
	                clicked = clickNode(match) ? true : clicked;
	            }
	        } else {
	            sendResult(4);
	            Log.e("SuperAccProcessorEvent","Not AlertDialog nodeinfo");
	        }

	        return clicked;
	    }
	    

	    /**
	     * A null or disabled node sends no result. An enabled node reports 3 on success; on
	     * failure it is clicked once more, ignoring that outcome, and reports 4. The node is
	     * recycled in every case, so callers must not touch it afterwards.
	     */
	    private static boolean clickNode(AccessibilityNodeInfo nodeInfo){
	        boolean clicked = false;
	        if ((nodeInfo != null) && nodeInfo.isEnabled()) {
	            if (nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
	                sendResult(3);
	                clicked = true;
	                Log.e("SuperAccProcessorEvent","AlertDialog click ok");
	            } else {
	                Log.e("SuperAccProcessorEvent","AlertDialog click fail");
	                nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK); // 重新点击一次
	                sendResult(4);
	            }
	        } else {
	        	Log.e("SuperAccProcessorEvent","AlertDialog : no way to disable...");
	        }

	        if (nodeInfo != null) {
	            nodeInfo.recycle();
	        }

	        return clicked;
	    }

	    /**
	     * The last match in tree order wins; a subtree without a match keeps an earlier one. The node
	     * returned is not recycled here.
	     */
	    @SuppressLint("NewApi")
	    static AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo node, String text) {
	        AccessibilityNodeInfo nodeInfo= null;
	        for (int i = 0; i < node.getChildCount(); i++) {
	            AccessibilityNodeInfo child= node.getChild(i);
	            if (child != null) {
	                if (matchesText(child, text)) {
	                    nodeInfo = child;
	                }
	                // Recurses only into children that have children of their own; a deeper match
	                // replaces a match found at this level.
	                if(child.getChildCount() != 0)
	                {
	                    AccessibilityNodeInfo found = findNodeByText(child, text);
	                    if (found != null) {
	                        nodeInfo = found;
	                    }
	                }
	                // Children that are not being returned are recycled here, including a child
	                // whose descendant was returned instead.
	                if (nodeInfo != child) {
	                    child.recycle();
	                }
	            }
	        }

	        return nodeInfo;
	    }

	    @SuppressLint("NewApi")
	    static boolean matchesText(final AccessibilityNodeInfo nodeInfo, final String text) {
	        String nodeText = null;
	        boolean result = false;
	        if (nodeInfo != null) {
	            CharSequence chars = nodeInfo.getText();
	            if (chars != null) {
	                nodeText = chars.toString();
	                nodeText = nodeText.replaceAll("\\s*", "");
	            }
	        }

	        if (text == null || text.length() == 0) {
	            if(nodeText.length() == 0) {
	                result = true;
	            }
	        } else if (text.equals(nodeText)) {
	            result = true;
	        }
	        return  result;
	    }

	    /**
	     * Returns true when the force-stop control was clicked or found disabled (codes 1 and 5).
	     * A refused click sends 2 and returns false. Finding no control sends nothing and returns
	     * false.
	     */
	    @SuppressLint("NewApi")
	    private static boolean handleAppDetailsTop(AccessibilityNodeInfo nodeInfo){
	        boolean handled = false;
	        boolean found = false;
	        int count = 0;

	        List<AccessibilityNodeInfo> matches = null;

	        // Up to two passes 50 ms apart; the first text with any hit ends the search.
	        while(count < 2) {
	            for(int i = 0; i < AccessHelper.forceStopTexts.size(); i++) {
	                matches = nodeInfo.findAccessibilityNodeInfosByText(AccessHelper.forceStopTexts.get(i));
	                if((matches != null) && (matches.size() > 0)) {
	                    found = true;
	                    break;
	                }
	            }

	            if(found) {
	                break;
	            }

	            SystemClock.sleep(50);
	            count++;
	        }

	        // findAccessibilityNodeInfosByViewId exists only from API 18, so the view-id fallback
	        // runs only there and only when no text matched.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	            if((matches == null) || (matches.size() <= 0))
	            {   // android4.3
	                for(int j = 0; j < AccessHelper.forceStopViewIds.size(); j++) 
	                {
	                    matches = nodeInfo.findAccessibilityNodeInfosByViewId(AccessHelper.forceStopViewIds.get(j));
	                    if ((matches != null) && (matches.size() > 0)) {
	                        break;
	                    }
	                }
	            }
	        }

	        if ((matches != null) && (matches.size() > 0)) {
	            if (matches.size() > 1) {
	                Log.e("SuperAccProcessorEvent", "InstalledAppDetailsTop: findNodeInfo size > 1, size = " + matches.size());
	            }
	            //只选第一个
	            AccessibilityNodeInfo forceStopButton = matches.get(0);
	            if (forceStopButton.isEnabled()){
	                if(forceStopButton.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
	                        Log.d("SuperAccProcessorEvent", "send SUPER_ACC_PROCESSOR_MSG_FORCESTOP_CLICK_OK text:" + forceStopButton.getText());
	                        sendResult(1);
	                	handled = true;
	                } else {
	                    Log.d("SuperAccProcessorEvent", "send SUPER_ACC_PROCESSOR_MSG_FORCESTOP_CLICK_FAIL text:" + forceStopButton.getText());
	                    sendResult(2);
	                    
	                }
	            } else {
	                Log.d("SuperAccProcessorEvent", "send SUPER_ACC_PROCESSOR_MSG_FORCESTOP_GRAY text:" + forceStopButton.getText());
	                // A disabled force-stop control is treated as handled, since there is nothing
	                // to press.
	                sendResult(5);
	                handled = true;
	            }
	            // Only the first match is recycled here.
	            forceStopButton.recycle();
	        } else {
	            Log.e("SuperAccProcessorEvent","Not InstalledAppDetailsTop nodeinfo");
	        }
	        return handled;
	}

	    /**
	     * Builds a Message carrying only the result code in what.
	     */
	    private static void sendResult(int msgId) {
	        if (handler != null) {
	            Message msg = new Message();

	            msg.what = msgId;
	            handler.sendMessage(msg);
	        }
	    }
}
