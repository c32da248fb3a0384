/*
 * Shows the user's card as a QR code image loaded from a URL built with UserData.USER_ID, and the
 * share button opens SharePopupWindow with a title, a text and that same URL twice. paListener
 * turns share-platform callbacks into Messages (what 1; arg1 1 for cancel, 2 for success, 3 for
 * error; obj the Platform) and sends them to handler. The handler then shows a toast with the
 * platform name on the thread that created it.
 */
package com.mirorix.uniona.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.view.SharePopupWindow;

import java.io.IOException;
import java.util.HashMap;

public class MyCardActivity extends BaseSwipeBackActivity{
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard);
		initActionBar("我的名片");
		
		ImageView qrcode=(ImageView) findViewById(R.id.imageView_QRcode);
		// The user id ends the card page address, which is passed as the text parameter of the QR
		// image request; the share below uses the same URL.
		String qrcode_url="http://www.qrcode.example/api/qrcodeapi?text=http://shop.qrcode.example/uniona/mystore/mycard/"+UserData.USER_ID;
		imageLoader.displayImage(qrcode_url, qrcode);
		Button share=(Button) findViewById(R.id.button_share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharePopupWindow share=SharePopupWindow.getInstance(MyCardActivity.this);
				share.setShareContent("我的名片", "快用微信扫扫吧", 
						"http://www.qrcode.example/api/qrcodeapi?text=http://shop.qrcode.example/uniona/mystore/mycard/"+UserData.USER_ID, 
						"http://www.qrcode.example/api/qrcodeapi?text=http://shop.qrcode.example/uniona/mystore/mycard/"+UserData.USER_ID)
					.show(v);
			}
		});
	}
	
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it runs on
	 * the main thread's Looper; arg2 carries the platform action code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				switch (msg.arg1) {
				case 1: {
					// 取消
					T.showShort(
							MyCardActivity.this,
							((Platform)msg.obj).getName() + ":分享取消");
				}
					break;
				case 2: {
					// 成功
					T.showShort(
							MyCardActivity.this,
							((Platform)msg.obj).getName() + ":分享成功");
				}
					break;
				case 3: {
					// 失败
					T.showShort(
							MyCardActivity.this,
							((Platform)msg.obj).getName() + ":分享失败");
					Runtime runtime=Runtime.getRuntime();
					try {
						// Key code 4 is the Android back key, sent through the input shell
						// command; a failure to start it is only printed.
						runtime.exec("input keyevent 4");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
					break;
				}
			}
			
		}
	};
	
	/**
	 * Each callback builds a fresh Message instead of reusing one, because a Message already
	 * queued in the handler must not be resent.
	 */
	class paListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int what) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = 1;
			msg.arg2 = what;
			msg.obj=platform;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform platform, int what,
				HashMap<String, Object> res) {
			Message msg= new Message();
			msg.what=1;
			msg.arg1=2;
			msg.arg2=what;
			msg.obj=platform;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform platform, int what, Throwable t) {
			Message msg= new Message();
			msg.what=1;
			msg.arg1=3;
			msg.arg2=what;
			msg.obj=platform;
			handler.sendMessage(msg);
		}

	}
}
