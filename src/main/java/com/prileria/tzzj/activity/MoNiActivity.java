/*
 * Full-screen activity that loads a fixed web page in a WebView over a coloured background.
 */
package com.prileria.tzzj.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.prileria.tzzj.R;

/**
 * 模拟直播网页
 * */
public class MoNiActivity extends Activity{
	
	private WebView webview;
	private String url="https://jinshuju.net/f/1Y24uV";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  //透明状态栏
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	  //透明导航栏
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	  // Must come before setContentView, or Android rejects it.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.moniactivity);
	  findViewById(R.id.moni_main).setBackgroundColor(Color.parseColor("#47819A"));
	 
	  //加载网页
	  webview=(WebView) findViewById(R.id.moni_web);
	  // No WebViewClient is set, so links followed from this page may open in an outside browser
	  // instead of this view.
	  webview.loadUrl(url);
	 
	}

}
