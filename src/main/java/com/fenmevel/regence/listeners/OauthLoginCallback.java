/*
 * Single callback that hands an OAuth verifier string to its implementer.
 */
package com.fenmevel.regence.listeners;

public interface OauthLoginCallback {
	
	public void onOauthVerifierRecieved(String oauthVerifier);
}
