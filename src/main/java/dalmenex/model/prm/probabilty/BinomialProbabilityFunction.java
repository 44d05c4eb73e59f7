/*
 * Supplies a binomial distribution under the name "binomial", taking two parameters of type INT.
 * It builds the distribution through DSOLProbability.
 */
package dalmenex.model.prm.probabilty;

import dalmenex.model.prm.OCLFunctionParameter;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.utilities.DSOLProbability;

import nl.tudelft.simulation.jstats.distributions.Dist;

public class BinomialProbabilityFunction extends ProbabilityFunction
{

    /* *******************************************************************************************
     * CONSTRUCTOR
     * **************************************************************************************
     */

    public BinomialProbabilityFunction()
    {
        super("binomial", 2, OCLFunctionParameter.ParameterType.INT);
    }

    /* ******************************************************************************************
     * METHODS
     * **************************************************************************************
     */
    @Override
    public Dist getDistribution(double[] paramters, int totalSamples) throws InCompatibleException
    {
        // Rejects arrays longer than two. A shorter array fails later, at the index read.
        if (paramters.length > numberOfParameters)
            throw new InCompatibleException("Number of parameters mismatch", "Normal Probability");
        this.paramters = paramters;
        // The first value is truncated to a long (10.7 becomes 10), and the second is passed
        // unchanged. totalSamples is ignored.
        return (Dist) DSOLProbability.getBinomialDist((long)paramters[0], paramters[1]);
    }
}
