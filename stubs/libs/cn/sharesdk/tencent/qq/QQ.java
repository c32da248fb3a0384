/*
 * A stand-in for ShareSDK's QQ platform (the ShareSDK share service can't be had here):
 * shares through the QQ client, or reports that the client is not installed.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void doShare(ShareParams sp) throws Throwable {
		if (!isClientInstalled("com.tencent.mobileqq")) {
			throw new QQClientNotExistException();
		}
		sendTo("com.tencent.mobileqq", sp);
	}
}
