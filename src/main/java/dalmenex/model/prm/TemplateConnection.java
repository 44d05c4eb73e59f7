/*
 * Holds a parent object, a child object and the TReferenceSlot they share, all fixed when it is
 * built, with both ends typed as plain Object. Slots copied into a sub template keep the same
 * TemplateConnection as their super slot.
 */
package dalmenex.model.prm;

import dalmenex.utilities.UniqueID;

import java.io.Serializable;

public class TemplateConnection implements Serializable {
	private static final long serialVersionUID = -4921776853555558555L;
	private long id;
	private Object parentObject;
	private Object childObject;
	private TReferenceSlot sharedReference;
	public TemplateConnection(Object parentObject,Object childObject,
			TReferenceSlot sharedReference) {
		super();
		this.id = UniqueID.generateId();
		this.parentObject = parentObject;
		this.childObject = childObject;
		this.sharedReference = sharedReference;
	}
	public Object getChildObject() {
		return childObject;
	}
	public long getId() {
		return id;
	}
	public Object getParentObject() {
		return parentObject;
	}
	public TReferenceSlot getSharedReference() {
		return sharedReference;
	}
	
}
