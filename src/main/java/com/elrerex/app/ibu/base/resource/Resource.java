/*
 * Pairs a result type with data; the data is also the Event content, so getData always returns it
 * while getContentIfNotHandled yields it once.
 */
package com.elrerex.app.ibu.base.resource;

public class Resource<T> extends Event<T> {
    private final Resource.ResultType type;
    private final T data;

    public final T getData() {
        return this.data;
    }

    public final Resource.ResultType getType() {
        return this.type;
    }

    public Resource(Resource.ResultType type, T data) {
        super(data);
        this.type = type;
        this.data = data;
    }

    /**
     * SUCCESS and ERROR are fixed by the two subclasses; NORMAL has no subclass here and is chosen
     * by calling this constructor directly.
     */
    public static enum ResultType {
        SUCCESS,
        ERROR,
        NORMAL;

        private ResultType() {
        }
    }
}
