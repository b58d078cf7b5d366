// Stand-in for the ad SDK's click behaviour (the ad service is not rebuilt; see README).
package com.mads.sdk;

/** What a tap on an ad does: its type ("httpclick", "click2call") and where it goes. */
public class ClickBehaviour {

	String type, url, protocol;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getProtocolWithUrl() {
		return protocol + url;
	}
}
