/*
 * Stand-in for the SMILE library's Network class, which no public registry serves. It holds only
 * what Equation.isValid calls: nodes are named, and setNodeEquation parses "node=expression"
 * (numbers, node names, + - * / ^, comparisons, parentheses and the usual SMILE functions such as
 * Normal or Bernoulli), throwing IllegalArgumentException on malformed text. No inference is done.
 */
package smile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Network {

	private static final List<String> FUNCTIONS = Arrays.asList("abs", "sqrt", "exp", "log", "ln", "pow", "min",
			"max", "if", "and", "or", "not", "sin", "cos", "tan", "round", "floor", "ceil", "normal", "lognormal",
			"bernoulli", "binomial", "uniform", "exponential", "gamma", "beta", "triangular", "weibull");

	private final ArrayList<String> nodes = new ArrayList<String>();
	private String text;
	private int pos;

	/**
	 * nodeType is ignored and a repeated id is simply added again; SMILE's addNode creates a node
	 * of the given type, returns its handle and rejects an id that is already in use.
	 */
	public void addNode(int nodeType, String id) {
		nodes.add(id);
	}

	public void setNodeEquation(String id, String equation) {
		if (!nodes.contains(id) || !equation.startsWith(id + "=")) {
			throw new IllegalArgumentException("No equation for node " + id);
		}
		text = equation.substring(id.length() + 1).replace(" ", "");
		pos = 0;
		comparison();
		if (pos != text.length()) {
			throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' at " + pos);
		}
	}

	public void updateBeliefs() {
	}

	private void comparison() {
		sum();
		while (pos < text.length() && "<>=!".indexOf(text.charAt(pos)) >= 0) {
			pos++;
			if (pos < text.length() && "=>".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			sum();
		}
	}

	private void sum() {
		product();
		while (pos < text.length() && "+-".indexOf(text.charAt(pos)) >= 0) {
			pos++;
			product();
		}
	}

	private void product() {
		factor();
		while (pos < text.length() && "*/^".indexOf(text.charAt(pos)) >= 0) {
			pos++;
			factor();
		}
	}

	private void factor() {
		if (pos >= text.length()) {
			throw new IllegalArgumentException("Unexpected end of equation");
		}
		char c = text.charAt(pos);
		if (c == '-' || c == '+') {
			pos++;
			factor();
		} else if (c == '(') {
			pos++;
			comparison();
			expect(')');
		} else if (Character.isDigit(c) || c == '.') {
			int start = pos;
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
					|| Character.toLowerCase(text.charAt(pos)) == 'e')) {
				pos++;
			}
			Double.parseDouble(text.substring(start, pos));
		} else if (Character.isLetter(c) || c == '_') {
			int start = pos;
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
				pos++;
			}
			String name = text.substring(start, pos);
			if (pos < text.length() && text.charAt(pos) == '(') {
				if (!FUNCTIONS.contains(name.toLowerCase())) {
					throw new IllegalArgumentException("Unknown function " + name);
				}
				pos++;
				comparison();
				while (pos < text.length() && text.charAt(pos) == ',') {
					pos++;
					comparison();
				}
				expect(')');
			} else if (!nodes.contains(name) && !name.equalsIgnoreCase("pi") && !name.equalsIgnoreCase("e")) {
				throw new IllegalArgumentException("Unknown node " + name);
			}
		} else {
			throw new IllegalArgumentException("Unexpected '" + c + "' at " + pos);
		}
	}

	private void expect(char c) {
		if (pos >= text.length() || text.charAt(pos) != c) {
			throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
		}
		pos++;
	}
}
