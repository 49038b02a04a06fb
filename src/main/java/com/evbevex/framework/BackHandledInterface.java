/*
 * Contract through which a BackHandledFragment registers itself as the selected fragment.
 */
package com.evbevex.framework;

public interface BackHandledInterface{
    public void setSelectedFragment(BackHandledFragment backHandledFragment);
}
