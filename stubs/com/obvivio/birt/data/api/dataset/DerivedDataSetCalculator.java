/*
 * Stand-in for the host data engine's API, which can't be had here: only the members that the
 * Union data set overrides or calls.
 */
package com.obvivio.birt.data.api.dataset;

import org.eclipse.birt.data.engine.api.IBaseResultIterator;
import org.eclipse.birt.data.engine.api.IBaseResultMetaData;
import org.eclipse.birt.data.engine.core.DataException;

/**
 * Calculates the rows of a derived data set from the rows of its source data sets.
 */
public abstract class DerivedDataSetCalculator {

	/**
	 * Return the names of the source data sets, in the order calculate takes them.
	 */
	public abstract String[] getSourceDataSets() throws DataException;

	/**
	 * Return the rows of the derived data set, one iterator per source data set.
	 */
	public abstract IBaseResultIterator calculate(IBaseResultIterator[] dataSetResults) throws DataException;

	/**
	 * Return the meta data of the derived data set.
	 */
	public abstract IBaseResultMetaData getMetaData() throws DataException;
}
