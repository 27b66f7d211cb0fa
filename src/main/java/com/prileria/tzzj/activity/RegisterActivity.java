/*
 * Registers a new account. The phone number is first sent to checkphone, and only when the server
 * reports it unregistered ("1") is a four-digit code made on the device sent out and a 60-second
 * countdown started. Registration then requires the typed phone and code to match those stored at
 * request time. The password is Base64-encoded, URL-encoded and sent in a GET query with the phone
 * and a fixed source label. A data value other than "0" counts as success and closes the screen.
 * An eye toggle switches the password field between hidden and plain text.
 */
package com.prileria.tzzj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prileria.tzzj.R;
import com.prileria.tzzj.tool.ValidatorUtil;

import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{
	private EditText number_register,password_register_one,etCode;
	private Button regBtn,huoqu_verification ;
	private String code,phone,pwd;
	private LinearLayout return_img,yj_k;
	private ImageView yanjing;
	/**
	 * Sent unchanged as the source query value of the registration request.
	 */
	private String source = "示例日历版";
	/**
	 * false means the password field is masked; onClick flips it together with the icon's selected
	 * state and the input type.
	 */
	private boolean isKj = false;
	private RequestQueue queue;
	private TimeCount time;
	private static final String PHONE = "phone";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //去除标题栏

		setContentView(R.layout.activity_register);
		initview();

	}
	private void initview() {
		queue = Volley.newRequestQueue(this);
		regBtn =(Button)findViewById(R.id.reg);
		etCode =(EditText) findViewById(R.id.code);
		//註冊界面得信息展示
		number_register =(EditText)findViewById(R.id.register_number);
		password_register_one =(EditText)findViewById(R.id.register_password_1);

		huoqu_verification =(Button)findViewById(R.id.huoqu_yanzhengma);
		return_img = (LinearLayout)findViewById(R.id.register_return);
		//密码显示切换
		yj_k = (LinearLayout)findViewById(R.id.yj_k);
		yanjing =(ImageView) findViewById(R.id.yj_img);

		yj_k.setOnClickListener(this);
		return_img.setOnClickListener(this);
		huoqu_verification.setOnClickListener(this);
		regBtn.setOnClickListener(this);

	}

	//操作光标所在位置
		public void setEditTextCursorLocation(EditText editText){
		 CharSequence text = editText.getText();
		 if(text instanceof Spannable){  
		  Spannable spanText = (Spannable)text;  
		  Selection.setSelection(spanText, text.length());  
		  }
		 } 
	@Override
	//点击事件的处理
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_return:
			this.finish();
			break;
		case R.id.yj_k:
			if (isKj) {
				isKj =false;
				yanjing.setSelected(false);
				// The password variation masks the characters, while plain TYPE_CLASS_TEXT in the
				// else branch shows them.
				password_register_one.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

			}else{
				isKj =true;
				yanjing.setSelected(true);
				password_register_one.setInputType(EditorInfo.TYPE_CLASS_TEXT);
			}
			setEditTextCursorLocation(password_register_one);
			break;
		case R.id.huoqu_yanzhengma:
			// Stored for the later match in regAccount; the code below is 1000..9998 because
			// nextInt(8999) returns 0..8998.
			phone =number_register.getText().toString().trim();
			boolean isPhone = ValidatorUtil.isMobile(phone);
			//获取验证码
			code = String.valueOf(new SecureRandom().nextInt(9999-1000)+1000);
			if (isPhone) {
				//异步执行 验证手机号是否注册,在countPhone里面加入TimeCount,
				countPhone();
			}else{
				Toast.makeText(this, "手机号错误", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.reg://注册按钮的点击事件
			regAccount();
			break;
		default:
			break;
		}
	}
	 /**
	  * Passes the phone and the code made on the device to checkcode; a success reply is ignored
	  * and only a failure shows a timeout toast.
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
	 	                    	Toast.makeText(RegisterActivity.this, "获取验证码超时", Toast.LENGTH_LONG).show();
	 	                    }
	 	                });
	 	        queue.add(jsonObjectRequest);
	 	    } catch (Exception e) {
	 	        e.printStackTrace();
	 	    }
	 	} 
/**
 *注册账户 注册按钮 
 *
 *  与服务器请求注册
 * */


		private void regAccount() {
			// Checks run in order: number empty or invalid, number differing from the one the code
			// was requested for, then code mismatch or empty; only when all pass is the request
			// built.
			String phone1 =number_register.getText().toString().trim();
			pwd = password_register_one.getText().toString().trim();
			String code1 = etCode.getText().toString().trim();
			boolean isPhone = ValidatorUtil.isMobile(phone1);
			if (phone1.isEmpty() || !isPhone) {
				Toast.makeText(this, "手机号码未输入或错误", Toast.LENGTH_LONG).show();
			}else if (!phone1.equals(phone)||!isPhone) {
				Toast.makeText(this, "手机号码未输入或错误", Toast.LENGTH_LONG).show();
		    }else if (!code1.equals(code)||code1.isEmpty()) {
		    		Toast.makeText(this, "验证码输入错误", Toast.LENGTH_LONG).show();
		    	}else{
					try {
						// Example: "abcd" becomes "YWJjZA==", and URLEncoder turns it into
						// "YWJjZA%3D%3D" so '+', '/' and '=' survive the query string. An empty
						// password yields null here, URLEncoder.encode throws, and the catch below
						// leaves no request and no message.
						String encoded = encryptBASE64(pwd);
						String url = "http://203.0.113.10:8090/app/regios?" + "phone=" + phone+ "&source=" + source + "&password=" + URLEncoder.encode(encoded, "UTF-8");
						JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				                new Response.Listener<JSONObject>() {
				                    @Override
				                    public void onResponse(JSONObject response) {
				                    	// optString returns "" for a missing key, so any reply
				                    	// other than an explicit "0", including one without data,
				                    	// is treated as success.
				                    	if ("0".equals(response.optString("data"))) {
				                    		Toast.makeText(RegisterActivity.this, "注册失败",Toast.LENGTH_LONG).show();
				                    	}else{
				                    		Toast.makeText(RegisterActivity.this, "注册成功",Toast.LENGTH_LONG).show();
				                    		finish();
				                    	}
				                    }
				                }, new Response.ErrorListener() {
				                    @Override
				                    public void onErrorResponse(VolleyError error) {
				                    	System.out.println("====>>"+error.getMessage());
				                        // Do something when error occurred
				                    	Toast.makeText(RegisterActivity.this, "注册失败",Toast.LENGTH_LONG).show();
				                    }
				                });jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
		 	        // The retry policy set just above gives a 3000 ms first timeout and one retry;
		 	        // with multiplier 1.0 Volley grows the timeout to 6000 ms for that retry.
		 	        queue.add(jsonObjectRequest);
					}catch (Exception e) {
					}
		    	}
		}
	/*
	 * 验证手机号是否注册
	 * */
	private void countPhone(){
	 	    // Checks the number stored by onClick; the listener starts the timer and sends the
	 	    // code only when data is "1", and any other value reports the number as already
	 	    // registered.
	 	    try {
	 	    	 String uri = "http://203.0.113.10:8090/app/checkphone?" + "phone=" + phone;
	 	        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null,
	 	                new Response.Listener<JSONObject>() {
	 	            @Override
	 	            public void onResponse(JSONObject response) {//"1"表示未注册
	 	            	
	 	            	String  data = response.optString("data");
	 	            	if ("1".equals(data)) {
	 	            		time =  new TimeCount(60000, 1000);
	 	    	    		//开始计时器
	 	    	    		time.start();
	 	    	    		//发送验证码
	 	    	    		sendCode(RegisterActivity.this.phone, code);
						}else{
							Toast.makeText(RegisterActivity.this, "手机号码已经注册过了", Toast.LENGTH_LONG).show();
						}
	 	            }
	 	        }, new Response.ErrorListener() {
	 	            @Override
	 	            public void onErrorResponse(VolleyError error) {
	 	                // Do something when error occurred
	 	            	Toast.makeText(RegisterActivity.this, "接受失败",Toast.LENGTH_LONG).show();
	 	            }
	 	        });
	 	        queue.add(jsonObjectRequest);
	 	    } catch (Exception e) {
	 	        e.printStackTrace();
	 	    }
	 	}
	
	//密码加密传输
	 public static String encryptBASE64(String id) {
	         // Returns null for null or empty input and also when encoding fails; NO_WRAP keeps
	         // the output on one line with no trailing newline, e.g. "abc" gives "YWJj".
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
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.cancel();
		}
		queue.stop();
	}

	//获取验证码的倒计时
	class TimeCount extends CountDownTimer {        
		/**
		 * Changes only huoqu_verification: ticks disable it and show the seconds left, and
		 * finishing enables it again with the retry text.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}        
		@Override        
		public void onFinish() {//计时完毕时触发            
			huoqu_verification.setText("重新验证");            
			huoqu_verification.setClickable(true);        
		}        
		@Override        
		public void onTick(long millisUntilFinished) {//计时过程显示
			huoqu_verification.setClickable(false);
			huoqu_verification.setText(millisUntilFinished / 1000 + "秒");        
		}    
	}
}
