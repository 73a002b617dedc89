/*
 * ActionEvent is request state on top of RequestResult. The constructor fixes the operation and
 * refresh type, and the setters update the visible, pending and completed flags as a request moves
 * along. Dismissal can only be switched on.
 */
package com.dalrira.news.model;

import unnamed.RequestResult;

public class ActionEvent extends RequestResult {

    public enum RefreshType {
        AUTO, MANUAL
    }

    /**
     * These initial values never survive, because the only constructor overwrites both fields.
     */
    private RefreshType refreshType = RefreshType.MANUAL;
    private int operation = 1;
    /**
     * No setter exists, so as shown this stays false and isLoadCache returns false.
     */
    private boolean loadCache = false;
    private boolean visible = false;
    private boolean firstRequest = false;
    private boolean requestPending = false;
    private boolean completed = false;
    private boolean dismissed = false;

    public ActionEvent(int operation, RefreshType refreshType) {
        // Calls the inherited addActionFlag with 1 before the fields below are assigned.
        addActionFlag(1);
        this.operation = operation;
        this.refreshType = refreshType;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    public int getOperation() {
        return operation;
    }

    public boolean isLoadCache() {
        return loadCache;
    }

    public boolean isVisible() {
        return visible;
    }

    public ActionEvent setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ActionEvent setFirstRequest(boolean firstRequest) {
        this.firstRequest = firstRequest;
        return this;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public ActionEvent setRequestPending(boolean requestPending) {
        this.requestPending = requestPending;
        return this;
    }

    public boolean isCompleted() {
        return completed;
    }

    public ActionEvent setCompleted(boolean completed) {
        this.completed = completed;
        return this;
    }

    /**
     * One-way: no method clears dismissed, so a dismissed event stays dismissed.
     */
    public void dismiss() {
        this.dismissed = true;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Adds operation, loadCache and firstRequest to the parent text; firstRequest has no getter,
     * so this is its only read here.
     */
    @Override
    public String toString() {
        return super.toString() + ", mOperation: " + operation + ", mLoadCache: "
                + loadCache + ", firstRequest: " + firstRequest;
    }
}
