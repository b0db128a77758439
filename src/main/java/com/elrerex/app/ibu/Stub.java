package com.elrerex.app.ibu;

/**
 * Final class with no fields or methods beyond the implicit constructor.
 */
public final class Stub {
}
