/*
 * Models a directed reference between a parent class and a child class, which may be the same
 * class. Each direction has its own label and multiplicity, and the reference also carries an
 * existence value, OCL properties, a colour and a description. It keeps back-links to the
 * templates, attribute kinships and reference invariants that depend on it, so deleteSelf can tear
 * them down before detaching itself from both classes. setProperties broadcasts DATACHANGED to
 * subscribers, which is how ReferenceInvariant regenerates its body. Because subscribers are
 * transient, setUP refills null fields after deserialization.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.Publisher;
import dalmenex.observerinterface.Subscriber;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.throwables.exceptions.InvalidInputException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;
import dalmenex.utilities.Equation;
import dalmenex.utilities.UniqueID;

import java.io.Serializable;
import java.util.ArrayList;

public class ReferenceSlot implements Serializable
	{
	private static final long serialVersionUID = 445121857883595882L;

	/**
	 * Each constant maps to two texts through the static format methods below, for example ONEPLUS
	 * gives "1..*" and "1 : *".
	 */
	public enum Multiplicity
		{
		ONE, ONEPLUS, ZEROPLUS, ZEROONE
		}

	/**
	 * Both directions stay ZEROPLUS until setProperties stores other values.
	 */
	private Multiplicity parentToChildMultiplicity = Multiplicity.ZEROPLUS;
	private Multiplicity childToParentMultiplicity = Multiplicity.ZEROPLUS;
	private String parentToChildLabel = "";
	private String childToParentLabel = "";

	private String label;
	private PrmClass parent;
	private PrmClass child;

	private final long id;
	/**
	 * Only a slot with the very same parent and child objects is accepted; see
	 * setCounterReference.
	 */
	private ReferenceSlot counterReference;
	private ArrayList<AttributeKinship> dependentAttributeKinships;
	/**
	 * Not serialized, so it is null after deserialization until setUP or addSubscriber recreates
	 * it. notifySubscribers needs it to be non-null.
	 */
	private transient ArrayList<Subscriber> subscribers;

	private boolean allowCyclic;

	private String description;

	/**
	 * Starts at 1.0 and can be changed only from within the package.
	 */
	private double existence = 1.0d;

	private OCLProperties poclProperties;

	private java.awt.Color color = java.awt.Color.BLACK;

	private ArrayList<Template> usingTemplates = new ArrayList<Template>();

	private ArrayList<ReferenceInvariant> connectedInvariants = new ArrayList<ReferenceInvariant>();

	/**
	 * Numbered constructor: number 3 gives label "Ref3". When parent and child are the same
	 * object, the slot is added to that class only once. OCL properties start with unique set to
	 * true.
	 */
	ReferenceSlot(int number, PrmClass parent, PrmClass child)
		{
		this.parent = parent;
		this.child = child;
		this.id = UniqueID.generateId();
		this.subscribers = new ArrayList<Subscriber>();
		this.dependentAttributeKinships = new ArrayList<AttributeKinship>();

		this.label = "Ref" + number;
		parentToChildLabel = Equation.getFirstLowerLetterString(child.getName());
		childToParentLabel = Equation.getFirstLowerLetterString(parent.getName());

		if (parent != child)
			{
			child.addReferenceSlot(this);
			}
		parent.addReferenceSlot(this);

		description = getDefaultDescription();
		poclProperties = new OCLProperties();
		poclProperties.setUnique(true);

		usingTemplates = new ArrayList<Template>();
		}

	/**
	 * Takes the id from the caller instead of generating one, uses the fixed label "Ref", and
	 * otherwise sets up the slot like the numbered constructor.
	 */
	ReferenceSlot(PrmClass parent, PrmClass child, long id)
		{
		this.parent = parent;
		this.child = child;
		this.id = id;
		this.subscribers = new ArrayList<Subscriber>();
		this.dependentAttributeKinships = new ArrayList<AttributeKinship>();

		this.label = "Ref";
		parentToChildLabel = Equation.getFirstLowerLetterString(child.getName());
		childToParentLabel = Equation.getFirstLowerLetterString(parent.getName());

		parent.addReferenceSlot(this);
		if (parent != child)
			{
			child.addReferenceSlot(this);
			}

		description = getDefaultDescription();
		poclProperties = new OCLProperties();
		poclProperties.setUnique(true);

		}

	/**
	 * Fills defaults for any field found null, for example after deserialization, where
	 * subscribers is always null. The default description is rebuilt from the current class names,
	 * and the label falls back to "Ref". dependentAttributeKinships and the end labels are left as
	 * they are.
	 */
	public void setUP()
		{

		if (this.description == null)
			{
			description = getDefaultDescription();
			}

		if (this.label == null)
			{
			this.label = "Ref";
			}

		if (this.subscribers == null)
			{
			this.subscribers = new ArrayList<Subscriber>();
			}

		if (this.poclProperties == null)
			{
			this.poclProperties = new OCLProperties();
			}

		if (this.color == null)
			{
			this.color = java.awt.Color.BLACK;
			}

		if (this.usingTemplates == null)
			{
			this.usingTemplates = new ArrayList<Template>();
			}

		if (this.connectedInvariants == null)
			{
			this.connectedInvariants = new ArrayList<ReferenceInvariant>();
			}

		}

	/**
	 * Duplicates are skipped, and the list is created on first use if missing.
	 */
	void addTemplateAsUsing(Template template)
		{
		if (this.usingTemplates == null)
			{
			this.usingTemplates = new ArrayList<Template>();
			}

		if (!this.usingTemplates.contains(template))
			{
			this.usingTemplates.add(template);
			}
		}

	/**
	 * Duplicates are skipped, so removeConnectedInvariants, which removes only the first match,
	 * fully detaches an invariant.
	 */
	void addToConnectedInvariants(ReferenceInvariant inv)
		{
		if (!connectedInvariants.contains(inv))
			{
			connectedInvariants.add(inv);
			}
		}

	void removeConnectedInvariants(ReferenceInvariant inv)
		{
		connectedInvariants.remove(inv);
		}

	private String getDefaultDescription()
		{
		return parent.getName() + " connected to " + child.getName();
		}

	/**
	 * Starts from the number of direct slots the parent already has to this child, plus 1, and
	 * counts up until the label is unique on both classes. With two existing slots it tries
	 * "Ref3", then "Ref4" if that is taken.
	 */
	private void setInitialLabel()
		{
		int count = parent.getDirectReferenceSlotsToTargetPrmClass(child).size() + 1;
		this.label = "Ref" + count;

		while (!parent.isReferenceLabelUnique(this, label) || !child.isReferenceLabelUnique(this, label))
			{
			count++;
			this.label = "Ref" + count;
			}
		}

	public boolean isBeingUsedInTemplates()
		{
		if (usingTemplates != null && usingTemplates.size() > 0)
			{
			return true;
			}
		return false;
		}

	public void removeAllConnectionFromTemplates()
		{
		if (this.usingTemplates == null)
			{
			usingTemplates = new ArrayList<Template>();
			}
		for (Template temp : this.usingTemplates)
			{
			temp.removeTReferenceSlotByReferenceSlot(this);
			}
		}

	public long getId()
		{
		return this.id;
		}

	/**
	 * Used only by the self-reference constructor. It neither registers the slot with a class nor
	 * sets a description, so description stays null and the OCL properties are created lazily by
	 * getPoclProperties.
	 */
	private ReferenceSlot(PrmClass parent, PrmClass child)
		{
		this.parent = parent;
		this.child = child;
		this.id = UniqueID.generateId();
		this.subscribers = new ArrayList<Subscriber>();
		this.dependentAttributeKinships = new ArrayList<AttributeKinship>();

		setInitialLabel();
		parentToChildLabel = Equation.getFirstLowerLetterString(child.getName());
		childToParentLabel = Equation.getFirstLowerLetterString(parent.getName());
		}

	/**
	 * Creates a self reference on the given class with the given labels and multiplicities.
	 * 
	 * @param parentClass
	 * @param referenceLabel
	 * @param parentToChildLabel
	 * @param childToParentLabel
	 * @param parentToChildMultiplicity
	 * @param childToParentMultiplicity
	 * @throws InvalidInputException
	 * @throws InCompatibleException
	 */
	ReferenceSlot(PrmClass parentClass, String referenceLabel, String parentToChildLabel, String childToParentLabel,
			Multiplicity parentToChildMultiplicity, Multiplicity childToParentMultiplicity)
			throws InvalidInputException, InCompatibleException
		{
		// The slot is registered with its class only after setProperties succeeds, so if
		// setProperties throws, the class never holds this slot.
		this(parentClass, parentClass);
		setProperties(referenceLabel, parentToChildLabel, childToParentLabel, parentToChildMultiplicity,
				childToParentMultiplicity);
		parent.addReferenceSlot(this);

		}

	/**
	 * Compares parent and child by identity and throws the unchecked HomeMadeException on any
	 * mismatch.
	 */
	protected void setCounterReference(ReferenceSlot slot)
		{
		if (slot.getChildClass() != child || slot.getParentClass() != parent)
			{
			throw new HomeMadeException("problematic counter reference");
			}

		counterReference = slot;
		}

	public boolean isAllowedCyclic()
		{
		return allowCyclic;
		}

	public java.awt.Color getColor()
		{
		return color;
		}

	public void setColor(java.awt.Color col)
		{
		this.color = col;
		}

	public ReferenceSlot getCounterReference()
		{
		return counterReference;
		}

	/**
	 * Checks whether the parent attribute of any dependent attribute kinship is used in a child equation.
	 * 
	 * @return
	 */
	public boolean isDependentKinshipInUseInChildEquations()
		{
		// Iterates a copy of the kinships and stops at the first parent attribute that is used in
		// a child equation.
		for (AttributeKinship depKinship : getDependentAttributeKinships())
			{
			if (depKinship.getParentAttribute().isUsedInChildEquation())
				{
				return true;
				}
			}
		return false;
		}

	public int getTotalSubscribers()
		{
		if (subscribers != null)
			{
			return this.subscribers.size();
			}
		return 0;
		}

	public String getDescription()
		{
		return description;
		}

	public void setDescription(String description)
		{
		this.description = description;
		}

	public double getExistence()
		{
		return existence;
		}

	void setExistence(double existence)
		{
		this.existence = existence;
		}

	public boolean hasCounterReference()
		{
		if (counterReference != null)
			{
			return true;
			}
		return false;
		}

	public PrmClass getParentClass()
		{
		return parent;
		}

	public String getLabel()
		{
		return label;
		}

	public boolean isInvolvedInNoisyMax()
		{
		for (AttributeKinship kinship : dependentAttributeKinships)
			{
			if (kinship.getChildAttribute().isNoisyMax())
				{
				return true;
				}
			}
		return false;
		}

	public String getStringRepOfExistenceStatement()
		{
		return label + ".Existence";
		}

	/**
	 * Turns every noisy-max child attribute of a dependent kinship back into a normal discrete
	 * one. setProperties calls it whenever the multiplicities are not ONE in both directions.
	 */
	private void removeNoisyMaxFromDependentKinship() throws InCompatibleException
		{
		for (AttributeKinship kinship : dependentAttributeKinships)
			{
			if (kinship.getChildAttribute().isNoisyMax())
				{
				kinship.getChildAttribute().setNormalDiscrete();
				}
			}
		}

	public PrmClass getChildClass()
		{
		return child;
		}

	public static String getNumberFormatOfMultiplicity(Multiplicity inputMultiplicity)
		{

		String answer = "";
		// A null argument throws NullPointerException at the switch. The default branch can only
		// be reached by enum constants not listed here.
		switch (inputMultiplicity)
			{
			case ONE:
				{
				answer = "1";
				break;
				}
			case ONEPLUS:
				{
				answer = "1..*";
				break;
				}
			case ZEROPLUS:
				{
				answer = "*";
				break;
				}
			case ZEROONE:
				{
				answer = "0..1";
				break;
				}
			default:
				{
				throw new HomeMadeException();
				}
			}
		return answer;

		}

	public static String getStringFormatOfMultiplicity(Multiplicity inputMultiplicity)
		{

		String answer = "";
		// Same contract as getNumberFormatOfMultiplicity, but with a colon-separated text for each
		// constant.
		switch (inputMultiplicity)
			{
			case ONE:
				{
				answer = "1 : 1";
				break;
				}
			case ONEPLUS:
				{
				answer = "1 : *";
				break;
				}
			case ZEROPLUS:
				{
				answer = "* : *";
				break;
				}
			case ZEROONE:
				{
				answer = "0 : 1";
				break;
				}
			default:
				{
				throw new HomeMadeException();
				}
			}
		return answer;

		}

	public Multiplicity getParentToChildMultiplicity()
		{
		return parentToChildMultiplicity;
		}

	public Multiplicity getChildToParentMultiplicity()
		{
		return childToParentMultiplicity;
		}

	public String getParentToChildLabel()
		{
		return parentToChildLabel;
		}

	public String getChildToParentLabel()
		{
		return childToParentLabel;
		}

	@Override
	public String toString()
		{
		String parentName = parent.getName();
		String childName = child.getName();
		// Slot "Ref1" from Car to Wheel with labels "wheel" and "car" prints "Ref1 : Car wheel
		// Wheel car Car".
		String ret = label + " : " + parentName + " " + parentToChildLabel + " " + childName + " " + childToParentLabel
				+ " " + parentName;
		return ret;
		}

	public ArrayList<AttributeKinship> getDependentAttributeKinships()
		{
		// Returns a copy, so callers cannot change the internal list and can loop over it while
		// kinships remove themselves.
		return new ArrayList<AttributeKinship>(dependentAttributeKinships);
		}

	void addDependentAttributeKinship(AttributeKinship attributeKinship)
		{
		dependentAttributeKinships.add(attributeKinship);
		}

	boolean hasDependentAttributeKinship(AttributeKinship attributeKinship)
		{
		return dependentAttributeKinships.contains(attributeKinship);
		}

	void removeDependentAttributeKinship(AttributeKinship attributeKinship)
		{
		dependentAttributeKinships.remove(attributeKinship);
		}

	/**
	 * internal method to delete itself: detaches it from templates, deletes the dependent attribute kinships and connected
	 * invariants, and removes it from its classes
	 */
	void deleteSelf()
		{
		// Order matters: templates are detached first, then kinships and invariants are deleted,
		// and only then is the slot removed from its classes.
		for (Template template : usingTemplates)
			{
			template.removeTReferenceSlotByReferenceSlot(this);
			}

		ArrayList<AttributeKinship> kinshipList = new ArrayList<AttributeKinship>(getDependentAttributeKinships());
		for (AttributeKinship kinship : kinshipList)
			{
			kinship.deleteSelf();
			}

		// delete all invariants connected to this ref slot
		if (connectedInvariants != null && !connectedInvariants.isEmpty())
			{
			// ReferenceInvariant.deleteSelf calls removeConnectedInvariants on this slot, so
			// looping over the live list would throw ConcurrentModificationException.
			ArrayList<ReferenceInvariant> connInv = new ArrayList<ReferenceInvariant>(connectedInvariants);
			for (ReferenceInvariant invariant : connInv)
				{
				invariant.deleteSelf();
				}
			}

		parent.removeReferenceSlot(this);

		// A self reference was registered once, so it is removed once.
		if (parent != child)
			{
			child.removeReferenceSlot(this);
			}

		}

	public boolean isSelfReference()
		{
		if (child == parent)
			{
			return true;
			}
		return false;
		}

	void setProperties(String referenceLabel, String parentToChildLabel, String childToParentLabel,
			Multiplicity parentToChildMultiplicity, Multiplicity childToParentMultiplicity)
			throws InvalidInputException, InCompatibleException
		{
		// The loop marks a direction true only if its value equals one of the enum constants, so a
		// null multiplicity leaves its flag false.
		boolean ptcm = false, ctpm = false;
		for (Multiplicity multiplicity : Multiplicity.values())
			{
			if (multiplicity == parentToChildMultiplicity)
				{
				ptcm = true;
				}

			if (multiplicity == childToParentMultiplicity)
				{
				ctpm = true;
				}
			}

		// Label uniqueness on both classes is checked before the multiplicities. A duplicate label
		// raises the checked InvalidInputException, while a null multiplicity raises the unchecked
		// HomeMadeException.
		if (parent.isReferenceLabelUnique(this, referenceLabel) && child.isReferenceLabelUnique(this, referenceLabel))
			{
			if (ptcm && ctpm)
				{
				this.label = referenceLabel;
				this.childToParentLabel = childToParentLabel;
				// An empty parent-to-child label falls back to the reference label: "owns" with ""
				// stores "owns". The child-to-parent label is stored as given, even when empty.
				if (parentToChildLabel.equals(""))
					{
					this.parentToChildLabel = referenceLabel;
					}
				else
					{
					this.parentToChildLabel = parentToChildLabel;
					}
				this.childToParentMultiplicity = childToParentMultiplicity;
				this.parentToChildMultiplicity = parentToChildMultiplicity;
				// If removeNoisyMaxFromDependentKinship throws, the labels and multiplicities are
				// already stored and no notification is sent.
				if (!(parentToChildMultiplicity == Multiplicity.ONE && childToParentMultiplicity == Multiplicity.ONE))
					{
					removeNoisyMaxFromDependentKinship();
					}

				notifySubscribers(Publisher.ChangeState.DATACHANGED);
				}
			else
				{
				throw new HomeMadeException("Multiplicity should not be able to be null.");
				}
			}
		else
			{
			throw new InvalidInputException("Reference Label " + referenceLabel
					+ " is not unique, Reference Label should be unique", "Label Naming Error");
			}

		}

	public void addSubscriber(Subscriber s)
		{
		if (subscribers == null)
			{
			subscribers = new ArrayList<Subscriber>();
			}
		// No duplicate check is made, so a subscriber added twice receives each update twice.
		subscribers.add(s);
		}

	public void removeSubscriber(Subscriber s)
		{
		if (subscribers != null)
			{
			subscribers.remove(s);
			}
		}

	public void notifySubscribers(Publisher.ChangeState changeState)
		{
		for (Subscriber s : subscribers)
			{
			s.update(changeState);
			}
		}

	void setReferenceSlotPOCLProperties(boolean isContainer, boolean isDerived, boolean isUnique, boolean isChangeable,
			boolean isOrdered, String derivation, String oppDerivation)
		{
		if (this.poclProperties == null)
			{
			this.poclProperties = new OCLProperties();
			}

		this.poclProperties.setChangeable(isChangeable);
		this.poclProperties.setDerived(isDerived);
		// The derived flag is copied into volatile as well, so derived slots are always volatile.
		this.poclProperties.setVolatile(isDerived);
		this.poclProperties.setContainer(isContainer);
		this.poclProperties.setUnique(isUnique);
		this.poclProperties.setDerivedBody(derivation);
		this.poclProperties.setOrdered(isOrdered);
		// A null or empty opposite expression keeps any body stored earlier instead of clearing
		// it.
		if (oppDerivation != null && !oppDerivation.equals(""))
			{
			this.poclProperties.setOppositeBody(oppDerivation);
			}
		}

	public OCLProperties getPoclProperties()
		{

		if (poclProperties == null)
			{
			poclProperties = new OCLProperties();
			}

		return poclProperties;

		}

	public boolean isPOCLDerived()
		{
		return getPoclProperties().isDerived();
		}

	public String getParentToChildOCLName()
		{
		// Falls back to the child class name, passed through Equation, when the label is empty or
		// equals the reference label. That is the case setProperties produces from an empty
		// parent-to-child label.
		if (getParentToChildLabel().equals("") || getParentToChildLabel().equals(getLabel()))
			{
			return Equation.getFirstLowerLetterString(getChildClass().getName());
			}
		else
			{
			return getParentToChildLabel();
			}
		}

	public String getChildToParentOCLName()
		{
		// Mirrors getParentToChildOCLName for the other end, falling back to the parent class
		// name.
		if (getChildToParentLabel().equals("") || getChildToParentLabel().equals(getLabel()))
			{
			return Equation.getFirstLowerLetterString(getParentClass().getName());
			}
		else
			{
			return getChildToParentLabel();
			}
		}

	}
