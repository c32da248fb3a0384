/*
 * A stand-in for ShareSDK's Platform (the ShareSDK share service can't be had here).
 * A platform shares through the client app it names; when that client is not installed it reports
 * the error the service reports. Results come back asynchronously, as the service's do.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	protected final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** Shares sp, or throws the error the service reports. */
	protected abstract void doShare(ShareParams sp) throws Throwable;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams sp) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					doShare(sp);
					if (listener != null) {
						listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
					}
				} catch (Throwable t) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_SHARE, t);
					}
				}
			}
		});
	}

	protected boolean isClientInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Hands the text and link to the client app. */
	protected void sendTo(String packageName, ShareParams sp) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(packageName);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle());
		String text = sp.getText();
		if (sp.getUrl() != null) {
			text = text + " " + sp.getUrl();
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(intent);
	}

	protected void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String site;
		private String siteUrl;
		private String url;
		private int shareType;

		public void setTitle(String title) { this.title = title; }
		public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
		public void setText(String text) { this.text = text; }
		public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
		public void setSite(String site) { this.site = site; }
		public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
		public void setUrl(String url) { this.url = url; }
		public void setShareType(int shareType) { this.shareType = shareType; }

		public String getTitle() { return title; }
		public String getText() { return text; }
		public String getUrl() { return url != null ? url : titleUrl; }
	}
}
