/*
 * Holds the library's version as a compile-time constant, which Java copies into any code that
 * reads it.
 */
package com.renmelio.pay;

public class DataConstant {
	/**
	 * This library's version; a config whose version is higher names a newer jar.
	 */
	public static final int version = 1;
}
