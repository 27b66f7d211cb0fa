/*
 * Runs the first step of password recovery. The user enters a phone number and the server's
 * checkphone endpoint is asked about it. If the reply's data is "0", a four-digit code made on the
 * device is sent to the checkcode endpoint, and a 60-second countdown locks the request button.
 * The confirm button compares the typed phone and code with the values stored when the code was
 * requested, then opens SetPasswordActivity for result. A 202 result from that screen closes this
 * one too. One Volley queue, built in initview and stopped in onDestroy, carries every request.
 */
package com.prileria.tzzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prileria.tzzj.R;
import com.prileria.tzzj.tool.ValidatorUtil;

import java.io.File;
import java.security.SecureRandom;

import org.json.JSONObject;

public class PasswordActivity extends Activity implements View.OnClickListener{
	private LinearLayout password_l;
	private EditText pwdNumber,etCode;
	/**
	 * Starts as "1", which is never a valid mobile number, so modificationPwd cannot pass until a
	 * code has been requested and this is overwritten.
	 */
	private String code,phone="1";
	private Button pwdacquire,pwdConfirm;
	private RequestQueue queue;
	private LinearLayout password_img;
	/**
	 * Stays null unless the server accepted the number, which is why onDestroy checks it before
	 * cancelling.
	 */
	private TimeCount time;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //去除标题栏
		// Must come after requestWindowFeature, because Android rejects window feature requests
		// once content has been set.
		setContentView(R.layout.activity_password);
		initview();
	}
	private void initview(){
		queue = getRequestQueue();
		password_l =(LinearLayout)findViewById(R.id.L_passwork);

		pwdNumber = (EditText)findViewById(R.id.pwd_number);
		etCode =(EditText) findViewById(R.id.pwd_code);
		pwdacquire =(Button)findViewById(R.id.pwd_huoqu);
		pwdConfirm =(Button)findViewById(R.id.pwd_present);

		password_img = (LinearLayout)findViewById(R.id.password_return);
		
		password_img.setOnClickListener(this);
		pwdacquire.setOnClickListener(this);
		pwdConfirm.setOnClickListener(this);
	}
	
	/**
     * 获得请求队列
     */
    private RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // Builds a DiskBasedCache over the "volley" folder in the app cache dir and queues a
        // ClearCacheRequest for it, emptying that cache on disk. The null callback means nothing
        // runs when the clear finishes.
        File cacheDir = new File(getCacheDir(), "volley");
        DiskBasedCache cache = new DiskBasedCache(cacheDir);
        queue.start();
        queue.add(new ClearCacheRequest(cache, null));
        return queue;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_return:
			finish();
			break;
		case R.id.pwd_huoqu:
			// Remembers the number used for this request; modificationPwd requires the typed
			// number to still equal it, so editing the number afterwards means asking for a new
			// code.
			phone =pwdNumber.getText().toString().trim();
			//获取验证码
			 code = String.valueOf(new SecureRandom().nextInt(9999-1000)+1000);
			boolean isPhone = ValidatorUtil.isMobile(phone);
			if (isPhone) {
				// toPhone reads the phone field set just above rather than taking a parameter.
				toPhone();
			}else{
				Toast.makeText(this, "手机号码错误", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.pwd_present:
			//判断页面是否为空并传参
			 if(modificationPwd()){
				Intent intent = new Intent(PasswordActivity.this,SetPasswordActivity.class);
				intent.putExtra("phone", phone);
				// Request code 101 is matched in onActivityResult together with result 202.
				startActivityForResult(intent, 101);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Returns true only when the typed number is a valid mobile, equals the number of the last
	 * code request, and the typed code equals the last generated code. Example: code "4821"
	 * requested for a number, then the same number and "4821" typed gives true. Each failing check
	 * shows a toast and returns false.
	 */
	private boolean modificationPwd(){
		boolean flag = true;
		String phone1 =pwdNumber.getText().toString().trim();
		String code1 = etCode.getText().toString().trim();
		boolean isPhone = ValidatorUtil.isMobile(phone1);
		if (phone1.isEmpty() || !isPhone) {
			Toast.makeText(this, "手机号码未输入或错误", Toast.LENGTH_LONG).show();
			flag = false;
		}else if (!phone1.equals(phone)||!isPhone) {
			Toast.makeText(this, "手机号码未输入或错误", Toast.LENGTH_LONG).show();
			flag = false;
		}else if (!code1.equals(code)||code1.isEmpty()) {
			Toast.makeText(this, "验证码输入错误", Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;
	}
	
	/** 
     *获取返回的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     if(requestCode == 101 && resultCode == 202){
    	 finish();//结束掉  
     }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.cancel();
		}
		// The timer is cancelled first so onTick stops changing the button once the screen is
		// destroyed.
		queue.stop();
	}
	

	/**
	 * Sends the phone and the locally made code as query values; a successful reply is ignored and
	 * only a network error shows a toast.
	 */
	private void sendCode(String phone,String code){
 	    try {
 	   	 String uri = "http://203.0.113.10:8090/app/checkcode?" + "phone=" + phone + "&code=" + code;
 	        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null,
 	                new Response.Listener<JSONObject>() {
 	                    @Override
 	                    public void onResponse(JSONObject response) {
 	                    	
 	                    }
 	                }, new Response.ErrorListener() {
 	                    @Override
 	                    public void onErrorResponse(VolleyError error) {
 	                        // Do something when error occurred
 	                    	Toast.makeText(PasswordActivity.this, "接受失败",Toast.LENGTH_LONG).show();
 	                    }
 	                });
 	        queue.add(jsonObjectRequest);
 	    } catch (Exception e) {
 	        e.printStackTrace();
 	    }
 	}
	private void toPhone(){
 	    try {
 	    	 String uri = "http://203.0.113.10:8090/app/checkphone?" + "phone=" + phone;
 	        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null,
 	                new Response.Listener<JSONObject>() {
 	            @Override
 	            public void onResponse(JSONObject response) {
 	            try {
 	            	String  data = response.optString("data");
 	            	// Here "0" means the number is registered, the reverse of RegisterActivity,
 	            	// which starts its timer on "1". Any other value reports the number as
 	            	// unregistered.
 	            	if ("0".equals(data)) {
 	            		// 60000 ms total with 1000 ms ticks, so the button label counts down in
 	            		// whole seconds from about 60.
 	            		time =  new TimeCount(60000, 1000);
 	    	    		//开始计时器
 	    	    		time.start();
 	    	    		//发送验证码
 	    	    		sendCode(PasswordActivity.this.phone, code);
					}else{
						Toast.makeText(PasswordActivity.this, "手机号码没有注册", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	            	
 	            }
 	        }, new Response.ErrorListener() {
 	            @Override
 	            public void onErrorResponse(VolleyError error) {
 	                // Do something when error occurred
 	            	Toast.makeText(PasswordActivity.this, "接受失败",Toast.LENGTH_LONG).show();
 	            }
 	        });
 	        queue.add(jsonObjectRequest);
 	    } catch (Exception e) {
 	        e.printStackTrace();
 	    }
 	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {        
		/**
		 * The countdown only changes pwdacquire: each tick disables clicking and shows seconds
		 * left, and finishing restores the click and the retry text.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}        
		@Override        
		public void onFinish() {//计时完毕时触发            
			pwdacquire.setText("重新验证");            
			pwdacquire.setClickable(true);        
		}        
		@Override        
		public void onTick(long millisUntilFinished) {//计时过程显示
			pwdacquire.setClickable(false);
			// Integer division truncates, e.g. 45300 ms left shows "45秒".
			pwdacquire.setText(millisUntilFinished / 1000 + "秒");        
		}    
	}
}
