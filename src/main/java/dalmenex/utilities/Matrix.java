/*
 * Holds a table of elements as a list of row lists, with the row and column counts set when the
 * public constructor fills every cell. Access is by row and column index; column views, flattened
 * lists, a shallow copy and a semicolon-separated export are all built from the rows.
 */
package dalmenex.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;

public class Matrix<T> implements Serializable {

	private static final long serialVersionUID = -8510282633768099048L;
	
	/**
	 * Null after the protected constructor until getRows creates an empty list; the counts stay 0
	 * and getRows does not update them.
	 */
	protected ArrayList<ArrayList<T>> rows;
	protected int columnCount = 0;
	protected int rowCount = 0;

	protected Matrix() {
		super();
	}
	
	public Matrix(int rowCount, int columnCount, T defaultElement) {
		super();
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		rows = new ArrayList<ArrayList<T>>(this.rowCount);
		ArrayList<T> defaultColumn = new ArrayList<T>();
		for (int j = 0; j < columnCount; j++) {
			defaultColumn.add(defaultElement);
		}
		for (int i = 0; i < rowCount; i++) {
			// Each row gets its own copy of the default list, so setting one cell leaves other
			// rows alone; the default element itself is shared by reference.
			rows.add(new ArrayList<T>(defaultColumn));
		}
	}

	public ArrayList<ArrayList<T>> getRows() {
		if (rows == null) {
			rows = new ArrayList<ArrayList<T>>();
		}
		return rows;
	}

	/**
	 * Transposes the rows into new lists, one per element of the first row; returns an empty list
	 * when there are no rows.
	 */
	public ArrayList<ArrayList<T>> getColumns() {
		ArrayList<ArrayList<T>> columns = new ArrayList<ArrayList<T>>();
		
		if (rows != null && !rows.isEmpty()){
			for (Object o : rows.get(0)) {
				columns.add(new ArrayList<T>());
			}
			for (int i = 0; i < columns.size(); i++) {
				for (ArrayList<T> row : rows) {
					columns.get(i).add(row.get(i));
				}
			}
		return columns;
		}
		return columns;
	}
	

	
	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setElementAt(int rowIndex, int columnIndex, T newElement) {
		rows.get(rowIndex).set(columnIndex, newElement);
	}

	public T getElementAt(int rowIndex, int columnIndex) {
		if (rows.get(rowIndex)==null){
			return null;
		}
		return rows.get(rowIndex).get(columnIndex);
	}

	public ArrayList<T> getAllColumnsAsOne() {
		ArrayList<T> allData = new ArrayList<T>(columnCount * rowCount);

		for (ArrayList<T> column : getColumns()) {
			allData.addAll(column);
		}
		return allData;
	}

	public ArrayList<T> getAllRowsAsOne() {
		ArrayList<T> allData = new ArrayList<T>(columnCount * rowCount);

		for (ArrayList<T> row : rows) {
			allData.addAll(row);
		}
		return allData;
	}

	/**
	 * Works only when the elements are Double: another type throws ClassCastException, and a null
	 * element throws on unboxing.
	 */
	public boolean isAllZeroInRow(int rowIndex) {
		for (int i = 0; i < getColumnCount(); i++) {
			if ((Double) getElementAt(rowIndex, i) != 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Shallow copy: new row lists, but the same element objects.
	 */
	public Matrix<T> getClone(){
		Matrix<T> clone = new Matrix<T>(rowCount, columnCount, null);
		
		for(int i = 0; i<getRowCount(); i++){
			for(int j = 0; j<getColumnCount(); j++){
				clone.setElementAt(i, j, getElementAt(i, j));
			}
		}
		return clone;
	}
	
	/**
	 * Writes each row as its elements, each followed by ";" (so rows end with a trailing
	 * separator), then a newline, overwriting the file. Bytes use the platform default charset,
	 * and an IOException is rethrown unchecked.
	 */
	public void exportToCSVFile(File file){
		StringBuilder textBuilder = new StringBuilder();
		String sep = ";";
		String lineBreak = "\n";
		
		try {
			for (int i=0; i<rowCount; i++){
				for (int j=0; j<columnCount; j++){
					textBuilder.append(getElementAt(i, j));
					textBuilder.append(sep);
				}
				textBuilder.append(lineBreak);
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				String text = textBuilder.toString();
				fos.write(text.getBytes());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
}
