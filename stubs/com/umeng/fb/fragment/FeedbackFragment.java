package com.umeng.fb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selratra.cleanmaster.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for Umeng feedback's conversation fragment (the outside feedback server is not
 * available here): each conversation's messages are kept on the device, in the "umeng_feedback"
 * preferences under the conversation's id, as a JSON array. The fragment lists them and adds the
 * typed message on send; an empty one is not sent.
 */
public class FeedbackFragment extends Fragment {

	public static final String PREFS = "umeng_feedback";
	private static final String ARG_ID = "conversation_id";

	private final ArrayList<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	/** The conversation with this id, or a new one when it is null. */
	public static FeedbackFragment newInstance(String conversationId) {
		Bundle args = new Bundle();
		args.putString(ARG_ID, conversationId != null ? conversationId : UUID.randomUUID().toString());
		FeedbackFragment fragment = new FeedbackFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feedback_fragment, container, false);
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, messages);
		((ListView) view.findViewById(R.id.feedback_messages)).setAdapter(adapter);
		final EditText input = (EditText) view.findViewById(R.id.feedback_input);
		view.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				JSONArray stored = load();
				stored.put(text);
				prefs().edit().putString(id(), stored.toString()).apply();
				input.setText("");
				refresh();
			}
		});
		refresh();
		return view;
	}

	/** Reloads the conversation's messages from the device. */
	public void refresh() {
		JSONArray stored = load();
		messages.clear();
		for (int i = 0; i < stored.length(); i++) {
			messages.add(stored.optString(i));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private JSONArray load() {
		try {
			return new JSONArray(prefs().getString(id(), "[]"));
		} catch (org.json.JSONException e) {
			return new JSONArray();
		}
	}

	private String id() {
		return getArguments().getString(ARG_ID);
	}

	private SharedPreferences prefs() {
		return getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
