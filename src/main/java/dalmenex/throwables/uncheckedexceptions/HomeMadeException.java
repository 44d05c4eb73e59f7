/*
 * Unchecked exception whose message always ends with the fixed pp text, placed after the caller's
 * message and a space.
 */
package dalmenex.throwables.uncheckedexceptions;

public class HomeMadeException extends RuntimeException 
{

  private static final long serialVersionUID = -5999255525672420170L;
  public static final String pp = "Should not reach this " +
    "part of the code!" +
    " //Protective Programmer";

  public HomeMadeException (String message)
  {
    super(message + " " + pp);
  }
  
  public HomeMadeException ()
  {
    super(pp);
  }
}
