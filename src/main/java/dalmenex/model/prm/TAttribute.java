/*
 * Binds a model Attribute to one class instance in a template and holds its evidence: a continuous
 * value kept as a string, and discrete evidence entries. Discrete lookups are passed to the owning
 * TPrmClass, which matches the Attribute by identity. Each instance gets an id from UniqueID when
 * it is built.
 */
package dalmenex.model.prm;

import dalmenex.utilities.UniqueID;

import java.io.Serializable;
import java.util.ArrayList;

public class TAttribute implements Serializable{
	
	private static final long serialVersionUID = -4921776853555555555L;
	private long id;
	private Attribute attribute;
	private String evidence ;
	ArrayList<TEvidence> tEvidences = new ArrayList<TEvidence>();
	private TPrmClass tPrmClass; 
	
	
	public TAttribute(Attribute attribute,TPrmClass tPrmClass) {
		super();
		this.attribute = attribute;
		this.tPrmClass = tPrmClass;
		this.id=UniqueID.generateId();
	}
	
	
	
	public Attribute getAttribute() {
		return attribute;
	}
	/**
	 * The owning class finds its TAttribute for the same Attribute object and may go on to the
	 * instance it was copied from.
	 */
	public String getDiscreteTempEvidence(){
		return tPrmClass.getAttributeConcreteEvidence(attribute);
	}
	public void addDiscreteTempEvidence(TEvidence tEvidence){
		tEvidences.add(tEvidence);
	}
	 
	public ArrayList<TEvidence> getTempDiscreteEvidences(){
		return tPrmClass.getAttributeDiscreteEvidence(attribute);
	}



	public TPrmClass getTPrmClass() {
		return tPrmClass;
	}
	
	public void setContinousEvidence(String evidence){
		this.evidence=evidence;
	}
	public String getContinousEvidence(){
		return evidence;
	}
	
}
