/*
 * Declares start, stop and restart operations and an isRuning method.
 */
package com.seldara.bigant.interfaces;

public interface BIControlable {
	public abstract void start();
	public abstract void stop();
	public abstract void restart();
	public abstract void isRuning();
	
}
