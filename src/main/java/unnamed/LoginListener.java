/*
 * Receives the outcome of a login attempt: success, a general failure, a demand for a captcha or
 * for verification, an email hint, or an error with details.
 */
package unnamed;

import org.json.JSONObject;

public interface LoginListener {
    void onFailure(int errorType, int errorCode, String errorMessage, JSONObject errorDetail);

    void onEmailHint(String loginEmail, String mailHostUrl);

    void onErrorDetail(int errorCode, String errorMessage, JSONObject errorDetail);

    void onLoginSuccess(LoginResult loginResult);

    void onNeedCaptcha();

    void onNeedVerify();
}
