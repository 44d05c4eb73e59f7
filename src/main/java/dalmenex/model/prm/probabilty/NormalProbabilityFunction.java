/*
 * Supplies a normal distribution under the name "normal", taking two parameters of type DOUBLE.
 * Both values go unchanged to DSOLProbability.
 */
package dalmenex.model.prm.probabilty;

import dalmenex.model.prm.OCLFunctionParameter;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.utilities.DSOLProbability;

import nl.tudelft.simulation.jstats.distributions.Dist;

public class NormalProbabilityFunction extends ProbabilityFunction
{

    /* *******************************************************************************************
     * CONSTRUCTOR
     * **************************************************************************************
     */

    public NormalProbabilityFunction()
    {
        super("normal", 2, OCLFunctionParameter.ParameterType.DOUBLE);

    }

    /* ******************************************************************************************
     * METHODS
     * **************************************************************************************
     */
    @Override
    public Dist getDistribution(double[] paramters, int totalSamples) throws InCompatibleException
    {
        // Only an upper bound on the count is checked. With fewer than two values, the reads of
        // paramters[0] or paramters[1] throw ArrayIndexOutOfBoundsException.
        if (paramters.length > numberOfParameters)
            throw new InCompatibleException("Number of parameters mismatch", "Normal Probability");

        this.paramters = paramters;
        return (Dist) DSOLProbability.getNormalDist(paramters[0], paramters[1]);
    }

}
