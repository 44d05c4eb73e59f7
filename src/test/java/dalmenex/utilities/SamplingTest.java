/*
 * Tests the probability helpers in Equation and DSOLProbability: the four probability functions
 * that wrap DSOL distributions, direct sampling, taking local distribution variables out of a
 * statement, validating statement text by type, and a few statistics. Random draws are checked
 * against tolerances wide enough for 2000 samples rather than against exact values.
 */
package dalmenex.utilities;

import static org.junit.Assert.*;

import dalmenex.model.prm.OCLFunctionParameter.ParameterType;
import dalmenex.model.prm.probabilty.ProbabilityFunction;
import dalmenex.throwables.exceptions.FaultyPreconditionException;
import dalmenex.throwables.exceptions.InCompatibleException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import nl.tudelft.simulation.jstats.distributions.DistContinuous;
import nl.tudelft.simulation.jstats.distributions.DistDiscrete;
import org.junit.Test;

public class SamplingTest {

	/**
	 * Each value is cast to Number, so a non-numeric element throws ClassCastException; an empty
	 * list gives 0/0, which is NaN.
	 */
	private static double mean(ArrayList<Object> values) {
		double sum = 0;
		for (Object value : values) {
			sum += ((Number) value).doubleValue();
		}
		return sum / values.size();
	}

	@Test
	public void probabilityFunctionsDrawThroughDsol() throws Exception {
		ArrayList<ProbabilityFunction> functions = Equation.getAllProbabilityFunctions();
		assertEquals(4, functions.size());
		// The casts rely on the list order bernoulli, normal, binomial, lognormal.
		DistDiscrete bernoulli = (DistDiscrete) functions.get(0).getDistribution(new double[] {0.3}, 1000);
		DistContinuous normal = (DistContinuous) functions.get(1).getDistribution(new double[] {5, 0.1}, 0);
		DistDiscrete binomial = (DistDiscrete) functions.get(2).getDistribution(new double[] {10, 0.5}, 0);
		DistContinuous lognormal = (DistContinuous) functions.get(3).getDistribution(new double[] {0, 0.5}, 0);
		int trues = 0;
		for (int i = 0; i < 2000; i++) {
			long b = bernoulli.draw();
			// The wrapped Bernoulli yields 1 or -1, not 1 or 0, so successes are counted as
			// positive draws.
			assertTrue(b == 1 || b == -1);
			trues += b > 0 ? 1 : 0;
			assertEquals(5, normal.draw(), 1);
			long n = binomial.draw();
			assertTrue(n >= 0 && n <= 10);
			assertTrue(lognormal.draw() > 0);
		}
		// 2000 draws at p = 0.3 expect 600 successes; the standard deviation is sqrt(2000 * 0.3 *
		// 0.7) ≈ 20.5, so 120 is nearly six of them.
		assertEquals(600, trues, 120);
		try {
			// Three parameters are given to binomial, which takes two.
			functions.get(2).getDistribution(new double[] {1, 2, 3}, 0);
			fail();
		} catch (InCompatibleException e) {
			assertEquals("Number of parameters mismatch", e.getMessage());
		}

		assertEquals(10, mean(DSOLProbability.getNormal(10, 1, 2000)), 0.2);
		assertEquals(5, mean(DSOLProbability.getBinomial(10, 0.5, 2000)), 0.3);
		// A lognormal with mu 0 and sigma 0.5 has mean exp(mu + sigma^2 / 2) = exp(0.125) ≈ 1.133.
		assertEquals(Math.exp(0.125), mean(DSOLProbability.getLogNormal(0, 0.5, 2000)), 0.1);
		long drawn = DSOLProbability.getBernoulliDist(1).draw();
		assertEquals(1, drawn);
		// MyBernoulli is expected to be exact, not random: 10 values at 0.78 make 7.8, and 8 of
		// them must be true.
		ArrayList<Boolean> fixed = DSOLProbability.MyBernoulli(0.78, 10);
		assertEquals(10, fixed.size());
		assertEquals(8, Collections.frequency(fixed, true));
		// Both main methods are run only to check that they finish without throwing.
		DSOLProbability.main(new String[0]);
		Equation.main(new String[0]);
	}

