/*
 * Holds the class instances and reference slots of one template, which may be derived from a super
 * template whose contents it copies when built. Model changes reach it through package-private
 * methods that add or remove instances, attributes and slots by their model element. These pass
 * the change on to each TPrmClass or TReferenceSlot, which notify their own subscribers. The
 * template's own subscribers hear about renames and added instances, and its getters for classes
 * and slots return copies.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.Publisher;
import dalmenex.observerinterface.Subscriber;
import dalmenex.utilities.UniqueID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class Template implements Publisher,Subscriber,Serializable{
	private static final long serialVersionUID = -4921776853555558414L;
	private long id;
	private String name;
	private ArrayList<TPrmClass> tPrmClasses;
	private ArrayList<TReferenceSlot> tReferences;
	private ArrayList<TemplateConnection> templateConnections;
	private ArrayList<ConnectionPort> connectionPorts;
	private Template superTemplate;
	private ArrayList<Template> subTemplates = new ArrayList<Template>();
	/**
	 * Transient, so it is null after deserialization; every subscriber method recreates it before
	 * use.
	 */
	private transient ArrayList<Subscriber> subscribers = new ArrayList<Subscriber>();
	public Template(String name) {
		this.id=UniqueID.generateId();
		this.name=name;
		this.tPrmClasses = new ArrayList<TPrmClass>();
		this.tReferences = new ArrayList<TReferenceSlot>();
		this.templateConnections = new ArrayList<TemplateConnection>();
		this.connectionPorts = new ArrayList<ConnectionPort>();
		this.subscribers = new ArrayList<Subscriber>();
		
	}
	
	public Template(String name,Template superTemplate) {
		this(name);
		this.superTemplate = superTemplate;
		// The sub template adds itself to the parent's list here, before copying, without
		// subscribing to it.
		this.superTemplate.subTemplates.add(this);
		
		loadFromSuperTemplate();
	}

	/**
	 * Classes are copied first so the table can map each super slot's parent and child to their
	 * copies. For example, a super slot from A_1 to B_1 becomes a slot from the copy of A_1 to the
	 * copy of B_1, keeping the super slot and its TemplateConnection.
	 */
	private void loadFromSuperTemplate() {
		ArrayList<TPrmClass> superTempPrmClasses = superTemplate.getTempPrmClasses();
		ArrayList<TReferenceSlot> superTempReferences = superTemplate.getTempReferences();
		
		// maps each class of the super template to its copy in this template
		Hashtable<TPrmClass,TPrmClass> table = new Hashtable<TPrmClass,TPrmClass>();
		
		for (TPrmClass superTPrmClass : superTempPrmClasses)
		{
			// The TPrmClass constructor adds the copy to this template itself.
			TPrmClass tPrmClass = new TPrmClass(this, superTPrmClass);
			table.put(superTPrmClass,tPrmClass);
		}
		for (TReferenceSlot superTRefSlot : superTempReferences)
		{			
			// The TReferenceSlot constructor registers the slot with its two ends but not with the
			// template, which is why it is added to tReferences here.
			TReferenceSlot tRef = new TReferenceSlot(table.get(superTRefSlot.getParent()),
												table.get(superTRefSlot.getChild()), 
												superTRefSlot.getReferenceSlot(),
												this, superTRefSlot, superTRefSlot.getTemplateConnection());
			tReferences.add(tRef);
		}
		
	}
	
	private void addSubTemplate(Template subTemplate){
		this.subTemplates.add(subTemplate);
		this.addSubscriber(subTemplate);
	}
	
	private void deleteSubTemplate(Template subTemplate){
		this.subTemplates.remove(subTemplate);
		this.removeSubscriber(subTemplate);
	}

	public String getName() {
		return name;
	}
	
	public Template getSuperTemplate() {
		return superTemplate;
	}

	

	void rename(String newName) {
		this.name=newName;
		this.notifySubscribers(ChangeState.DATACHANGED);
	}

	void addTPrmClass(TPrmClass tprmClass) {
		this.tPrmClasses.add(tprmClass);
		notifySubscribers(ChangeState.ADDED);
	}

	void addToTempReferenceSlots(TReferenceSlot tRef) {
		this.tReferences.add(tRef);
		
	}

	public ArrayList<TPrmClass> getTempPrmClasses() {
		// Returns a copy, so callers can iterate while the template's lists change.
		return new ArrayList<TPrmClass>(tPrmClasses);
	}

	public ArrayList<TReferenceSlot> getTempReferences() {
		return new ArrayList<TReferenceSlot>(tReferences);
	}

	public ArrayList<TemplateConnection> getTemplateConnections() {
		new ArrayList<TemplateConnection>(templateConnections);
		return this.templateConnections;
	}

	@Override
	public void addSubscriber(Subscriber s) {
		if(subscribers==null)subscribers= new ArrayList<Subscriber>();
		subscribers.add(s);
	}

	@Override
	public void removeSubscriber(Subscriber s) {
		if(subscribers==null)subscribers= new ArrayList<Subscriber>();
		subscribers.remove(s);
	}

	@Override
	public void notifySubscribers(ChangeState changeState) {
		if(subscribers==null)subscribers= new ArrayList<Subscriber>();
		for(Subscriber sub : subscribers){
			sub.update(changeState);
		}	
		
	}
	
	@Override
	public void update(ChangeState changeState){
		
		
	}

	public long getId() {
		return id;
	}

	/**
	 * Matches are collected first and deleted afterwards, because deleting edits tPrmClasses
	 * during the scan.
	 */
	void removeTPrmClassByPrmClass(PrmClass prmClass) {
		ArrayList<TPrmClass> remove = new ArrayList<TPrmClass>();
		for (TPrmClass tPrmClass : tPrmClasses){
			if(tPrmClass.prmClass==prmClass){
				remove.add(tPrmClass);
			}
		}
		for (TPrmClass tPrmClass : remove){
			deleteTPrmClass(tPrmClass);
		}
	}

	void removeTReferenceSlotByReferenceSlot(ReferenceSlot referenceSlot) {
		// Scans a copy because matching slots are removed from tReferences inside the loop.
		ArrayList<TReferenceSlot> remove = new ArrayList<TReferenceSlot>(tReferences);
		for (TReferenceSlot tref : remove){
			if(tref.getReferenceSlot()==referenceSlot){
				tReferences.remove(tref);
				tref.deleteSelf();	
			}
		}
	}
	
	private void deleteTPrmClass(TPrmClass tPrmClass) {
		this.tPrmClasses.remove(tPrmClass);
		tPrmClass.deleteSelf();
	}

	/**
	 * Acts on every instance whose PrmClass is the attribute's parent class, and each of them
	 * drops only its first TAttribute for that attribute.
	 */
	void removeTAttribute(Attribute attribute) {
		for (TPrmClass tPrmClass : tPrmClasses){
			if(tPrmClass.prmClass == attribute.getParentClass()){
				tPrmClass.removeTAttributeByAttribute(attribute);
			}
		}
	}

	void addTAttribute(PrmClass prmClass, Attribute attribute) {
		
		for (TPrmClass tPrmClass : tPrmClasses){
			if(tPrmClass.prmClass == attribute.getParentClass()){
				tPrmClass.addAttribute(attribute);
			}
		}
	}

	/**
	 * Detaches every slot touching the instance from both of its ends before the instance is
	 * removed and cleared.
	 */
	void removeTPrmClass(TPrmClass tPrmClass) {
		ArrayList<TReferenceSlot> tempReferences = new ArrayList<TReferenceSlot>(tPrmClass.getTempReferences());
		for (TReferenceSlot tRef : tempReferences){
			removeTReference(tRef);
		}
		deleteTPrmClass(tPrmClass);
	}

	void removeTReference(TReferenceSlot tReference) {
		tReferences.remove(tReference);
		tReference.deleteSelf();
	}

	/**
	 * Counts by PrmClass identity; TPrmClass uses the count to number new instances.
	 */
	int numberOfPrmClassInstances(PrmClass prmClass) {
		int num=0;
		for(TPrmClass tPrm : tPrmClasses){
			if(tPrm.getPrmClass()==prmClass){
				num++;
			}
		}
		return num;
	}

	/**
	 * Works on a copy of tPrmClasses because deleteTPrmClass removes from it; each instance
	 * deletes its own slots.
	 */
	void deleteSelf() {
		ArrayList<TPrmClass> tps = new ArrayList<TPrmClass>(tPrmClasses);
		for (TPrmClass tPrmClass : tps){
			deleteTPrmClass(tPrmClass);
		}
		subTemplates.clear();
		tReferences.clear();
		connectionPorts.clear();
		templateConnections.clear();
		
	}
	
}
