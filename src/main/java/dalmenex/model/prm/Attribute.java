/*
 * Models one attribute of a PRM class: a discrete, continuous or text variable that owns a Cpd,
 * links to parent and child attributes through AttributeKinship objects, and publishes change
 * events to its subscribers. An attribute built from a super attribute copies that attribute's
 * settings but keeps only its own kinships. At query time it walks the super chain, so the parent
 * lists put the oldest ancestor's kinships first, and the color-option list adds the ancestors'
 * options after its own. Mutators are package-private, so edits arrive through other classes of
 * this package. Most of them notify this attribute's subscribers and the owning class. Continuous
 * attributes hold either an equation or, when pOCL is set, a pOCL statement with a parameter type.
 * Type changes reset both strings to "0" and may delete external kinships.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.Publisher;
import dalmenex.observerinterface.Subscriber;
import dalmenex.throwables.exceptions.FaultyPreconditionException;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.throwables.exceptions.InvalidInputException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;
import dalmenex.utilities.Equation;
import dalmenex.utilities.UniqueID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Attributes order by name alone through compareTo, and each publishes ChangeState events to the
 * Subscriber objects registered with it.
 */
public class Attribute implements Publisher, Serializable, Comparable<Attribute> {

	/**
	 * Fixed so that saved models stay readable by this class while the serialized fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = -5083254281486534721L;

	/**
	 * The state of the data-type of this attribute i.e. Discrete, continuous or
	 * text
	 * 
	 *
	 */
	public enum AttributeType {
		/**
		 * The type decides which setters accept a call: setEquation and setpOCLStatement throw for
		 * any type but CONTINUOUS, and restoreDefaultCPT throws for CONTINUOUS.
		 */
		DISCRETE, CONTINUOUS, TEXT
	}

	/**
	 * Chosen by setMathematicalConfigurations and read by getMathematicalValue; it only matters
	 * while mathematical is true.
	 */
	public enum MathematicType {
		FACTORIAL, EXPONENT
	}

	/**
	 * Supplies the "Class." prefix of toString, receives INHERITANCE notifications, and is asked
	 * to drop this attribute in deleteSelf.
	 */
	private PrmClass parentClass;
	/**
	 * Combined with the class name as "Class.name"; equations of children refer to this attribute
	 * by that token.
	 */
	private String name;
	/*
	 * the unique id
	 */
	private final long id;
	/*
	 * The state of the attrubute
	 */
	private AttributeType type;
	/*
	 * To define the Cpd of the attribute
	 */
	private Cpd cpd;
	/*
	 * The texual description of the variable
	 */
	private String description;
	/*
	 * The List of Parent-kinships
	 */
	private ArrayList<AttributeKinship> parentAttributeKinships;
	/*
	 * The List of offspring attribute-kinships (child)
	 */
	private ArrayList<AttributeKinship> childAttributeKinships;
	/*
	 * The equation to apply to the parents for generating the Cpd nodes
	 */
	private String equation = "0";
	/*
	 * If the attribute is a continuous version then this is used to indicate the
	 * upper bound of the value
	 */
	private double upperBound = -1;
	/*
	 * If the attribute is a continuous version then this is used to indicate the
	 * lower bound of the value
	 */
	private double lowerBound = -1;
	/*
	 * List of subscribed subscribers
	 */
	private transient ArrayList<Subscriber> subscribers;
	/*
	 * The super attribute to inherit settings from
	 */
	private Attribute superAttribute;
	/*
	 * Flag to indicate if equation has been changed
	 */
	private boolean equationChanged;
	/*
	 * Flag to indicate if attributes is assigned with noisy max function
	 */
	private boolean noisyMax;

	/*
	 * The POCL Statement for continuous attributes
	 */
	private String pOCLStatement = "0";
	/*
	 * Flag to indicate that the pOCL Statement is being used
	 */
	private boolean pOCL;
	/*
	 * Flag to indicate if pOCLStatement has been changed
	 */
	private boolean pOCLStatementChanged;
	/*
	 * The ordered list
	 */
	private ArrayList<AttributeKinship> orderedParentKinships;
	/*
	 * The OCL properties for POCL
	 */
	private OCLProperties poclProperties;

	/*
	 * POCL Statement type. Default is Double
	 */
	private OCLFunctionParameter.ParameterType poclType = OCLFunctionParameter.ParameterType.DOUBLE;

	/*
	 * Flag to indicate if the inherited design is to be kept as it is
	 */
	private boolean keep;

	/*
	 * List of options for color
	 */
	private ArrayList<AttributeColorOption> attributeColorOptions = new ArrayList<>();

	/*
	 * the equality range for discrete versions
	 */
	private double equalityRange = 0;

	private double jumpDistributionInput;

	private MathematicType mathType = MathematicType.FACTORIAL;

	/**
	 * Power and base used by getMathematicalValue; both are zeroed when the mathematical mode is
	 * switched off.
	 */
	private double exponent_power;

	private double base;

	/**
	 * Counts for isMathematical only together with pOCL, while isExponent and isFactorial test it
	 * alone.
	 */
	private boolean mathematical;

	/**
	 * The constructor for attribute
	 * 
	 * @param parent the parent class
	 * @param name   the name of the attribute
	 */
	public Attribute(PrmClass parent, String name) {
		// The three kinship lists and the subscriber list start empty here, so later add and
		// remove calls never meet null until deleteSelf clears them.
		parentAttributeKinships = new ArrayList<AttributeKinship>();
		childAttributeKinships = new ArrayList<AttributeKinship>();
		orderedParentKinships = new ArrayList<AttributeKinship>();
		subscribers = new ArrayList<>();
		type = AttributeType.DISCRETE;
		this.parentClass = parent;
		this.name = name;
		equation = "0";
		// A fresh id is drawn here; the constructors that take an id keep the caller's value
		// instead.
		this.id = UniqueID.generateId();
		// The Cpd is built last, after type, name and lists are assigned, so anything it reads
		// from this attribute is already set.
		cpd = new Cpd(this);
	}

