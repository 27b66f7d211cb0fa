/*
 * Runs the login screen. Tapping login checks the phone format, then toPhone asks the server
 * whether the number is registered. Only a "0" reply leads to toLogin, which checks the input
 * again, Base64-encodes the password and sends the login request. On success it returns the phone
 * to the caller with GeRenFragment.RESULT_CODE, saves login flags in the "config" preferences and
 * starts the polling service. Other taps toggle password visibility, open the register or
 * forgot-password screens, or store "1" under the phone key and close the screen.
 */
package com.prileria.tzzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prileria.tzzj.R;
import com.prileria.tzzj.fragment.GeRenFragment;
import com.prileria.tzzj.push.PollingService;
import com.prileria.tzzj.push.PollingUtils;
import com.prileria.tzzj.tool.ValidatorUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DisembarkActivity extends Activity implements View.OnClickListener {
	
	private TextView register;
	private Button landing;
	private LinearLayout return_my;
	private TextView password_return;
	private EditText enumber;
	private EditText epassword;
	private String phone;
	private String pwd;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private RequestQueue queue;
	private LinearLayout yj_k;
	private ImageView yanjing;
	/**
	 * True while the password is shown as plain text; each tap on the eye area flips it.
	 */
	private boolean isKj=false;
	private static final String PWD="password";
	/**
	 * Preferences key under which the logged-in phone is stored.
	 */
	public static final String PHONE="phone";
	private LinearLayout zhuce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disembark);

		initViews();

	}

	private void initViews() {
		// The preferences, editor and request queue are created once here and reused by every
		// handler.
		sp=getSharedPreferences("config",MODE_PRIVATE);
		editor=sp.edit();
		queue = Volley.newRequestQueue(this);
		zhuce=(LinearLayout) findViewById(R.id.L_zhuce);
		zhuce.setBackgroundColor(Color.parseColor("#0075CF"));
		register = (TextView) findViewById(R.id.registe);
		landing = (Button) findViewById(R.id.landing);
		return_my = (LinearLayout) findViewById(R.id.return_login);
		password_return = (TextView) findViewById(R.id.return_password);
		enumber=(EditText) findViewById(R.id.disembark_nubmer);
		epassword=(EditText) findViewById(R.id.disembark_password);
		yj_k=(LinearLayout) findViewById(R.id.yj_k);
		yanjing=(ImageView) findViewById(R.id.yj_img);
		yj_k.setOnClickListener(this);
		register.setOnClickListener(this);
		return_my.setOnClickListener(this);
		password_return.setOnClickListener(this);
		landing.setOnClickListener(this);
	}
	//将光标移在最后
	public void setEditTextCursorLocation(EditText editText) { 
		// Only Spannable text can carry a selection, so other text is left as it is.
		CharSequence text = editText.getText(); 
		if (text instanceof Spannable) { 
		Spannable spanText = (Spannable)text; 
		Selection.setSelection(spanText, text.length()); 
		} 
		} 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yj_k:
			//控制开关密码显示与隐藏
			if(isKj){
				isKj=false;
				yanjing.setSelected(false);
				// The password variation masks the characters, while the plain text class shows
				// them; the cursor is then moved back to the end.
				epassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				isKj=true;
				yanjing.setSelected(true);
				epassword.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			//光标设在最后
			setEditTextCursorLocation(epassword);
			break;
		case R.id.return_login:
			// Stores "1" under the phone key rather than removing the key before closing.
			editor.putString(PHONE, "1");
			editor.commit();
			finish();
			break;
		
		case R.id.registe:
			//注册
			Intent intentr = new Intent(DisembarkActivity.this,
					RegisterActivity.class);
			startActivity(intentr);
			break;
		case R.id.return_password:
			//转到忘记密码
			Intent intentp = new Intent(DisembarkActivity.this,
					PasswordActivity.class);
			startActivity(intentp);
			break;
		case R.id.landing:
			//登录
			phone = enumber.getText().toString().trim();
			//进行工具类进行验证手机格式是否正确
			boolean isPhone = ValidatorUtil.isMobile(phone);
			if(isPhone){
				//查询是否已经被注册
				toPhone();
			}else{
				Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}

	}

	private void toLogin() {
		phone = enumber.getText().toString().trim();
		pwd = epassword.getText().toString().trim();
		//进行工具类进行验证手机格式是否正确
		boolean isPhone = ValidatorUtil.isMobile(phone);
		
		// The empty check and the format check share one message, so the user is told one or the
		// other.
		if (phone.isEmpty()||!isPhone) {
			Toast.makeText(this, "手机号码未输入或错误", Toast.LENGTH_LONG).show();
		} else if (pwd.isEmpty()) {
			Toast.makeText(this, "密码不能为空或者密码输入错误", Toast.LENGTH_LONG).show();
		} else {
			//对输入的密码进行Base64编码
			try {
				// The Base64 result is URL-encoded because it can contain '+', '/' or '='; for
				// example, "ab" encodes to "YWI=", which is sent as "YWI%3D".
				String encoded = encryptBASE64(pwd);
				final String url="http://203.0.113.10:8090/hongTaoCase/loginios?phone="+phone+"&password="+URLEncoder.encode(encoded, "UTF-8");
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						url, null, new Response.Listener<JSONObject>() {
	
							@Override
							public void onResponse(JSONObject jb) {
								// A "data" value of "0" means a wrong password; any other value
								// counts as success, including an empty string from a missing
								// field.
								String optString = jb.optString("data");
								System.out.println(optString);
								if ("0".equals(optString)) {
									Toast.makeText(DisembarkActivity.this, "密码错误", Toast.LENGTH_LONG)
											.show();
								} else {
									Intent mIntent = new Intent();
									mIntent.putExtra("phone", phone);
									// Hands the phone back to the caller, which matches on
									// GeRenFragment.RESULT_CODE.
									setResult(GeRenFragment.RESULT_CODE, mIntent);
									editor.putBoolean("islogin", true);
									editor.putString(PHONE, phone);
									editor.putBoolean("isPush", true);
									editor.commit();
									PollingUtils.startPollingService(DisembarkActivity.this, 2,
											PollingService.class, "com.example.service.PollingService");
									finish();
									
								}
	
							}
						}, new Response.ErrorListener() {
	
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(DisembarkActivity.this, "登录失败",
										Toast.LENGTH_LONG).show();
							}
						});
				// Volley runs the request off the main thread and delivers both callbacks on it,
				// so the toasts and finish here run on the UI thread.
				queue.add(jsonObjectRequest);
			} catch (Exception e) {
				
			}
		}
	}
	//检查是否已注册
	private void toPhone() {
		try {
			// The phone is added without URL encoding; it has already passed the isMobile check.
			final String uri="http://203.0.113.10:8090/hongTaoCase/checkphone?phone="+phone;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					uri, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jb) {
							String optString = jb.optString("data");
							// Here "0" means the number is registered, so it moves on to the
							// password login; any other reply, including a missing field, prompts
							// the user to register.
							if ("0".equals(optString)) {
								toLogin();
							} else {
								Toast.makeText(DisembarkActivity.this, "未注册过请先注册", Toast.LENGTH_LONG)
										.show();
								
								
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(DisembarkActivity.this, "登录失败",
									Toast.LENGTH_LONG).show();
						}
					});
			queue.add(jsonObjectRequest);
		} catch (Exception e) {
			
		}

	}
	
	/**
	 * BASE64编码
	 */
	public static String encryptBASE64(String key) {
		// Returns null for null or empty input, and also when encoding fails.
		if (key == null || key.length() == 0)
			return null;
		try {
			byte[] bytes = key.getBytes("UTF-8");
			// Encodes the UTF-8 bytes of the key; NO_WRAP keeps the output on one line, where the
			// default flag would add line breaks.
			return new String(Base64.encode(bytes, 0, bytes.length, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
