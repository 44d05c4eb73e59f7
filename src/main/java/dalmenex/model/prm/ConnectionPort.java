/*
 * Binds a TPrmClass, a ReferenceSlot and a Template under an id from UniqueID. All three
 * references are fixed at construction and are only read through getters.
 */
package dalmenex.model.prm;

import dalmenex.utilities.UniqueID;

import java.io.Serializable;

public class ConnectionPort implements Serializable{
	
	private static final long serialVersionUID = -4921776853555558777L;
	/**
	 * global identifer
	 */
	private long id;
	/**
	 * Reference to the class that is being instantiated.
	 */
	private TPrmClass tPrmClass;
	/**
	 * Reference to the reference slot in the class.
	 */
	private ReferenceSlot referenceSlot;
	/**
	 * Reference to the associated template.
	 */
	private Template template; 
	
	public ConnectionPort(TPrmClass tPrmClass, ReferenceSlot referenceSlot, Template template) {
		// A new id is drawn for every port, so two ports over the same class, slot and template
		// still differ by id.
		this.id = UniqueID.generateId();
		this.tPrmClass = tPrmClass;
		this.referenceSlot = referenceSlot;
		this.template = template;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the referenceSlot
	 */
	public ReferenceSlot getReferenceSlot() {
		return referenceSlot;
	}

	/**
	 * @return the tempPrmClass
	 */
	public TPrmClass getTempPrmClass() {
		return tPrmClass;
	}

	/**
	 * @return the template
	 */
	public Template getTemplate() {
		return template;
	}
}
