/*
 * Checked AbstractException subtype that adds only its type; its title is null unless provided.
 */
package dalmenex.throwables.exceptions;

public class UserAbortedException extends AbstractException
{

    private static final long serialVersionUID = 1L;

    public UserAbortedException(String message)
    {
        super(message);
    }

    public UserAbortedException(String message, String title)
    {
        super(message, title);
    }
}
