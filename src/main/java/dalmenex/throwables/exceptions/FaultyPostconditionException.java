/*
 * Checked AbstractException subtype that adds only its type; its title stays null when built from
 * a message alone.
 */
package dalmenex.throwables.exceptions;

public class FaultyPostconditionException extends AbstractException
{

    private static final long serialVersionUID = 1L;

    public FaultyPostconditionException(String message)
    {
        super(message);
    }

    public FaultyPostconditionException(String message, String title)
    {
        super(message, title);
    }

}
