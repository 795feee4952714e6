/*
 * Runs the example's main on the sample CSV files with --distinct. System.out is captured through
 * a UTF-8 stream and restored in finally, even if main throws.
 */
package com.obvivio.birt.data.deriveddataset.union.example;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UnionExampleTest {

	@Test
	public void distinctUnionOfSampleFilesIsPrinted() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			UnionExample.main(new String[] { "--distinct", "SELECT id, name, city FROM ds1 UNION SELECT id, name, amount FROM ds2",
					"ds1=example/ds1.csv", "ds2=example/ds2.csv" });
		} finally {
			System.setOut(out);
		}
		// Columns missing from a source print as "null", and %n matches the line separator println
		// writes.
		assertEquals(String.format("id,name,city,amount%n1,Alice,Oslo,null%n2,Bob,Paris,null%n2,Bob,null,20.5%n3,Carol,null,7%n"),
				printed.toString("UTF-8"));
	}
}
