/*
 * Collects static helpers for checking and preparing attribute equations and probabilistic OCL
 * expressions, along with small statistics and math routines. Equation text is checked in one of
 * two ways: by SMILE after variable names are swapped for a constant, or by a JavaScript script
 * engine. In the second case the three function arrays decide which distribution calls are allowed
 * for boolean, integer and double values. handleLocalDistributionVariables walks the same arrays
 * to strip "let name : type = function(args)" declarations out of a text, returning the rest of
 * the text with the extracted names and argument strings. The statistics methods each take a plain
 * double array and return 0 for null or empty input.
 */
package dalmenex.utilities;

import dalmenex.model.prm.Attribute;
import dalmenex.model.prm.OCLFunctionParameter;
import dalmenex.model.prm.probabilty.BernoulliProbabilityFunction;
import dalmenex.model.prm.probabilty.BinomialProbabilityFunction;
import dalmenex.model.prm.probabilty.LognormalProbabilityFunction;
import dalmenex.model.prm.probabilty.NormalProbabilityFunction;
import dalmenex.model.prm.probabilty.ProbabilityFunction;
import dalmenex.throwables.exceptions.FaultyPreconditionException;
import dalmenex.throwables.exceptions.InCompatibleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import smile.Network;

public class Equation {

	/**
	 * The three arrays group the distributions accepted per value type; validatePOCLString picks
	 * one by OCL parameter type, and the two list builders below concatenate them in different
	 * orders.
	 */
	public static ProbabilityFunction[] booleanProbabilityFunstions = new ProbabilityFunction[] {
			new BernoulliProbabilityFunction()};
	public static ProbabilityFunction[] doubleProbabilityFunstions = new ProbabilityFunction[] {
			new NormalProbabilityFunction()};
	public static ProbabilityFunction[] intProbabilityFunstions = new ProbabilityFunction[] {
			new BinomialProbabilityFunction(), new LognormalProbabilityFunction()};

	/**
	 * Returns a new list on each call, ordered boolean, double, then int functions; the function
	 * objects in it are the ones held in the static arrays.
	 */
	public static ArrayList<ProbabilityFunction> getAllProbabilityFunctions() {
		ArrayList<ProbabilityFunction> list = new ArrayList<ProbabilityFunction>();
		list.addAll(Arrays.asList(booleanProbabilityFunstions));
		list.addAll(Arrays.asList(doubleProbabilityFunstions));
		list.addAll(Arrays.asList(intProbabilityFunstions));
		return list;
	}

	/**
	 * Checks an equation by handing it to SMILE with each named variable replaced by the constant
	 * 5; any exception while setting the node equation or updating beliefs yields false. The
	 * caller's variables list is changed in place: names containing spaces are swapped for their
	 * underscore form and moved to its end.
	 */
	public static boolean isValid(String equation, ArrayList<String> variables) {

			// replace spaces in variable names with underscores.
			String text = equation;
			if (variables != null) {
				// Iterates over a copy because the loop removes from and appends to the caller's
				// list; for example "max load" in "max load*2" becomes "max_load*2".
				ArrayList<String> copyVariables = new ArrayList<String>(variables);
				for (String variable : copyVariables) {
					if (text.contains(variable)) {
						String newVariable = variable.replace(" ", "_");
						text = text.replace(variable, newVariable);
						variables.remove(variable);
						variables.add(newVariable);
					}
				}
			}
			// All remaining spaces are dropped here, so multi-word variable names must already be
			// joined with underscores by this point.
			text = text.replace(" ", "");

			try {
				if (variables != null) {
					// Substituting 5 leaves a plain numeric expression for SMILE to parse; because
					// of the lookarounds, "x" is not replaced inside "xy" or "a.x".
					for (String variable : variables) {
						// only where the variable stands as a whole name
						text = text.replaceAll("(?<![\\w.])" + Pattern.quote(variable) + "(?![\\w.])", "5");
					}
				}

				// let SMILE parse the equation on a throwaway node
				Network net = new Network();
				String ID = "A123456";
				net.addNode(4, ID);
				net.setNodeEquation(ID, ID + "=" + text);
				net.updateBeliefs();
			} catch (Exception e) {
				return false;
			}

			return true;

	}

