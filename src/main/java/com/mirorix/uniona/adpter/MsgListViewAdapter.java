/*
 * Message list whose rows come from the list MsgData.getLists() returns. Each row shows a picture,
 * a title coloured by read state and the content, and a tap opens WebViewActivity with the URL
 * ApiData builds from the message id and the title as the page title.
 */
package com.mirorix.uniona.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.WebViewActivity;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.MsgData;

import java.util.HashMap;
import java.util.List;

/**
 * 消息列表适配器：数据来自MsgData，未读消息标题用红色，点击打开消息详情
 */
public class MsgListViewAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MsgListViewAdapter(Context context) {
		this.context = context;
		// Fetched once in the constructor; changes to that same list object show up after
		// notifyDataSetChanged.
		list = MsgData.getLists();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// The position is returned in place of the map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when nothing is recycled; children are looked up on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_msg, parent, false);
		}
		// Final so the click listener keeps this row's map even if the view is later reused.
		final HashMap<String, String> msg = list.get(position);
		imageLoader.displayImage(msg.get("pic"), (ImageView) convertView.findViewById(R.id.imageView));
		TextView title = (TextView) convertView.findViewById(R.id.textView_title);
		title.setText(msg.get("title"));
		// Only is_read equal to "0" gets the unread colour; any other value, or a missing key,
		// gets the default colour.
		title.setTextColor(context.getResources().getColor(
				"0".equals(msg.get("is_read")) ? R.color.msg_notread_text_color : R.color.default_text_color));
		((TextView) convertView.findViewById(R.id.textView_content)).setText(msg.get("content"));
		// The listener is set on the layou_msg_list child and replaced on every bind, so a
		// recycled row opens its current message.
		convertView.findViewById(R.id.layou_msg_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				// The detail URL comes from ApiData.getMsgInfoUrl with the message's "id" string.
				intent.putExtra("url", ApiData.getMsgInfoUrl(msg.get("id")));
				intent.putExtra("title", msg.get("title"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
