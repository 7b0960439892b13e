/*
 * Callback interface that a WeakHandler calls with each message it receives on the main looper.
 */
package com.talmezo.common;

import android.os.Message;

/**
 * Receives the messages that a {@link WeakHandler} takes on the main thread.
 */
public interface IMessageHandler {
	void handleMessageFromHandler(Message message);
}
