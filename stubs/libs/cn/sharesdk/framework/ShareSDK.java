/*
 * A stand-in for ShareSDK's entry class (the ShareSDK share service can't be had here):
 * keeps the context and gives the platform of a name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context c) {
		context = c;
	}

	public static Platform getPlatform(String name) {
		if (ShortMessage.NAME.equals(name)) return new ShortMessage(context);
		if (Wechat.NAME.equals(name)) return new Wechat(context);
		if (WechatMoments.NAME.equals(name)) return new WechatMoments(context);
		if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
		if (QQ.NAME.equals(name)) return new QQ(context);
		if (QZone.NAME.equals(name)) return new QZone(context);
		return null;
	}
}
