// Stand-in for the ad SDK's request (the ad service is not rebuilt; see README).
package com.mads.sdk;

/** What the app asks the ad service for. */
public class AdRequest {

	String publisherId, secret, type;
	boolean useLocation, useUdid;

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUseLocation(boolean useLocation) {
		this.useLocation = useLocation;
	}

	public void setUseUdid(boolean useUdid) {
		this.useUdid = useUdid;
	}
}
