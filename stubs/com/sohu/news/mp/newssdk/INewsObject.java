/*
 * Stand-in for the news plugin SDK (not served on Maven Central): the host's receiver of news objects; the SDK calls it, nothing in this app does.
 */
package com.sohu.news.mp.newssdk;

public interface INewsObject {
}
