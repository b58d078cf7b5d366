// Stand-in for the ad SDK's positioned text (the ad service is not rebuilt; see README).
package com.mads.sdk;

/** A text shown with an ad, named by where it goes ("above ad", "below ad"). */
public class PositionedText {

	String name, text;

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
