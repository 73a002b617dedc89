package com.sohu.newsclient.regist.auth;

/** Holds the sign-in in progress, which the transit activities report to. */
public class Authorize {
    private static final Authorize INSTANCE = new Authorize();
    private AuthHandler currentHandler;

    public static Authorize getInstance() {
        return INSTANCE;
    }

    public AuthHandler getCurrentHandler() {
        return currentHandler;
    }

    public void setCurrentHandler(AuthHandler handler) {
        currentHandler = handler;
    }
}
