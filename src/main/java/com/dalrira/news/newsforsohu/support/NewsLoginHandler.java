package com.dalrira.news.newsforsohu.support;

import com.sohu.news.mp.newssdk.login.IloginForNewsSDK;

/** The host's sign-in service for the news SDK; the SDK asks nothing of it here. */
public class NewsLoginHandler implements IloginForNewsSDK {
}
