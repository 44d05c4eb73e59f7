/*
 * Tests Matrix and DynamicMatrix: indexing, flattening by rows and by columns, cloning, and that
 * growing a DynamicMatrix with a row or column of the wrong length throws HomeMadeException,
 * leaving the column count unchanged in the column case.
 */
package dalmenex.utilities;

import static org.junit.Assert.*;

import dalmenex.throwables.uncheckedexceptions.HomeMadeException;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MatrixTest {

	@Test
	public void matrixGivesRowsColumnsAndClones() {
		Matrix<Double> matrix = new Matrix<Double>(2, 3, 0.0);
		matrix.setElementAt(1, 2, 5.0);
		// Matrix(2, 3, 0.0) has 2 rows and 3 columns, so column 2 is the pair (row 0, row 1) =
		// (0.0, 5.0).
		assertEquals(Arrays.asList(0.0, 5.0), matrix.getColumns().get(2));
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 0.0, 5.0), matrix.getAllRowsAsOne());
		// Row and column flattening give the same list here only because the single non-zero value
		// is last in both orders.
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 0.0, 5.0), matrix.getAllColumnsAsOne());
		assertTrue(matrix.isAllZeroInRow(0));
		assertFalse(matrix.isAllZeroInRow(1));
		Matrix<Double> clone = matrix.getClone();
		// Changing the clone must not reach the original.
		clone.setElementAt(1, 2, 1.0);
		assertEquals(5.0, matrix.getElementAt(1, 2), 0);
		try {
			// A directory cannot be written as a file, and the export is expected to report that
			// as UncheckedIOException.
			matrix.exportToCSVFile(new File(System.getProperty("java.io.tmpdir")));
			fail("export into a folder reported as done");
		} catch (UncheckedIOException expected) {
		}
	}

	@Test
	public void dynamicMatrixGrowsAndShrinks() {
		DynamicMatrix<Integer> byRows = new DynamicMatrix<Integer>();
		byRows.addRow(new ArrayList<Integer>(Arrays.asList(1, 2)));
		byRows.addRow(new ArrayList<Integer>(Arrays.asList(3, 4)));
		byRows.addColumn(new ArrayList<Integer>(Arrays.asList(5, 6)));
		assertEquals(2, byRows.getRowCount());
		// Adding a column appends one value to each existing row: 5 to [1, 2] and 6 to [3, 4].
		assertEquals(Arrays.asList(1, 2, 5, 3, 4, 6), byRows.getAllRowsAsOne());
		byRows.removeColumn(0);
		byRows.removeRow(0);
		// Dropping column 0 leaves rows [2, 5] and [4, 6]; dropping row 0 then leaves [4, 6].
		assertEquals(Arrays.asList(4, 6), byRows.getAllRowsAsOne());
		try {
			byRows.addRow(new ArrayList<Integer>(Arrays.asList(1)));
			fail();
		} catch (HomeMadeException e) {
			assertTrue(e.getMessage().startsWith("Incorrect dimensions!"));
		}

		DynamicMatrix<Integer> byColumns = new DynamicMatrix<Integer>();
		byColumns.addColumn(new ArrayList<Integer>(Arrays.asList(1, 2)));
		byColumns.addColumn(new ArrayList<Integer>(Arrays.asList(3, 4)));
		assertEquals(2, byColumns.getColumnCount());
		assertEquals(Integer.valueOf(4), byColumns.getElementAt(1, 1));
		try {
			byColumns.addColumn(new ArrayList<Integer>(Arrays.asList(1, 2, 3)));
			fail();
		} catch (HomeMadeException e) {
			assertEquals(2, byColumns.getColumnCount());
		}
	}
}
