/*
 * Pairs a column name with its BIRT DataType code, for SimpleResultMetaData to answer name and
 * type lookups.
 */
package com.obvivio.birt.data.util;

/**
 * A result column: its name and its BIRT DataType code.
 */
public class Column {
	private String name;
	private int type;

	public Column(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
