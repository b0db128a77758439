/*
 * Wraps a value that is handed out once: the first getContentIfNotHandled call returns it and
 * every later call returns null.
 */
package com.elrerex.app.ibu.base.resource;

public class Event<T> {
    private boolean consumed;
    private final T content;

    public Event(T content) {
        this.content = content;
    }

    /**
     * With null content the first call also returns null and still marks the event consumed.
     */
    public final T getContentIfNotHandled() {
        if (this.consumed) {
            return null;
        }
        this.consumed = true;
        return this.content;
    }
}
