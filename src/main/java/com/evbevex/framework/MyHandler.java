/*
 * A Handler that also carries a settable exit flag for callers.
 */
package com.evbevex.framework;

import android.os.Handler;

public class MyHandler extends Handler{
	
	private boolean isExit;

	public void setExit(boolean isExit){
		this.isExit = isExit;
	}
	
	public boolean getExit(){
		return isExit;
	}
}
