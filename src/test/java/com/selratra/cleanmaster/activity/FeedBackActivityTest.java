/*
 * Drives FeedBackActivity through its input box and send button, then reads the message list back
 * as items joined by |. open starts the activity with the conversation_id extra only when one is
 * given. The tests cover a named conversation, no id, a new intent and a recreation.
 */
package com.selratra.cleanmaster.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selratra.cleanmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private static ActivityController<FeedBackActivity> open(String conversationId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class);
        if (conversationId != null) {
            intent.putExtra("conversation_id", conversationId);
        }
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup();
    }

    private static void send(FeedBackActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.feedback_input)).setText(text);
        activity.findViewById(R.id.feedback_send).performClick();
    }

    private static String listed(FeedBackActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.feedback_messages)).getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item ends with |, so "first|second|" means exactly two items and "" means an
            // empty list.
            shown.append(adapter.getItem(i)).append('|');
        }
        return shown.toString();
    }

    @Test
    public void sentMessagesAreListedAndSurviveARefresh() {
        ActivityController<FeedBackActivity> controller = open("c1");
        FeedBackActivity activity = controller.get();
        send(activity, "first");
        send(activity, "second");
        // An empty message is not added to the list.
        send(activity, "");
        assertEquals("first|second|", listed(activity));

        // A new intent without an id keeps the current conversation listed.
        controller.newIntent(new Intent(activity, FeedBackActivity.class));
        assertEquals("first|second|", listed(activity));
    }

    @Test
    public void withoutIdANewEmptyConversationOpens() {
        send(open("c2").get(), "kept apart");
        // Opening with no id shows none of the messages sent in c2.
        assertEquals("", listed(open(null).get()));
    }

    @Test
    public void aNewIntentAfterRecreationRefreshesTheRestoredConversation() {
        ActivityController<FeedBackActivity> controller = open("c3");
        send(controller.get(), "before");
        // After recreation, the restored conversation is still the one a new intent refreshes.
        controller.recreate();
        controller.newIntent(new Intent(controller.get(), FeedBackActivity.class));
        assertEquals("before|", listed(controller.get()));
    }
}
