/*
 * Runs the second step of password recovery. It takes the phone number from the launching intent's
 * "phone" extra and lets the user type a new password with a show/hide toggle. The password is
 * then sent Base64- and URL-encoded with the phone to the modpw endpoint. When the reply's data is
 * not "0", the screen sets result code 202 and finishes, which PasswordActivity takes as the
 * signal to close too. The Volley queue is created in getIntentValue, so onCreate must call that
 * before any submit can happen.
 */
package com.prileria.tzzj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prileria.tzzj.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 修改密码的地方，请求服务器获取结果，返回错误或成功
 */
public class SetPasswordActivity extends Activity implements View.OnClickListener{
	
	private EditText pwdNewpwd;
	private String pwd;
	private Button tijiao;
	private LinearLayout password_return,yj_k;
	private ImageView yanjing;
	/**
	 * false means the password is masked; the yj_k branch of onClick flips it along with the input
	 * type and the icon's selected state.
	 */
	private boolean isKj = false;
	private String phone;
	private RequestQueue queue;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //去除标题栏
		setContentView(R.layout.activity_zhaohuipassword);
		getIntentValue();//获取上一个界面传来的手机号码
		initFindView();
		
	}
	
	/** 
	 * 初始化界面上的控件 
	 */ 
	private void initFindView(){
		yj_k = (LinearLayout)findViewById(R.id.yj_k);
		yanjing =(ImageView) findViewById(R.id.yj_img);
		tijiao =(Button)findViewById(R.id.pwd_present);
		pwdNewpwd=(EditText)findViewById(R.id.register_password_1);
		
		password_return = (LinearLayout)findViewById(R.id.password_return);
		password_return.setOnClickListener(this);
		yj_k.setOnClickListener(this);
		tijiao.setOnClickListener(this);
	}
	//操作光标所在位置
	public void setEditTextCursorLocation(EditText editText){
	 CharSequence text = editText.getText();
	 if(text instanceof Spannable){  
	  Spannable spanText = (Spannable)text;  
	  Selection.setSelection(spanText, text.length());  
	  }
	 } 
	
	/**
	 * 获取上一个界面传来的值,就是手机号码
	 */
	private void getIntentValue(){
					
		// PasswordActivity only launches this screen after checking the number and the code, and
		// passes the value under the key "phone".
		phone = getIntent().getStringExtra("phone");//直接根据phone获取
		// Created here rather than in initFindView; modificationPwd relies on it being set during
		// onCreate.
		queue = Volley.newRequestQueue(this);
	}
	
	/**
	 * Only the lower bound of 6 characters is checked after trimming, e.g. "12345" is rejected and
	 * "123456" is sent.
	 */
	private void modificationPwd() {
		pwd = pwdNewpwd.getText().toString().trim();
		if (pwd.isEmpty()) {
			Toast.makeText(SetPasswordActivity.this, "密码不能为空",Toast.LENGTH_LONG).show();
		} else if (pwd.length()<6) {
			Toast.makeText(SetPasswordActivity.this, "密码长度在6-16位之间",Toast.LENGTH_LONG).show();
		}else{
			try{
				String encoded = encryptBASE64(pwd);
				String url = "http://203.0.113.10:8090/app/modpw?" + "phone=" + phone + "&password=" + URLEncoder.encode(encoded, "UTF-8");
			    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
						         new Response.Listener<JSONObject>() {
						            @Override
						            public void onResponse(JSONObject response) {
						            	String  data = response.optString("data");
						            	// "0" means failure; any other value, including a missing
						            	// data key (optString gives ""), is treated as success.
						            	if ("0".equals(data)) {
						            		Toast.makeText(SetPasswordActivity.this, "密码修改失败",Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(SetPasswordActivity.this, "密码修改成功",Toast.LENGTH_LONG).show();
											// 202 together with request code 101 is what
											// PasswordActivity.onActivityResult waits for to
											// finish itself.
											setResult(202);//通知上一个界面一并结束
											finish(); 
										}
						            }
						        }, new Response.ErrorListener() {
						            @Override
						            public void onErrorResponse(VolleyError error) {
						                Toast.makeText(SetPasswordActivity.this, "密码修改失败",Toast.LENGTH_LONG).show();
						            }
						        });
						        queue.add(jsonObjectRequest);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	 public static  String encryptBASE64(String id) {
	         // Same as RegisterActivity's version: null or empty input returns null, otherwise
	         // UTF-8 bytes are Base64-encoded without line breaks, e.g. "abc" gives "YWJj".
	         if (id == null || id.length() == 0)
	          return null;
	         try
	         {
	            byte[] bytes = id.getBytes("UTF-8");
	           id = new String(Base64.encode(bytes, 0, bytes.length,Base64.NO_WRAP), "UTF-8");
	         } catch (Exception exp)
	         {
	        	 exp.printStackTrace();
	        	 id = null;
	         }
	         return id;
	 }	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_return:
			finish();
			break;
		case R.id.pwd_present:
			modificationPwd();
			break;
		case R.id.yj_k:
			if (isKj) {
				isKj =false;
				yanjing.setSelected(false);
				pwdNewpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				isKj =true;
				yanjing.setSelected(true);
				pwdNewpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT);
			}
			// Moves the caret back to the end after the input type change.
			setEditTextCursorLocation(pwdNewpwd);
			break;

		default:
			break;
		}
	}
	

}
