/*
 * Gives the server settings as static reads of the downloaded config. Each read makes a new
 * Common, so a config fetched later is seen by the next call.
 */
package com.renmelio.pay.config;

/**
 * Reads config > server: what the SDK sends its servers, and where the newest jar lies. Each
 * gives null when the config can't be read.
 */
public class Server {

	public static String getServerKey() {
		return new Common().optValue("config.server.key");
	}

	public static String getServerType() {
		return new Common().optValue("config.server.type");
	}

	public static String getServerSiteid() {
		return new Common().optValue("config.server.siteid");
	}

	public static String getServerJar() {
		return new Common().optValue("config.server.jar");
	}
}
