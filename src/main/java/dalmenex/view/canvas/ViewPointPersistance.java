/*
 * Converts a ViewPoint into a serializable form made of ids and text fields, and rebuilds a
 * ViewPoint from those ids against a list of classes. The ViewPoint constructor records class,
 * reference slot and showable attribute ids. getViewPoint looks each id up again, so objects are
 * matched purely by id and any id with no match is dropped.
 */
package dalmenex.view.canvas;

import dalmenex.model.prm.Attribute;
import dalmenex.model.prm.PrmClass;
import dalmenex.model.prm.ReferenceSlot;
import dalmenex.model.prm.ViewPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewPointPersistance implements Serializable {
	private static final long serialVersionUID = -2583172444624509420L;
	
	private ArrayList<Long> prmClasses;
	private ArrayList<Long> referenceSlots;
	/**
	 * Showable attribute ids of all classes in one flat list, with no record of which class each
	 * came from.
	 */
	private ArrayList<Long> attributeMap;
	private String name;
	private boolean viewRelated;
	
	private String stackHolder = ""; 
	private String concern = ""; 
	private String purpose = "";
	
	public ViewPointPersistance() {
		this.name="viewpoint";
		prmClasses = new ArrayList<Long>();
		referenceSlots = new ArrayList<Long>();
		attributeMap = new ArrayList<Long>();
		this.stackHolder = "";
	}
	
	/**
	 * Runs the empty constructor first so the three lists exist before ids are added.
	 */
	public ViewPointPersistance(final ViewPoint viewpoint) {
		this();
		this.name = viewpoint.getName();
		for(PrmClass prmClass : viewpoint.getPrmClasses()) {
			prmClasses.add(Long.valueOf(prmClass.getId()));
			
			attributeMap.addAll(viewpoint.getShowableAttributeIdsForPrmClass(prmClass));
		}
		for(ReferenceSlot slot : viewpoint.getReferences()) {
			referenceSlots.add(Long.valueOf(slot.getId()));
		}
		this.viewRelated=viewpoint.isViewRelated();
		this.stackHolder = viewpoint.getStackHolder();
		this.concern = viewpoint.getConcern();
		this.purpose = viewpoint.getPurpose();
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public ArrayList<Long> getPrmClasses() {
		return prmClasses;
	}
	public void setPrmClasses(ArrayList<Long> prmClasses) {
		this.prmClasses = prmClasses;
	}
	
	public ArrayList<Long> getReferenceSlots() {
		return referenceSlots;
	}

	public ArrayList<Long> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(ArrayList<Long> attributeMap) {
		this.attributeMap = attributeMap;
	}

	public void setReferenceSlots(ArrayList<Long> referenceSlots) {
		this.referenceSlots = referenceSlots;
	}

	public boolean isViewRelated() {
		return viewRelated;
	}

	public void setViewRelated(boolean viewRelated) {
		this.viewRelated = viewRelated;
	}

	public String getStackHolder() {
		return stackHolder;
	}

	public void setStackHolder(String description) {
		this.stackHolder = description;
	}

	public String getConcern() {
		return concern;
	}

	public void setConcern(String concern) {
		this.concern = concern;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public ViewPoint getViewPoint(ArrayList<PrmClass> allPrmClasses) {
		ViewPoint vp = null;
		ArrayList<PrmClass> prms = new ArrayList<PrmClass>();
		ArrayList<ReferenceSlot> refs = new ArrayList<ReferenceSlot>();
		// The first match by id wins and the labelled break stops the search. The contains check
		// keeps a class from appearing twice when the id list repeats.
		for(Long id : prmClasses) {
			searchId : for(PrmClass prmClass : allPrmClasses) {
				if(prmClass.getId()==id.longValue()) {
					if(!prms.contains(prmClass)) {
						prms.add(prmClass);
					}
					break searchId; 
				}
			}
		}
		// Reference slots are looked up only among the classes just resolved, so a slot not
		// returned by any resolved class is lost.
		for(Long referenceSlotId : referenceSlots) {
			searchId : for(PrmClass prmClass : prms) {
				for(ReferenceSlot slot : prmClass.getAbstractReferenceSlots()) {
					if(slot.getId()==referenceSlotId.longValue()) {
						if(!refs.contains(slot)) {
							refs.add(slot);
						}
						break searchId;
					}
				}
			}
		}
		vp = new ViewPoint(this.name, prms, refs, stackHolder, concern, purpose, viewRelated);
		// With a null or empty map, setShowableAttributes is never called and the ViewPoint keeps
		// whatever its constructor set. Otherwise each class gets the attributes whose id appears
		// anywhere in the flat map, which may be an empty list.
		if(attributeMap!=null && !attributeMap.isEmpty()) {
			for(PrmClass prmClass : prms) {
				ArrayList<Attribute> showables = new ArrayList<Attribute>();
				for(Attribute attribute : prmClass.getAttributes()) {
					searchId : for(Long attributeID : attributeMap) {
						if(attribute.getId()==attributeID.longValue()) {
							showables.add(attribute);
							break searchId;
						}
					}
				}
				vp.setShowableAttributes(prmClass, showables);
			}
		}
		return vp;
	}
}
