/*
 * Forwards each message it handles to one receiver, looked up afresh through a weak reference
 * every time.
 */
package com.talmezo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler on the main looper that holds its receiver weakly, so a posted message does not keep
 * an activity or wrapper alive. Messages that arrive after the receiver is gone are dropped.
 */
public class WeakHandler extends Handler {
	private final WeakReference<IMessageHandler> mReceiver;

	public WeakHandler(IMessageHandler receiver) {
		// Bound to the main looper, so it can be constructed on any thread while handleMessage
		// still runs on the UI thread.
		super(Looper.getMainLooper());
		mReceiver = new WeakReference<IMessageHandler>(receiver);
	}

	@Override
	public void handleMessage(Message msg) {
		IMessageHandler receiver = mReceiver.get();
		// A receiver that has already been collected turns the message into a silent no-op rather
		// than an error.
		if (receiver != null) receiver.handleMessageFromHandler(msg);
	}
}
