/*
 * Checked AbstractException subtype that adds only its type; its title stays null when built from
 * a message alone.
 */
package dalmenex.throwables.exceptions;

public class FaultyPreconditionException extends AbstractException
{

    private static final long serialVersionUID = 1L;

    public FaultyPreconditionException(String message)
    {
        super(message);
    }

    public FaultyPreconditionException(String message, String title)
    {
        super(message, title);
    }

}
