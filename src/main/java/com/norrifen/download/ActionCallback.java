/*
 * Callback contract with one no-argument method, run when an event occurs.
 */
package com.norrifen.download;

public interface ActionCallback {
	/**
	 * 当事件发生时回调此方法
	 */
	public abstract void perform();
}
