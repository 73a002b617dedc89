/*
 * Chooses the ordered list of account-server hosts to try. HostResolver.getHosts uses the domain
 * from ServerAddressEx when AppConfig says the network is ready. Otherwise it uses getUacHosts,
 * which lists a host stored in the system setting (read through SettingsProvider) first when its
 * version is above 1, then two fixed hosts, with no duplicates. The SettingsProvider instance is
 * kept in a public static field after the first lookup.
 */
package unnamed;

import com.dalrira.uac.android.common.util.ServerAddressEx;

import java.util.LinkedHashSet;
import java.util.Set;

public class HostUtils2 {
    public static SettingsProvider store = null;
    /**
     * LinkedHashSet keeps insertion order and drops repeats. Example: a stored host
     * "passport.example" at version 2 gives [passport.example, passport-alt.example]; the same
     * host at version 1 is ignored. Any throwable falls back to just the two given hosts.
     */
    private static String[] getUacHosts(String ehost, String nhost) {
        try {
            Set<String> hosts = new LinkedHashSet<String>();
            HostEntity hostEntity = null;
            if (store == null) {
                store = (SettingsProvider) SettingsProvider.getInstance(ContextUtils2.getContext());
            }
            if (store != null) {
                hostEntity = store.getHostEntity();
            }
            String host = null;
            if (HostEntity.isValid(hostEntity) && hostEntity.getVersion() > 1) {
                host = hostEntity.getHost();
                hosts.add(host);
            }
            if (!hosts.contains(ehost)) {
                hosts.add(ehost);
            }

            if (!hosts.contains(nhost)) {
                hosts.add(nhost);
            }

            if (hosts.size() > 0) {
                return hosts.toArray(new String[hosts.size()]);
            } else {
                return new String[]{ehost, nhost};
            }
        } catch (Throwable e) {
            UacLog.error("Host", "getUacHosts (Throwable)" + e);
            return new String[] {ehost, nhost};
        }
    }

    public static class HostResolver {


        /**
         * There are three outcomes. When the network is ready and the channel's address state is
         * REQUESTED, the account domain is used, or "passport-en.example" if that domain is blank.
         * When the network is ready but the address is not loaded, the result is an empty array.
         * Otherwise the getUacHosts fallback list is returned.
         */
        public static String[] getHosts() {
            String[] hosts;
                if (AppConfig.isNetworkReady()) {
                if (ServerAddressEx.getInstance().getLoadState(
                        ContextUtils2.getContext(),
                        (String) SystemPropertiesUtil.getSystemProperty("ro.vendor.channel.number")
                ) == ServerAddressEx.STATE.REQUESTED) {
                    String accountDomain = ServerAddressEx.getInstance().getAccountDomain(
                            ContextUtils2.getContext(),
                            (String) SystemPropertiesUtil.getSystemProperty("ro.vendor.channel.number"));
                    if (StringUtils4.isBlank(accountDomain)) {
                        hosts = new String[] {"passport-en.example"};
                    } else {
                        hosts = new String[] {accountDomain};
                    }
                } else {
                    // An empty array leaves the caller with no host to try.
                    hosts = new String[]{};
                }
            } else {
                hosts = HostUtils2.getUacHosts("passport.example", "passport-alt.example");
            }

            return hosts;
        }
    }

}