	/**
	 * The constructor for attribute
	 * 
	 * @param parent the parent class
	 * @param name   the name of the attribute
	 */
	public Attribute(PrmClass parent, String name, long id) {
		parentAttributeKinships = new ArrayList<AttributeKinship>();
		childAttributeKinships = new ArrayList<AttributeKinship>();
		orderedParentKinships = new ArrayList<AttributeKinship>();
		subscribers = new ArrayList<>();
		this.parentClass = parent;
		this.name = name;
		// Uses the supplied id unchanged, so the caller must keep ids unique.
		this.id = id;
		equation = "0";
		type = AttributeType.DISCRETE;
		cpd = new Cpd(this);
	}

	/**
	 * The constructor for attribute
	 * 
	 * @param parent the parent class
	 * @param name   the name of the attribute
	 * @param type   the data-type
	 */
	public Attribute(PrmClass parent, String name, AttributeType type) {
		parentAttributeKinships = new ArrayList<AttributeKinship>();
		childAttributeKinships = new ArrayList<AttributeKinship>();
		orderedParentKinships = new ArrayList<AttributeKinship>();
		subscribers = new ArrayList<>();
		this.type = type;
		this.parentClass = parent;
		this.name = name;
		equation = "0";
		this.id = UniqueID.generateId();
		cpd = new Cpd(this);
	}

	/**
	 * The constructor for the attribute (pOCL version)
	 * 
	 * @param parent the parent class
	 * @param name   the name of the attribute
	 * @param pOCL   the pOCL property
	 */
	public Attribute(PrmClass parent, String name, boolean pOCL) {
		// Always creates a continuous pOCL attribute with DOUBLE as its pOCL type; the boolean
		// argument only selects this constructor and its value is not read.
		parentAttributeKinships = new ArrayList<AttributeKinship>();
		childAttributeKinships = new ArrayList<AttributeKinship>();
		orderedParentKinships = new ArrayList<AttributeKinship>();
		subscribers = new ArrayList<>();
		type = AttributeType.CONTINUOUS;
		this.parentClass = parent;
		this.pOCL = true;
		this.name = name;
		equation = "0";
		// poclProperties exists from the start here, unlike the plain constructors, which leave it
		// null until setUP or isPoclDerived creates it.
		poclProperties = new OCLProperties();
		this.id = UniqueID.generateId();
		cpd = new Cpd(this);
	}

	/**
	 * Constructor for creating a super attribute instance
	 * 
	 * @param parent
	 * @param superAttribute
	 */
	public Attribute(PrmClass parent, Attribute superAttribute) {
		// The new attribute keeps no kinships of its own; inherited parents are read through
		// superAttribute each time they are asked for.
		parentAttributeKinships = new ArrayList<AttributeKinship>();
		childAttributeKinships = new ArrayList<AttributeKinship>();
		orderedParentKinships = new ArrayList<AttributeKinship>();
		subscribers = new ArrayList<>();
		this.parentClass = parent;
		type = superAttribute.type;
		this.superAttribute = superAttribute;
		this.equation = superAttribute.equation;
		this.name = superAttribute.name;
		this.description = superAttribute.description;
		this.pOCL = superAttribute.pOCL;
		this.pOCLStatement = superAttribute.pOCLStatement;
		this.poclType = superAttribute.poclType;
		// A fresh OCLProperties gets only the derived flag and body from the super attribute, so
		// later edits to one do not change the other's properties object.
		this.poclProperties = new OCLProperties();
		if (superAttribute.poclProperties != null) {
			this.poclProperties.setDerived(superAttribute.poclProperties.isDerived());
			this.poclProperties.setDerivedBody(superAttribute.poclProperties.getDerivedBody());
		}

		this.keep = superAttribute.keep;
		this.cpd = new Cpd(this);

		this.id = UniqueID.generateId();
		// Sizes this Cpd for every inherited parent, walking from the last parent to the first;
		// for super parents [A, B] it calls updateCPM(B), then updateCPM(A).
		for (int i = superAttribute.getParentAttributes().size() - 1; i >= 0; i--) {
			updateCPM(superAttribute.getParentAttributes().get(i));
		}
	}

	public Attribute(PrmClass parent, String name, AttributeType type, long id) {
		parentAttributeKinships = new ArrayList<AttributeKinship>();
		childAttributeKinships = new ArrayList<AttributeKinship>();
		orderedParentKinships = new ArrayList<AttributeKinship>();
		subscribers = new ArrayList<>();
		this.parentClass = parent;
		this.name = name;
		this.id = id;
		this.type = type;
		equation = "0";
		cpd = new Cpd(this);
	}

	/**
	 * Setup the class for loading input
	 */
	public void setUP() {
		// Java deserialization skips constructors and field initializers and leaves fields missing
		// from the stream at null or 0, so this restores the defaults. The transient subscriber
		// list is not rebuilt here; addSubscriber and notifySubscribers handle it being null.
		if (type == null) {
			type = AttributeType.DISCRETE;
		}
		if (equation == null) {
			equation = "0";
		}
		if (pOCLStatement == null) {
			pOCLStatement = "0";
		}
		if (poclProperties == null) {
			poclProperties = new OCLProperties();
		}
		if (attributeColorOptions == null) {
			attributeColorOptions = new ArrayList<>();
		}
	}

