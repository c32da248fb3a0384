/*
 * A stand-in for ShareSDK's ShortMessage platform (the ShareSDK share service can't be had here):
 * opens the system's SMS composer with the text.
 */
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
	public static final String NAME = "ShortMessage";

	public ShortMessage(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void doShare(ShareParams sp) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", sp.getText());
		startActivity(intent);
	}
}
