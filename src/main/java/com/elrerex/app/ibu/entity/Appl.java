/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.elrerex.app.ibu.entity;

public class Appl {}
