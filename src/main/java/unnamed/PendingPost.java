package unnamed;

/**
 * An event waiting in a poster's queue for its subscriber method.
 */
final class PendingPost {
    Event event;
    Object o;
    PendingPost next;

    private PendingPost(Event event, Object o) {
        this.event = event;
        this.o = o;
    }

    static PendingPost obtain(Event event, Object o) {
        return new PendingPost(event, o);
    }

    void release() {
        event = null;
        o = null;
        next = null;
    }
}
