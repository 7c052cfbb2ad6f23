/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.pelsatec;

public abstract class AbstractConfig {}
