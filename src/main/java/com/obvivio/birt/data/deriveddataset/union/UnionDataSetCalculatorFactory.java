/*
 * Supplies the union calculator and its metadata. Each getCalculator call builds a new
 * UnionDataSetCalculator from the design, which reads the query text and distinct flag.
 * getMetaData returns a fresh UnionDerivedDataSetMetaData.
 */
package com.obvivio.birt.data.deriveddataset.union;

import com.obvivio.birt.data.api.dataset.DerivedDataSetCalculator;
import com.obvivio.birt.data.api.dataset.DerivedDataSetCalculatorFactory;
import com.obvivio.birt.data.api.dataset.DerivedDataSetDesign;
import com.obvivio.birt.data.api.dataset.DerivedDataSetMetaData;

/**
 * Factory used to generate Union data set calculator.
 * 
 */
public class UnionDataSetCalculatorFactory extends DerivedDataSetCalculatorFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obvivio.birt.data.api.dataset.DerivedDataSetCalculatorFactory#getCalculator()
	 */
	public DerivedDataSetCalculator getCalculator(DerivedDataSetDesign dataSet) {
		// A new calculator per design, so result columns prepared by one never carry over to
		// another.
		return new UnionDataSetCalculator(dataSet);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obvivio.birt.data.api.dataset.DerivedDataSetCalculatorFactory#getMetaData()
	 */
	public DerivedDataSetMetaData getMetaData() {
		return new UnionDerivedDataSetMetaData();
	}
}
