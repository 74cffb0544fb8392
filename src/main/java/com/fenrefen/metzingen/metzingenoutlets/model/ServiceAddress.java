/*
 * Deprecated Address subtype that adds no fields or methods.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

@Deprecated
public class ServiceAddress extends Address {
	protected ServiceAddress() {
		super(null);
	}
}
