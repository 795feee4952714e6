/*
 * Holds a parsed query as two parallel lists: entry i of dataSetNames belongs with entry i of
 * columns. Only the parser fills them, through the package-private addSelect. Lookups by name use
 * the first SELECT that names that data set.
 */
package com.obvivio.birt.data.deriveddataset.union.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed Union query text: for each SELECT, in query order, its data set name and selected
 * column names.
 */
public class UnionQuery {
	private List<String> dataSetNames = new ArrayList<String>();
	private List<String[]> columns = new ArrayList<String[]>();

	/**
	 * Add the next SELECT of the query.
	 * 
	 * @param dataSetName
	 * @param selectedColumns
	 */
	void addSelect(String dataSetName, String[] selectedColumns) {
		dataSetNames.add(dataSetName);
		columns.add(selectedColumns);
	}

	/**
	 * Return the data set names, in query order.
	 * 
	 * @return
	 */
	public String[] getAllDataSetNames() {
		return dataSetNames.toArray(new String[dataSetNames.size()]);
	}

	/**
	 * Return the column names that the query selects from a data set, in order.
	 * 
	 * @param dataSetName
	 * @return
	 */
	public String[] getAllColumns(String dataSetName) {
		// indexOf finds the first SELECT with this name. If a data set appears in two SELECTs, its
		// second column list is never returned. A name absent from the query gives -1, and get(-1)
		// throws IndexOutOfBoundsException.
		return columns.get(dataSetNames.indexOf(dataSetName));
	}

	/**
	 * Return the 0-based position of each SELECT, parallel to the data set names.
	 * 
	 * @return
	 */
	public String[] getAllIndex() {
		// Two SELECTs give {"0", "1"}. The strings depend only on SELECT position, not on data set
		// names.
		String[] index = new String[dataSetNames.size()];
		for (int i = 0; i < index.length; i++) {
			index[i] = String.valueOf(i);
		}
		return index;
	}
}
