/*
 * Immutable pair of a captcha code string and its bitmap, both fixed at construction.
 */
package unnamed;

import android.graphics.Bitmap;

public class CaptchaImage {

    private String code;
    private Bitmap image;

    public CaptchaImage(String peusdoCode, Bitmap captchaImage) {
        this.code = peusdoCode;
        this.image = captchaImage;
    }

    public String getCode() {
        return code;
    }

    public Bitmap getImage() {
        return image;
    }
}
