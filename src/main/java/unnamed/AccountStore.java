package unnamed;

import android.os.Bundle;

/**
 * Read by BaseUrlBuilder for login info and by HostUtils2, through SettingsProvider, for the
 * stored host.
 */
public interface AccountStore {
	TktEntity getLoginInfo(String other);
	boolean saveLoginInfo(String other, TktEntity loginEntity);
	boolean saveRtkt(RtktEntity rtktEntity);
	boolean saveBundle(String flag, Bundle bundle);
	boolean saveString(String key, String value);
	boolean saveCredentials(String pwd,String dfp,String pwdVersion);
	RtktEntity getRtkt();
	HostEntity getHostEntity();
}
