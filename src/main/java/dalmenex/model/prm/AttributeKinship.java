/*
 * Represents a dependency edge from a parent attribute to a child attribute, reached through a
 * possibly empty chain of reference-slot links. It also carries how parent values are aggregated,
 * default values and bounds, a default CPM and a display color. Creating one wires it into both
 * attributes and every reference slot on its chain, then recomputes the child's CPM; deleteSelf
 * removes that wiring and recomputes again. The bound, default-value and continuous-aggregation
 * setters accept only a pair of continuous attributes. The subscriber list is transient, and setUP
 * fills other fields that may be null.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.Publisher;
import dalmenex.observerinterface.Subscriber;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;
import dalmenex.utilities.UniqueID;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;

public class AttributeKinship implements Serializable, Publisher {
	
	private static final long serialVersionUID = 900527817032320976L;
	/**
	 * Both aggregation fields start as AVG in each constructor, and the continuous one can be
	 * changed only when both attributes are continuous.
	 */
	public enum AggregationFunction {MIN, MAX, AVG}
	public enum ContinuousAggregationFunction {SUM, PRODUCT, AVG, IP, MAX, MIN}
	private AggregationFunction aggregationFunction;
	private ContinuousAggregationFunction continuousAggregationFunction;
	private transient ArrayList<Subscriber> subscribers;
	private Attribute parentAttribute;
	private Attribute childAttribute;
	/**
	 * An empty chain makes the kinship internal. Each link's reference slot holds this kinship as
	 * a dependent until removeAttributeDependenciesFromReferenceSlots runs.
	 */
	private ArrayList<SlotChainLink> slotChain;
	private long id;

	private String DefaultValue = "0";
	/**
	 * Both bounds start at -1 and can change only on a continuous kinship.
	 */
	private double lowerBound = -1d;
	private double upperBound = -1d;
	/**
	 * Taken from the parent's Cpd at construction. setDefaultCpm accepts only a list with the same
	 * size as the parent's current default CPM.
	 */
	private ArrayList<Double> defaultCpm;

	/**
	 * When the two attributes are of mixed kinds, the first constructor leaves this initializer
	 * value in place.
	 */
	private Color color = Color.DARK_GRAY;

	AttributeKinship(Attribute parentAttribute, Attribute childAttribute, ArrayList<SlotChainLink> slotChain) throws InCompatibleException {
		// The type check runs before anything is registered on the attributes or slots.
		if (parentAttribute.getType() != childAttribute.getType()) {
			throw new InCompatibleException(parentAttribute.getName() + " and " + childAttribute.getName() + " have different types", "Incompatible Types");
		}
		subscribers = new ArrayList<Subscriber>();
		this.parentAttribute = parentAttribute;
		this.childAttribute = childAttribute;
		this.slotChain = slotChain;
		id = UniqueID.generateId();
		aggregationFunction = AggregationFunction.AVG;
		continuousAggregationFunction = ContinuousAggregationFunction.AVG;
		// The color follows the shared kind: a continuous pair gets LIGHT_GRAY, a discrete pair
		// DARK_GRAY and a textual pair GRAY.
		if (parentAttribute.isContinuousType() && childAttribute.isContinuousType()) {
			this.color = Color.LIGHT_GRAY;
		} else if (parentAttribute.isDiscreteType() && childAttribute.isDiscreteType()) {
			this.color = Color.DARK_GRAY;
		} else if (parentAttribute.isTextualType() && childAttribute.isTextualType()) {
			this.color = Color.GRAY;
		}
		childAttribute.addParentAttributeKinship(this);
		parentAttribute.addChildAttributeKinship(this);
		// A slot that already holds this kinship is skipped, so a slot appearing twice on the
		// chain registers it once.
		for (int i = 0; i < slotChain.size(); i++) {
			if (!slotChain.get(i).getReferenceSlot().hasDependentAttributeKinship(this)) {
				slotChain.get(i).getReferenceSlot().addDependentAttributeKinship(this);
			}
		}
		// The child's CPM is recomputed only after the kinship is registered on both attributes
		// and on all slots.
		childAttribute.updateCPM(parentAttribute);
		this.defaultCpm = parentAttribute.getCpd().getDefaultCpm();
		this.DefaultValue = "0";
		
		// The parent's class is always notified. The child's class is notified only when the chain
		// is non-empty and parent and child are different attributes.
		parentAttribute.getParentClass().notifySubscribers(Publisher.ChangeState.INHERITANCE);
		if (!this.isInternal() && !this.isSelfKinship()) {
			childAttribute.getParentClass().notifySubscribers(Publisher.ChangeState.INHERITANCE);
		}
	}

	/**
	 * Does the same wiring as the first constructor but keeps the given id. Its color is
	 * LIGHT_GRAY for a continuous pair and DARK_GRAY otherwise, and it sends no INHERITANCE
	 * notifications.
	 */
	AttributeKinship(Attribute parentAttribute, Attribute childAttribute, ArrayList<SlotChainLink> slotChain, long id) throws InCompatibleException {
		if (parentAttribute.getType() != childAttribute.getType()) {
			throw new InCompatibleException(parentAttribute.getName() + " and " + childAttribute.getName() + " have different types", "Incompatible Types");
		}
		subscribers = new ArrayList<Subscriber>();
		this.parentAttribute = parentAttribute;
		this.childAttribute = childAttribute;
		this.slotChain = slotChain;
		this.id = id;
		aggregationFunction = AggregationFunction.AVG;
		continuousAggregationFunction = ContinuousAggregationFunction.AVG;
		if (parentAttribute.isContinuousType() && childAttribute.isContinuousType()) {
			this.color = Color.LIGHT_GRAY;
		} else {
			this.color = Color.DARK_GRAY;
		}
		childAttribute.addParentAttributeKinship(this);
		parentAttribute.addChildAttributeKinship(this);
		for (int i = 0; i < slotChain.size(); i++) {
			if (!slotChain.get(i).getReferenceSlot().hasDependentAttributeKinship(this)) {
				slotChain.get(i).getReferenceSlot().addDependentAttributeKinship(this);
			}
		}
		childAttribute.updateCPM(parentAttribute);
		this.defaultCpm = parentAttribute.getCpd().getDefaultCpm();
		this.DefaultValue = "0";
	}

	/**
	 * Fills in fields that may be missing, e.g. after deserialization.
	 */
	public void setUP() {
		// Only null fields are replaced. A mixed-kind pair with a null color stays null here and
		// is resolved later by getColor.
		if (this.continuousAggregationFunction == null) {
			this.continuousAggregationFunction = ContinuousAggregationFunction.AVG;
		}
		if (this.DefaultValue == null) {
			this.DefaultValue = "0";
		}
		if (this.color == null) {
			if (parentAttribute.isContinuousType() && childAttribute.isContinuousType()) {
				this.color = Color.LIGHT_GRAY;
			} else if (parentAttribute.isDiscreteType() && childAttribute.isDiscreteType()) {
				this.color = Color.DARK_GRAY;
			} else if (parentAttribute.isTextualType() && childAttribute.isTextualType()) {
				this.color = Color.GRAY;
			}
		}
	}
	
	/**
	 * True when the slot chain is empty, whichever classes the two attributes belong to.
	 */
	public boolean isInternal() {
		return this.slotChain.isEmpty();
	}

	public boolean liesInSameClass() {
		if (this.parentAttribute.getParentClass() == this.childAttribute.getParentClass()) {
			return true;
		}
		return false;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		// Lazy fallback: a continuous pair gets LIGHT_GRAY and every other pair DARK_GRAY, and the
		// result is stored.
		if (this.color == null) {
			if (parentAttribute.isContinuousType() && childAttribute.isContinuousType()) {
				this.color = Color.LIGHT_GRAY;
			} else { 
				this.color = Color.DARK_GRAY;
			}
		}
		return color;
	}

	/**
	 * @param col the color to set
	 */
	public void setColor(Color col) {
		this.color = col;
	}

	/**
	 * Unlike liesInSameClass, this also requires a non-empty slot chain. A same-class kinship with
	 * no links therefore returns false here but true from liesInSameClass.
	 */
	public boolean isInternalReferenceKinship() {
		if (this.parentAttribute.getParentClass() == this.childAttribute.getParentClass() && !this.slotChain.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the parent and child are the same attribute
	 */
	public boolean isSelfKinship() {
		if (this.parentAttribute == this.childAttribute) {
			return true;
		}
		return false;
	}

	/*
	 * Managing lowerbound
	 */
	/**
	 * @return the lowerBound
	 */
	public double getLowerBound() {
		return lowerBound;
	}

	/**
	 * @param lowerBound the lowerBound to set
	 */
	public void setLowerBound(double lowerBound) throws InCompatibleException {
		// Rejected unless both attributes are continuous; the same rule guards setUpperBound,
		// setDefaultValue and setContinuousAggregationFunction.
		if (!this.isContinuousKinship()) {
			throw new InCompatibleException("Cannot set the continous default value on discrete type", "Incompatible types");
		}
		this.lowerBound = lowerBound; 
	}
	

	/*
	 * Managing upperBound
	 */
	/**
	 * @return the upperbound
	 */
	public double getUpperBound() {
		return upperBound;
	}

	/**
	 * @param upperBound the upperBound to set
	 */
	public void setUpperBound(double upperBound) throws InCompatibleException {
		if (!this.isContinuousKinship()) {
			throw new InCompatibleException("Cannot set the continus default value on discrete type", "Incompatible types");
		}
		this.upperBound = upperBound; 
	}

	/**
	 * This is false if one of the attributes is non discrete
	 * @return true is kinship has discrete types
	 */
	public boolean isDiscreteKinship() {
		if (parentAttribute.isDiscreteType() && childAttribute.isDiscreteType()) {
			return true;
		}
		return false;
	}


	/**
	 * This is false if one of the attributes is non continuous
	 * @return true is kinship has continuous types
	 */
	public boolean isContinuousKinship() {
		if (parentAttribute.isContinuousType() && childAttribute.isContinuousType()) {
			return true;
		} 
		return false;
	}

	/**
	 * This is false if one of the attributes is non textual
	 * @return true is kinship has textual types
	 */
	public boolean isTextualKinship() {
		if (parentAttribute.isTextualType() && childAttribute.isTextualType()) {
			return true;
		} 
		return false;
	}

	void setDefaultCpm(ArrayList<Double> defaultCpm) {
		// For example, if the parent's default CPM has 4 entries, passing a list of 3 throws
		// HomeMadeException and keeps the old list.
		if (defaultCpm.size() != parentAttribute.getCpd().getDefaultCpm().size()) {
			throw new HomeMadeException("Default CPM size mismatch");
		}
		this.defaultCpm = defaultCpm;
	}

	public Attribute getParentAttribute() {
		return parentAttribute;
	}

	public Attribute getChildAttribute() {
		return childAttribute;
	}

	public ArrayList<SlotChainLink> getSlotChain() {
		// Returns a new list holding the same links, so adding or removing links through it leaves
		// this kinship's chain unchanged.
		return new ArrayList<SlotChainLink>(slotChain);
	}

	void setAggregationFunction(AggregationFunction function) {
		// There is no kind check here, unlike in the continuous variant; subscribers are told
		// DATACHANGED after the field changes.
		this.aggregationFunction = function;
		this.notifySubscribers(Publisher.ChangeState.DATACHANGED);
	}

	public AggregationFunction getAggregationFunction() {
		return aggregationFunction;
	}

	/**
	 * @return the DefaultValue
	 */
	public String getDefaultValue() {
		return DefaultValue;
	}

	/**
	 * @param DefaultValue the DefaultValue to set
	 */
	void setDefaultValue(String DefaultValue) throws InCompatibleException {
		if (!this.isContinuousKinship()) {
			throw new InCompatibleException("Cannot set the continus default value on discrete type", "Incompatible types");
		}
		this.DefaultValue = DefaultValue; 
	}

	/**
	 * @return the continuousAggregationFunction
	 */
	public ContinuousAggregationFunction getContinuousAggregationFunction() {
		return continuousAggregationFunction;
	}

	/**
	 * @param continuousAggregationFunction the continuousAggregationFunction to set
	 */
	void setContinuousAggregationFunction(ContinuousAggregationFunction continuousAggregationFunction) throws InCompatibleException {
		if (!this.isContinuousKinship()) {
			throw new InCompatibleException("Cannot set the continus aggregation on discrete type", "Incompatible types");
		}
		this.continuousAggregationFunction = continuousAggregationFunction;
		this.notifySubscribers(Publisher.ChangeState.DATACHANGED);
	}

	void removeAttributeDependenciesFromReferenceSlots(){
		// Iterates a copy of the chain and removes this kinship only from slots that currently
		// hold it.
		ArrayList<SlotChainLink> kinshipSlotChain = this.getSlotChain();
		if(kinshipSlotChain != null)
		{
			for(int i = 0; i < kinshipSlotChain.size(); i++)
			{
				if(kinshipSlotChain.get(i).getReferenceSlot().hasDependentAttributeKinship(this))
				{
					kinshipSlotChain.get(i).getReferenceSlot().removeDependentAttributeKinship(this);
				}
			}
		}else throw new HomeMadeException();
	}
	

	void deleteSelf() {
		// Unregisters from the slots first, then from both attributes, and recomputes the child's
		// CPM last; no subscribers or classes are notified.
		this.removeAttributeDependenciesFromReferenceSlots();
		this.childAttribute.removeParentAttributeKinship(this);
		this.parentAttribute.removeChildAttributeKinship(this);
		this.childAttribute.updateCPM(this.parentAttribute);

	}

	public long getId() {
		return this.id;
	}
	
	@Override
	public String toString() {
		String attributeParentName = this.parentAttribute.getName();
		String attributeChildName = this.childAttribute.getName();
		return "Attribute Relation between " + attributeParentName + " and " + attributeChildName;
	}

	public ArrayList<Double> getDefaultCpm() {
		return this.defaultCpm;
	}

	@Override
	public void addSubscriber(Subscriber s) {
		// The transient list is rebuilt on demand.
		if (subscribers == null) {
			subscribers = new ArrayList<Subscriber>();
		}
		subscribers.add(s);
	}

	@Override
	public void removeSubscriber(Subscriber s) {
		if (subscribers != null) {
			this.subscribers.remove(s);
		}
	}

	@Override
	public void notifySubscribers(ChangeState changeState) {
		// subscribers is transient and may be null after deserialization
		if (this.subscribers == null) {
			return;
		}
		for (Subscriber s : this.subscribers) {
			s.update(changeState);
		}
	}
	
	

	public String getDescription() {
		// Example: parent A.x, one link to class B through slot label r, and child C.y give "A.x
		// -> B [r]  -> C.y".
		String description = this.parentAttribute.getParentClass().getName() + "." + this.parentAttribute.getName();
		for (SlotChainLink link : slotChain) {
			description += " -> " + link.getPrmClass().getName() + " [" + link.getReferenceSlot().getLabel() + "] ";
		}
		description += " -> " + this.childAttribute.getParentClass().getName()+"."+ childAttribute.getName();
		return description;
	}

	public String getSlotChainString() {
		// Built by prepending, so the result reads child class, then the links in reverse order,
		// then the parent attribute. Example: link1 with direction "c" and label owns, then link2
		// with another direction and an empty child-to-parent label over has, turn ".x" into
		// ".owns.x", then ".has^-1.owns.x", then "C.has^-1.owns.x".
		String slotChainText = "." + this.getParentAttribute().getName();
		for (SlotChainLink scl : this.getSlotChain()) {
			if (scl.getDirection() != null) {
				// The direction is compared with "c" case-insensitively. Any other non-null
				// direction uses the child-to-parent label, and a null direction uses the slot's
				// plain label.
				if (scl.getDirection().equalsIgnoreCase("c")) {
					slotChainText = "." + scl.getReferenceSlot().getParentToChildLabel() + slotChainText;
				} else {
					String childLabel = scl.getReferenceSlot().getChildToParentLabel();
					// An empty child-to-parent label falls back to the parent-to-child label
					// marked as inverse with ^-1.
					if (childLabel.equals("")) {
						childLabel = scl.getReferenceSlot().getParentToChildLabel() + "^-1";
					}
					slotChainText = "." + childLabel + slotChainText;
				}
			} else {
				slotChainText = "." + scl.getReferenceSlot().getLabel() + slotChainText;
			}
		}
		slotChainText = this.getChildAttribute().getParentClass().getName() + slotChainText;
		return slotChainText;
	}
	


}
