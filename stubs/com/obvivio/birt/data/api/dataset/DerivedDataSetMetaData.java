/*
 * Stand-in for the host data engine's API, which can't be had here: only the members that the
 * Union data set overrides or calls.
 */
package com.obvivio.birt.data.api.dataset;

/**
 * Meta data of one kind of derived data set.
 */
public abstract class DerivedDataSetMetaData {

	/**
	 * Return whether the derived data set takes parameters of its own.
	 */
	public abstract boolean supportParameter();

	/**
	 * Return the ID of the extension that provides the derived data set.
	 */
	public abstract String getExtensionID();
}
