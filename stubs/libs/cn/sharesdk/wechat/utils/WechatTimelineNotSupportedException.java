/*
 * A stand-in for ShareSDK's WechatTimelineNotSupportedException (the ShareSDK share service can't be
 * had here): the WeChat client is too old for Moments.
 */
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {
	public WechatTimelineNotSupportedException() {
		super("WechatTimelineNotSupportedException");
	}
}
