/*
 * Joins two TPrmClass instances of one template through a ReferenceSlot of the model. Building it
 * registers the slot with both ends and marks the template as a user of the ReferenceSlot, and
 * deleteSelf detaches it from both ends.
 */
package dalmenex.model.prm;

import dalmenex.utilities.UniqueID;

import java.io.Serializable;

public class TReferenceSlot implements Serializable {
	private static final long serialVersionUID = -4921776853555558333L;
	private long id;
	private TPrmClass parent;
	private TPrmClass child;
	private TReferenceSlot superTReference;
	private double existence;
	private TemplateConnection templateConnection;
	private ReferenceSlot referenceSlot;
    private Template template;
	TReferenceSlot(TPrmClass parent, TPrmClass child,ReferenceSlot referenceSlot,Template template, 
			TReferenceSlot superTReference, TemplateConnection templateConnection ) {
		super();
		this.parent=parent;
		this.child=child;
		this.template=template;
		this.superTReference=superTReference;
		this.templateConnection = templateConnection;
		this.referenceSlot=referenceSlot;
		// The parent is registered first, and a self-loop is added only once, so it is neither
		// listed nor announced twice.
		parent.addToTempReferences(this);
		if(parent!=child){
			child.addToTempReferences(this);
		}
		this.id=UniqueID.generateId();
		referenceSlot.addTemplateAsUsing(template);
		
	}
	
	public TPrmClass getChild() {
		return child;
	}
	
	
	
	public ReferenceSlot getReferenceSlot() {
		return referenceSlot;
	}
	
	public double getExistence() {
		return existence;
	}
	
	public long getId() {
		return id;
	}
	
	public TPrmClass getParent() {
		return parent;
	}

	public TReferenceSlot getSuperTReference() {
		return superTReference;
	}

	public TemplateConnection getTemplateConnection() {
		return templateConnection;
	}
	/**
	 * Only unhooks the slot from its two ends and leaves the template's list alone.
	 */
	void deleteSelf() {
		
		parent.removeTReference(this);
		child.removeTReference(this);
		
	}
			
}
