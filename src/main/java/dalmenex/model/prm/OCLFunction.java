/*
 * Describes an OCL operation signature: a name, a return type held as an OCLFunctionParameter, a
 * body string, a parameter list and order/unique flags, plus an id from UniqueID. toString renders
 * the signature, and compareTo orders functions by name. setUP gives an id to any instance whose
 * id is still zero.
 */
package dalmenex.model.prm;

import dalmenex.utilities.UniqueID;

import java.io.Serializable;
import java.util.ArrayList;

public class OCLFunction implements Serializable, Comparable<OCLFunction>{
	
	private static final long serialVersionUID = 445121857883595899L;
	private String name = "";
	private OCLFunctionParameter type;
	private String body;
	private ArrayList<OCLFunctionParameter> parameters;
	private Boolean order;
	private Boolean unique;
	private long id;
	
	/**
	 * @param name
	 * @param type
	 * @param body
	 */
	public OCLFunction(String name, OCLFunctionParameter type, String body) {
		super();
		this.name = name;
		this.type = type;
		this.body = body;
		// A null return type is replaced by a parameter named param with bounds 1..1 and the
		// default DOUBLE type. So new OCLFunction("f", null, b) with no parameters prints f() :
		// REAL.
		if (type == null) {
			this.type = new OCLFunctionParameter("param", 1, 1);
		} else {
			this.type = type;
		}
		this.parameters = new ArrayList<OCLFunctionParameter>();
		// Both flags start true here, while a bare OCLFunctionParameter reads them as false and
		// true.
		this.order = true;
		this.unique = true;
		this.id = UniqueID.generateId();
	}
	
	/**
	 * Assigns an id if none has been set.
	 */
	public void setUP() {
		if (this.id == 0) {
			this.id = UniqueID.generateId();
		}
	}
	
	/**
	 * @param body the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the order
	 */
	public boolean isOrder() {
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(boolean order) {
		this.order = order;
	}

	/**
	 * @return the unique
	 */
	public boolean isUnique() {
		return unique;
	}

	/**
	 * @param unique the unique to set
	 */
	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(ArrayList<OCLFunctionParameter> parameters) {
		// Stores the given list itself, so later changes the caller makes to that list show up in
		// this function.
		this.parameters = parameters;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(OCLFunctionParameter type) {
		this.type = type;
	}

	/**
	 * @return the body
	 */	
	public String getBody() {
		return body;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the type
	 */
	public OCLFunctionParameter getType() {
		return type;
	}

	/**
	 * 
	 * @param parameter
	 */
	public void addParameter(OCLFunctionParameter parameter) {
		parameters.add(parameter);
	}
	
	/**
	 * 
	 * @param param
	 */
	public void removeParameter(OCLFunctionParameter param) {
		parameters.remove(param);
	}
	
	/**
	 * @return a copy of the parameters
	 */
	public ArrayList<OCLFunctionParameter> getParameters() {
		return new ArrayList<OCLFunctionParameter>(parameters);
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	
	
	public String toString() {
		String str = "";
		// A null or empty name prints as the word null. Parameters are joined by commas with no
		// spaces, e.g. f(INT,REAL [*]) : REAL.
		if (name != null && !name.equals("")) {
			str += name;
		} else {
			str += "null";
		}
		str += "(";
		String sep = "";
		for (OCLFunctionParameter parameter : parameters) {
			str += sep + parameter.toString();
			sep = ",";
		}
		str += ")";
		if (type != null) {
			str += " : "+type.toString();
		} else {
			str += " : null";
		}
		return str;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(OCLFunction operation) {
		// Compares names with String.compareTo; when either name is null, the two count as
		// equal.
		if (name != null && operation.getName() != null) {
			return name.compareTo(operation.getName());
		} else {
			return 0;
		}
	}

	
}
