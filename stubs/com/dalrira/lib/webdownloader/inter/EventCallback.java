/*
 * Stand-in for the web-downloader library's event hook (outside code, not served). The app hands
 * the library one of these; the library is not here, so nothing calls it.
 */
package com.dalrira.lib.webdownloader.inter;

public interface EventCallback {
}
