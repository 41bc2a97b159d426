/*
 * Stand-in for the ad SDK's AdManager, which no registry serves. Ad services are not rebuilt: init
 * loads no ads and calls no server.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appId, String appSecret, int requestInterval, boolean testMode) {
	}
}
