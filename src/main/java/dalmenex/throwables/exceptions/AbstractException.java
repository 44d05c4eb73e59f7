/*
 * Base checked exception carrying a message plus an optional title. The subclasses add no state
 * and exist so that callers can catch each kind separately.
 */
package dalmenex.throwables.exceptions;

public class AbstractException extends Exception
{
    /* ******************************************************************************************
     * FIELDS
     * *************************************************************************************
     */
    
    private static final long serialVersionUID = 1L;

    /**
     * Null when the one-argument constructor is used, so getTitle callers must allow for null.
     */
    private String title;

    /* ******************************************************************************************
     * CONSTRUCTOR
     * *************************************************************************************
     */

    public AbstractException(String message, String title)
    {
        super(message);
        this.title = title;
    }

    public AbstractException(String message)
    {
        super(message);
    }

    /* ******************************************************************************************
     * GETTERS AND SETTERS
     * *************************************************************************************
     */
    
    public String getTitle()
    {
        return title;
    }

}
