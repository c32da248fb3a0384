/*
 * Explains how a card is made and offers two routes: the out button opens OutCardActivity and the
 * store button opens MyStoreEditActivity.
 */
package com.mirorix.uniona.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;

public class CardCreateActivity extends BaseSwipeBackActivity implements View.OnClickListener{

	private Button out,store;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_create);
		initActionBar("创建名片说明");
		
		out = (Button) findViewById(R.id.button_out);
		store = (Button) findViewById(R.id.button_store);
		out.setOnClickListener(this);
		store.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// One intent is made per click and gets a target only in the two matching cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.button_out:
			intent.setClass(this, OutCardActivity.class);
			startActivity(intent);
			break;
		case R.id.button_store:
			intent.setClass(this, MyStoreEditActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
