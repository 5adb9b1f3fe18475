/*
 * Shows a menu resource as a list, taking the resource id and the header text from intent extras.
 * Choosing an item finishes the activity with that row's id as the result code. The menu key
 * closes the list without setting a result. The adapter is built once and bound again after a
 * configuration change.
 */
package com.lanravo.android.client.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.MenuBuilder;
import com.lanravo.MenuListAdapter;

public class MenuDialogActivity extends LanravoBaseActivity
{
	private ListView menuList;
	private TextView headerText;
	private MenuListAdapter adapter;
	
	@Override
	public final void onCreate2(Bundle rotationState)
	{
		super.onCreate2(rotationState);
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_dialog_menu"));
		
		// Extract menu details from intent
		String activityLabel = getIntent().getStringExtra("activityLabel");
		// A missing extra gives 0 as the menu resource id.
		int menuId = getIntent().getIntExtra("menuId", 0);
		
		// Inflate the menu identified by the given ID
		MenuInflater inflater = getMenuInflater();
		MenuBuilder menu = new MenuBuilder(this);
		// The menu is inflated into a MenuBuilder, which then serves as the data source for the
		// MenuListAdapter.
		inflater.inflate(menuId, menu);
		
		// Initialize view references
		menuList = (ListView) findViewByName("lanravoDialogMenuListView");
		headerText = (TextView) findViewByName("lanravoDialogMenuHeader");
		
		headerText.setText(activityLabel);
		
		// Setup list related bindings
		adapter = new MenuListAdapter(getResourceResolver(), getResourceResolver().getLayoutId("lanravo_i10_list_item_menu"), menu);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View clickedView, int position, long id)
			{
				// The row id reported by the adapter is cast to int and used as the result code.
				setResult((int) id);
				finish();
			}
		});
		bindAdapter();
	}
	
	@Override
	public final void onConfigurationUpdated(Configuration config)
	{
		super.onConfigurationUpdated(config);
		// Binds the same adapter again, so the menu is not inflated a second time.
		bindAdapter();
	}
	
	private void bindAdapter()
	{
		menuList.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
