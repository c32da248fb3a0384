/*
 * A stand-in for ShareSDK's SinaWeibo platform (the ShareSDK share service can't be had here):
 * shares through the Weibo client, or reports that the client is not installed.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void doShare(ShareParams sp) throws Throwable {
		if (!isClientInstalled("com.sina.weibo")) {
			throw new Exception("Weibo client not installed");
		}
		sendTo("com.sina.weibo", sp);
	}
}
