package dalmenex.model.prm.probabilty;

import dalmenex.model.prm.OCLFunctionParameter;
import dalmenex.throwables.exceptions.InCompatibleException;

import nl.tudelft.simulation.jstats.distributions.Dist;

/**
 * Base for named probability functions that turn an array of doubles into a jstats Dist. Each
 * subclass fixes its name, parameter count and parameter type in its constructor. Its
 * getDistribution then checks the array length against numberOfParameters, keeps the array in
 * paramters, and builds the distribution through DSOLProbability. Callers read the name, count and
 * type through the getters, for example to describe the function's expected arguments.
 */
public abstract class ProbabilityFunction
{
    /* *******************************************************************************************
    * FIELDS
    * **************************************************************************************
    */
    
    protected String Name;
    
    /**
     * The subclasses use this only as an upper bound on the array length, not as an exact count.
     */
    protected int numberOfParameters;
    
    protected OCLFunctionParameter.ParameterType type;
    
    /**
     * Null until getDistribution first runs; afterwards it holds the array from the latest call,
     * not a copy.
     */
    protected double[] paramters;
    
    /**
     * Starts at 0 and is only read through getDeterminsticParameter.
     */
    protected int determinsticParameter = 0;
    
    /* *******************************************************************************************
     * CONSTRUCTOR
     * **************************************************************************************
     */

    public ProbabilityFunction(String Name, int numberOfParameters, OCLFunctionParameter.ParameterType type)
    {
        this.Name = Name;
        this.numberOfParameters = numberOfParameters;
        this.type = type;
    }
    
    /* ******************************************************************************************
     * METHODS
     * **************************************************************************************
     */
    public abstract Dist getDistribution(double[] paramters, final int totalSamples) throws InCompatibleException;
    
    
    /* *******************************************************************************************
     * GETTERS AND SETTERS
     * **************************************************************************************
     */
    public String getName()
    {
        return Name;
    } 

    public int getNumberOfParameters()
    {
        return numberOfParameters;
    }

    public OCLFunctionParameter.ParameterType getType()
    {
        return type;
    }
    
    public int getDeterminsticParameter()
    {
        return determinsticParameter;
    }
    
    
}
