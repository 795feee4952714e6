/*
 * Stand-in for the host data engine's API, which can't be had here: only the members that the
 * Union data set overrides or calls.
 */
package com.obvivio.birt.data.api.dataset;

/**
 * Factory of the calculators of one kind of derived data set.
 */
public abstract class DerivedDataSetCalculatorFactory {

	/**
	 * Return a calculator for the given derived data set design.
	 */
	public abstract DerivedDataSetCalculator getCalculator(DerivedDataSetDesign dataSet);

	/**
	 * Return the meta data of this kind of derived data set.
	 */
	public abstract DerivedDataSetMetaData getMetaData();
}
