/*
 * Wraps the array of one row's values and hands back that same array, which SimpleResultSet
 * indexes directly.
 */
package com.obvivio.birt.data.util;

/**
 * One row of values, in result column order.
 */
public class SimpleRow {
	private Object[] fieldValues;

	public SimpleRow(Object[] fieldValues) {
		this.fieldValues = fieldValues;
	}

	public Object[] getFieldValues() {
		return fieldValues;
	}
}
