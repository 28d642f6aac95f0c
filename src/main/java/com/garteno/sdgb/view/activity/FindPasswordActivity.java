/*
 * Drives a password-reset screen: the user enters an account (a phone number or an email address),
 * asks for a verification code, then submits a new password. The send button first asks the server
 * whether the account exists. It then either requests an SMS code through SMSSDK, or asks the
 * server for an email code, whose value comes back and is kept in local_validate_num. The submit
 * button validates the form and shows a progress dialog; phone accounts then submit the code to
 * SMSSDK, whose result passes through handler to requestResetPassword, while email accounts call
 * requestResetPassword directly. The three HTTP requests share infoRequestFlag, and every request
 * reads account and account_type as last set by setUIdata.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.utils.ZZTimeCount;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

@InjectLayer(R.layout.ac_find_password)
public class FindPasswordActivity extends BaseActivity {

	/**
	 * Cached copies of the input fields, overwritten by the focus listeners and by setUIdata; the
	 * requests and checks read these copies, not the fields.
	 */
	private String account = "";
	private String password = "";
	/**
	 * "1" when the account text has no '@', "2" otherwise; set only in setUIdata, so it is null
	 * until a button is pressed.
	 */
	private String account_type;
	@InjectAll
	Views v;
	/**
	 * Set true just before each request and cleared by the first matching callback, which makes
	 * each callback act once; getIsContinue returns it, and starting a new request resets it for
	 * whichever request is pending.
	 */
	private boolean infoRequestFlag;
	private ProgressDialog proDialog;
	private ZZTimeCount timer1;
	/**
	 * Code value returned by the email-code request; stays empty until that request succeeds, and
	 * checkForm compares the typed code against it for email accounts.
	 */
	private String local_validate_num = "";

	@InjectInit
	private void init() {
		//使用ＳＨＡＲＥＳDK ,ShareSDK的初始化方法,一般在Activity或者Application中进行初始化即可
		ShareSDK.initSDK(this);
		// Built once here so showProDialog and every dismiss path work on the same dialog.
		proDialog = new ProgressDialog(this);
		v.tv_title.setText("找回密码");

		v.rl_back.setVisibility(View.VISIBLE);
		// Leaving a field only shows a hint toast and never blocks submission; checkForm repeats
		// the same rules when the user submits.
		v.et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					account = FindPasswordActivity.this.v.et_account.getText()
							.toString();
					if (!StringUtils.isM_PhoneNum(account)
							&& !StringUtils.isEmail(account)) {
						AppInfo.toast.show("账号格式不正确", 500);
					}
				}
			}
		});
		v.et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					password = FindPasswordActivity.this.v.et_password
							.getText().toString();
					if (!StringUtils.isPassword(password)) {
						AppInfo.toast.show("密码为6-12位数字或字母组合", 500);
					}
				}
			}
		});
		// Compares against the cached password, which is updated only when the password field
		// loses focus or setUIdata runs.
		v.et_repassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String rePassword = FindPasswordActivity.this.v.et_repassword
							.getText().toString();
					if (!StringUtils.isEquals(rePassword, password)) {
						AppInfo.toast.show("两次密码不一致", 500);
					}
				}

			}
		});

        // Packs event, result and data into a Message and posts it to handler, which was created
        // with the activity, so handleMessage runs on the main thread.
        EventHandler eh=new EventHandler(){

                @Override
                public void afterEvent(int event, int result, Object data) {

                    Message msg = new Message();
                    msg.arg1 = event;
                    msg.arg2 = result;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }

            };
            // Registered once per activity and removed by unregisterAllEventHandler in onDestroy.
            SMSSDK.registerEventHandler(eh);

    }

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_send_validate_num:
			// Re-reads the fields so the checks use the current text rather than what the focus
			// listeners last saw.
			setUIdata();
			if (StringUtils.isEmpty(account)) {
				AppInfo.toast.show("请填写您的账号", 500);
			} else if (!StringUtils.isM_PhoneNum(account)
					&& !StringUtils.isEmail(account)) {
				AppInfo.toast.show("账号格式不正确", 500);
			} else {
				// A code is sent only after the server confirms the account exists; see
				// checkUserExists and sendValidateNum.
				checkUserExists();
			}

			break;
		case R.id.btn_register:
			setUIdata();
			if (checkForm()) {
				// The dialog is shown before checkCode; failure paths in checkCode, handler and
				// onUiThread each dismiss it.
				showProDialog();
				checkCode();
			}
			break;

		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_right:
			startActivity(new Intent(this,LoginActivity.class));
			break;

		default:
			break;
		}
	}

	private void setUIdata() {
		account = v.et_account.getText().toString();
		if (account.indexOf("@") < 0) {
			account_type = "1";
		} else {
			account_type = "2";
		}
		password = v.et_password.getText().toString();
	}

	/**
	 * Checks the rules in order and toasts only the first one that fails, returning true only when
	 * all pass. Only email accounts compare the typed code with local_validate_num here; phone
	 * codes are checked later by SMSSDK.
	 */
	private boolean checkForm() {
		boolean valid = false;
		if (StringUtils.isEmpty(account)) {
			AppInfo.toast.show("请填写您的账号", 500);
		} else if (StringUtils.isEmpty(password)) {
			AppInfo.toast.show("请填写您的新密码", 500);
		} else if (!StringUtils.isPassword(password)) {
			AppInfo.toast.show("密码为6-12位数字或字母组合", 500);
		} else {
			String rePassword = v.et_repassword.getText().toString();
			if (!StringUtils.isEquals(rePassword, password)) {
				AppInfo.toast.show("两次密码不一致", 500);
			} else {
				if (account_type == "2"
						&& !StringUtils.isEquals(local_validate_num, v.et_validate_num.getText()
								.toString())) {
					AppInfo.toast.show("验证码有误", 500);
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * 
	 * @Title: requestResetPassword
	 * @Description: TODO 找回密码
	 * 
	 */

	private void requestResetPassword() {
		// Request body: login name, new password and the typed code, kept in insertion order by
		// LinkedHashMap.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginname", account);
		params.put("password", password);
		params.put("validate_code", v.et_validate_num.getText().toString());

		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_RESET_PASSWORD);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/editPassword.do", params, config_info,
				new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_RESET_PASSWORD:
							// The flag is cleared before parsing, so a repeated callback for this
							// request does nothing.
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									Gson gson = new Gson();
									Map<String, String> map = null;
									try {
										map = gson.fromJson(
												status.getContentAsString(),
												new TypeToken<Map<String, String>>() {
												}.getType());
									} catch (JsonSyntaxException e) {
										// 非 JSON 的回答同连接超时
									}
									// Success needs parsed JSON whose "code" is "0"; a null or
									// non-JSON body is reported as a timeout, and any other JSON
									// reply shows its "message".
									String code = map == null ? null : map.get("code");
									if (StringUtils.isEquals("0", code)) {
										onUiThread(0, null);
									} else {
										onUiThread(-1, map == null ? "连接超时" : map.get("message"));
									}
								} else {
									onUiThread(-1, "连接超时");

								}
							}
							break;

						default:
							break;
						}

					}

					@Override
					public boolean getIsContinue() {
						return infoRequestFlag;
					}
				});

	}

	/**
	 * 
	 * @Title: onUiThread
	 * @Description: 在UI线程中提示请求结果并关闭进度框
	 * 
	 */
	public void onUiThread(final int code, final String message) {
		// Moves the result onto the UI thread: 0 shows the success dialog, -1 toasts the message,
		// and any other value, such as 1 from the email-code request, only closes the progress
		// dialog, which happens in every case.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (code) {
				case 0:
					showDialog();
					break;
				case -1:
					AppInfo.toast.show(message, 500);
				default:
					break;
				}
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
		});

	}

	/**
	 * 
	 * @Title: checkCode
	 * @Description: TODO 检查验证码
	 * 
	 */

	private void checkCode() {
		// An empty or whitespace-only code stops here and closes the progress dialog opened in
		// click.
		if (StringUtils.isEmpty(v.et_validate_num.getText().toString().trim())) {
			AppInfo.toast.show("请输入验证码", 500);
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
		} else if (StringUtils.isEquals("2", account_type)) {// 邮箱验证码已在checkForm中核对
			requestResetPassword();
		} else {
			// Passes "86" as the country code with the account as the phone number; the outcome
			// comes back through afterEvent and handler, not as a return value.
			SMSSDK.submitVerificationCode("86", account,
					v.et_validate_num.getText().toString());
		}

	}

	@SuppressLint("HandlerLeak")
	 Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            int event = msg.arg1;
	            int result = msg.arg2;
	            Object data = msg.obj;
	            Log.e("event", "event=" + event);
	            if (result == SMSSDK.RESULT_COMPLETE) {
	                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
					requestResetPassword();
				
	                }else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){//获取验证码成功
	                	AppInfo.toast.show("验证码已发送", 500);
	                }else if (event == 1){//返回支持发送验证码的国家列表
	                	AppInfo.toast.show("获取国家列表成功", 500);
	                	
	                }
	            } else {
	            	if(result == SMSSDK.RESULT_ERROR){
	            		 AppInfo.toast.show("验证码错误", 500);
	            	}
	            	if (proDialog != null && proDialog.isShowing()) {
	            		proDialog.dismiss();
	            	}
	                ((Throwable)data).printStackTrace();
	            }
	           
	        }
	    };

	@Override
	protected void onDestroy() {
		// Detaches the handler registered in init so SMSSDK no longer posts results to this
		// activity.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("恭喜您密码重置成功");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closes this screen, then opens the login screen once the user confirms the
				// success message.
				FindPasswordActivity.this.finish();
				startActivity(new Intent(FindPasswordActivity.this,
						LoginActivity.class));
			}
		});
		builder.show();

	}

	private void showProDialog() {
		proDialog.setMessage("请稍后");
		// Not cancelable, so only the code paths above can close it while a request runs.
		proDialog.setCancelable(false);
		proDialog.show();
	}

	/**
	 * 
	 * @Title: checkUserExists
	 * @Description: TODO 检查用户是否存在
	 */
	private void checkUserExists() {
		// Sends only the login name; a reply whose code is "0" leads on to sendValidateNum, and
		// any other reply toasts a message and closes the progress dialog if it is showing.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginname", account);

		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_CHECK_USER_EXISTS);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/checkUser.do", params, config_info,
				new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_CHECK_USER_EXISTS:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									Gson gson = new Gson();
									Map<String, String> map = null;
									try {
										map = gson.fromJson(
												status.getContentAsString(),
												new TypeToken<Map<String, String>>() {
												}.getType());
									} catch (JsonSyntaxException e) {
										// 非 JSON 的回答同连接超时
									}

									// Same decoding as in requestResetPassword: a missing or
									// non-JSON body counts as a timeout.
									String code = map == null ? null : map.get("code");
									if (StringUtils.isEquals("0", code)) {
										sendValidateNum();
									} else {
										AppInfo.toast.show(
												map == null ? "连接超时" : map.get("message"), 500);
										if (proDialog != null
												&& proDialog.isShowing()) {
											proDialog.dismiss();
										}
									}
								} else {
									AppInfo.toast.show("连接超时", 500);
									if (proDialog != null
											&& proDialog.isShowing()) {
										proDialog.dismiss();
									}

								}
							}
							break;

						default:
							break;
						}
					}

					@Override
					public boolean getIsContinue() {
						return infoRequestFlag;
					}
				});

	}

	/**
	 * Picks the SMS or email channel from account_type, then starts a ZZTimeCount on the send
	 * button built with 60000 ms and 1000 ms.
	 */
	private void sendValidateNum() {
		if (StringUtils.isEquals("1", account_type)) {
			sendPhoneValidateNum();
		} else {
			sendEmailValidateNum();
		}
		timer1 = new ZZTimeCount(60000L, 1000L, this,
				v.btn_send_validate_num);
		timer1.start();
	}

	/**
	 * 
	 * @Title: sendPhoneValidateNum
	 * @Description: TODO 发送手机验证码
	 */
	private void sendPhoneValidateNum() {
		// Validates the field text directly rather than the cached account before asking SMSSDK
		// for a code.
		if (!StringUtils.isM_PhoneNum(v.et_account.getText().toString())) {
			AppInfo.toast.show("手机号码格式不正确", 500);
		} else {
			SMSSDK.getVerificationCode("86", v.et_account.getText().toString());
		}

	}

	/**
	 * 
	 * @Title: sendEmailValidateNum
	 * @Description: TODO 发送邮箱验证码
	 */

	private void sendEmailValidateNum() {
		// Sends the account together with its type to the server, which returns the code in its
		// reply.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("account", account);
		params.put("type", account_type);

		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_VALICODE);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getPhoneValiCode.do", params, config_info,
				new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_VALICODE:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									Gson gson = new Gson();
									Map<String, String> map = null;
									try {
										map = gson.fromJson(
												status.getContentAsString(),
												new TypeToken<Map<String, String>>() {
												}.getType());
									} catch (JsonSyntaxException e) {
										// 非 JSON 的回答同连接超时
									}

									String code = map == null ? null : map.get("code");
									if (StringUtils.isEquals("0", code)) {
										// Keeps the returned code so checkForm can compare the
										// typed code against it before the reset request.
										local_validate_num = map.get("validate_code");
										
										onUiThread(1, null);
									} else {
										onUiThread(-1, map == null ? "连接超时" : map.get("message"));
									}
								} else {
									onUiThread(-1, "连接超时");
								}
							}
							break;

						default:
							break;
						}

					}

					@Override
					public boolean getIsContinue() {
						return infoRequestFlag;
					}
				});
	}

	class Views {
		EditText et_account, et_validate_num, et_password, et_repassword;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;
		TextView tv_title;
		@InjectBinder(listeners = OnClick.class, method = "click")
		Button btn_send_validate_num, btn_register;
	}
}
