/*
 * Places a PrmClass inside a Template. When built, it creates one TAttribute per class attribute,
 * registers with the class and the template, and takes a name made of the class name and a count
 * kept per template. It keeps every reference slot that touches it, as parent or child, and tells
 * its subscribers about changes to connections, attributes, name or existence. Removal methods are
 * package-private and are driven by Template and TReferenceSlot.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.Publisher;
import dalmenex.observerinterface.Subscriber;
import dalmenex.utilities.UniqueID;

import java.io.Serializable;
import java.util.ArrayList;

public class TPrmClass implements Publisher,Serializable{
	private static final long serialVersionUID = -4927716853555558414L;
	private long id;
	public final PrmClass prmClass;
	private ArrayList<TAttribute> tAttributes=new ArrayList<TAttribute>();
	private ArrayList<TReferenceSlot> tReferences=new ArrayList<TReferenceSlot>();
	private TPrmClass superTPrmClass;
	private double exisence;
	/**
	 * Transient, so it is null after deserialization; each subscriber method recreates it before
	 * use.
	 */
	private transient ArrayList<Subscriber> subscribers = new ArrayList<Subscriber>();
    private Template template;
    private int x, y; 
    private String name;
	public TPrmClass(PrmClass prmClass,Template template){
		this.prmClass=prmClass;
		this.template=template;
		
		// The count is taken before this instance joins the template, so the first instance of a
		// class named Node becomes Node_1 and the second becomes Node_2.
		int numberOfPrmClassInstances = template.numberOfPrmClassInstances(prmClass);
		name=prmClass.getName()+"_"+(numberOfPrmClassInstances+1);

		this.id=UniqueID.generateId();
		tAttributes = new ArrayList<TAttribute>();
		tReferences = new ArrayList<TReferenceSlot>();
		subscribers = new ArrayList<Subscriber>();
		
		
		
		// Attributes are loaded before the template is told about this instance, so subscribers
		// told by addTPrmClass see a filled attribute list.
		loadFromPrmClass();
		this.prmClass.addTemplateAsUsing(template);
		
		template.addTPrmClass(this);
	}
	
	/**
	 * Copy constructor for a sub template. It keeps the same PrmClass, and superTPrmClass is set
	 * only after the main constructor returns, so it is still null while the template is being
	 * notified.
	 */
	public TPrmClass(Template template,TPrmClass superTPrmClass){
		this(superTPrmClass.prmClass,template);
			
		this.superTPrmClass = superTPrmClass;
	}
	
	private void loadFromPrmClass(){
		ArrayList<Attribute> attributes = prmClass.getAttributes();
		for (Attribute  attribute : attributes)
		{
			TAttribute tAttribute = new TAttribute(attribute,this);
			tAttributes.add(tAttribute);
		}
	}

	public String getName() {
		return this.name;
	}


	public PrmClass getPrmClass() {
		return prmClass;
	}

	public ArrayList<TAttribute> getTempAttributes() {
		return tAttributes;
	}
	


	public ArrayList<TReferenceSlot> getTempReferences() {
		return tReferences;
	}

	/**
	 * Returns a new list holding only the slots where this instance is the parent; a self-loop
	 * appears once because it is stored once.
	 */
	public ArrayList<TReferenceSlot> getParentReferences() {
		ArrayList<TReferenceSlot> prefs = new ArrayList<TReferenceSlot>();
		for (TReferenceSlot tref : tReferences){
			if(tref.getParent()==this){
				prefs.add(tref);
			}
		}
		return prefs;
	}

	void addToTempReferences(TReferenceSlot ref) {
		tReferences.add(ref);
		
		// Only the parent end fires CONNECTIONADDED, so each new connection gives one
		// notification, not one per end.
		if(ref.getParent()==this){
			this.notifySubscribers(ChangeState.CONNECTIONADDED);
		}
	}

	public long getId() {
		return id;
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
		for (Subscriber sub : subscribers){
			sub.update(changeState);
		}
	}
	
	// falls back to the class this one was derived from when no evidence is set here
	String getAttributeConcreteEvidence(Attribute attribute) {
		for(TAttribute tAttribute:tAttributes){
			if(tAttribute.getAttribute()==attribute){
				String tempEvidence= tAttribute.getContinousEvidence();
				if(tempEvidence!=null || superTPrmClass==null)
					return tempEvidence;
				else
					return superTPrmClass.getAttributeConcreteEvidence(attribute);
			}
		}
		return null;
	}
	
	ArrayList<TEvidence> getAttributeDiscreteEvidence(Attribute attribute) {
		for(TAttribute tAttribute:tAttributes){
			if(tAttribute.getAttribute()==attribute){
				ArrayList<TEvidence> tempDiscreteEvidences= tAttribute.tEvidences;
				if(!tempDiscreteEvidences.isEmpty() || superTPrmClass==null)
					return tempDiscreteEvidences;
				else
					return superTPrmClass.getAttributeDiscreteEvidence(attribute);
			}
		}
		return null;
	}


	void deleteSelf() {
		// Loops over a copy because each slot's deleteSelf calls removeTReference here, which
		// edits tReferences.
		ArrayList<TReferenceSlot> trefcopy= new  ArrayList<TReferenceSlot>(tReferences);
		for (TReferenceSlot tref : trefcopy){
			tref.deleteSelf();
		}
		tReferences.clear();
		tAttributes.clear();
		// Subscribers are told before the list is cleared, so they get DELETED once.
		notifySubscribers(ChangeState.DELETED);
		subscribers.clear(); 
	}

	void removeTReference(TReferenceSlot tRef) {
		tReferences.remove(tRef);
		if(tRef.getParent()==this){
			notifySubscribers(ChangeState.CONNECTIONDELETED);
		}
	}

	/**
	 * Only the first TAttribute that matches the Attribute by identity is removed; if none
	 * matches, nobody is notified.
	 */
	void removeTAttributeByAttribute(Attribute attribute) {
		TAttribute tAttributeToDelete = null;
		for (TAttribute tAttribute:tAttributes){
			if(tAttribute.getAttribute()==attribute){
				tAttributeToDelete = tAttribute;
				break;
			}
		}
		if(tAttributeToDelete!=null){
			removeTAttribute(tAttributeToDelete);
		}
	}

	void removeTAttribute(TAttribute tAttributeToDelete) {
		tAttributes.remove(tAttributeToDelete);
		
		notifySubscribers(ChangeState.DATACHANGED);
	}

	void removeAllAttributes() {
		tAttributes.clear();
		notifySubscribers(ChangeState.DELETED);
	}

	void addAttribute(Attribute attribute) {
		TAttribute tAttribute = new TAttribute(attribute,this);
		tAttributes.add(tAttribute);
		
		notifySubscribers(ChangeState.ADDED);
	}

	void  rename(String newName) {
		name=newName;
		notifySubscribers(ChangeState.DATACHANGED);
		
	}
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
	
	/**
	 * The multiplicity depends on which end this instance would take: parent-to-child when its
	 * PrmClass is the slot's parent class, otherwise child-to-parent. Example: with ZEROONE and an
	 * existing connection on the same slot the result is false, and with ONEPLUS it is true.
	 */
	public boolean canConnectWith(TPrmClass tPrmClass,ReferenceSlot referenceSlot){
		
		ReferenceSlot.Multiplicity multiplicity= null;
		
		if (this.getPrmClass() == referenceSlot.getParentClass())
		{
			multiplicity = referenceSlot.getParentToChildMultiplicity();
		}
		else
		{
			multiplicity = referenceSlot.getChildToParentMultiplicity();
		}
		
		// single-valued multiplicities allow only one connection per reference slot
		switch (multiplicity)
		{
			case ONE:
			case ZEROONE:
				if(!this.isAlreadyConnectedWith(referenceSlot)){
					return true;
				}
				break;
			case ONEPLUS:
			case ZEROPLUS:
				return true;
			default:
				break;
		}
		
		return false;
	}

	public boolean isAlreadyConnectedWith(ReferenceSlot reference) {
		for (TReferenceSlot tRef: tReferences){
			if(tRef.getReferenceSlot()==reference){
				return true;
			}
		}
		return false;
		
	}

	public Template getTemplate() {
		
		return template;
	}
	
}