	/**
	 * Returns the sample variance, divided by n - 1, from one pass over the sum and the sum of
	 * squares; for {1, 2, 3} that is (14 - 6 * 2) / 2 = 1.
	 */
	public static double getVariance(double[] data) {

		if (data == null || data.length == 0) {
			return 0;
		}

		double sum = 0.0;
		double sum_sqr = 0.0;
		double mean = 0.0;

		for (int i = 0; i < data.length; i++) {
			sum = sum + data[i];
			sum_sqr = sum_sqr + data[i] * data[i];
		}
		mean = sum / data.length;

		return (sum_sqr - sum * mean) / ((double) data.length - 1);
	}

	/**
	 * Returns the excess kurtosis n * M4 / M2^2 - 3, where M2 and M4 are sums of squared and
	 * fourth-power deviations built up in one pass; {1, 2, 3} gives M2 = 2 and M4 = 2, so the
	 * result is 3 * 2 / 4 - 3 = -1.5.
	 */
	public static double getKurtosis(double[] data) {

		if (data == null || data.length == 0) {
			return 0;
		}

		double mean = 0.0;
		double M2 = 0.0;
		double M3 = 0.0;
		double M4 = 0.0;

		int length = data.length;

		for (int i = 0; i < length; i++) {
			// n counts the values seen so far including data[i], while delta is measured against
			// the mean of the first i values.
			int n = i + 1;
			double delta = data[i] - mean;
			double delta_n = delta / n;
			double delta_n2 = delta_n * delta_n;
			double term1 = delta * delta_n * i;

			mean += delta_n;
			// M4 is updated before M3, and M3 before M2, because each update needs the previous
			// values of the lower moments.
			M4 += term1 * delta_n2 * (n * n - 3 * n + 3) + 6 * delta_n2 * M2 - 4 * delta_n * M3;
			M3 += term1 * delta_n * (n - 2) - 3 * delta_n * M2;
			M2 += term1;
		}

		// If all values are equal, or there is only one, M2 stays 0 and the division yields NaN
		// rather than an exception.
		final double kurtosis = (length * M4) / (M2 * M2) - 3;
		return kurtosis;
	}

	/**
	 * Returns the adjusted sample skewness n / ((n - 1)(n - 2)) * sum((x - mean)^3) / s^3, using
	 * the mean supplied by the caller. For {0, 0, 3} with mean 1: s = sqrt(6 / 2), the cubes sum
	 * to 6, and the result is 1.5 * 6 / 5.196, about 1.732.
	 */
	public static double getSkewness(double mean, double[] data) {
		if (data == null || data.length == 0) {
			return 0;
		}

		double accum = 0.0;
		double accum2 = 0.0;
		for (int i = 0; i < data.length; i++) {
			accum += Math.pow((data[i] - mean), 2.0);
			accum2 += (data[i] - mean);
		}
		// Sample standard deviation; subtracting accum2 squared over n corrects for a supplied
		// mean that differs from the data's own mean.
		double stdDev = Math.sqrt((accum - (Math.pow(accum2, 2) / (double) data.length))
				/ ((double) data.length - 1));

		accum = 0.0;

		for (int i = 0; i < data.length; i++) {
			accum += Math.pow((data[i] - mean), 3.0);
		}
		accum /= Math.pow(stdDev, 3.0);

		double n0 = data.length;

		// The coefficient needs at least three values; with one or two the denominator is 0.
		double coefficient = n0 / ((n0 - 1) * (n0 - 2));

		return coefficient * accum;
	}

	/**
	 * Lower-cases only the first character, and only when it is an upper-case letter, keeping the
	 * rest; an empty string makes charAt throw.
	 */
	public static String getFirstLowerLetterString(String ptc) {
		char c = ptc.charAt(0);

		if (Character.isLetter(c) && Character.isUpperCase(c)) {
			c = Character.toLowerCase(c);
		}
		return c + ptc.substring(1);
	}

	/**
	 * Replaces with "5.0" the name of every attribute of the given attribute's parent class that
	 * occurs in the text. A match is a plain substring test, so a name inside a longer word also
	 * counts, and replaceAll reads the name as a regular expression. A matched attribute that is
	 * not a continuous, non-derived pOCL attribute of type DOUBLE, INT, LONG or SHORT aborts with
	 * InCompatibleException.
	 */
	public static String replaceVariblesValues(Attribute attribute, String text)
			throws InCompatibleException {
		for (Attribute attr : attribute.getParentClass().getAttributes()) {
			if (text.contains(attr.getName())) {
				boolean problem = false;
				if (attr.isContinuousType() && attr.ispOCL() && !attr.isPoclDerived()) {
					if (attr.getPOCLType() == OCLFunctionParameter.ParameterType.DOUBLE
							|| attr.getPOCLType() == OCLFunctionParameter.ParameterType.INT
							|| attr.getPOCLType() == OCLFunctionParameter.ParameterType.LONG
							|| attr.getPOCLType() == OCLFunctionParameter.ParameterType.SHORT) {
						// TODO Handling how to add the right value.
						text = text.replaceAll(attr.getName(), Double.toString(5));
					} else {
						problem = true;
					}
				} else {
					problem = true;
				}

				if (problem) {
					throw new InCompatibleException("Invalid Input", "Invalid Input");
				}

			}
		}
		return text;
	}

