/*
 * Stand-in for the news plugin SDK (not served on Maven Central): the host's sign-in service; the SDK calls it, nothing in this app does.
 */
package com.sohu.news.mp.newssdk.login;

public interface IloginForNewsSDK {
}
