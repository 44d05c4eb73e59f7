/*
 * Checked AbstractException subtype that adds only its type; its title is null unless provided.
 */
package dalmenex.throwables.exceptions;

public class InvalidInputException extends AbstractException
{

    private static final long serialVersionUID = 1L;

    public InvalidInputException(String message)
    {
        super(message);
    }

    public InvalidInputException(String message, String title)
    {
        super(message, title);
    }
}
