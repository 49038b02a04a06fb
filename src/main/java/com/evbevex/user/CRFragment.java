/*
 * Base fragment for the app. It inflates the layout id given by getViewID and calls an optional
 * listener once the host activity is created. When its view is destroyed, it detaches its root
 * view from the parent. Its add, replace and remove helpers work on the activity's support
 * fragment manager and cast the host to MainActivity to register which fragment handles back, so
 * those helpers and lockUI require a MainActivity host. Child fragments pass results upward
 * through sendResult to the handler attached when they were added.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Fragment based class used internally for Car Rental App.
 */
public abstract class CRFragment extends Fragment {

	/* fragment root view */
	protected View mView;
	/**
	 * May be null, in which case sendResult drops the message.
	 */
	protected CRFragmentResultHandler mResultHandler;
	protected OnViewCreatedListener mViewCreatedListener;
	
	public abstract int getViewID();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager inserts the returned view itself.
		mView = inflater.inflate(getViewID(), container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the listener can rely on mView existing.
		if(mViewCreatedListener != null){
			mViewCreatedListener.onViewCreated(this);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mView != null) {
			ViewGroup parentViewGroup = (ViewGroup) mView.getParent();
			if (parentViewGroup != null) {
				// Only this fragment's root view leaves the parent; sibling views in that container
				// stay.
				parentViewGroup.removeView(mView);
			}
		}
	}
	
	/**
	 * Set result handler that will be notified by child fragments.
	 */
	public void setResultHandler(CRFragmentResultHandler resultHandler){
		mResultHandler = resultHandler;
	}
	
	/**
	 * Send result to parent handler. Could be any type of object.
	 */
	public void sendResult(int message, Object parameter){
		if(mResultHandler != null){
			mResultHandler.handleReultMessage(message, this, parameter);
		}
	}

	/**
	 * callback when back button is pressed in parent activity.
	 */
	public boolean onBackPressed(){
		// Default false lets the activity carry out its normal back handling.
		return false;
	}
	
	/**
	 * Gives the added fragment the back handling and puts the transaction on the back stack, so
	 * one back pop undoes it. Returns the commit id.
	 */
	public int addFragment(int viewId, CRFragment fragment, CRFragmentResultHandler resultHandler){
		fragment.setResultHandler(resultHandler);
		((MainActivity) getActivity()).setBackHandleFragment(fragment);
		return getActivity().getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack(null)
				.add(viewId, fragment)
				.commit();
	}
	
	public int addFragment(int viewId, CRFragment fragment, String tag, CRFragmentResultHandler resultHandler){
		fragment.setResultHandler(resultHandler);
		((MainActivity) getActivity()).setBackHandleFragment(fragment);
		return getActivity().getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack(null)
				.add(viewId, fragment, tag)
				.commit();
	}
	
	/**
	 * Uses the child manager with no back stack entry and no back-handler change.
	 */
	public int addChildFragment(int viewId, CRFragment fragment){
		return getChildFragmentManager()
				.beginTransaction()
				.add(viewId, fragment)
				.commit();
	}
	
	/**
	 * Hands back handling to this fragment, pops the top back stack entry, and also commits an
	 * explicit remove of the given fragment.
	 */
	public int removeFragment(CRFragment fragment){
		((MainActivity) getActivity()).setBackHandleFragment(this);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack();
		return fm.beginTransaction()
				.remove(fragment)
				.commit();
	}
	
	public int removeChildFragment(CRFragment fragment){
		return getChildFragmentManager()
				.beginTransaction()
				.remove(fragment)
				.commit();
	}
	
	/**
	 * Replacing is not added to the back stack, so back cannot restore the previous fragment.
	 */
	public int replaceFragment(int viewId, CRFragment fragment){
		((MainActivity) getActivity()).setBackHandleFragment(fragment);
		return getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(viewId, fragment)
				.commit();
	}
	
	public int replaceFragment(int viewId, CRFragment fragment, String tag){
		((MainActivity) getActivity()).setBackHandleFragment(fragment);
		return getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(viewId, fragment, tag)
				.commit();
	}
	
	public void setOnViewCreatedListener(OnViewCreatedListener lisitener){
		mViewCreatedListener = lisitener;
	}
	
	protected void lockUI(boolean lock){
		((MainActivity) getActivity()).lockUI(lock);
	}
	
	/**
	 * 隱藏軟鍵盤
	 */
	protected void hideSoftKeyboard() {
		Activity activity = getActivity();
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Without a focused view there is no window token, so the keyboard is left as it is.
		if (activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(),
					0);
		}
	}
	
	public interface OnViewCreatedListener{
		public void onViewCreated(CRFragment fragment);
	}
}
