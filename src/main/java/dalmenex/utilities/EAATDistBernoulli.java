/*
 * Bernoulli distribution whose draw compares a uniform random position from 0 to total-1 against a
 * cutoff t derived from percent, returning 1 or -1.
 */
package dalmenex.utilities;

import java.util.ArrayList;
import java.util.Random;

import nl.tudelft.simulation.jstats.distributions.DistBernoulli;
import nl.tudelft.simulation.jstats.streams.StreamInterface;

public class EAATDistBernoulli extends DistBernoulli
{

  double percentage;
  int total, pointer, t, f;
  ArrayList<Boolean> values = new ArrayList<Boolean>();
  
  public EAATDistBernoulli(StreamInterface stream,
      double percent, int total)
  {
    
    super(stream, percent);
    
    this.percentage = percent;
    this.total = total;
    percent *= 100;
    // With percent 0.78 and total 10000: t = 100*78 = 7800 and f = 2200, so draw returns 1 about
    // 78% of the time.
    double t = ((total / 100.0) * percent);
    int f = (int)(total - t);
    this.t = (int)t;
    this.f = f;
  }
  
  public long draw()
  {
    long val = -1;
    if(percentage > 0)
    {
      Random generator = new Random();
      int pos = generator.nextInt(total);
      if(pos < t)
        val = 1;
    }
    return val;
  }

}
