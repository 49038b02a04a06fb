package com.evbevex.framework;

import android.support.v4.app.Fragment;

/**
 * A page that may consume the back key. When it starts it registers itself with its host activity,
 * which must implement BackHandledInterface.
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * @return true when the back key was consumed here
	 */
	public abstract boolean onBackPressed();

	/**
	 * Registered on every start, so the last started page gets the back key; a host without
	 * BackHandledInterface throws ClassCastException.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((BackHandledInterface) getActivity()).setSelectedFragment(this);
	}
}
