package com.dalrira.utils.update.common;

/**
 * Abstract process
 *
 * @param <T> Data type
 */
public abstract class Flow<T> {
    /**
     * Each step in a chain keeps links both ways: next is followed by startNext, and prev is
     * followed back by finish.
     */
    private int node;
    private Flow<T> prev;
    private Flow<T> next;

    /**
     * constructor
     *
     * @param node Identifies this step of the process
     */
    public Flow(int node) {
        this.node = node;
    }

    public int getNode() {
        return this.node;
    }

    public Flow getNext() {
        return this.next;
    }

    public Flow getPrev() {
        return this.prev;
    }

    /**
     * Add next flow
     *
     * @param next The next instance of Process
     */
    public Flow setNext(Flow<T> next) {
        // Setting next also sets next's prev to this step, so one call links both ways. setPrev
        // alone sets only this side.
        this.next = next;
        if (next != null) {
            next.setPrev(this);
        }
        return this;
    }

    public Flow setPrev(Flow<T> prev) {
        this.prev = prev;
        return this;
    }

    /**
     * Start running
     *
     * @param args data
     */
    public void start(T args) {
        onStart(args);
    }

    public void startNext(T args) {
        // At the last step this does nothing, so the chain just stops.
        if (this.next != null) {
            this.next.start(args);
        }
    }

    /**
     * Finish running, then finish the previous flows in turn
     *
     * @param args data
     */
    public void finish(T args) {
        onFinish(args);
        // This step's onFinish runs before any earlier step's, and the walk goes back to the head
        // of the chain.
        if (this.prev != null) {
            this.prev.finish(args);
        }
    }

    /**
     * start called
     *
     * @param args data
     */
    protected abstract void onStart(T args);

    /**
     * finish called
     *
     * @param args data
     */
    protected abstract void onFinish(T args);
}
