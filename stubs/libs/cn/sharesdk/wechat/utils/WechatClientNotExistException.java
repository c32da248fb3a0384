/*
 * A stand-in for ShareSDK's WechatClientNotExistException (the ShareSDK share service can't be had
 * here): the WeChat client is not installed.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
	public WechatClientNotExistException() {
		super("WechatClientNotExistException");
	}
}
