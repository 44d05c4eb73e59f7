/*
 * Growable matrix over the inherited rows list and its rowCount and columnCount: rows and columns
 * can be appended or removed, and each append must match the current size of the other dimension,
 * or a HomeMadeException is thrown.
 */
package dalmenex.utilities;

import dalmenex.throwables.uncheckedexceptions.HomeMadeException;

import java.util.ArrayList;

public class DynamicMatrix <T> extends Matrix <T>
{

  private static final long 
    serialVersionUID = -8084613527939701196L;
  
  public DynamicMatrix(){ super(); }
  
  /**
   * The first call creates the rows list, fixes columnCount from the input's size and adds the
   * row; later rows must have exactly that many elements.
   */
  public void addRow(ArrayList<T> inputRow)
  {
    if(rows == null)
    {
      rows = new ArrayList<ArrayList<T>>();
      columnCount = inputRow.size();
      addRow(inputRow);
    }
    else
    {
      if(inputRow.size() == columnCount)
      {
        rows.add(inputRow);
        rowCount++;
      }
      else
      {
        throw new HomeMadeException("Incorrect dimensions!");
      }
    }
  }
  
  /**
   * A column supplies one element per existing row, appended in order to row 0, row 1 and so on;
   * the first call on an empty matrix makes one row per element.
   */
  public void addColumn(ArrayList<T> inputColumn)
  {
    
    if(rows != null)
    {
      if(inputColumn.size() == rowCount)
      {
        int rowIndex = 0;
        for(T element : inputColumn)
        {
          rows.get(rowIndex).add(element);
          rowIndex++;
        }
        
        columnCount++;
      }
      else
      {
        throw new HomeMadeException("Incorrect dimensions!");
      }
    }
    else
    {
      rows = new  ArrayList<ArrayList<T>>();
      rowCount = inputColumn.size();
      for(int i = 0; i < rowCount; i++)
        rows.add(new ArrayList<T>());
      addColumn(inputColumn);
    }
  }
  
  public void setElementAt(int rowIndex, int columnIndex, T newElement)
    throws IndexOutOfBoundsException
  {
    if(rowIndex > rowCount || columnIndex > columnCount)
    {
      throw new IndexOutOfBoundsException("Row or Column not instantiated");
    }
    else
    {
      rows.get(rowIndex).set(columnIndex, newElement);
    }
  }
  
  public void removeRow(int rowIndex)
    throws IndexOutOfBoundsException
  {
    if(rowIndex > rowCount)
    {
      throw new IndexOutOfBoundsException("Row not instantiated");
    }
    else
    {
      rows.remove(rowIndex);
      rowCount--;
    }
  }
  
  public void removeColumn(int columnIndex)
    throws IndexOutOfBoundsException
  {
    if(columnIndex > columnCount)
    {
      throw new IndexOutOfBoundsException("Column not instantiated");
    }
    else
    {
      // The same index is removed from every row so all rows keep an equal length.
      for(ArrayList<T> row : rows)
      {
        row.remove(columnIndex);
      }
      columnCount--;
    }
  }
}
