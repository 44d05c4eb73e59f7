/*
 * Static factories over the DSOL jstats distributions: each call builds a new Java2Random stream,
 * then either returns the distribution or draws the given number of samples from it into a list.
 * MyBernoulli instead builds a list with a fixed count of true values. main exercises the EAAT
 * Bernoulli variant by counting its outcomes.
 */
package dalmenex.utilities;

import java.util.ArrayList;
import java.util.Random;

import nl.tudelft.simulation.jstats.distributions.DistBernoulli;
import nl.tudelft.simulation.jstats.distributions.DistBinomial;
import nl.tudelft.simulation.jstats.distributions.DistLogNormal;
import nl.tudelft.simulation.jstats.distributions.DistNormal;
import nl.tudelft.simulation.jstats.streams.Java2Random;

public class DSOLProbability 
{  
  public static DistBernoulli getBernoulliDist(double probability) 
  { 
    Java2Random j2R = new Java2Random();
    return new DistBernoulli(j2R, probability);
  }
  
  public static EAATDistBernoulli getEAATBernoulliDist(double percent, int total) 
  { 
    Java2Random j2R = new Java2Random();
    return new EAATDistBernoulli(j2R, percent, total);
  }
//returns samples draws from a normal distribution with
//mean = mean
//standard deviation = standardDeviation
  public static ArrayList<Object> getNormal(double mean, double standardDeviation, int samples)
  {
    Java2Random j2R = new Java2Random();
    DistNormal n = new DistNormal(j2R, mean, standardDeviation);
    ArrayList<Object> vals = new ArrayList<Object>();
    for(int i = 0; i < samples; i++)
    {
      vals.add(n.draw());
    }
    return vals;
  }
  
  public static DistNormal getNormalDist(double mean, double standardDeviation)
  {
    Java2Random j2R = new Java2Random();
    return new DistNormal(j2R, mean, standardDeviation);
  }
  
  /**
   * n is the number of trials behind each draw, so each value is a count of successes.
   */
  public static ArrayList<Object> getBinomial(long n, double probability, int samples)
  {
    Java2Random j2R = new Java2Random();
    DistBinomial b = new DistBinomial(j2R, (int) n, probability);
    ArrayList<Object> vals = new ArrayList<Object>();
    for(int i = 0; i < samples; i++)
    {
      vals.add(b.draw());
    }
    return vals;
  }
  
  public static DistBinomial getBinomialDist(long n, double probability)
  {
    Java2Random j2R = new Java2Random();
    return new DistBinomial(j2R, (int) n, probability);
  }
  
  
  public static ArrayList<Object> getLogNormal(double mu, double sigma, int samples)
  {
    Java2Random j2R = new Java2Random();
    DistLogNormal b = new DistLogNormal(j2R, mu, sigma);
    ArrayList<Object> vals = new ArrayList<Object>();
    for(int i = 0; i < samples; i++)
    {
      vals.add(b.draw());
    }
    return vals;
  }
  
  public static DistLogNormal getLogNormalDist(double mu, double sigma)
  {
    Java2Random j2R = new Java2Random();
    return new DistLogNormal(j2R, mu, sigma);
  }

  /**
   * Draws 10000 values at 0.78; draw returns 1 or -1, so positives count as t and the rest as f,
   * which should land near 7800 and 2200.
   */
  public static void main(String[] args) 
  {
    EAATDistBernoulli b = new EAATDistBernoulli(new Java2Random(), 0.78, 10000);
    int t = 0;
    int f = 0;
    for(int i = 0; i < 10000; i++)
    {
      long draw = b.draw();
      if(draw > 0)
      {
        t++;
      }
      else
      {
        f++;
      }
    }
    System.out.println("t = " + t + " , f = " + f);
  }
  
  
  
  /**
   * percent is a fraction; with 0.78 and total 10, t = 0.1*78 = 7.8 and f = (int)2.2 = 2, giving 2
   * false followed by 8 true before reordering.
   */
  public static ArrayList<Boolean> MyBernoulli(double percent, double total)
  {
    ArrayList<Boolean> values = new ArrayList<Boolean>();
    percent *= 100;
    double t = ((total / 100) * percent);
    int f = (int)(total - t);
    for(int i = 0; i < total; i++)
    {
      if(i < f)
      {
        values.add(false);
      }
      else
      {
        values.add(true);
      }
    }
    
    // Runs f times: picks a random index below f, removes the element at that index and appends it
    // at the end, which moves elements from the front of the list to the back.
    for(int k = 0; k < f; k++)
    {
      Random generator = new Random();
      int pos = generator.nextInt(f);
      if(pos >= 0 && pos < total)
      {
        Boolean get = values.get(pos);
        values.remove(pos);
        values.add(get);
      }
    }
    return values;   
  }
}
