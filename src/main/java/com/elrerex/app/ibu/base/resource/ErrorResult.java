/*
 * A Resource fixed to the ERROR type, carrying the given data.
 */
package com.elrerex.app.ibu.base.resource;

public final class ErrorResult<T> extends Resource<T> {
    private final T data;

    public ErrorResult(T data) {
        super(Resource.ResultType.ERROR, data);
        this.data = data;
    }
}
