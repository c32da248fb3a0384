/*
 * A stand-in for ShareSDK's Wechat platform (the ShareSDK share service can't be had here):
 * shares through the WeChat client, or reports that the client is not installed.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void doShare(ShareParams sp) throws Throwable {
		if (!isClientInstalled("com.tencent.mm")) {
			throw new WechatClientNotExistException();
		}
		sendTo("com.tencent.mm", sp);
	}
}
