/*
 * Describes a typed OCL value used for parameters and return types: an ID, a multiplicity given by
 * lower and upper bounds, and a ParameterType. Depending on that type it also holds a PrmClass for
 * OBJECT or two nested element descriptions for TUPLE. The type setters switch the kind, and
 * getTypeClass and toString read only the data that belongs to the current kind. The order and
 * unique flags are filled lazily with false and true on first read.
 */
package dalmenex.model.prm;

import java.io.Serializable;

public class OCLFunctionParameter implements Serializable{

	private static final long serialVersionUID = 445124567883595899L;
	private String ID;
	/**
	 * DOUBLE prints as REAL, and every other constant prints its own name.
	 */
	public enum ParameterType {INT, DOUBLE, BOOLEAN, LONG, SHORT, DATE, STRING, CHAR, OBJECT, TUPLE;
		public String toString() {
			if(this == DOUBLE) {
				return "REAL";
			} else {
				return super.toString();
			}
		}
	};
	/**
	 * Bounds default to 1..1 and the type to DOUBLE. A negative upper bound marks an unbounded
	 * multiplicity, shown as [*].
	 */
	private int lowerBound = 1;
	private int upperBound = 1;
	private ParameterType type = ParameterType.DOUBLE;
	private PrmClass prmClass;
	private Boolean order;
	private Boolean unique;
	private OCLFunctionParameter tupleType1;
	private OCLFunctionParameter tupleType2;

	/**
	 * @param ID
	 * @param lowerBound
	 * @param upperBound
	 */
	public OCLFunctionParameter(String ID, int lowerBound, int upperBound) {
		super();
		this.ID = ID;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	
	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}

	/**
	 * @param ID the iD to set
	 */
	public void setID(String ID) {
		this.ID = ID;
	}

	/**
	 * @param lowerBound the lowerBound to set
	 */
	public void setLowerBound(int lowerBound) {
		this.lowerBound = lowerBound;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(ParameterType type) {
		this.type = type;
	}

	/**
	 * @param upperBound the upperBound to set
	 */
	public void setUpperBound(int upperBound) {
		this.upperBound = upperBound;
	}

	/**
	 * Sets the parameter type to integer 
	 */
	public void setIntType() {
		type = ParameterType.INT;
	}

	/**
	 * Sets the parameter type to boolean
	 */
	public void setBooleanType() {
		type = ParameterType.BOOLEAN;
	}

	/**
	 * Each element argument is handled only when it is a PrmClass or a ParameterType, and a new
	 * nested parameter with an empty ID is built for it. The order and unique flags are then
	 * applied to that element. Example: (INT, 1, 1, true, true, a PrmClass named N, 0, -1, false,
	 * true) gives a parameter whose toString is <INT, N [*]>.
	 */
	public void setTupleType(Object tupleType1, int type1LowerBound, int type1UpperBound, boolean type1Ordered, boolean type1Unique,
			Object tupleType2, int type2LowerBound, int type2UpperBound, boolean type2Ordered, boolean type2Unique) {
		type = ParameterType.TUPLE;
		if(tupleType1 instanceof PrmClass) {
			this.tupleType1 = new OCLFunctionParameter("", type1LowerBound, type1UpperBound);
			this.tupleType1.setClassType((PrmClass) tupleType1);
		} else if (tupleType1 instanceof OCLFunctionParameter.ParameterType){
			this.tupleType1 = new OCLFunctionParameter("", type1LowerBound, type1UpperBound);
			this.tupleType1.setType((ParameterType) tupleType1);
		}
		this.tupleType1.setOrder(type1Ordered);
		this.tupleType1.setUnique(type1Unique);
		if(tupleType2 instanceof PrmClass) {
			this.tupleType2 = new OCLFunctionParameter("", type2LowerBound, type2UpperBound);
			this.tupleType2.setClassType((PrmClass) tupleType2);
		} else if (tupleType2 instanceof OCLFunctionParameter.ParameterType){
			this.tupleType2 = new OCLFunctionParameter("", type2LowerBound, type2UpperBound);
			this.tupleType2.setType((ParameterType) tupleType2);
		}
		this.tupleType2.setOrder(type2Ordered);
		this.tupleType2.setUnique(type2Unique);
	}

	/**
	 * 
	 * @return The type of the first symbol of the tuple parameter.
	 */
	public OCLFunctionParameter getTupleFirstType() {
		return tupleType1;
	}

	public OCLFunctionParameter getTupleSecondType() {
		return tupleType2;
	}

	/**
	 * Sets the parameter type to double
	 */
	public void setDoubleType() {
		type = ParameterType.DOUBLE;
	}

	/**
	 * Sets the parameter type to prm class
	 * 
	 * @param prmClass
	 */
	public void setClassType(PrmClass prmClass) {
		// The class is kept even if the type is changed later, but getTypeClass then returns null.
		this.prmClass = prmClass;
		this.type = ParameterType.OBJECT;
	}

	/**
	 * 
	 * @return true if the param is a prm class
	 */
	public boolean isClassType() {
		if(type == ParameterType.OBJECT) {
			return true;
		} return false;
	}
	
	/**
	 * 
	 * @return true if the param is a tuple
	 */
	public boolean isTupleType() {
		if(type == ParameterType.TUPLE) {
			return true;
		} return false;
	}
	
	/**
	 * @return the type
	 */
	public ParameterType getType() {
		return type;
	}

	/**
	 * 
	 * @return the prm class if the param is a prm class, otherwise null
	 */
	public PrmClass getTypeClass() {
		if(type == ParameterType.OBJECT) {
			return prmClass;
		} return null;
	}

	/**
	 * @return the lowerBound
	 */
	public int getLowerBound() {
		return lowerBound;
	}

	/**
	 * @return the upperBound
	 */
	public int getUpperBound() {
		return upperBound;
	}


	public String toString() {
		String str = "";
		// A TUPLE without both elements, or an OBJECT without a class, falls through to the type
		// name; e.g. setType(OBJECT) alone prints OBJECT.
		if(type == ParameterType.OBJECT && prmClass != null) {
			str += prmClass.getName();
		} else if (type == ParameterType.TUPLE && tupleType1 != null && tupleType2 != null) {
			str += "<" + tupleType1.toString() + ", " + tupleType2.toString() + ">"; 
		} else {
			str += type.toString();
		}
		if(upperBound < 0) {
			str += " [*]";
		}
		return str;
	}
	
	public String getCompleteStringRepresentation() {
		String str = toString();
		// The ID is appended only when it is non-empty, e.g. REAL x.
		if(ID != null && !ID.equals("")) {
			str += " " + ID;
		}
		return str;
	}

	public boolean isOrder() {
		// An unset flag is read as false and stored, so later reads return the same value.
		if(order == null) {
			order = new Boolean(false);
		}
		return order;
	}
	
	public void setOrder(boolean order) {
		this.order = order;
	}

	public boolean isUnique() {
		// An unset flag defaults to true and is stored.
		if(unique == null) {
			unique = new Boolean(true);
		}
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	
}