	/**
	 * Lower-cases the text, then checks it against the distributions for the given type; INT and
	 * LONG share the integer list, and any other type, such as SHORT, passes without checks.
	 */
	public static boolean validatePOCLString(String text, OCLFunctionParameter.ParameterType type) {

		switch (type) {
		case INT:
		case LONG:
			return validateStringForPOCLFunctions(text.toLowerCase(), intProbabilityFunstions,
					false);
		case BOOLEAN:
			return validateStringForPOCLFunctions(text.toLowerCase(), booleanProbabilityFunstions,
					true);
		case DOUBLE:
			return validateStringForPOCLFunctions(text.toLowerCase(), doubleProbabilityFunstions,
					false);
		default:
			return true;
		}
	}

	/**
	 * Accepts non-boolean text that the JavaScript engine evaluates without error, and for
	 * booleans the literals true and false. Otherwise the first function whose name is a prefix of
	 * the text decides, and with no such function the result is false.
	 */
	public static boolean validateStringForPOCLFunctions(String text,
			ProbabilityFunction[] functions, boolean isBoolean) {
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("JavaScript");

		try {
			if (!isBoolean) {
				engine.eval(text);
				return true;
			} else {
				if (text.equals("false") || text.equals("true")) {
					return true;
				}
			}
		} catch (Exception e1) {
		}

		ProbabilityFunction applicableFunction = null;
		for (ProbabilityFunction function : functions) {
			if (text.startsWith(function.getName())) {
				applicableFunction = function;
				break;
			}
		}
		return validateForFunction(text, applicableFunction);

	}

