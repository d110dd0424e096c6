/*
 * Sends one string to a Handler under the given key in the message's data Bundle, where the
 * handler reads it back with getData().getString(key).
 */
package com.selvirex.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageUtil {
	/**
	 * 发送消息，数据以key保存在消息的Bundle中
	 */
	public static void sendMsg(Handler handler, String key, String value) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString(key, value);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
