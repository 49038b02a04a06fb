/*
 * Holds broadcast action strings for download completion, session timeout and new push messages.
 */
package com.evbevex.framework;

public class GlobalConsts {


    public static final String ACTION_DOWNLOAD_FINISHED = "com.evbevex.framework.ACTION_DOWNLOAD_FINISHED";
    public static final String ACTION_SESSION_TIMEOUT = "com.evbevex.framework.ACTION_SESSION_TIMEOUT";
    public static final String ACTION_NEW_PUSH_MESSAGE = "com.evbevex.framework.ACTION_NEW_PUSH_MESSAGE";

}
