/*
 * Declares an empty final class that cannot be subclassed.
 */
package com.fenrefen.metzingen.metzingenoutlets;

public final class MetzingenOutlets {
}
