/*
 * Shows the custom notification layout and sets both its title and text views to a fixed test
 * string.
 */
package com.prileria.tzzj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.prileria.tzzj.R;

public class TestActivity extends Activity {
	private String title,content;
	private TextView m_title,m_text;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_notitfication_layout_one);
        initFind();

    }
	private void initFind() {
		// Lookups follow setContentView in onCreate, since before that findViewById has no layout
		// to search.
		m_title =(TextView)findViewById(R.id.m_title);
		m_text = (TextView) findViewById(R.id.m_text);
		m_title.setText("测试通知");
		m_text.setText("测试通知");
	}
	private void initData() {
		
	}
	
	
}
