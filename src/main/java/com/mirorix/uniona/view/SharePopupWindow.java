/*
 * Shows a bottom share sheet and sends the content set through setShareContent to the tile the
 * user picks. Callers use getInstance, then setShareContent, then show. Each click dismisses the
 * sheet first. The six tiles call share with 0 to 5 (SMS, WeChat, WeChat Moments, Sina Weibo, QQ,
 * QZone), and "more" opens a plain-text ACTION_SEND. ShareSDK failures reach onError and are
 * passed to the handler, which picks a toast by the type of the exception.
 */
package com.mirorix.uniona.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.mirorix.uniona.R;
import com.mirorix.uniona.util.T;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom popup, one for the screen that last asked for it, that offers share targets through
 * ShareSDK and receives ShareSDK's result callbacks.
 */
public class SharePopupWindow implements View.OnClickListener,PlatformActionListener {
	/**
	 * Replaced when a different context asks for it, and set to null when the popup is dismissed.
	 */
	private static SharePopupWindow instance;
	private PopupWindow pop = null;
	private Context context;
	private String title;
	private String content;
	private String url;
	private String imgUrl;

	private SharePopupWindow(Context context) {
		// ShareSDK is set up each time a new popup is built, before share() looks up any platform.
		ShareSDK.initSDK(context);
		
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_share, null, false);

		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// PopupWindow only reacts to touches outside it when it has a background, so this empty
		// drawable lets setOutsideTouchable take effect.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.PopupAnimation);
		// Once closed the popup is let go, so that no screen is kept after it has finished.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				instance = null;
			}
		});
		
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout2);
		LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.layout3);
		LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.layout4);
		LinearLayout layout5 = (LinearLayout) view.findViewById(R.id.layout5);
		LinearLayout layout6 = (LinearLayout) view.findViewById(R.id.layout6);

		Button more = (Button) view.findViewById(R.id.button_more);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		parent.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	/**
	 * A call from the same screen gets the popup it had while that is open or kept; another screen,
	 * or a call after the popup has closed, gets a new one.
	 */
	public static SharePopupWindow getInstance(Context context) {
		// Contexts are compared by reference, so any other Context object gets a new popup.
		if (instance == null || instance.context != context) {
			instance = new SharePopupWindow(context);
		}
		return instance;
	}

	public SharePopupWindow setShareContent(String title, String content,
			String url, String imgUrl) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.imgUrl = imgUrl;
		return this;
	}

	/**
	 * Uses a fixed promotional sentence as the content.
	 */
	public SharePopupWindow setShareContent(String title,String url,String imgUrl) {
		setShareContent(title, "哟，我在大V商店捡到的好货，还不错哦，朋友们也来看看吧。", url, imgUrl);
		return this;
	}

	/**
	 * position must be one of 0 to 5, matching the order of the tiles in onClick. The fields set
	 * by setShareContent supply the shared text, link and image.
	 */
	public void share(int position) {
		T.showLong(context, "分享操作正在后台进行，请稍等...");
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setText(content);
		sp.setImageUrl(imgUrl);
		sp.setSite(context.getString(R.string.app_name));
		sp.setSiteUrl("http://shop.example/");
		
		Platform p =null;
		switch (position) {
		case 0:
			// The text becomes title, content and url joined with no separators; for example
			// "Shoes"+"Nice"+"u" gives "ShoesNiceu".
			sp.setText(title+content+url);
			p = ShareSDK.getPlatform(ShortMessage.NAME);
			break;
		case 1:
			// The WeChat targets share a webpage whose link is url.
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			p = ShareSDK.getPlatform(Wechat.NAME);
			break;
		case 2:
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(url);
			p = ShareSDK.getPlatform(WechatMoments.NAME);
			break;
		case 3:
			sp.setText(title+content+url);
			p = ShareSDK.getPlatform(SinaWeibo.NAME);
			break;
		case 4:
			p = ShareSDK.getPlatform(QQ.NAME);
			
			break;
		case 5:
			p = ShareSDK.getPlatform(QZone.NAME);
			break;
		default:
			break;
		}
   
		// This object handles the result, so onCancel, onComplete and onError below receive it.
		p.setPlatformActionListener(this); 
		p.share(sp);
	}

	public SharePopupWindow show(View v) {
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		return this;
	}

	public void dismiss() {
		pop.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Dismissing first also clears instance through the dismiss listener. This object still
		// holds its fields, so share() below uses the content that was set.
		pop.dismiss();
		switch (v.getId()) {
		case R.id.layout1:
			share(0);
			break;
		case R.id.layout2:
			share(1);
			break;
		case R.id.layout3:
			share(2);
			break;
		case R.id.layout4:
			share(3);
			break;
		case R.id.layout5:
			share(4);
			break;
		case R.id.layout6:
			share(5);
			break;
		case R.id.button_more:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The system share text is title, content and url separated by single spaces.
			sendIntent.putExtra(Intent.EXTRA_TEXT, title + " " + content + " "+ url);
			sendIntent.setType("text/plain");
			context.startActivity(sendIntent);
			break;
		case R.id.parent:
			pop.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.i("Lee","onCancel");
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		Log.i("Lee","onComplete");

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.i("Lee","onError:"+t.getMessage());
		// The error is passed with what = 1, so the toast is shown on the handler's thread, which
		// is the thread that built this popup.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = action;
		msg.obj = t;
		handler.sendMessage(msg);
	}
	/**
	 * Expects the message to be JSON whose "error" field is itself escaped JSON. Backslashes are
	 * stripped before the inner object is parsed. Returns true only on an exact text match, and
	 * false when there is no message or parsing fails.
	 */
	private boolean getSinaError(Throwable t){
		boolean noPermission= false;
		if (t.getMessage() == null) {
			return noPermission;
		}
		try {
			JSONObject jobject = new JSONObject(t.getMessage());
			String error = jobject.getString("error");
			// Removing every backslash turns the escaped inner text back into parsable JSON; an
			// empty message or a parse error leaves the result false.
			JSONObject jObj = new JSONObject(error.replace("\\", ""));
			noPermission=jObj.getString("error").equals("Insufficient app permissions!") ? true : false;
			Log.i("Lee",error.replace("\\", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return noPermission;
		
		
	}

	
	
	/**
	 * Types are checked in order: missing WeChat, old WeChat, missing QQ. Only then is the Sina
	 * permission text tried, and anything else gets the generic failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 1: {
					
					if(msg.obj instanceof WechatClientNotExistException){
						T.showShort(context, "您未安装微信，需要安装微信才能使用");
					}else if(msg.obj instanceof WechatTimelineNotSupportedException){
						T.showShort(context, "目前您的微信版本过低，需要升级微信才能使用");
					}else if(msg.obj instanceof QQClientNotExistException){
						T.showShort(context, "您未安装QQ，需要安装QQ才能使用");
					}else if(getSinaError((Throwable)msg.obj)){
						T.showShort(context, "应用权限不足");
					}else{
						T.showShort(context, "分享失败");
					}
				}break;
			}
		}
	};
	
	
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

}
