/*
 * Supplies a lognormal distribution under the name "lognormal", declared with two parameters of
 * type INT. It builds the distribution through DSOLProbability.
 */
package dalmenex.model.prm.probabilty;

import dalmenex.model.prm.OCLFunctionParameter;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.utilities.DSOLProbability;

import nl.tudelft.simulation.jstats.distributions.Dist;

public class LognormalProbabilityFunction extends ProbabilityFunction
{

    /* *******************************************************************************************
     * CONSTRUCTOR
     * **************************************************************************************
     */

    public LognormalProbabilityFunction()
    {
        super("lognormal", 2, OCLFunctionParameter.ParameterType.INT);
    }

    /* ******************************************************************************************
     * METHODS
     * **************************************************************************************
     */
    @Override
    public Dist getDistribution(double[] paramters, int totalSamples) throws InCompatibleException
    {
        // Rejects arrays longer than two. Arrays with fewer than two values fail at the index
        // reads below.
        if (paramters.length > numberOfParameters)
            throw new InCompatibleException("Number of parameters mismatch", "Normal Probability");
        this.paramters = paramters;
        // Both values are passed on as doubles. totalSamples is unused.
        return (Dist) DSOLProbability.getLogNormalDist(paramters[0], paramters[1]);
    }
}
