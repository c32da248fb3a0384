/*
 * A stand-in for ShareSDK's QQClientNotExistException (the ShareSDK share service can't be had
 * here): the QQ client is not installed.
 */
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
	public QQClientNotExistException() {
		super("QQClientNotExistException");
	}
}
