package com.dalrira.news.utils;

/**
 * Declares no fields, constructors or methods of its own.
 */
final class WebDownloadHelper$7 {
}
