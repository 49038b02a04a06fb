package com.evbevex.user;

public interface CRFragmentResultHandler {

	/**
	 * Values for the message argument of handleReultMessage.
	 */
	public static final int MSG_RESULT_CANCEL = 0;
	public static final int MSG_BACK_PRESSED = 1;
	public static final int MSG_RESULT_OK = 2;
	
	/**
	 * Child fragment result handler. Will be notified when there is some result need to pass to its parent fragment. 
	 */
	public void handleReultMessage(int message, CRFragment sender, Object parameter);
}