	@Test
	public void localVariablesAreTakenOutOfTheStatement() throws Exception {
		// Each "let name : type = function(args)" declaration is removed and grouped under its
		// probability function, leaving self.x as the remaining statement.
		BiTuple<String, Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>>> result =
				Equation.handleLocalDistributionVariables("let a : double = normal(1,2) let c : int = lognormal(3,4) "
						+ "let b : boolean = bernoulli(0.5) self.x");
		assertEquals("self.x", result.firstParameter);
		Hashtable<String, String> declared = new Hashtable<>();
		for (ProbabilityFunction function : result.secondParameter.keySet()) {
			for (BiTuple<String, String> variable : result.secondParameter.get(function)) {
				declared.put(function.getName() + " " + variable.firstParameter, variable.secondParameter);
			}
		}
		assertEquals("1,2", declared.get("normal a"));
		assertEquals("3,4", declared.get("lognormal c"));
		assertEquals("0.5", declared.get("bernoulli b"));
		assertEquals(3, declared.size());
		// self.abnormal contains the word normal but is not a let declaration, so it must pass
		// through untouched.
		assertEquals("self.abnormal", Equation.handleLocalDistributionVariables("self.abnormal").firstParameter);
		try {
			// Without ':' and '=' the declaration is rejected.
			Equation.handleLocalDistributionVariables("let a double normal(1,2) self.x");
			fail();
		} catch (FaultyPreconditionException e) {
			assertEquals("Faulty declaration", e.getMessage());
		}
	}

	@Test
	public void statementsAndFunctionCallsAreValidated() {
		// Calls are checked for argument count and syntax: binomial needs two arguments, and a
		// stray ] fails the parse.
		assertTrue(Equation.validatePOCLString("binomial(10, 0.5)", ParameterType.INT));
		assertFalse(Equation.validatePOCLString("binomial(10)", ParameterType.INT));
		assertFalse(Equation.validatePOCLString("binomial(10, ])", ParameterType.INT));
		assertTrue(Equation.validatePOCLString("3 * 4 + 1", ParameterType.DOUBLE));
		// The capitalised Normal must be accepted as well.
		assertTrue(Equation.validatePOCLString("Normal(1, 2)", ParameterType.DOUBLE));
		assertTrue(Equation.validatePOCLString("true", ParameterType.BOOLEAN));
		assertTrue(Equation.validatePOCLString("bernoulli(0.2)", ParameterType.BOOLEAN));
		assertFalse(Equation.validatePOCLString("maybe", ParameterType.BOOLEAN));
		assertTrue(Equation.validatePOCLString("anything", ParameterType.STRING));
	}

	@Test
	public void statistics() {
		double[] data = {1, 2, 3, 4, 10};
		// The mean is 4 and the squared deviations are 9 + 4 + 1 + 0 + 36 = 50; dividing by n - 1
		// = 4 gives the sample variance 12.5.
		assertEquals(12.5, Equation.getVariance(data), 1e-9);
		// An empty array gives 0 rather than NaN.
		assertEquals(0.0, Equation.getVariance(new double[0]), 0);
		// 4 equals the mean of data; m3 = 180 / 5 = 36 and m2 = 10 give 36 / 10^1.5 ≈ 1.1384, and
		// times sqrt(5 * 4) / 3 ≈ 1.4907 that is the adjusted skewness 1.6971.
		assertEquals(1.6971, Equation.getSkewness(4, data), 1e-4);
		// Excess kurtosis: the fourth central moment 1394 / 5 = 278.8 over (50 / 5)^2 = 100 is
		// 2.788, minus 3 gives -0.212.
		assertEquals(-0.212, Equation.getKurtosis(data), 1e-9);
		assertEquals(120, Equation.getFactorial(5));
		assertEquals(1, Equation.getFactorial(0));
	}
}
