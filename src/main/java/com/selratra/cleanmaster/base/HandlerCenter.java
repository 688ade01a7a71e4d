/*
 * Process-wide singleton that rebroadcasts event codes. dispatch() posts a code to an internal
 * handler, which then sends that code as an empty message to each registered handler.
 */
package com.selratra.cleanmaster.base;

import android.os.Handler;
import android.os.Message;

import com.selratra.cleanmaster.b.Logger;

import java.util.ArrayList;

public class HandlerCenter {
	private static volatile HandlerCenter instance;
	private ArrayList<Handler> handlers = new ArrayList<Handler>();

	// Forwards each received message code to every registered handler.
	private Handler dispatcher = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			for (Handler handler : handlers) {
				// Only the what code is forwarded, so arg and obj from the original message are
				// dropped.
				handler.sendEmptyMessage(msg.what);
			}
		}
	};

	public void dispatch(int eventType) {
		try {
			dispatcher.sendEmptyMessage(eventType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There is no duplicate check, so a handler added twice receives each event twice.
	 */
	public void addHandler(Handler handler) {
		handlers.add(handler);
	}

	public void removeHandler(Handler handler) {
		try {
			if (this.handlers.contains(handler)) {
				handlers.remove(handler);
			}
		} catch (Exception ex) {
			Logger.error("HandlerCenter", "removeHandler", ex);
		}
	}

	/**
	 * Double-checked locking on the volatile field keeps a single instance, and its dispatcher
	 * runs on the Looper of the thread that makes the first call.
	 */
	public static HandlerCenter getInstance() {
		if (instance == null) {
			synchronized (HandlerCenter.class) {
				if (instance == null) {
					instance = new HandlerCenter();
				}
			}
		}
		return instance;
	}
}
