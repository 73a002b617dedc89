/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): an upgrade entry as the SDK deploys it.
 */
package com.sohu.android.plugin.content;

import com.sohu.android.plugin.network.PluginHttpClient;

public class PluginDeployInfo extends PluginHttpClient.PluginUpdateInfo {
}
