/*
 * Unchecked exception that carries only a message string.
 */
package com.qihoo.globalsearch.manager.news;

public class NewsException extends RuntimeException {
    public NewsException(String msg) {
        super(msg);
    }
}
