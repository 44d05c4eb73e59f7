/*
 * Supplies a Bernoulli distribution under the name "bernoulli", taking one parameter of type
 * BOOLEAN. The parameter and the requested sample count go to DSOLProbability.
 */
package dalmenex.model.prm.probabilty;

import dalmenex.model.prm.OCLFunctionParameter;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.utilities.DSOLProbability;

import nl.tudelft.simulation.jstats.distributions.Dist;

public class BernoulliProbabilityFunction extends ProbabilityFunction
{

    /* *******************************************************************************************
     * CONSTRUCTOR
     * **************************************************************************************
     */

    public BernoulliProbabilityFunction()
    {
        super("bernoulli", 1, OCLFunctionParameter.ParameterType.BOOLEAN);
    }

    /* ******************************************************************************************
     * METHODS
     * **************************************************************************************
     */
    @Override
    public Dist getDistribution(double[] paramters, int totalSamples) throws InCompatibleException
    {
        // Only too many values are rejected. An empty array passes this check and then fails at
        // paramters[0] with ArrayIndexOutOfBoundsException.
        if (paramters.length > numberOfParameters)
                throw new InCompatibleException("Number of parameters mismatch", "Normal Probability");
        this.paramters = paramters;
        // Unlike the other subclasses here, this one forwards totalSamples to the distribution
        // factory.
        return (Dist) DSOLProbability.getEAATBernoulliDist(paramters[0], totalSamples);
    }
}
