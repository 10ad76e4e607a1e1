/*
 * Gives WS-Security the password stored for a caller's identifier, taken from a fixed map built in
 * the constructor; handle reads only the first callback and sets a null password for an unknown
 * identifier.
 */
package com.garbefen.webservice;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.apache.ws.security.WSPasswordCallback;

public class PasswordHandler implements CallbackHandler {
	private final Map<String, String> passwords = new HashMap<String, String>();

	public PasswordHandler() {
		passwords.put("client_a", "<PASSWORD>");
		passwords.put("client_b","<PASSWORD>");// user name, password
	}

	public void handle(final Callback[] callbacks) {
		WSPasswordCallback callback = (WSPasswordCallback) callbacks[0];
		String id = callback.getIdentifer();
		callback.setPassword(passwords.get(id));
	}
}
