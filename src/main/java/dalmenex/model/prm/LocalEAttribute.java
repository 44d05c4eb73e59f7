/*
 * Groups three values that are set once in the constructor. There are no setters and no null
 * checks, so each getter returns exactly what was passed in.
 */
package dalmenex.model.prm;

import dalmenex.model.prm.probabilty.ProbabilityFunction;

import org.eclipse.emf.ecore.EAttribute;

/**
* Ties an EAttribute to a ProbabilityFunction and a string value.
*/
public class LocalEAttribute {
		private ProbabilityFunction function;
		private String value;
		private EAttribute eAttribute;
		
		/**
		 * this object ties the eAttribute with its function and values
		 * @param function
		 * @param value
		 * @param attribute
		 */
		public LocalEAttribute(ProbabilityFunction function, String value, EAttribute attribute) {
			this.function = function;
			this.value = value;
			this.eAttribute = attribute;
		}
		
		/**
		 * @return the eAttribute
		 */
		public EAttribute getEAttribute() {
			return eAttribute;
		}

		/**
		 * @return the function
		 */
		public ProbabilityFunction getFunction() {
			return function;
		}
		
		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
}
