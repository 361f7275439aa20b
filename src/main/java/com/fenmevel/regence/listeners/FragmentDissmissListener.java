/*
 * Contract for registering a dismiss listener and reacting when a fragment is dismissed.
 */
package com.fenmevel.regence.listeners;

public interface FragmentDissmissListener {	
	public void setDismissListener(FragmentDissmissListener listener);
	public void onDismissFragment();
}
