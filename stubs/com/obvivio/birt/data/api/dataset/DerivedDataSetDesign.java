/*
 * Stand-in for the host data engine's API, which can't be had here: only the members that the
 * Union data set overrides or calls.
 */
package com.obvivio.birt.data.api.dataset;

import org.eclipse.birt.data.engine.api.querydefn.BaseDataSetDesign;

/**
 * Design of one derived data set: its name, distinct flag and query text.
 */
public class DerivedDataSetDesign extends BaseDataSetDesign {
	private String queryText = null;

	public DerivedDataSetDesign(String dataSetName) {
		super(dataSetName);
	}

	public String getQueryText() {
		return queryText;
	}

	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}
}
