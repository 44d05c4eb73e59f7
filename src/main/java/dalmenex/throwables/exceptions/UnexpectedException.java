/*
 * Checked AbstractException subtype that adds only its type, with the same two constructors as its
 * siblings.
 */
package dalmenex.throwables.exceptions;

public class UnexpectedException extends AbstractException
{

    /**
     * the serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param text String; the message
     */
    public UnexpectedException(final String text)
    {
        // Leaves the title null.
        super(text);
    }

    /**
     * @param text String; the message
     * @param title String; title of the message
     */
    public UnexpectedException(String text, String title)
    {
        super(text, title);
    }

}
