package unnamed;

import android.os.Bundle;

/**
 * Where the account part keeps its state: the logged-in user per appId (SqliteProvider), the
 * system account's rtkt and user info (SystemAccountProvider), the account host (SettingsProvider),
 * and all three joined (CompositeProvider). Read by BaseUrlBuilder for login info and by HostUtils2,
 * through SettingsProvider, for the stored host. A store answers only what it keeps: every other
 * read gives null and every other write false.
 */
public interface AccountStore {
	default TktEntity getLoginInfo(String other) {
		return getUser(other);
	}
	default boolean saveLoginInfo(String other, TktEntity loginEntity) {
		return putUser(other, loginEntity);
	}
	default boolean saveRtkt(RtktEntity rtktEntity) {
		return putRtkt(rtktEntity);
	}
	default boolean saveBundle(String flag, Bundle bundle) {
		return false;
	}
	default boolean saveString(String key, String value) {
		return false;
	}
	default boolean saveCredentials(String pwd,String dfp,String pwdVersion) {
		return false;
	}
	default RtktEntity getRtkt() {
		return null;
	}
	default HostEntity getHostEntity() {
		return null;
	}
	default TktEntity getUser(String appId) {
		return null;
	}
	default boolean putUser(String appId, TktEntity user) {
		return false;
	}
	/** Forgets the user logged in for appId (logout). */
	default boolean removeUser(String appId) {
		return false;
	}
	default boolean putRtkt(RtktEntity entity) {
		return false;
	}
	default boolean updateUser(String key, String value) {
		return false;
	}
	default boolean putUserItem(String user, String key, String value) {
		return false;
	}
	default boolean putUserInfo(String uid, Bundle userInfo) {
		return false;
	}
	default HostEntity getHost() {
		return getHostEntity();
	}
}
