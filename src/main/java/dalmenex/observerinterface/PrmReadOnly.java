package dalmenex.observerinterface;

import dalmenex.model.prm.PrmClass;

import java.util.ArrayList;

/**
 * Read access to the PRM classes of a model.
 */
public interface PrmReadOnly
{
    /**
     * Return a list of PRM classes.
     * @return the PRM classes.
     */
    ArrayList<PrmClass> getPrmClasses();
}
