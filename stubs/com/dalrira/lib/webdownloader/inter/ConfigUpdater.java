/*
 * Stand-in for the web-downloader library's config hook (outside code, not served). The app hands
 * the library one of these; the library is not here, so nothing calls it.
 */
package com.dalrira.lib.webdownloader.inter;

public interface ConfigUpdater {
}
