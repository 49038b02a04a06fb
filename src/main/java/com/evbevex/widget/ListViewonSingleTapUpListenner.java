package com.evbevex.widget;

/**
 * Callback for a single tap that had no motion.
 */
public interface ListViewonSingleTapUpListenner {

    /**
     * Notified when a view has been single-tapped with no motion.
     */
    void onSingleTapUp();
}
