/*
 * Serializable pair of two values held in final fields, printed as "first : second".
 */
package dalmenex.utilities;

import java.io.Serializable;

public class BiTuple <A, B> implements Serializable
{

  private static final long 
    serialVersionUID = -2552073693885611319L;
  
  public final A firstParameter;
  public final B secondParameter;
  
  public BiTuple(A firstParameter, B secondParameter)
  {
    this.firstParameter = firstParameter;
    this.secondParameter = secondParameter;
  }
  
  /**
   * Both parameters must be non-null here, because toString is called on each one directly.
   */
  public String toString()
  {
    return firstParameter.toString() + " : " +
      secondParameter.toString();
  }
}