	/**
	 * Checks text of the form name(arg1,...,argN). The parentheses must balance in count; then the
	 * name is removed, the first and last characters are dropped as the outer parentheses, and the
	 * rest is split on commas. The piece count must equal the function's parameter count and each
	 * piece must evaluate as JavaScript, so a two-parameter function f with "f(10,0.3)" yields
	 * "10" and "0.3".
	 */
	public static boolean validateForFunction(String text, ProbabilityFunction applicableFunction) {

		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("JavaScript");

		if (applicableFunction != null && applicableFunction.getName() != null
				&& !applicableFunction.getName().equals("")) {
			// found
			if (getNumberOfOcurances(text, '(') == getNumberOfOcurances(text, ')')) {
				text = text.replace(applicableFunction.getName(), "");
				text = text.substring(1, text.length() - 1);

				int parameters = applicableFunction.getNumberOfParameters();

				// Splitting on every comma means an argument that itself holds a comma, such as a
				// nested call, counts as several parameters.
				String[] txtParams = text.split(",");
				if (txtParams.length == parameters) {
					try {
						for (int i = 0; i < txtParams.length; i++) {
							engine.eval(txtParams[i]);
						}
					} catch (Exception e) {
						return false;
					}

					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Counts exact matches of c; an empty string gives 0.
	 */
	public static int getNumberOfOcurances(String text, char c) {
		int num = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Strips the "let name : type = function(args)" declarations of the known distributions from
	 * the text. Returns the remaining text with a table from each function to its (variable name,
	 * argument string) pairs. Names are matched case-sensitively.
	 */
	public static BiTuple<String, Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>>> handleLocalDistributionVariables(
			String text) throws FaultyPreconditionException {
		Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>> variableTable = new Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>>();

		ArrayList<ProbabilityFunction> allfunctions = new ArrayList<ProbabilityFunction>();

		allfunctions.addAll(Arrays.asList(booleanProbabilityFunstions));
		// lognormal goes before normal, whose name it contains
		allfunctions.addAll(Arrays.asList(intProbabilityFunstions));
		allfunctions.addAll(Arrays.asList(doubleProbabilityFunstions));

		for (ProbabilityFunction function : allfunctions) {
			Pattern.compile(function.getName(), Pattern.CASE_INSENSITIVE).matcher(text).find();
				ArrayList<BiTuple<String, String>> list = new ArrayList<BiTuple<String, String>>();
				// Each pass removes at most one declaration, the one around the first occurrence
				// of the name.
				while (text.contains(function.getName())) {
					BiTuple<String, ArrayList<BiTuple<String, String>>> tuple = removeLocalProbabilityFunction(
							function, text);
					text = tuple.firstParameter;
					list.addAll(tuple.secondParameter);
					// a name with no let before it stays in the text
					if (tuple.secondParameter.isEmpty())
						break;
				}
				if (!variableTable.contains(function)) {
					variableTable.put(function, list);
				}
		}
		BiTuple<String, Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>>> variables = new BiTuple<String, Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>>>(
				text, variableTable);
		return variables;
	}

	/**
	 * Removes the declaration around the first occurrence of the function name, scanning back to
	 * the nearest "let" and taking the span up to the first ")" after the name. The variable name
	 * is the text before ":", and the value is the text after "=" with the function name and all
	 * parentheses removed, so "let abc : boolean = fn(0.5)" gives ("abc", "0.5"). With no let
	 * before the name, the text comes back unchanged with an empty list.
	 */
	private static BiTuple<String, ArrayList<BiTuple<String, String>>> removeLocalProbabilityFunction(
			ProbabilityFunction function, String text) throws FaultyPreconditionException {
		ArrayList<BiTuple<String, String>> list = new ArrayList<BiTuple<String, String>>();
		int startOfFunction = text.indexOf(function.getName());

		// With no ")" after the name, indexOf returns -1 and the end becomes 0, so once a let is
		// found the substring calls below throw and are reported as a faulty declaration.
		int endOfFunction = text.indexOf(')', startOfFunction) + 1;
		try {
			for (int i = startOfFunction; i >= 0; i--) {
				// The three-character window is trimmed and compared case-insensitively; at i =
				// startOfFunction it covers the start of the function name itself.
				if (text.substring(i, i + 3).trim().equalsIgnoreCase("let")) {
					String before = "";
					if (i > 0) {
						before = text.substring(0, i);
					}
					// The text resumes one character past the closing parenthesis, so the
					// character right after the declaration is removed along with it.
					String after = text.substring(endOfFunction + 1, text.length());
					String letExp = text.substring(i + 3, endOfFunction);
					if (!letExp.contains("=") || !letExp.contains(":")) {
						throw new FaultyPreconditionException("missing = or : in statement",
								"Faulty declaration");
					}
					String[] parts = letExp.split("=");
					String vname = parts[0].split(":")[0].trim();
					String value = parts[1].replace(function.getName(), "").replace("(", "")
							.replace(")", "").trim();

					text = before + after;

					list.add(new BiTuple<String, String>(vname, value));
					break;
				}
			}
		} catch (Exception e) {
			throw new FaultyPreconditionException("Faulty declaration", "Faulty declaration");
		}

		BiTuple<String, ArrayList<BiTuple<String, String>>> result = new BiTuple<String, ArrayList<BiTuple<String, String>>>(
				text, list);

		return result;
	}

	/**
	 * Runs handleLocalDistributionVariables on a sample text with two let declarations and prints
	 * the stack trace if a declaration is malformed.
	 */
	public static void main(String[] args) {
		String text = "origin.successfulAttack(AttackStep.allInstances()->reject(true)->asSequence(), self.target) let abc : boolean =  bernoulli(0.5) \n"
						+ "origin.successfulAttack(AttackStep.allInstances()->reject(true)->asSequence(), self.target) \nlet abc1 : double = normal(0.5) \n"
						+ "origin.successfulAttack(AttackStep.allInstances()->reject(true)->asSequence(), self.target) \n"; 

		try {
			new Equation();
			handleLocalDistributionVariables(text);

		} catch (FaultyPreconditionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Multiplies number down to 1; 0 and any negative input return 1, and inputs above 20 exceed
	 * the long range and wrap.
	 */
	public static long getFactorial(long number) {
		// Calculate factorial
		long fact = 1;
		if (number == 0) {
			return 1;
		}
		for (long i = number; i > 0; i--) {
			fact = fact * i;
		}
		return fact;
	}

	public static double getExponent(double base, double power) {
		return Math.pow(base, power);
	}

}
