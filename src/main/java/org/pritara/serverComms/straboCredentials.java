/*
 * Holds a static log password returned by a public getter.
 */
package org.pritara.serverComms;

public class straboCredentials {

	static String logPassword = "YOUR_LOG_PASSWORD";

	public static String getLogPassword() {
		return logPassword;
	}

}
