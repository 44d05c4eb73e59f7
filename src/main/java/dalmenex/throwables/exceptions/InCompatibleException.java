/*
 * Checked AbstractException subtype, thrown by the probability functions when given too many
 * parameters.
 */
package dalmenex.throwables.exceptions;

public class InCompatibleException extends AbstractException
{

    private static final long serialVersionUID = 1L;

    public InCompatibleException(String message)
    {
        super(message);
    }

    public InCompatibleException(String message, String title)
    {
        super(message, title);
    }
}
