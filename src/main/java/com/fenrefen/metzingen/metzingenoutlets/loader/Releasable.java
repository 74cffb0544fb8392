/*
 * Lets BaseLoader free a result's resources once the result is replaced, reset or cancelled.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

public interface Releasable {
	
	public void release();
}
