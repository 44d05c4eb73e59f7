/*
 * Declares an empty public class with no members.
 */
package dalmenex.model.prm;

public class TestPivot
{
}
