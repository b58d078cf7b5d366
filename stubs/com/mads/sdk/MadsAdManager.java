// Stand-in for the ad SDK's manager (the ad service is not rebuilt; see README): it writes the
// request and answers every request with no ad and every image request with no image.
package com.mads.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public class MadsAdManager {

	public String createRequestXML(AdRequest request, Context context) {
		return "<request publisher=\"" + request.publisherId + "\" type=\"" + request.type + "\" location=\""
				+ request.useLocation + "\" udid=\"" + request.useUdid + "\" package=\""
				+ context.getPackageName() + "\"/>";
	}

	/** No ad service is reached: the answer holds no ad. */
	public AdResponse requestAd(String requestBody, Activity activity) {
		return new AdResponse();
	}

	/** No ad service is reached: there is no image. */
	public Bitmap requestImage(String url, int timeItTook) {
		return null;
	}
}
