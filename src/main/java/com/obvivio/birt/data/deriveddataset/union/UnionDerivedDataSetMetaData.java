package com.obvivio.birt.data.deriveddataset.union;

import com.obvivio.birt.data.api.dataset.DerivedDataSetMetaData;

/**
 * Meta data of the Union derived data set.
 */
public class UnionDerivedDataSetMetaData extends DerivedDataSetMetaData {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvivio.birt.data.api.dataset.DerivedDataSetMetaData#supportParameter()
	 */
	public boolean supportParameter() {
		// Union data sets take no parameters of their own.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvivio.birt.data.api.dataset.DerivedDataSetMetaData#getExtensionID()
	 */
	public String getExtensionID() {
		return "com.obvivio.birt.data.union";
	}
}
