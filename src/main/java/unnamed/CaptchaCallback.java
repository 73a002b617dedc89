/*
 * Receives the outcome of a captcha fetch: either an error code or the fetched captcha.
 */
package unnamed;

public interface CaptchaCallback {
    void onError(int errorCode);

    void onSuccess(Captcha captcha);
}