	public boolean isKeep() {
		return keep;
	}

	void setKeep(boolean keep) {
		this.keep = keep;
		// Only the owning class is notified, not this attribute's own subscribers.
		this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
	}

	public void setPOCLType(OCLFunctionParameter.ParameterType type) {
		// The request is dropped silently unless the attribute is continuous and pOCL; OBJECT is
		// always refused, so the old type stays.
		if (isContinuousType()) {
			if (ispOCL() == true) {
				if (type != OCLFunctionParameter.ParameterType.OBJECT) {
					this.poclType = type;
				}
			} else {
				// ignore request
			}
		} else {
			// ignore request
		}
	}

	public OCLFunctionParameter.ParameterType getPOCLType() {
		// Returns null for discrete, text and plain continuous attributes, which callers such as
		// canBeMathematical and getToolTipText rely on.
		if (isContinuousType()) {
			if (ispOCL() == true) {
				return this.poclType;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public void setPoclDerived(boolean derived) {
		// Requires poclProperties to exist: it comes from the pOCL and super constructors, setUP,
		// changeToPOCLType, or a prior isPoclDerived call.
		this.poclProperties.setDerived(derived);
	}

	public boolean isPoclDerived() {
		if (this.poclProperties == null) {
			// Creates the properties lazily, so this getter also changes state on first use.
			poclProperties = new OCLProperties();
		}
		return poclProperties.isDerived();
	}

	void setNoisyMax() throws InCompatibleException {
		// When the check fails, the exception is thrown before any field or the Cpd changes.
		if (canSetNoisyMax()) {
			noisyMax = true;
			cpd.setNoisyMaxCpd();
			this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
		} else {
			throw new InCompatibleException("Attribute " + name + " does not fullfil requirements for noisy max",
					"Cannot Set Noisy");
		}
	}

	public boolean canSetNoisyMax() {
		// Checks own and inherited parents. Internal kinships are skipped; every link of every
		// external slot chain must be ONE in both directions. With no parents the answer is true;
		// one link with any other multiplicity on either side gives false.
		for (AttributeKinship pKin : getParentAttributeKinships()) {
			if (pKin.isInternal() == false) {
				for (SlotChainLink link : pKin.getSlotChain()) {
					if (link.getReferenceSlot().getParentToChildMultiplicity() != ReferenceSlot.Multiplicity.ONE
							|| link.getReferenceSlot().getChildToParentMultiplicity() != ReferenceSlot.Multiplicity.ONE) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public boolean isNoisyMax() {
		return noisyMax;
	}

	void setNormalDiscrete() throws InCompatibleException {
		// Switches back without any check and notifies only the owning class.
		noisyMax = false;
		cpd.setNormalDiscreteCpd();
		this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
	}

	public boolean ispOCL() {
		return pOCL;
	}

	void setpOCL(boolean pOCL) {
		this.pOCL = pOCL;
	}

	public String getpOCLStatement() {
		return pOCLStatement;
	}

	void setpOCLStatement(String pOCLStatement, double lowerBound, double upperBound, boolean updateFlag)
			throws InCompatibleException {
		// Text attributes are rejected here as well, since only CONTINUOUS passes.
		if (isContinuousType() == false) {
			throw new InCompatibleException("Can not set POCL Statement for Discrete type", "Incompatible");
		} else {
			// The changed flag is raised only when updateFlag is set and the text really differs;
			// it is never cleared here, only by the restore method.
			if (updateFlag && !this.pOCLStatement.equals(pOCLStatement)) {
				this.pOCLStatementChanged = true;
			}
			this.pOCLStatement = pOCLStatement;
			// The bounds are shared with the equation, so this overwrites the bounds that
			// setEquation stored.
			this.upperBound = upperBound;
			this.lowerBound = lowerBound;
			notifySubscribers(ChangeState.DATACHANGED);
			this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
		}

	}

	public ArrayList<Attribute> getMultilevelSuperAttributes() {
		ArrayList<Attribute> superAttributes = new ArrayList<>();
		Attribute currentAttribute = this;
		// Lists ancestors nearest first: for C built from B built from A it returns [B, A]; an
		// attribute without a super attribute gives an empty list.
		while (currentAttribute.isSuperReplication()) {
			superAttributes.add(currentAttribute.superAttribute);
			currentAttribute = currentAttribute.superAttribute;
		}
		return superAttributes;
	}

	public Attribute getSuperAttribute() {
		return superAttribute;
	}

	public Attribute getBaseAttribute() {
		Attribute supAtt = this;
		// Follows the chain to its root; an attribute without a super attribute returns itself.
		while (supAtt.superAttribute != null) {
			supAtt = supAtt.superAttribute;
		}
		return supAtt;
	}

	public AttributeType getType() {
		return type;
	}

	void restoreDefaultEquation() throws InCompatibleException, FaultyPreconditionException {
		// A text attribute passes this check, but setEquation then throws InCompatibleException
		// for it.
		if (isDiscreteType() == true) {
			throw new InCompatibleException("Cannot set default equation for Discrete type", "Incompatible");
		} else if (isSuperReplication() == false) {
			throw new FaultyPreconditionException("Attribute does not posses any default settings",
					"Default settings unavailable");
		} else {
			// Copies the super attribute's equation and both bounds with updateFlag false, then
			// clears the flag so the attribute reads as unchanged.
			setEquation(superAttribute.equation, superAttribute.upperBound, superAttribute.lowerBound, false);
			this.equationChanged = false;
		}
	}

	void restoreDefaultpOCLSTatement() throws InCompatibleException, FaultyPreconditionException {
		if (isDiscreteType() == true) {
			throw new InCompatibleException("Cannot set default equation for Discrete type", "Incompatible");
		} else if (isSuperReplication() == false) {
			throw new FaultyPreconditionException("Attribute does not posses any default settings",
					"Default settings unavailable");
		} else {
			// Derived flag and pOCL type are copied before the statement so that the notifications
			// sent by setpOCLStatement already see them.
			this.poclProperties.setDerived(superAttribute.isPoclDerived());
			this.poclType = superAttribute.getPOCLType();
			setpOCLStatement(superAttribute.pOCLStatement, superAttribute.lowerBound, superAttribute.upperBound, false);
			this.pOCLStatementChanged = false;
		}

	}

	void restoreDefaultCPT() throws InCompatibleException, FaultyPreconditionException {
		if (isContinuousType() == true) {
			throw new InCompatibleException("Cannot set default CPT for continuous type", "Incompatible");
		} else if (isSuperReplication() == false) {
			throw new FaultyPreconditionException("Attribute does not posses any default settings",
					"Default settings unavailable");
		} else if (this.parentAttributeKinships.isEmpty() == false) {
			throw new InCompatibleException("Attribute current CPT is not compatible with default", "Incompatible");
		} else {
			// Copies the super attribute's CPM into this Cpd.
			cpd.restoreParentCPT(superAttribute.cpd.getCpm());
		}

	}

	boolean isRestoreDefaultCPTPossible() {
		// Gives false in exactly the cases where restoreDefaultCPT would throw.
		if (isContinuousType() == true || isSuperReplication() == false
				|| (superAttribute != null && this.parentAttributeKinships.isEmpty() == false)) {
			return false;
		} else {
			return true;
		}

	}

	public boolean isOwnParentKinship(AttributeKinship kinship) {
		// Looks only at kinships this attribute added itself; inherited ones give false.
		return (parentAttributeKinships.contains(kinship));
	}

	/**
	 * Retrieve a copy of the current parental kinship(s) that is part of the
	 * attribute (does not include the ones from super attribute)
	 * 
	 * @return
	 */
	public ArrayList<AttributeKinship> getOwnParentKinships() {
		// A copy, so callers may change it without affecting this attribute.
		return new ArrayList<>(parentAttributeKinships);
	}

	public String getEquation() {
		return equation;
	}

	void setEquation(String equation, double upperBound, double lowerBound, boolean updateFlag)
			throws InCompatibleException {
		if (isContinuousType() == false) {
			throw new InCompatibleException("Can not set Equation for Discrete type", "Incompatible");
		} else {
			// Same rule as setpOCLStatement: the changed flag is raised only for a real edit made
			// with updateFlag true.
			if (updateFlag && !this.equation.equals(equation)) {
				this.equationChanged = true;
			}
			this.equation = equation;
			this.upperBound = upperBound;
			this.lowerBound = lowerBound;
			notifySubscribers(ChangeState.DATACHANGED);
			this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
		}

	}

	public double getLowerBound() {
		return lowerBound;
	}

	/**
	 * Checks if the current parent connections has a self-connection. i.e. both the
	 * parent and child are the same
	 * 
	 * @return if it contains parent-child same attribute connection
	 */
	public boolean hasSelfConnection() {
		// Scans own and inherited parents but counts only a kinship whose parent and child are
		// both this object; a self link inherited from a super attribute points at that super
		// attribute and so is not counted.
		ArrayList<AttributeKinship> parAttributeKinships = getParentAttributeKinships();
		for (AttributeKinship kinship : parAttributeKinships) {
			if (kinship.getParentAttribute() == kinship.getChildAttribute()) {
				if (this == kinship.getParentAttribute()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the self-connection item if it exists, else null
	 * 
	 * @return
	 */
	public AttributeKinship getSelfConnection() {
		ArrayList<AttributeKinship> parAttributeKinships = getParentAttributeKinships();
		for (AttributeKinship kinship : parAttributeKinships) {
			if (kinship.getParentAttribute() == kinship.getChildAttribute()) {
				if (this == kinship.getParentAttribute()) {
					return kinship;
				}
			}
		}
		return null;
	}

	public boolean isEquationChanged() {
		return equationChanged;
	}

	public boolean ispOCLStatementChanged() {
		return pOCLStatementChanged;
	}

	public double getUpperBound() {
		return upperBound;
	}

	public boolean isDiscreteType() {
		if (this.type == AttributeType.DISCRETE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return if this the type is a text-field variable
	 * 
	 * @return if this the type is a text-field variable
	 */
	public boolean isTextualType() {
		if (this.type == AttributeType.TEXT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return if this the type is a continuous variable
	 * 
	 * @return if this the type is a continuous variable
	 */
	public boolean isContinuousType() {
		if (this.type == AttributeType.CONTINUOUS) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The unique id of the attribute
	 * 
	 * @return the unique id of the attribute
	 */
	public long getId() {
		return id;
	}

	public String getDescription() {
		// Never returns null; a missing description reads as the empty string.
		if (this.description == null) {
			return "";
		} else {
			return description;
		}
	}

	void setDescription(String newDescription) {
		this.description = newDescription;
	}

	public boolean isUsedInChildEquation() {
		for (Attribute child : getChildAttributes()) {
			// A plain case-insensitive substring test of "Class.name" against each direct child's
			// equation; "Car.Speed" is found in "car.speed * 2".
			if (child.getEquation().toLowerCase().contains(this.toString().toLowerCase())) {
				return true;
			}
		}
		return false;

	}

	public PrmClass getParentClass() {
		return parentClass;
	}

	public String getName() {
		return name;
	}

	/**
	 * Retrieve a copy of all the children kinship of the parent
	 * 
	 * @return copy of the children kinship
	 */
	public ArrayList<AttributeKinship> getChildAttributeKinships() {
		// A copy of the own child kinships; children are never inherited from a super attribute.
		return new ArrayList<>(childAttributeKinships);
	}

	public ArrayList<AttributeKinship> getParentAttributeKinships() {
		// Builds a new list each time: for A with [k1], B from A with [k2] and C from B with [k3],
		// C gets [k1, k2, k3]. Each ancestor adds only its own field, so no kinship is counted
		// twice.
		ArrayList<AttributeKinship> parentKinships = new ArrayList<>();
		if (superAttribute != null) {
			ArrayList<Attribute> multilevelSuperAttributes = getMultilevelSuperAttributes();
			for (int j = multilevelSuperAttributes.size() - 1; j >= 0; j--) {
				Attribute sAttribute = multilevelSuperAttributes.get(j);
				if (sAttribute != null && sAttribute.parentAttributeKinships != null) {
					for (AttributeKinship sParentKinship : sAttribute.parentAttributeKinships) {
						parentKinships.add(sParentKinship);
					}
				}
			}
		}
		parentKinships.addAll(parentAttributeKinships);
		return parentKinships;
	}

	/**
	 * Retrieve a copy of the children attributes
	 * 
	 * @return
	 */
	public ArrayList<Attribute> getChildAttributes() {
		ArrayList<Attribute> collectedAttributes = new ArrayList<>();
		for (AttributeKinship ak : childAttributeKinships) {
			collectedAttributes.add(ak.getChildAttribute());
		}
		return collectedAttributes;
	}

	/**
	 * Retrieve a copy of the parent attributes
	 * 
	 * @return
	 */
	public ArrayList<Attribute> getParentAttributes() {
		// Same order as getParentAttributeKinships, mapped to the parent attributes, so index i of
		// both lists refers to the same link.
		ArrayList<Attribute> parents = new ArrayList<>();
		if (superAttribute != null) {
			ArrayList<Attribute> multilevelSuperAttributes = getMultilevelSuperAttributes();
			for (int j = multilevelSuperAttributes.size() - 1; j >= 0; j--) {
				Attribute sAttribute = multilevelSuperAttributes.get(j);
				if (sAttribute != null && sAttribute.parentAttributeKinships != null) {
					for (AttributeKinship sParentKinship : sAttribute.parentAttributeKinships) {
						parents.add(sParentKinship.getParentAttribute());
					}
				}
			}
		}
		for (AttributeKinship parentKinship : parentAttributeKinships) {
			parents.add(parentKinship.getParentAttribute());
		}
		return parents;
	}

	public ArrayList<Attribute> getOrderedParentAttributes() {
		ArrayList<Attribute> orderedAttributes = new ArrayList<>();

		ArrayList<AttributeKinship> parentsKins = getOrderedParentKinship();
		for (AttributeKinship pKinship : parentsKins) {
			orderedAttributes.add(pKinship.getParentAttribute());
		}

		return orderedAttributes;
	}

	/**
	 * Retrieve a copy of the ordered parent attribute
	 * 
	 * @return
	 */
	public ArrayList<AttributeKinship> getOrderedParentKinship() {
		// Brings the stored order up to date and keeps it: new parents are appended at the end,
		// and parents that are gone are dropped. Stored [k2, k1] with current parents [k1, k2, k3]
		// becomes [k2, k1, k3]; if k1 is later removed it becomes [k2, k3].
		if (orderedParentKinships != null) {
			ArrayList<AttributeKinship> ops = new ArrayList<>();

			ArrayList<AttributeKinship> parentKins = getParentAttributeKinships();
			for (AttributeKinship pKinship : parentKins) {
				if (!orderedParentKinships.contains(pKinship)) {
					orderedParentKinships.add(orderedParentKinships.size(), pKinship);
				}
			}

			// Removal walks a copy, because removing from the list being iterated would throw
			// ConcurrentModificationException.
			ArrayList<AttributeKinship> op_copy = new ArrayList<>(orderedParentKinships);
			for (AttributeKinship pKinship : op_copy) {
				if (!parentKins.contains(pKinship)) {
					orderedParentKinships.remove(pKinship);
				}
			}
			ops.addAll(orderedParentKinships);
			return ops;
		} else {
			// Reached when the field is null, for example after setOrderedParentList(null); the
			// plain parent order is then returned without being stored.
			return new ArrayList<>(getParentAttributeKinships());
		}
	}

	public void setOrderedParentList(ArrayList<AttributeKinship> orderedParents) {
		// Keeps the caller's list object itself, so later calls to getOrderedParentKinship append
		// to and remove from that list.
		this.orderedParentKinships = orderedParents;
	}

	/**
	 * 
	 * @param childAttribute The attribute to check for
	 * @return true, if the child attribute is found false, if the child attribute is
	 *         not found of the current child attribute-kinship(s)
	 */
	public boolean hasChildAttribute(Attribute childAttribute) {
		for (AttributeKinship childKinship : childAttributeKinships) {
			// Compares by identity, not equals.
			if (childKinship.getChildAttribute() == childAttribute) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the supplied kinship is present in the list of current children
	 * kinships
	 * 
	 * @param attributeKinship
	 * @return
	 */
	public boolean hasChildAttributeKinship(AttributeKinship attributeKinship) {
		return (childAttributeKinships.contains(attributeKinship));
	}

	/**
	 * Add the supplied attribute-kinship to the list of parent attribute-kinships
	 * 
	 * @param parentAttributeKinship the attribute-kinship to add
	 */
	void addParentAttributeKinship(AttributeKinship parentAttributeKinship) {
		// A duplicate in the own list throws the unchecked HomeMadeException. Unlike the child
		// variant, adding a parent sends no notification.
		if (parentAttributeKinships.contains(parentAttributeKinship)) {
			throw new HomeMadeException("Already present in the Attribute!");
		} else {
			parentAttributeKinships.add(parentAttributeKinship);
		}
	}

	/**
	 * Add the supplied attribute-kinship to the list of children attribute-kinships
	 * 
	 * @param childAttributeKinship
	 */
	void addChildAttributeKinship(AttributeKinship childAttributeKinship) {
		if (childAttributeKinships.contains(childAttributeKinship)) {
			throw new HomeMadeException("Already present in the Attribute!");
		} else {
			childAttributeKinships.add(childAttributeKinship);
			notifySubscribers(ChangeState.CONNECTIONADDED);
		}
	}

	void removeParentAttributeKinship(AttributeKinship parentAttributeKinship) {
		if (!parentAttributeKinships.contains(parentAttributeKinship)) {
			throw new HomeMadeException("Not present in the Attribute!");
		}
		// The parent's "Class.name" token is read before removal, as it is needed to test the
		// equation afterwards.
		String strToRemove = parentAttributeKinship.getParentAttribute().toString();
		parentAttributeKinships.remove(parentAttributeKinship);
		// Only a continuous equation that names the removed parent is rebuilt, as the sum of all
		// remaining parents, own and inherited, which drops any other terms. With parents A.x and
		// B.y, removing A.x from "A.x * B.y" gives "B.y"; removing the last parent gives "0".
		if (getEquation().contains(strToRemove) && this.isContinuousType()) {
			// rebuild the equation as the sum of the remaining parents
			String nEquation = "0";
			int index = 0;
			for (Attribute parentAttribute : getParentAttributes()) {
				if (index == 0) {
					nEquation = parentAttribute.toString();
					index++;
					continue;
				}
				nEquation += " + " + parentAttribute.toString();
			}
			try {
				setEquation(nEquation, getUpperBound(), getLowerBound(), noisyMax);
			} catch (InCompatibleException e) {
				e.printStackTrace();
			}
		}
	}

	void updateEquation() {
	}

	void removeChildAttributeKinship(AttributeKinship childAttributeKinship) {
		if (!childAttributeKinships.contains(childAttributeKinship)) {
			throw new HomeMadeException("Not present in the Attribute!");
		}
		childAttributeKinships.remove(childAttributeKinship);
		// Child changes are announced to subscribers, while parent changes are not.
		notifySubscribers(ChangeState.CONNECTIONDELETED);
	}

	@Override
	public void addSubscriber(Subscriber s) {
		// The list is transient and is null after deserialization, so it is created on first use.
		if (subscribers == null) {
			subscribers = new ArrayList<>();
		}
		subscribers.add(s);

	}

	@Override
	public void removeSubscriber(Subscriber s) {
		subscribers.remove(s);
	}

	@Override
	public void notifySubscribers(ChangeState changeState) {
		if (subscribers != null) {
			// Iterates over a copy, so a subscriber may subscribe or unsubscribe inside update
			// without a ConcurrentModificationException. After deleteSelf the list is null and
			// nothing is sent.
			ArrayList<Subscriber> subscriberCopyForConcurrentEditing = new ArrayList<>(subscribers);
			for (Subscriber s : subscriberCopyForConcurrentEditing) {
				s.update(changeState);
			}
		}

	}

	/**
	 * To check if this is a replication of a super attribute
	 * 
	 * @return
	 */
	public boolean isSuperReplication() {
		return superAttribute != null;
	}

	void deleteSelf() {
		// Copies are iterated so the loops still work if a kinship's deleteSelf removes it from
		// these lists. Only own kinships are deleted; links of a super attribute stay.
		ArrayList<AttributeKinship> copyParentAttributeKinships = new ArrayList<AttributeKinship>(
				parentAttributeKinships);
		ArrayList<AttributeKinship> copyChildAttributeKinships = new ArrayList<AttributeKinship>(
				childAttributeKinships);
		for (AttributeKinship parentAttributeKinship : copyParentAttributeKinships) {
			parentAttributeKinship.deleteSelf();
		}
		for (AttributeKinship childAttributeKinship : copyChildAttributeKinships) {
			childAttributeKinship.deleteSelf();
		}
		// The order matters: kinships go first while the lists exist, subscribers hear DELETED
		// before they are dropped, and the class removes the attribute last. Any later call that
		// touches the lists on this object fails.
		notifySubscribers(ChangeState.DELETED);
		subscribers = null;
		parentAttributeKinships = null;
		childAttributeKinships = null;
		getParentClass().removeAttributeFromCollection(this);
	}

	void rename(String newName) throws InvalidInputException, InCompatibleException {
		newName = newName.trim();
		// The new name is trimmed, and a blank or unchanged name is ignored without any
		// notification; a name another attribute of the class holds is refused.
		if (!name.equals(newName) && !newName.equals("")) {
			if (!parentClass.allowsNameChangeTo(newName)) {
				throw new InvalidInputException("Attribute Name " + newName
						+ " is not unique, Attribute Name should be unique", "Attribute Naming Error");
			}
			// Only plain continuous attributes rewrite child equations, and this happens before
			// the name changes, so toString still gives the old token. String.replace swaps every
			// literal, case-sensitive match: renaming speed to velocity in class Car turns
			// "Car.speed + 1" into "Car.velocity + 1".
			if (isContinuousType() == true && ispOCL() == false) {
				for (Attribute childAttribute : getChildAttributes()) {
					String nequation = childAttribute.getEquation();
					nequation = nequation.replace(this.toString(), parentClass.getName() + "." + newName);
					// A child that is not continuous makes setEquation throw, which leaves this
					// method before the rename.
					childAttribute.setEquation(nequation, childAttribute.getUpperBound(), childAttribute.getLowerBound(),
							false);
				}
			}
			this.name = newName;
			notifySubscribers(ChangeState.DATACHANGED);
			this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
		}

	}

	// //////////////////////////////////
	// CPD implementation
	// //////////////////////////////////
	public Cpd getCpd() {
		return cpd;
	}

	/**
	 * Create/update the Conditional Probability Matrix every time a new parent is
	 * added
	 * 
	 * @param attribute
	 */
	protected void updateCPM(Attribute attribute) {
		// Delegates to the Cpd, which builds or resizes the matrix for the given parent.
		cpd.updateCPM(attribute);
	}

	/**
	 * Refresh the CPD-matrix of the child attributes if this parent has changed
	 */
	void propagateCPMChange() {
		// Each direct child rebuilds its matrix for this parent; grandchildren are not touched
		// here.
		for (AttributeKinship childAttributeKinship : childAttributeKinships) {
			Attribute child = childAttributeKinship.getChildAttribute();
			child.updateCPM(this);
		}
	}

	void setDefaultCpmForChilds(ArrayList<Double> defaultCpm) {
		for (AttributeKinship kinship : childAttributeKinships) {
			// A kinship's default is replaced only when the lengths differ: a 3-entry default
			// takes a new 2-entry list, but a new 3-entry list leaves it as it is.
			if (kinship.getDefaultCpm().size() != defaultCpm.size()) {
				kinship.setDefaultCpm(defaultCpm);
			}
		}
	}

	// //////////////////////////////////
	// End of CPD implementation
	// /////////////////////////////////
	@Override
	public String toString() {
		// Gives "Class.name", the token that equations use and that isUsedInChildEquation and
		// rename search for.
		return parentClass.getName() + "." + getName();
	}

	public String getToolTipText() {
		// Builds HTML such as "<HTML>size : Discrete<br>Low, High</HTML>"; a text attribute shows
		// only its name.
		String str = "<HTML>" + name;
		if (isDiscreteType()) {
			ArrayList<Cpd.CpmState> states = getCpd().getStates();
			str += " : Discrete<br>";
			String coma = "";
			for (Cpd.CpmState state : states) {
				str += coma + state.getName();
				coma = ", ";
			}
		} else if (isContinuousType()) {
			if (ispOCL() == false) {
				str += " : Continuous <br>" + equation;
			} else {
				// getPOCLType is non-null here because this branch needs both continuous type and
				// pOCL.
				str += " : POCL (" + getPOCLType().toString() + ")<br>" + pOCLStatement;
			}
		}
		str += "</HTML>";
		return str;
	}

	public ArrayList<AttributeColorOption> getAttributeColorOptions() {
		// Returns a new list with own options first, then each ancestor's options, nearest
		// ancestor first.
		ArrayList<AttributeColorOption> options = new ArrayList<>();
		if (attributeColorOptions != null && !attributeColorOptions.isEmpty()) {
			options.addAll(attributeColorOptions);
		}
		for (Attribute attribute : getMultilevelSuperAttributes()) {
			if (attribute.attributeColorOptions != null && !attribute.attributeColorOptions.isEmpty()) {
				options.addAll(attribute.attributeColorOptions);
			}
		}
		return options;
	}

	public void addAttributeColorOption(AttributeColorOption option) {
		// Adds only to this attribute's own list; options of super attributes are reached only
		// through the getter.
		this.attributeColorOptions.add(option);
	}

	public void removeAttributeColorOption(AttributeColorOption option) {
		if (this.attributeColorOptions.contains(option)) {
			this.attributeColorOptions.remove(option);
		}
	}

	public void removeAllAttributeColorOptions() {
		this.attributeColorOptions = new ArrayList<>();
	}

	public double getEqualityRange() {
		return equalityRange;
	}

	public void setEqualityRange(double equalityRange) {
		this.equalityRange = equalityRange;
	}

	public double getJumpDistributionInput() {
		return jumpDistributionInput;
	}

	public void setJumpDistributionInput(double jumpDistributionInput) {
		this.jumpDistributionInput = jumpDistributionInput;
	}

	void changeToPOCLType(OCLFunctionParameter.ParameterType npoclType) {
		// Does nothing when the attribute is already pOCL with the same type. Otherwise every
		// child kinship and every external parent kinship that is not a self link is deleted, own
		// and inherited, before the reset.
		if (isContinuousType() && ispOCL() && (poclType == npoclType)) {

		} else {
			ArrayList<AttributeKinship> parentAttributeKinships = getParentAttributeKinships();
			ArrayList<AttributeKinship> childAttributeKinships = getChildAttributeKinships();

			for (AttributeKinship kinship : childAttributeKinships) {
				kinship.deleteSelf();
			}
			for (AttributeKinship kinship : parentAttributeKinships) {
				if (kinship != null && !kinship.isInternal()) {
					if (kinship.getParentAttribute() != kinship.getChildAttribute()) {
						kinship.deleteSelf();
					}
				}
			}

			this.pOCLStatement = "0";
			this.equation = "0";
			this.type = AttributeType.CONTINUOUS;
			this.pOCL = true;
			// Called after type and pOCL are set so the guard in setPOCLType passes; OBJECT is
			// still refused, so the previous pOCL type remains.
			this.setPOCLType(npoclType);
			this.poclProperties = new OCLProperties();
			this.attributeColorOptions.clear();
			notifySubscribers(ChangeState.DATACHANGED);
			this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
		}
	}

	void changeToTextualType() {
		if (isTextualType()) {

		} else {
			// Any switch to text deletes the links, since no kinds of link are kept for text
			// attributes.
			ArrayList<AttributeKinship> parentAttributeKinships = getParentAttributeKinships();
			ArrayList<AttributeKinship> childAttributeKinships = getChildAttributeKinships();

			for (AttributeKinship kinship : childAttributeKinships) {
				kinship.deleteSelf();
			}
			for (AttributeKinship kinship : parentAttributeKinships) {
				if (kinship != null && !kinship.isInternal()) {
					if (kinship.getParentAttribute() != kinship.getChildAttribute()) {
						kinship.deleteSelf();
					}
				}
			}

			this.pOCLStatement = "0";
			this.equation = "0";
			this.type = AttributeType.TEXT;
			this.pOCL = false;
			this.attributeColorOptions.clear();
			notifySubscribers(ChangeState.DATACHANGED);
			this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
		}
	}

	void changeToContinuousType() {
		if (isContinuousType() && !ispOCL()) {

		} else {
			// Links are deleted only when leaving discrete; a text or pOCL attribute keeps its
			// kinships when it becomes plain continuous.
			if (isDiscreteType()) {
				ArrayList<AttributeKinship> parentAttributeKinships = getParentAttributeKinships();
				ArrayList<AttributeKinship> childAttributeKinships = getChildAttributeKinships();

				for (AttributeKinship kinship : childAttributeKinships) {
					kinship.deleteSelf();
				}
				for (AttributeKinship kinship : parentAttributeKinships) {
					if (kinship != null && !kinship.isInternal()) {
						if (kinship.getParentAttribute() != kinship.getChildAttribute()) {
							kinship.deleteSelf();
						}
					}
				}
			}

			this.pOCLStatement = "0";
			this.equation = "0";
			this.type = AttributeType.CONTINUOUS;
			this.pOCL = false;
			this.attributeColorOptions.clear();
			notifySubscribers(ChangeState.DATACHANGED);
			this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
		}
	}

	void changeToDiscreteType() {
		if (isDiscreteType()) {

		} else {
			// Links are kept when leaving pOCL and deleted when leaving plain continuous or text.
			if (ispOCL() == false) {
				ArrayList<AttributeKinship> parentAttributeKinships = getParentAttributeKinships();
				ArrayList<AttributeKinship> childAttributeKinships = getChildAttributeKinships();

				for (AttributeKinship kinship : childAttributeKinships) {
					kinship.deleteSelf();
				}
				for (AttributeKinship kinship : parentAttributeKinships) {
					if (kinship != null && !kinship.isInternal()) {
						if (kinship.getParentAttribute() != kinship.getChildAttribute()) {
							kinship.deleteSelf();
						}
					}
				}
			}

			this.pOCLStatement = "0";
			this.equation = "0";
			this.type = AttributeType.DISCRETE;
			this.pOCL = false;
			this.attributeColorOptions.clear();
			notifySubscribers(ChangeState.DATACHANGED);
			this.parentClass.notifySubscribers(ChangeState.INHERITANCE);
		}
	}

	@Override
	public int compareTo(Attribute attribute) {
		// Compares names only and is case-sensitive, so same-named attributes of two classes
		// compare as equal.
		return name.compareTo(attribute.getName());
	}

	public double getExponent_power() {
		return exponent_power;
	}

	public double getBase() {
		return base;
	}

	public boolean isMathematical() {
		if (pOCL && mathematical) {
			return true;
		} else {
			return false;
		}
	}

	public boolean canBeMathematical() {
		// Needs a DOUBLE, LONG or INT pOCL type, no super attribute, and continuous pOCL. A
		// non-pOCL attribute gets a null type and fails at the first test.
		if (getPOCLType() != OCLFunctionParameter.ParameterType.DOUBLE
				&& getPOCLType() != OCLFunctionParameter.ParameterType.LONG
				&& getPOCLType() != OCLFunctionParameter.ParameterType.INT) {
			return false;
		} else if (isSuperReplication()) {
			return false;
		} else if (isContinuousType()) {
			if (pOCL) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public boolean isExponent() {
		if (mathematical && mathType == MathematicType.EXPONENT) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFactorial() {
		if (mathematical && mathType == MathematicType.FACTORIAL) {
			return true;
		} else {
			return false;
		}
	}

	void setMathematicalConfigurations(boolean fact, boolean exp, double exp_power, double base) {
		this.exponent_power = exp_power;
		this.base = base;
		// Factorial wins when both flags are set; with neither flag set the mode is cleared and
		// power and base are zeroed.
		if (fact == true) {
			this.mathType = MathematicType.FACTORIAL;
			this.mathematical = true;
		} else if (exp == true) {
			this.mathType = MathematicType.EXPONENT;
			this.mathematical = true;
		} else {
			this.mathematical = false;
			this.exponent_power = 0;
			this.base = 0;
		}

	}

	public double getMathematicalValue() {
		if (isFactorial()) {
			// The base is cast to long, which drops the fraction, so 4.7 gives the factorial of 4.
			return Equation.getFactorial((long) getBase());
		} else if (isExponent()) {
			return Equation.getExponent(getBase(), getExponent_power());
		} else {
			// Neither factorial nor exponent mode is active, so the result is 0.
			return 0;
		}
	}
}
