/*
 * Runs account-service requests through ApiClient in background tasks and reports each outcome
 * through a typed callback. Most request methods build a TAG from their arguments, with secret
 * values shown as "...", log it, queue a TaskExecutor2 task and return true at once. The task
 * calls the matching ApiClient method, times it, and maps the response to an int code: 0 on
 * success, the server's error code on a failed response, or 1 when an exception is thrown. The
 * callback is then invoked from a finally block. Several flows chain through the callbacks: a
 * failed safe login yields a secucode that refreshSmsCode and checkSecuCodeAndLogin take next, and
 * getUserLogo calls downloadLogo only when its cached file is missing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;

/**
 * Holds the Context, Handler and ApiClient that the request methods share; results reach callers
 * only through the callbacks, never through the boolean each method returns.
 */
public class LocalBasicWsApi {

	/**
	 * Set by the constructor and public, so callers may read or replace it; the request methods
	 * here invoke their callbacks directly instead of posting through it.
	 */
	public Handler handler = null;
	/**
	 * Every request method calls this client from inside its queued task rather than on the
	 * calling thread.
	 */
	public ApiClient client = null;
	public Context context = null;

	/**
	 * Keeps both arguments as given and fetches the client once, so later changes to the context
	 * field do not change client.
	 */
	public LocalBasicWsApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.client = ApiClient.getInstance(context);
	}

	/**
	 * Empty marker that every callback interface here extends, which lets HandlerTask hold any of
	 * them in a single field.
	 */
	public interface Callback2 {

	}

	/**
	 * 账号密码登录回调接口
	 * <p/>
	 * String uid = ""; 用户中心帐号ID
	 * String rtkt = ""; 热票据
	 */
	public static interface LoginCallback extends Callback2 {
		/**
		 * errCode is 0 on success, with uid and rtkt taken from the response; otherwise both are
		 * null and errCode is the server's error code, or 1 after an exception.
		 */
		public void onResult(int errCode, String uid, String rtkt);
	}

	/**
	 * 用户密码登录接口
	 * 参数:
	 * country = 国家号
	 * account = 登录帐号
	 * pwd = 密码
	 */
	public boolean login(String country, String account, String pwd, String appId,
	                     LoginCallback callback) {
		// Encrypted on the calling thread before the task is queued; only pwd2 is captured and
		// sent, and the raw pwd never enters the task.
		final String pwd2 = PwdUtils.encrypt(pwd);

		// The password is written as "..." because TAG goes into every log line and also names the
		// queued task.
		final String TAG = "[login]" + "[account:" + account + "][pwd:" + "..." + "][appId:" + appId + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " login ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				// 1 is the fallback: only the two branches below overwrite it, so it is what the
				// callback gets when client.login or reading the response throws.
				int code = 1;
				String uid = null;
				String rtkt = null;
				// Start of the interval logged as millis; it spans the network call and the
				// parsing of the response.
				long startTime = System.currentTimeMillis();

				try {
					HttpAgent resp = client.login(country, account, pwd2, appId);
					resp.toJsonString();

					long millis = System.currentTimeMillis() - startTime;

					// For a failed response with error code 5, code becomes 5 and uid and rtkt
					// stay null.
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " login failed(" + code + ")");

					} else {
						uid = resp.getString("uid");
						rtkt = resp.getString("rtkt");

						// Set after both strings are read, so an exception from getString leaves
						// code at 1 even if uid was already filled.
						code = 0;
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]"
								+ " login ok(" + uid + ",...)");
					}

				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG
							+ "[millis:" + millis + "]"
							+ " login failed(Exception)", e);

				} finally {
					// Runs in finally, so a non-null callback is called once whether the request
					// succeeded, failed or threw; it runs on the task's thread, not through the
					// Handler.
					if (callback != null) {
						callback.onResult(code, uid, rtkt);
					}
				}
			}
		});
		// The request is only queued here, so true says nothing about its outcome.
		return true;
	}

	/** The login screen's form; the flag is not used by the UAC login. */
	public boolean login(String country, String account, String pwd, String appId, boolean flag,
	                     LoginCallback callback) {
		// Gives the same callback and the same immediate true as the five-argument form.
		return login(country, account, pwd, appId, callback);
	}

	/**
	 * Login with a user of the second account API: its tokens travel in tUserInfo, so the other
	 * arguments are not sent again and no password goes with it.
	 */
	public boolean loginWithThirdParty(String username, String q, String t, String qid, String appId, String tAppName,
	                                   String tAppId, String tUserInfo, String isSkip, LoginSafeCallback callback) {
		// username, q, t, qid and isSkip are ignored, and safePass is sent as an empty string to
		// the safe-password login method below.
		return loginByQihooSafe(appId, tAppName, tAppId, tUserInfo, "", callback);
	}

	/** The re-check screen's form: the SMS code goes with secuCode; the user's tokens travel in tUserInfo. */
	public boolean checkSecuCodeAndLogin(String secuCode, String smsCode, String inputAccount, String q, String t, String qid,
	                                     String appId, String tAppName, String tAppId, String tUserInfo, String isSkip,
	                                     LoginSafeCallback callback) {
		// secuCode and smsCode pass through unchanged; inputAccount, q, t, qid and isSkip are
		// ignored, and safePass is sent as an empty string.
		return checkSecuCodeAndLogin(secuCode, smsCode, appId, tAppName, tAppId, tUserInfo, "", callback);
	}

	/** The bind screen's form: username is the logged-in account, phone the number to bind. */
	public boolean bindPhone(String country, String username, String authToken, String phone, String activateCode,
	                         String uid, String oldPwd, String appId, CodeCallback callback) {
		// The argument order changes here: phone moves to the second slot and username is dropped,
		// to match the eight-argument form's (country, phone, authToken, ...) order.
		return bindPhone(country, phone, authToken, activateCode, uid, oldPwd, appId, callback);
	}

	/**
	 * 保密登录回调接口
	 */
	public static interface LoginSafeCallback extends Callback2 {
		/**
		 * On success uid, account and rtkt are filled while body stays "" and secucode, phone and
		 * email stay null; on failure body holds the raw response and uid, account and rtkt stay
		 * null.
		 */
		public void onResult(int errCode, String body, String uid, String account,
		                     String rtkt, String secucode, String phone, String email);
	}

	/**
	 * 保密用户密码登录接口
	 * 参数:
	 * appid = 应用ID
	 * tappname = 第三方应用标识
	 * tappid = 第三方应用ID
	 * tuserinfo = 第三方应用UID
	 * safepwd = 用户输入密码
	 */
	public boolean loginByQihooSafe(String appId, String tAppName, String tAppId, String tUserInfo, String safePass,
	                                LoginSafeCallback callback) {

		// tUserInfo and safePass are kept out of the log text; the other identifiers are logged as
		// given.
		final String TAG = "[appid:" + appId + "][tappname:" + tAppName + "][tappid:" + tAppId + "][tuseinfo:...]";
		UacLog.debug("LocalBasicWsApi", TAG + " login By Qihoo Safe  ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				String body = "";
				// Stays 1 when the request or the parsing throws.
				int code = 1;

				String uid = null;
				String account = null;
				String rtkt = null;
				String secuCode = null;

				String phone = null;
				String email = null;

				long startTime = System.currentTimeMillis();

				try {
					HttpAgent resp = client.loginByQihooSafe(appId, tAppName, tAppId, tUserInfo, safePass);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;

					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						body = resp.getBodyString();
						// 失败时 data 中带有后续验证所需的 secucode、phone、email
						String output = resp.getString("data");
						// An empty or missing data field leaves secucode, phone and email null, so
						// the callback then has no secucode to pass to the next step.
						if (!StringUtils4.isEmpty(output)) {
							// The data field is itself a JSON string and is parsed into a Bundle
							// before the three keys are read.
							Bundle data = BundleIntentUtils.jsonToBundle(output);
							secuCode = BundleIntentUtils.getBundleString(data, "secucode");
							phone = BundleIntentUtils.getBundleString(data, "phone");
							email = BundleIntentUtils.getBundleString(data, "email");
						}
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " Login By Qihoo Safe failed(" + code + ")");
					} else {
						// Unlike login, code is set before the strings are read, so an exception
						// from getString here reports 0 with only some fields filled.
						code = 0;
						uid = resp.getString("uid");
						account = resp.getString("account");
						rtkt = resp.getString("rtkt");

						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " Login By Qihoo Safe code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" Login By Qihoo Safe failed(Exception)", e);
				} finally {
					// After an exception body is "", code is 1 and every string is null, unless
					// the exception came after a branch had already set some of them.
					if (callback != null) {
						callback.onResult(code, body, uid, account, rtkt, secuCode, phone, email);
					}
				}
			}
		});
		return true;
	}


	/**
	 * 刷新短信验证码回调接口
	 */
	public static interface SmsCodeCallback extends Callback2 {
		/**
		 * secuCode, phone and email are filled only on success, from the response's data field;
		 * body is filled only on failure.
		 */
		public void onResult(int errCode, String body, String secuCode, String phone, String email);
	}

	/**
	 * 刷新短信验证码
	 * 参数:
	 * secucode = 服务器返回的上步操作序列号
	 * appid = 应用ID
	 * tappname = 第三方应用标识
	 * tappid = 第三方应用ID
	 * tuserinfo = 第三方应用UID
	 */
	public boolean refreshSmsCode(String secuCode, String mAppId, String mTAppName, String mTAppId, String mTUserInfo,
	                              SmsCodeCallback callback) {
		// The copy is needed because runTask declares its own local named secuCode, which hides
		// this parameter inside the task; secuCode2 carries the caller's value to the request.
		final String secuCode2 = secuCode;

		final String TAG = "[appid:" + mAppId + "][secucode:" + secuCode2 +
				"][tappname:" + mTAppName + "][tappid:" + mTAppId + "][tuserinfo:...]";
		UacLog.debug("LocalBasicWsApi", TAG + " refresh Sms Code...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				String body = "";
				int code = 1;
				String phone = null;
				// Holds the secucode read from the response, which is what the callback reports;
				// the request itself used secuCode2.
				String secuCode = null;
				String email = null;
				long startTime = System.currentTimeMillis();

				try {
					HttpAgent resp = client.refreshSmsCode(secuCode2, mAppId, mTAppName, mTAppId, mTUserInfo);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;

					// Unlike the login methods, data is read only on success here; a failed
					// refresh reports the body with null secucode, phone and email.
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						body = resp.getBodyString();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " refresh Sms Code failed(" + code + ")");
					} else {
						// code is set to 0 before data is parsed, so an exception during parsing
						// still reports 0 with whatever fields were read.
						code = 0;
						String output = resp.getString("data");
						if (!StringUtils4.isEmpty(output)) {
							Bundle data = BundleIntentUtils.jsonToBundle(output);
							secuCode = BundleIntentUtils.getBundleString(data, "secucode");
							phone = BundleIntentUtils.getBundleString(data, "phone");
							email = BundleIntentUtils.getBundleString(data, "email");
						}
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " refresh Sms Code code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" refresh Sms Code failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(code, body, secuCode, phone, email);
					}
				}
			}
		});
		return true;
	}


	/**
	 * 检查防盗信息(短信验证码)并再次登录
	 * 参数:
	 * secucode = 服务器返回的上步操作序列号
	 * smscode = 要验证的短信验证码
	 * appid = 应用ID
	 * tappname = 第三方应用标识
	 * tappid = 第三方应用ID
	 * tuserinfo = 第三方应用UID
	 * safepwd = 用户输入密码
	 * <p/>
	 * String uid = ""; 用户中心帐号ID
	 * String rtkt = ""; 热票据
	 */
	public boolean checkSecuCodeAndLogin(String mSecuCode, String smsCode, String appId, String tAppName, String tAppId, String tUserInfo,
	                                     String safePass, LoginSafeCallback callback) {

		// The secucode is logged as given, while the SMS code and tUserInfo appear as "...".
		final String TAG = "[appid:" + appId + "][secucode:" + mSecuCode + "][smscode:...][tappname:" + tAppName + "][tappid:" + tAppId + "][tuserinfo:...]";
		UacLog.debug("LocalBasicWsApi", TAG + " check SecuCode And Login...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				String body = "";
				int code = 1;

				String uid = null;
				String account = null;
				String rtkt = null;
				// This is kept separate from the captured mSecuCode so the request always sends the
				// caller's code. It only receives the server's new secucode, which is read on
				// failure for the next verification step.
				String respSecuCode = null;

				String phone = null;
				String email = null;

				long startTime = System.currentTimeMillis();

				try {
					// Sends the caller's mSecuCode together with the SMS code; safePass is empty
					// when this is reached through the re-check screen's form above.
					HttpAgent resp = client.checkSecuCodeAndLogin(mSecuCode, smsCode, appId, tAppName, tAppId, tUserInfo, safePass);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;

					// On failure the server's data may carry a new secucode, phone and email,
					// which the callback receives in its secucode, phone and email slots.
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						body = resp.getBodyString();
						String output = resp.getString("data");
						if (!StringUtils4.isEmpty(output)) {
							Bundle data = BundleIntentUtils.jsonToBundle(output);
							respSecuCode = BundleIntentUtils.getBundleString(data, "secucode");
							phone = BundleIntentUtils.getBundleString(data, "phone");
							email = BundleIntentUtils.getBundleString(data, "email");
						}
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " Login By Qihoo Safe failed(" + code + ")");
					} else {
						// As in the safe login, uid, account and rtkt are read after code is set
						// to 0.
						code = 0;

						uid = resp.getString("uid");
						account = resp.getString("account");
						rtkt = resp.getString("rtkt");

						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " Login By Qihoo Safe code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" Login By Qihoo Safe failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(code, body, uid, account, rtkt, respSecuCode, phone, email);
					}
				}
			}
		});
		return true;
	}

	/**
	 * 只返回结果码的回调接口
	 */
	public static interface CodeCallback extends Callback2 {
		/**
		 * errCode is 0 on success, the server's error code on a failed response, or 1 if the
		 * request threw.
		 */
		public void onResult(int errCode);
	}

	/**
	 * 绑定手机号
	 * 参数:
	 * country = 国家号
	 * phone = 手机号
	 * activatecode = 短信验证码
	 * uid = 要绑定的用户UID
	 * pwd = 用户密码
	 * appid = 应用ID
	 */
	public boolean bindPhone(String country, String phone, String authToken, String activateCode,
	                         String uid, String oldPwd, String appId, CodeCallback callback) {

		// Encrypted before queuing, like the login password; only oldPwd2 enters the task and is
		// sent.
		final String oldPwd2 = PwdUtils.encrypt(oldPwd);

		// activateCode and the password are written as "..."; phone, country, uid and appId appear
		// as given, and authToken is not logged.
		final String TAG = "[phone:" + phone + "][country:" + country + "][activateCode:...][uid:" + uid + "][pwd:...][appId:" + appId + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " bind phone ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int code = 1;
				long startTime = System.currentTimeMillis();

				try {
					HttpAgent resp = client.bindPhone(country, phone, authToken, activateCode, uid, oldPwd2, appId);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;

					// Only the code is reported; no body or data from the response is passed on.
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " bind phone failed(" + code + ")");

					} else {
						code = 0;
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " bind phone code ok");
					}

				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" bind phone failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(code);
					}
				}
			}
		});
		return true;
	}

	/**
	 * get the activate code to bind phone
	 * 参数:
	 * country = 国家号
	 * phone = 手机号
	 * appid = 应用ID
	 * captchakey = 验证码
	 * captchacode = 验证码输入内容
	 */
	public boolean getBindPhoneActivateCode(String country, String phone, String mAppId,
	                                        String captchakey, String captchacode, CodeCallback callback) {

		// captchakey and captchacode are logged as given, unlike the SMS codes and passwords
		// elsewhere.
		final String TAG = "[phone:" + phone + "][country:" + country + "][appId:" + mAppId +
				"][captchakey:" + captchakey + "][captchacode:" + captchacode + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " bind phone get activate code Safe...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int code = 1;
				long startTime = System.currentTimeMillis();

				try {
					HttpAgent resp = client.getBindPhoneActivateCode(country, phone, mAppId, captchakey, captchacode);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;

					// Failure reports only getErrorCode(); the body of the response is not read.
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" bind phone get activate Safe code failed("+ code+")");


					} else {
						code = 0;
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" bind phone get activate Safe code ok");
					}

				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" bind phone get activate code Safe failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(code);
					}
				}
			}
		});
		return true;
	}

	/**
	 * 找回密码: 输入手机号后获取验证码
	 * 参数:
	 * country = 国家号
	 * phone = 手机号
	 * appid = 应用ID
	 * captchakey = 验证码
	 * captchacode = 验证码输入内容
	 */
	public boolean getFindPwdActivateCode(String country, String phone, String mAppId,
	                                      String captchakey, String captchacode, CodeCallback callback) {

		final String TAG = "[phone:" + phone + "][country:" + country + "][appId:" + mAppId +
				"][captchakey:" + captchakey + "][captchacode:" + captchacode + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " findpwd phone get activate code Safe...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int code = 1;
				long startTime = System.currentTimeMillis();

				try {
					// Same flow as getBindPhoneActivateCode, differing only in the ApiClient
					// method called and the log text.
					HttpAgent resp = client.getFindPwdActivateCode(country, phone, mAppId, captchakey, captchacode);
					resp.toJsonString();

					long millis = System.currentTimeMillis() - startTime;
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" findpwd phone get activate Safe code failed("+ code+")");


					} else {
						code = 0;
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" findpwd phone get activate Safe code ok");
					}

				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" findpwd phone get activate code Safe failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(code);
					}
				}
			}
		});
		return true;
	}

	/**
	 * 找回密码: 输入短信验证码和新密码后设置新密码
	 * 参数:
	 * country = 国家号
	 * phone = 用户手机号
	 * activatecode = 短信验证码
	 * pwd = 新密码
	 * appid = 应用ID
	 */
	public boolean resetPwdByPhone(String country, String phone,
	                               String activateCode, String mPwd, String appId, CodeCallback callback) {

		// The new password goes through PwdUtils.encrypt before queuing, and only pwd2 enters the
		// task.
		final String pwd2 = PwdUtils.encrypt(mPwd);

		// country is sent but not logged; activateCode and the password are written as "...".
		final String TAG = "[phone:" + phone + "][activateCode:...][pwd:...][appId:" + appId + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " findpwd phone set pwd ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int code = 1;
				long startTime = System.currentTimeMillis();

				try {
					HttpAgent resp = client.resetPwdByPhone(country, phone, activateCode, pwd2, appId);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;

					// The response carries nothing the callback uses, so code 0 is the only sign
					// that the new password was accepted.
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" findpwd phone set pwd failed("+ code+")");


					} else {
						code = 0;
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" findpwd phone set pwd ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" findpwd phone set pwd failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(code);
					}
				}
			}
		});
		return true;
	}

	/**
	 * 验证码图片回调接口
	 */
	public static interface BitmapCallback extends Callback2 {
		/**
		 * bmp is null whenever errCode is not 0, and it can also be null with errCode 0 when the
		 * body is missing or cannot be decoded.
		 */
		public void onResult(int errCode, Bitmap bmp);
	}

	/**
	 * Fetches a captcha image and decodes it into a Bitmap inside the task; ck, cf, type and
	 * answer_type are passed to the client unchanged.
	 */
	public boolean getCaptchaImg(String appId, String ck, String cf, String type, String answer_type,
	                             BitmapCallback callback) {

		final String TAG = "[appid:" + appId + "][captchaKey:" + ck + "][width:" + cf + "][height:" + type + "][length:" + answer_type + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " getCaptchaImg...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int code = 1;
				Bitmap bmp = null;
				long startTime = System.currentTimeMillis();

				try {
					HttpAgent resp = client.getCaptchaImg(appId, ck, cf, type, answer_type);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;

					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" getCaptchaImg failed("+ code+")");

					} else {
						code = 0;
						// Here the body is raw image bytes rather than JSON fields;
						// BitmapFactory.decodeByteArray returns null for bytes it cannot decode,
						// and code stays 0 in that case.
						byte[] bytes = resp.getBody();
						if (bytes != null) {
							bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						}
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" getCaptchaImg code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" getCaptchaImg failed(Exception)", e);
				} finally {
					if (callback != null) {
						callback.onResult(code, bmp);
					}
				}
			}
		});
		return true;
	}


	/**
	 * 客户端获取应用配置接口
	 * 参数:
	 * appid = 应用ID
	 */
	public boolean getAppInfo(String appId, BundleCallback callback) {

		final String TAG = "[getAppInfo]" + "[appId:" + appId + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " get appInfo ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int code = 1;
				Bundle bundle = null;
				long startTime = System.currentTimeMillis();

				try {
					// Same request, log and single-callback pattern as the login methods, with a
					// Bundle as the payload.
					HttpAgent resp = client.getAppInfo(appId);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get app info failed(" + code + ")");

					} else {
						// bundle is whatever resp.getBundle() returns, so its keys are those of
						// the response; it stays null on failure or after an exception.
						bundle = resp.getBundle();
						code = 0;
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get app info ok(" + bundle + ")");
					}

				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" get app info failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(code, bundle);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Shared by getAppInfo and getBasicUserInfo; bundle is set only on success.
	 */
	public static interface BundleCallback extends Callback2 {
		public void onResult(int errCode, Bundle bundle);
	}

	/**
	 * 通过头像的URL获取本地文件路径
	 */
	public static interface LogoUrlCallback extends Callback2 {
		/**
		 * logoPath is a local file path when errCode is 0 and null when the download fails.
		 */
		public void onResult(int errCode, String logoPath);
	}

	/**
	 * Serves the logo from a local cache file when one exists; otherwise it downloads the logo
	 * through downloadLogo and saves it to that file before reporting the path.
	 */
	public boolean getUserLogo(String uid, String logoUrl, final LogoUrlCallback callback) {

		final String TAG = "[logoUrl:" + logoUrl + "][uid:" + uid + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " get User Logo ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {

				long startTime = System.currentTimeMillis();
				// 创建头像保存路径
				final String logoPath = PhotoUtil.getCachedHeadPath(logoUrl);
				final File file = new File(logoPath);

				// A missing file queues a second task through downloadLogo; this task then ends,
				// and the callback runs later from the download's response.
				if (!file.exists()) {
					downloadLogo(logoUrl, new ImageCallback() {
						public void onResult(int code, byte[] bytes) {

							long millis = System.currentTimeMillis() - startTime;
							UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get User Logo  result(" + code + ")");

							if (callback != null) {
								if (code == 0) {
									// The reported path is whatever saveHeadFile returns, not
									// file's path directly.
									String localFile = PhotoUtil.saveHeadFile(file, bytes);
									callback.onResult(code, localFile);

								} else {
									callback.onResult(code, null);
								}
							}
						}
					});
				} else if (callback != null) {
					// Cache hit: reports 0 with the absolute path, without a network call or a
					// timing log.
					callback.onResult(0, file.getAbsolutePath());
				}
			}
		});
		return true;
	}

	/**
	 * 客户端获取通行证头像接口(可公用)
	 * <p/>
	 * 参数:
	 * logoUrl = 头像的URL
	 */
	public static interface ImageCallback extends Callback2 {
		/**
		 * bytes is the downloaded body; when the download throws, errCode is 1 and bytes is null.
		 */
		public void onResult(int errCode, final byte[] bytes);
	}

	/**
	 * Downloads raw bytes from logoUrl with HttpTransporter instead of ApiClient; the response
	 * callback, not this task, reports the result.
	 */
	public boolean downloadLogo(String logoUrl, final ImageCallback callback) {

		final String TAG = "[logoUrl:" + logoUrl + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " download logo ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				long startTime = System.currentTimeMillis();

				try {
					// The code comes straight from HttpTransporter's response callback, not from
					// HttpAgent.getErrorCode; getUserLogo treats 0 from here as success.
					HttpTransporter.getInstance().download(logoUrl, new HttpTransporter.ResponseCallback() {
						public void onResponse(int code, byte[] bytes) {

							long millis = System.currentTimeMillis() - startTime;
							UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " download logo result(" + code + ")");

							if (callback != null) {
								callback.onResult(code, bytes);
							}
						}
					}, null);

				} catch (Throwable e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]"+" download logo failed(Throwable)", e);

					if (callback != null) {
						callback.onResult(1, null);
					}
				}
			}
		});
		return true;
	}

	/**
	 *  自定义 Handler 任务。
	 */
	static public abstract class HandlerTask {

		private String tag = null;
		private Handler handler = null;
		/**
		 * Used only as a gate: execute() runs only when this is non-null, and this class never
		 * invokes the callback itself.
		 */
		private Callback2 callback = null;

		public HandlerTask(String tag, Handler handler, Callback2 callback) {
			this.handler = handler;
			this.tag = tag;
			this.callback = callback;
		}

		/**
		 *  有 Handler 时在其所在线程执行任务，否则直接执行。
		 */
		public void dispatch() {
			// Without a Handler, execute() runs synchronously on the calling thread.
			if (handler == null) {
				if (callback != null) {
					execute();
				}

			} else {
				// dispatch to the thread which it belongs to.
				handler.post(new TaskExecutor2.NamedTask(tag) {
					@Override
					public void runTask() {
						if (HandlerTask.this.callback != null) {
							HandlerTask.this.execute();
						}
					}
				});
			}
		}

		/**
		 * Subclasses put their work here; dispatch decides the thread and whether it runs at all.
		 */
		protected abstract void execute();
	}

	/**
	 *  获取 AccessToken 的回调接口
	 */
	public static interface TokenCallback extends Callback2 {
		/**
		 * openId and accessToken are both non-empty only when errCode is 0; expires is the parsed
		 * expires_in value and stays 0 when it is not read.
		 */
		public void onResult(int errCode, String openId, String accessToken, String refreshToken, long expires);
	}

	public boolean getAccessToken(String uid, String tkt, String appId, String scope, final TokenCallback callback) {

		final String TAG = "[uid:" + uid + "][tkt:...][appId:" + appId + "][scope:" + scope + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " get token ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int resultCode = 1;
				String openid = null, accessToken = null, refreshToken = null;
				long expires = 0;
				long startTime = System.currentTimeMillis();
				try {
					// Uses the client's implicit token request with the user's uid and tkt.
					HttpAgent resp = client.getTokenImplicit(uid, tkt, appId, scope);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;
					if (!resp.isSuccess()) {
						resultCode = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get token implicit failed(" + resultCode + ")");
					} else {
						openid = resp.getString("openid");
						accessToken = resp.getString("access_token");
						refreshToken = resp.getString("refresh_token");
						// expires_in is read as a string and parsed; a missing or non-numeric
						// value throws, which leaves resultCode at 1 while openid and the tokens
						// already read are still passed to the callback.
						expires = Long.valueOf(resp.getString("expires_in"));

						// A successful response is still rejected when openid or access_token is
						// empty: for example, openid "" with any token gives resultCode 1007.
						if (StringUtils4.isEmpty(openid) || StringUtils4.isEmpty(accessToken)) {
							resultCode = 1007;
							UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get token implicit invalid(" + openid + ",...,...," + expires + ")");
						} else {
							resultCode = 0;
							UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get token implicit ok(" + openid + ",...,...," + expires + ")");
						}
					}

				} catch (Exception e) {
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "] get token implicit failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(resultCode, openid, accessToken, refreshToken, expires);
					}
				}
			}
		});
		return true;
	}

	public static interface QihooTokenCallback extends Callback2 {
		/**
		 * All five strings start as "", so on failure or after an exception the callback gets
		 * empty strings rather than null.
		 */
		public void onResult(int errCode, String rtnmsg, String taccesstoken, String tuid, String tcookie, String qcookie);
	}

	/**
	 * Requests the rtnmsg, taccesstoken, tuid, tcookie and qcookie fields for a signed-in uid and
	 * tkt; account and scope go to the client as given.
	 */
	public boolean getQihooToken(String appId, String uid, String tkt, String account, String scope, final QihooTokenCallback callback) {

		// TAG labels scope as tappname and leaves account out.
		final String TAG = "[appid:" + appId + "][uid:" + uid + "][tkt:...][access_token:...][tappname:" + scope + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " getQihooToken...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int resultCode = 1;
				String rtnmsg = "";
				String taccesstoken = "";
				String tuid = "";
				String tcookie = "";
				String qcookie = "";
				long startTime = System.currentTimeMillis();
				try {
					HttpAgent resp = client.getQihooToken(appId, uid, tkt, account, scope);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;
					if (!resp.isSuccess()) {
						resultCode = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " getQihooToken failed(" + resultCode + ")");
					} else {
						// Each field is replaced with whatever getString returns, so a field
						// missing from the response no longer holds the "" default.
						resultCode = 0;
						rtnmsg = resp.getString("rtnmsg");
						taccesstoken = resp.getString("taccesstoken");
						tuid = resp.getString("tuid");
						tcookie = resp.getString("tcookie");
						qcookie = resp.getString("qcookie");

						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " getQihooToken code ok");
					}

				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " getQihooToken failed(Exception)", e);

				} finally {
					if (callback != null) {
						callback.onResult(resultCode, rtnmsg, taccesstoken, tuid, tcookie, qcookie);
					}
				}
			}
		});
		return true;
	}

	/**
	 * 客户端获取用户基本资料
	 * 参数:
	 * uid = 用户中心帐号ID
	 * tkt = 票据
	 * appid = 应用ID
	 */
	public boolean getBasicUserInfo(String uid, String tkt, String appId, final BundleCallback callback) {

		final String TAG = "[getBasicUserInfo]" + "[uid:" + uid + "][tkt:...][appId:" + appId + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " get basic user info ...");
		TaskExecutor2.execute(new TaskExecutor2.NamedTask(TAG) {
			@Override
			public void runTask() {
				int code = 1;
				Bundle bundle = null;
				long startTime = System.currentTimeMillis();
				try {
					// Same request-and-bundle flow as getAppInfo, keyed by uid and tkt as well as
					// appId.
					HttpAgent resp = client.getBasicUserInfo(uid, tkt, appId);
					resp.toJsonString();

					long millis = System.currentTimeMillis() - startTime;
					if (!resp.isSuccess()) {
						code = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get basic user info failed(" + code + ")");
					} else {
						// On success the whole bundle is logged, so the log shows its contents.
						bundle = resp.getBundle();
						code = 0;
						UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get basic user info ok(" + bundle + ")");
					}

				} catch (Exception e) {
					long millis = System.currentTimeMillis() - startTime;
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get basic user info failed(Exception)", e);
				} finally {
					if (callback != null) {
						callback.onResult(code, bundle);
					}
				}
			}
		});
		return true;
	}


	public static interface StringCallback extends Callback2 {
		/**
		 * code is the authorization code when errCode is 0; with 5001 it is the empty or null
		 * value the response gave.
		 */
		public void onResult(int errCode, String code);
	}

	public boolean getAuthCode(String uid, String tkt, String appId, String scope, final StringCallback callback) {

		final String TAG = "[uid:" + uid + "][tkt:...][appId:" + appId + "][scope:" + scope + "]";
		UacLog.debug("LocalBasicWsApi", TAG + " get auth code ...");
		// Queued as a plain Runnable instead of a NamedTask; TAG is used here only in the logs.
		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				int resultCode = 1;
				String code = null;
				long startTime = System.currentTimeMillis();
				try {
					HttpAgent resp = client.getAuthCode(uid, tkt, appId, scope);
					resp.toJsonString();
					long millis = System.currentTimeMillis() - startTime;
					if (!resp.isSuccess()) {
						resultCode = resp.getErrorCode();
						UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get auth code failed(" + resultCode + ")");
					} else {
						code = resp.getString("code");

						// A successful response with an empty code becomes 5001; for example, code
						// "" gives 5001 and "" is passed to the callback.
						if (StringUtils4.isEmpty(code)) {
							resultCode = 5001;
							UacLog.error("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get auth code invalid(" + code + ")");
						} else {
							resultCode = 0;
							UacLog.info("LocalBasicWsApi", TAG + "[millis:" + millis + "]" + " get auth code ok(" + code + ")");
						}
					}

				} catch (Exception e) {
					UacLog.errorWithThrowable("LocalBasicWsApi", TAG + "] get auth code failed(Exception)", e);
				} finally {
					// As elsewhere, the callback runs once from finally; after an exception
					// resultCode is 1.
					if (callback != null) {
						callback.onResult(resultCode, code);
					}
				}
			}
		});
		return true;
	}


}
