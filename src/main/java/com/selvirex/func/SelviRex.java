/*
 * Sets a window's alpha; the attributes must be written back with setAttributes for the change to
 * take effect.
 */
package com.selvirex.func;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class SelviRex {
	public SelviRex(Context context) {
	}

	/**
	 * 设置窗口透明度，0.5变暗，1恢复
	 */
	public void darkenBackground(float alpha, Window window) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;
		window.setAttributes(lp);
	}
}
