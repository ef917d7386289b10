/*
 * Declares an empty class with no fields or methods.
 */
package com.renmelio.pay.dynamic;

public class Create {}
