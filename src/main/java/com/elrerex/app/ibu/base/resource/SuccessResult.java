/*
 * A Resource fixed to the SUCCESS type, carrying the given data.
 */
package com.elrerex.app.ibu.base.resource;

public final class SuccessResult<T> extends Resource<T> {
    private final T data;

    public SuccessResult(T data) {
        super(Resource.ResultType.SUCCESS, data);
        this.data = data;
    }
}
