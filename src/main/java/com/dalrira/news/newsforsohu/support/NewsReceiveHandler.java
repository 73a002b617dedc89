package com.dalrira.news.newsforsohu.support;

import com.sohu.news.mp.newssdk.INewsObject;

/** The host's receiver of the news SDK's news objects; the SDK asks nothing of it here. */
public class NewsReceiveHandler implements INewsObject {
}
