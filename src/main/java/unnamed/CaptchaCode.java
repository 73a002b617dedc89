/*
 * Holds an sc/uc pair and refuses to construct unless both values are present.
 */
package unnamed;

import android.text.TextUtils;

import java.security.InvalidParameterException;

public class CaptchaCode {
    public final String sc;
    public final String uc;

    public CaptchaCode(String sc, String uc) {
        // TextUtils.isEmpty treats null and "" alike, so either form throws
        // InvalidParameterException.
        if (TextUtils.isEmpty(sc) || TextUtils.isEmpty(uc)) {
            throw new InvalidParameterException("invalid sc or uc");
        }
        this.sc = sc;
        this.uc = uc;
    }
}
