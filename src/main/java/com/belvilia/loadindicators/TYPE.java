/*
 * Declares two named constants, TRIANGLE and KITE, with no fields or behaviour.
 */
package com.belvilia.loadindicators;

public enum TYPE {
	TRIANGLE,
	KITE;
}
