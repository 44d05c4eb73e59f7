/*
 * Models one class of a probabilistic relational model: its attributes, reference slots, OCL
 * functions and invariants, visual settings and link to a superclass. Inheritance runs through the
 * observer interfaces: setSuperclass subscribes this class to its superclass, and every
 * DATACHANGED, ADDED or INHERITANCE notice from the superclass makes update() re-sync the
 * replicated attributes and visuals, then pass INHERITANCE on to this class's own subscribers, so
 * changes cascade down the hierarchy. Adding or removing attributes is mirrored into every
 * Template listed as using the class. After deserialization, setUP must run first: it refills
 * collections that come back null and sets up attributes, slots and functions.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.Publisher;
import dalmenex.observerinterface.Subscriber;
import dalmenex.throwables.exceptions.FaultyPreconditionException;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.throwables.exceptions.InvalidInputException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;
import dalmenex.utilities.BiTuple;
import dalmenex.utilities.Matrix;
import dalmenex.utilities.UniqueID;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A class which represents a Class from PRM. This class has attributes, reference slots and association classes with
 * them. Each class can further be extended to the subclasses.
 */
public class PrmClass implements Publisher, Subscriber, Serializable, Comparable<PrmClass> {

    /**
     * Fixed serialization id, so serialized models stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -4921776853686158414L;
    private ArrayList<Attribute> attributes;
    private ArrayList<ReferenceSlot> referenceSlots;
    private PrmClass superclass;
    private ArrayList<PrmClass> subclasses;
    private long id;
    /**
     * Used as the prefix for generated attribute names and in existence statements, and compared
     * in compareTo to order classes.
     */
    private String name = "Unnamed";
    private String description;
    /**
     * Transient, so it is null after deserialization; addSubscriber and notifySubscribers check
     * for null before using it.
     */
    private transient ArrayList<Subscriber> subscribers;
    private Color color;
    private String IconName;
    private String ShapeName;
    private int shapeWidth;
    private int shapeHeight;
    /**
     * Set by setColor, setIcon and setShape; once true, adjustVisualInheritance stops copying
     * icon, shape and color from the superclass.
     */
    private boolean isVisualChanged = false;
    /**
     * Defaults to 1.0; setExistence replaces it without a range check or a notification.
     */
    private double existence = 1.0;
    private ArrayList<OCLFunction> poclFunctions;
    private ArrayList<OCLInvariant> poclInvariant;
    //location dependent
    private Attribute visualDependentAtribute;
    private ArrayList<PrmClassVisualOption> visualOptions = new ArrayList<>();
    private OCLInvariant visualDependentInvariant;
    /**
     * Templates this class is registered in; attribute additions and removals and class deletion
     * are forwarded to each of them.
     */
    private ArrayList<Template> usingTemplates = new ArrayList<>();
    /**
     * Transient like subscribers; setUP calls initLocalVariables, which recreates it, so it never
     * stays null after loading.
     */
    private transient ArrayList<LocalEAttribute> localAttributes = new ArrayList<>();
    /**
     * Reference invariants for which this class is the context class; kept free of duplicates by
     * addToConnectedInvariants.
     */
    private ArrayList<ReferenceInvariant> connectedInvariants = new ArrayList<>();
    private boolean isAbstract;

    /**
     * Draws a fresh id from UniqueID, unlike the public constructor that takes an id.
     */
    protected PrmClass() {
        attributes = new ArrayList<>();
        referenceSlots = new ArrayList<>();
        poclFunctions = new ArrayList<>();
        poclInvariant = new ArrayList<>();
        usingTemplates = new ArrayList<>();
        superclass = null;
        subclasses = new ArrayList<>();
        id = UniqueID.generateId();
        subscribers = new ArrayList<>();
        // Same default color that setUP puts in place when the color is null or equals the older
        // default.
        color = new Color(247, 247, 221);
    }

    /**
     * creates a new prm class with a predefined id. IT DOES NOT UPDATE THE UNIQUE ID. Use with utmost care
     */
    public PrmClass(long id) {
        attributes = new ArrayList<>();
        referenceSlots = new ArrayList<>();
        poclFunctions = new ArrayList<>();
        poclInvariant = new ArrayList<>();
        superclass = null;
        subclasses = new ArrayList<>();
        this.id = id;
        subscribers = new ArrayList<>();
        color = new Color(247, 247, 221);
    }

    /**
     * Gives the class a newly generated id, replacing whatever id it was constructed or
     * deserialized with.
     */
    void updateID() {
        this.id = UniqueID.generateId();
    }

    /**
     * Prepares the class for use: replaces a missing or old default color, sets up the attributes, their CPDs and
     * child kinships, the reference slots and the OCL functions, fills in missing collections and resets the local
     * attributes.
     */
    public void setUP() {

        // A class loaded without a color gets the default; one that still has the older default
        // color value is moved to the current default, and any other color is kept.
        if (color == null) {
            color = new Color(247, 247, 221);
        } else {
            Color oldColor = new Color(221, 235, 246);
            if (color.getRGB() == oldColor.getRGB()) {
                color = new Color(247, 247, 221);
            }
        }

        // Each attribute is set up before its CPD and then its child kinships, so the CPD and
        // kinship setup run on an attribute that is already prepared.
        for (Attribute attribute : getAttributes()) {
            attribute.setUP();
            attribute.getCpd().setUP();
            for (AttributeKinship kinship : attribute.getChildAttributeKinships()) {
                kinship.setUP();
            }
        }

        for (ReferenceSlot slot : getReferenceSlots()) {
            slot.setUP();
        }

        //backwards compatibility
        if (poclInvariant == null) {
            // Fields absent from the serialized data come back null, so each collection is
            // recreated here before any loop touches it.
            poclInvariant = new ArrayList<>();
        }
        if (poclFunctions == null) {
            poclFunctions = new ArrayList<>();
        }
        // Runs after the null check above, so the loop never iterates a null list.
        for (OCLFunction function : poclFunctions) {
            function.setUP();
        }
        if (usingTemplates == null) {
            usingTemplates = new ArrayList<>();
        }

        if (connectedInvariants == null) {
            connectedInvariants = new ArrayList<>();
        }

        // Empties the transient local attributes; any entries added before setUP are discarded.
        initLocalVariables();
    }

    /**
     * Ignores an invariant that is already listed (by equals), so repeated connections leave one
     * entry.
     */
    void addToConnectedInvariants(ReferenceInvariant inv) {
        if (!connectedInvariants.contains(inv)) {
            connectedInvariants.add(inv);
        }
    }

    void removeConnectedInvariants(ReferenceInvariant inv) {
        connectedInvariants.remove(inv);
    }

    /**
     * the reference invariants which are connected to current prm class as the context class. they need to be updated
     * each time a invariant is changed in reference slots.
     */
    public ArrayList<ReferenceInvariant> getReferenceInvariants() {
        if (connectedInvariants == null) {
            connectedInvariants = new ArrayList<>();
        }
        // Returns a copy, so callers cannot change the connected invariants through the result.
        return new ArrayList<>(connectedInvariants);
    }

    void initLocalVariables() {
        if (localAttributes == null) {
            localAttributes = new ArrayList<>();
        }
        // Clears the current list, then swaps in a fresh one, leaving the class with no local
        // attributes.
        localAttributes.clear();
        localAttributes = new ArrayList<>();
    }

    void addTemplateAsUsing(Template template) {
        if (usingTemplates == null) {
            usingTemplates = new ArrayList<>();
        }
        // Registers the template at most once; duplicates by equals are dropped.
        if (!usingTemplates.contains(template)) {
            usingTemplates.add(template);
        }
    }

    public void setColor(Color col) {
        // Marks the visuals as set locally, so later superclass changes no longer overwrite this
        // color.
        isVisualChanged = true;
        color = col;
        this.notifySubscribers(Publisher.ChangeState.DATACHANGED);
    }

    public Color getColor() {
        return color;
    }

    /**
     * Besides the icon and color this also overwrites the class name; subscribers get one
     * DATACHANGED for all three.
     */
    void setIcon(String name, Color color, String ImageRepresentationName) {
        this.color = color;
        this.name = name;
        IconName = ImageRepresentationName;
        isVisualChanged = true;
        notifySubscribers(Publisher.ChangeState.DATACHANGED);
    }

    /**
     * Also overwrites the class name; like setIcon it marks the visuals as changed, so inherited
     * shape data stops applying.
     */
    void setShape(String name, String ImageRepresentationName, int width, int height) {
        this.name = name;
        ShapeName = ImageRepresentationName;
        shapeWidth = width;
        shapeHeight = height;
        isVisualChanged = true;
        notifySubscribers(Publisher.ChangeState.DATACHANGED);
    }

    public int getShapeWidth() {
        return shapeWidth;
    }

    public int getShapeHight() {
        return shapeHeight;
    }

    public String getIconRepresentationName() {
        return IconName;
    }

    public String getShapeRepresentationName() {
        return ShapeName;
    }

    public long getId() {
        return id;
    }

    public double getExistence() {
        return existence;
    }

    void setExistence(double existence) {
        this.existence = existence;
    }

    /**
     * For a class named Car the result is "Car.Existence".
     */
    public String getStringRepOfExistenceStatement() {
        return name + ".Existence";
    }

    public boolean isAbstract() {
        return isAbstract;
    }
    
    void setAbstract(boolean abs) {
        // Before the flag changes, this class is removed from every template that uses it; the
        // usingTemplates list itself is left as it is.
        if(usingTemplates!=null)
            {
                if(!usingTemplates.isEmpty())
                {
                    for(Template temp:usingTemplates)
                    {
                        temp.removeTPrmClassByPrmClass(this);
                    }
                }
            }
        isAbstract=abs;
        notifySubscribers(Publisher.ChangeState.DATACHANGED);
    }

    public ArrayList<Attribute> getAttributes() {
        // Returns a copy; add and remove attributes through the package-level methods so templates
        // and subscribers are kept in step.
        return new ArrayList<>(attributes);
    }

    /**
     * Get PrmClass Description
     *
     * @return description, or an empty string if none is set
     */
    public String getDescription() {
        // Callers never get null; an unset description reads as an empty string.
        if (description == null) {
            return "";
        }
        return description;
    }

    /**
     * Set PrmClass Description
     *
     * @param newDescription
     */
    void setDescription(String newDescription) {
        this.description = newDescription;
    }

    /**
     * @return The list of Functions defined by the user using OCL
     */
    public ArrayList<OCLFunction> getPOCLFunctions() {
        if (poclFunctions == null) {
            poclFunctions = new ArrayList<>();
        }
        // Sorts the stored list in place, so the internal order changes as a side effect, and then
        // returns a copy.
        Collections.sort(poclFunctions);
        return new ArrayList<>(poclFunctions);
    }

    boolean isReferenceLabelUnique(ReferenceSlot sourceSlot, String label) {
        // Labels are compared ignoring case, so "owner" and "Owner" conflict; sourceSlot itself is
        // skipped, so a slot may keep its own label.
        for (ReferenceSlot slot : referenceSlots) {
            if (slot.getLabel().equalsIgnoreCase(label)) {
                if (slot != sourceSlot) {
                    return false;
                }
            }
        }
        // Labels of slots held by any superclass, at any depth, also count as taken.
        for (PrmClass superClass : this.getMultilevelSuperClasses()) {
            for (ReferenceSlot superSlot : superClass.getReferenceSlots()) {
                if (superSlot.getLabel().equalsIgnoreCase(label)) {
                    if (superSlot != sourceSlot) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /*
     * Commits a complete referenceSlot to this PrmClass
     * @param newReferenceSlot
     */
    void addReferenceSlot(ReferenceSlot newReferenceSlot) {
        // Uses equals, so a slot already held throws the unchecked HomeMadeException instead of
        // being added twice.
        if (referenceSlots.contains(newReferenceSlot)) {
            throw new HomeMadeException("Already present in the PrmClass!");
        }
        referenceSlots.add(newReferenceSlot);
        // Notifies only when this class is the slot's parent class; if the slot is also added to
        // its other class, that side adds it silently.
        if (newReferenceSlot.getParentClass() == this) {
            notifySubscribers(Publisher.ChangeState.CONNECTIONADDED);
        }
    }

    /*
     * Checks if any attribute of this class is used in a child equation.
     */
    public boolean isClassAttributeUsedInChildEquation() {
        // True as soon as one attribute reports use in a child equation; an empty class returns
        // false.
        for (Attribute attribute : attributes) {
            if (attribute.isUsedInChildEquation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the set of parent classes located on target ends parent kinship
     */
    public ArrayList<PrmClass> getParentClassForAttributes() {
        ArrayList<PrmClass> parentClasses = new ArrayList<>();
        // Collects the classes owning the parent attributes of every kinship; contains keeps each
        // class at most once, in the order first met.
        for (Attribute attribute : this.getAttributes()) {
            for (AttributeKinship parentKinship : attribute.getParentAttributeKinships()) {
                if (!parentClasses.contains(parentKinship.getParentAttribute().getParentClass())) {
                    parentClasses.add(parentKinship.getParentAttribute().getParentClass());
                }
            }
        }
        return parentClasses;
    }

    /**
     * has direct reference slot to target prm class(even if its one way)
     */
    public boolean hasDirectReferenceSlotToTargetPrmClass(PrmClass targetClass) {
        // Counts slots in either direction between the two classes, so a slot pointing from target
        // to this also counts.
        return !(this.getDirectReferenceSlotsToTargetPrmClass(targetClass).isEmpty());
    }

    /**
     * has it this reference slot
     */
    public boolean hasReferenceSlot(ReferenceSlot referenceSlot) {
        // Matches by equals; the overload below matches by slot id instead.
        return referenceSlots.contains(referenceSlot);
    }

    public boolean hasReferenceSlot(long referenceSlotId) {
        for (ReferenceSlot slot : referenceSlots) {
            if (slot.getId() == referenceSlotId) {
                return true;
            }
        }
        return false;
    }

    /*
     * Gets self references
     */
    public ArrayList<ReferenceSlot> getSelfReferences() {
        ArrayList<ReferenceSlot> references = new ArrayList<>();
        for (ReferenceSlot slot : referenceSlots) {
            // A slot is a self reference only when this class is both its child and its parent
            // class.
            if (slot.getChildClass() == this && slot.getParentClass() == this) {
                references.add(slot);
            }
        }
        return references;
    }

    void removeReferenceSlot(ReferenceSlot referenceSlot) {
        referenceSlots.remove(referenceSlot);
        // Mirrors addReferenceSlot: only the parent side notifies CONNECTIONDELETED.
        if (referenceSlot.getParentClass() == this) {
            notifySubscribers(Publisher.ChangeState.CONNECTIONDELETED);
        }
    }

    /**
     * Adds a default-typed attribute with a generated name, notifies ADDED so subclasses replicate
     * it, then mirrors it into every using template.
     */
    void addAttribute() {
        Attribute newAttribute = new Attribute(this, generateNewAttributeName());
        attributes.add(newAttribute);
        notifySubscribers(Publisher.ChangeState.ADDED);
        for (Template template : usingTemplates) {
            template.addTAttribute(this, newAttribute);
        }
    }

    void addContinuousAttribute() {
        Attribute newAttribute = new Attribute(this, generateNewAttributeName(), Attribute.AttributeType.CONTINUOUS);
        attributes.add(newAttribute);
        notifySubscribers(Publisher.ChangeState.ADDED);
        for (Template template : usingTemplates) {
            template.addTAttribute(this, newAttribute);
        }
    }

    void addTextualAttribute() {
        Attribute newAttribute =
                new Attribute(this, generateNewAttributeName(), Attribute.AttributeType.TEXT);
        attributes.add(newAttribute);
        notifySubscribers(Publisher.ChangeState.ADDED);
        for (Template template : usingTemplates) {
            template.addTAttribute(this, newAttribute);
        }
    }

    /**
     * The POCL type is set before subscribers are notified, so subclasses replicating the
     * attribute see the final type.
     */
    void addPOCLAttribute(OCLFunctionParameter.ParameterType type) {
        Attribute newAttribute =
                new Attribute(this, generateNewAttributeName(), true);
        attributes.add(newAttribute);
        newAttribute.setPOCLType(type);
        notifySubscribers(Publisher.ChangeState.ADDED);
        for (Template template : usingTemplates) {
            template.addTAttribute(this, newAttribute);
        }
    }

    /**
     * Unlike the other add methods this sends no notification and does not update templates.
     */
    void addAttribute(Attribute newAttribute) {
        attributes.add(newAttribute);
    }

    void removeAttributeFromCollection(Attribute attribute) {
        // Removing an attribute not held here throws instead of doing nothing.
        if (!attributes.contains(attribute)) {
            throw new HomeMadeException("Not present in PrmClass!");
        }
        attributes.remove(attribute);
        // Sends INHERITANCE, so subscribed subclasses run updateInheritedAttributes, which deletes
        // replicas whose super attribute is gone.
        notifySubscribers(Publisher.ChangeState.INHERITANCE);
        for (Template template : usingTemplates) {
            template.removeTAttribute(attribute);
        }
    }

    /*
     * Checks the new name against all the attributes of this class
     * @param newName
     * @return true if no attribute has this name
     */
    boolean allowsNameChangeTo(String newName) {
        // Exact, case-sensitive name comparison; label checks for reference slots, by contrast,
        // ignore case.
        ArrayList<Attribute> currentAttributes = new ArrayList<>(attributes);
        for (Attribute pa : currentAttributes) {
            if (newName.equals(pa.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries suffixes 1, 2, ... until allowsNameChangeTo accepts one; for class Car already holding
     * Car_Unnamed1, the result is Car_Unnamed2.
     */
    private String generateNewAttributeName() {
        String base = name + "_Unnamed";
        int number = 1;
        String newName = base + number;
        while (!allowsNameChangeTo(newName)) {
            newName = base + number++;
        }
        return newName;
    }

    @Override
    public void addSubscriber(Subscriber s) {
        // Recreated lazily because the transient list is null after deserialization.
        if (subscribers == null) {
            subscribers = new ArrayList<>();
        }
        subscribers.add(s);
    }

    @Override
    public void removeSubscriber(Subscriber s) {
        if (subscribers != null) {
            subscribers.remove(s);
        }
    }

    @Override
    public void notifySubscribers(Publisher.ChangeState changeState) {
        if (subscribers != null) {
            // Iterates a snapshot, so a subscriber that adds or removes subscribers during update
            // does not disturb the loop.
            ArrayList<Subscriber> subList = new ArrayList<>(subscribers);
            for (Subscriber s : subList) {
                s.update(changeState);
            }
        }
    }

    /*
     * Renames the class and updates the equations of the child attributes
     * @param newName
     */
    void rename(String newName) {
        //update the equations of the child attributes
        for (Attribute attribute : attributes) {
            // Only continuous, non-POCL attributes have their child equations rewritten; other
            // types are left unchanged.
            if (attribute.isContinuousType() && !attribute.ispOCL()) {
                for (Attribute childAttribute : attribute.getChildAttributes()) {
                    String nequation = childAttribute.getEquation();
                    // Every occurrence of the attribute's toString text is replaced with
                    // newName.attributeName in the child's equation.
                    nequation = nequation.replace(attribute.toString(), newName + "." + attribute.getName());
                    try {
                        childAttribute.setEquation(nequation, childAttribute.getUpperBound(), childAttribute.getLowerBound(), false);

                    } catch (InCompatibleException ex) {
                        // A child equation that fails to set is printed and skipped; the loop goes
                        // on and the class is renamed anyway.
                        ex.printStackTrace();
                    }
                }
            }
        }
        name = newName;
        notifySubscribers(Publisher.ChangeState.DATACHANGED);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Changes the name only: no notification and no equation rewrite, unlike rename.
        this.name = name;
    }

    void setDefaultName(int num) {
        // Appends to the current name, so "Unnamed" with 3 becomes "Unnamed_3"; a second call
        // appends again.
        this.name = name + "_" + num;
    }

    /**
     * @return RS of the prmClass.
     */
    public ArrayList<ReferenceSlot> getReferenceSlots() {
        return new ArrayList<>(referenceSlots);
    }

    /**
     * Does have multiple direct reference to prm class
     */
    boolean hasMultipleDirectReferencesTo(PrmClass prmClass) {
        // Counts direct slots in both directions; exactly one slot gives false.
        if (this.getDirectReferenceSlotsToTargetPrmClass(prmClass).size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Get a copy of the reference slots of this class
     */
    public ArrayList<ReferenceSlot> getAbstractReferenceSlots() {
        //without directing it
        ArrayList<ReferenceSlot> directedOnlyOnce = new ArrayList<>(referenceSlots);
        // A plain copy of all own reference slots; no filtering by direction is done.
        return directedOnlyOnce;
    }

    /**
     * Get all the super classes of this class upto the last parent. if this class C extends B and B extends A, then
     * result would contain in this order B,A
     */
    public ArrayList<PrmClass> getMultilevelSuperClasses() {
        // Walks superclass links upward, nearest first; the hierarchy must be acyclic or this loop
        // never ends.
        ArrayList<PrmClass> superClasses = new ArrayList<>();
        PrmClass currentClass = this;
        while (currentClass.hasSuperclass()) {
            superClasses.add(currentClass.getSuperclass());
            currentClass = currentClass.getSuperclass();
        }
        return superClasses;

    }

    /**
     * deletes all attributes of current class
     */
    private void removeAllAttributes() {
        // Iterates a copy so that any change deleteSelf makes to the attribute list does not
        // disturb the loop.
        ArrayList<Attribute> copyAttributes = new ArrayList<>(this.attributes);
        for (Attribute a : copyAttributes) {
            a.deleteSelf();
        }
    }

    /**
     * deletes itself along with its attributes, reference slots, invariants and subscribers
     */
    void deleteSelf() {
        // Teardown order: leave templates, detach subclasses, unlink from the superclass, delete
        // attributes, slots and invariants, then notify DELETED and drop subscribers.
        for (Template template : usingTemplates) {
            template.removeTPrmClassByPrmClass(this);
        }
        for (PrmClass subClass : subclasses) {
            try {
                subClass.removeSuperclass();
            } catch (FaultyPreconditionException ex) {
                ex.printStackTrace();
            }
        }
        if (superclass != null) {
            // Accesses the superclass's field directly to drop this class from its subclasses
            // before the link is cleared.
            superclass.subclasses.remove(this);
            superclass.removeSubscriber(this);
            superclass = null;
        }
        removeAllAttributes();
        // Clears the list even if deleting attributes left some in it.
        attributes.clear();
        //remove referenceslots
        ArrayList<ReferenceSlot> copyRef = new ArrayList<>(referenceSlots);
        for (ReferenceSlot ref : copyRef) {
            ref.deleteSelf();
        }
        referenceSlots.clear();
        // Only ReferenceInvariant entries get deleteSelf; other invariants are just dropped by the
        // clear below.
        ArrayList<OCLInvariant> copyInv = new ArrayList<>(poclInvariant);
        for (OCLInvariant inv : copyInv) {
            if (inv instanceof ReferenceInvariant) {
                ReferenceInvariant rinv = (ReferenceInvariant) inv;
                rinv.deleteSelf();
            }
        }
        poclInvariant.clear();
        copyInv.clear();


        // Works on a copy of the connected invariants so their deletion cannot disturb the loop.
        ArrayList<ReferenceInvariant> copyRefInvs = new ArrayList<>(connectedInvariants);
        for (ReferenceInvariant refInv : copyRefInvs) {
            refInv.deleteSelf();
        }
        poclInvariant.clear();
        // Notified before the subscriber list is cleared, so every current subscriber still
        // receives DELETED.
        notifySubscribers(Publisher.ChangeState.DELETED);
        if (subscribers != null) {
            subscribers.clear();
        }
    }

    public boolean usedInTemplates() {
        return !usingTemplates.isEmpty();
    }

    /**
     * @param target
     * @return the array of reference slots, which are direct existing between this prm class and target.
     */
    public ArrayList<ReferenceSlot> getDirectReferenceSlotsToTargetPrmClass(PrmClass target) {
        // Matches a slot whose child and parent are this class and target in either order; only
        // slots held in this class's own list are examined.
        ArrayList<ReferenceSlot> foundReferenceSlots = new ArrayList<>();
        for (ReferenceSlot refSlot : referenceSlots) {
            if (((refSlot.getChildClass() == target && refSlot.getParentClass() == this)
                    || (refSlot.getChildClass() == this && refSlot.getParentClass() == target))) {
                foundReferenceSlots.add(refSlot);
            }
        }
        return foundReferenceSlots;
    }

    /**
     * Get all the reference slots between this prm class and targetPrmClass and and its inheritance. this includes the
     * inheritance of the targetPrmClass and targetPrmClass itself.
     *
     */
    public ArrayList<ReferenceSlot> getReferenceSlotToTargetPrmClassWithInheritance(PrmClass targetPrmClass) {
        // Gathers four groups in turn: direct slots to target, slots from each superclass of this
        // to target, slots from each superclass of target to this, and slots between every
        // superclass pair; for C extends B and T extends S, the last group checks B with S.
        ArrayList<ReferenceSlot> references = new ArrayList<>();
        for (ReferenceSlot slot : getDirectReferenceSlotsToTargetPrmClass(targetPrmClass)) {
            references.add(slot);
        }
        for (PrmClass prm : getMultilevelSuperClasses()) {
            for (ReferenceSlot slot : prm.getDirectReferenceSlotsToTargetPrmClass(targetPrmClass)) {
                references.add(slot);
            }
        }
        for (PrmClass prm : targetPrmClass.getMultilevelSuperClasses()) {
            for (ReferenceSlot slot : prm.getDirectReferenceSlotsToTargetPrmClass(this)) {
                references.add(slot);
            }
        }
        for (PrmClass sourcePrmSuper : getMultilevelSuperClasses()) {
            for (PrmClass targetPrmSuper : targetPrmClass.getMultilevelSuperClasses()) {
                for (ReferenceSlot slot : sourcePrmSuper.getDirectReferenceSlotsToTargetPrmClass(targetPrmSuper)) {
                    references.add(slot);
                }
            }
        }
        return references;
    }

    /**
     * it conceder both the inheritance and partial self reference for also the targetPrmClass
     */
    public boolean hastReferenceSlotToTargetPrmClassWithInheritance(PrmClass target) {
        // Empty result means false; see the method above for which inherited slots count.
        return !(getReferenceSlotToTargetPrmClassWithInheritance(target).isEmpty());
    }

    /**
     * Has references to this class, more than once
     */
    public boolean hasMultipleSelfReferences() {
        // Needs at least two slots that have this class as both child and parent.
        if (this.getSelfReferences().size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Actually sets up all the Connections
     *
     * @param superclass
     */
    void setSuperclass(PrmClass superclass) throws FaultyPreconditionException, InCompatibleException, InvalidInputException {
        // The old superclass link is removed first, dropping its replicated attributes and
        // subscription, before the new one is stored.
        try {
            removeSuperclass();
            this.superclass = superclass;

            // A null argument therefore just removes the superclass.
            if (superclass != null) {
                // Visuals are copied before attributes are replicated, and this class subscribes
                // only afterwards, so later superclass changes reach it through update.
                adjustVisualInheritance();
                updateInheritedAttributes();
                superclass.addSubscriber(this);
                notifySubscribers(Publisher.ChangeState.INHERITANCE);
            }
        } catch (FaultyPreconditionException fpe) {
            throw fpe;
        }
    }

    void setPoclFunctions(ArrayList<OCLFunction> poclFunctions) {
        // Replaces the contents of the existing list rather than the list itself, then sends
        // OCLOPERATION.
        this.poclFunctions.clear();
        this.poclFunctions.addAll(poclFunctions);
        notifySubscribers(Publisher.ChangeState.OCLOPERATION);
    }

    void deletePoclFunction(OCLFunction function) {
        if (poclFunctions.contains(function)) {
            poclFunctions.remove(function);
            notifySubscribers(Publisher.ChangeState.OCLOPERATION);
        }
    }

    void setPoclInvariant(ArrayList<OCLInvariant> poclInvariant) {
        this.poclInvariant.clear();
        this.poclInvariant.addAll(poclInvariant);
        notifySubscribers(Publisher.ChangeState.OCLINVARIANT);
    }

    /*
     * Gets POCL class invariants, sorted
     */
    public ArrayList<OCLInvariant> getPOCLInvariants() {
        if (poclInvariant == null) {
            poclInvariant = new ArrayList<>();
        }
        // Sorts a copy, so unlike getPOCLFunctions the stored order is left untouched.
        ArrayList<OCLInvariant> list = new ArrayList<>();
        list.addAll(poclInvariant);
        Collections.sort(list);
        return list;
    }

    void removeInvariant(OCLInvariant inv) {
        poclInvariant.remove(inv);
        notifySubscribers(Publisher.ChangeState.OCLINVARIANT);
    }

    void addInvariant(OCLInvariant inv) {
        poclInvariant.add(inv);
        notifySubscribers(Publisher.ChangeState.OCLINVARIANT);
    }

    /**
     * Asks each ReferenceInvariant among the class invariants to subscribe to its components;
     * plain OCL invariants are skipped.
     */
    void subscribeReferenceInvariants() {
        if (poclInvariant == null) {
            poclInvariant = new ArrayList<>();
        }
        for (OCLInvariant inv : poclInvariant) {
            if (inv instanceof ReferenceInvariant) {
                ReferenceInvariant rinv = (ReferenceInvariant) inv;
                rinv.subscribeToComponents();
            }
        }
    }

    /**
     * Resolves all the invariants of this class and of all its superclasses
     */
    public ArrayList<OCLInvariant> getAllPOCLInvariants() {
        // Own invariants come first, each group sorted, followed by those of the nearest
        // superclass and further up.
        ArrayList<OCLInvariant> invs = new ArrayList<>();
        invs.addAll(this.getPOCLInvariants());
        for (PrmClass superClass : this.getMultilevelSuperClasses()) {
            invs.addAll(superClass.getPOCLInvariants());
        }
        return invs;
    }

    public boolean hasDependenciesOnSuperclass() {
        for (Attribute a : attributes) {
            //a child kinship whose slot chain does not start at an own reference slot depends on a superclass
            for (AttributeKinship childAttributeKinship : a.getChildAttributeKinships()) {
                // A kinship's slot chain must not be empty here, or get(0) throws.
                if (!referenceSlots.contains(childAttributeKinship.getSlotChain().get(0).getReferenceSlot())) {
                    return true;
                }
            }

            //a parent kinship whose slot chain does not end at an own reference slot depends on a superclass
            for (AttributeKinship parentAttributeKinship : a.getParentAttributeKinships()) {
                // Uses the last link of the chain; an empty chain would make the index -1 and
                // throw.
                if (!referenceSlots.contains(parentAttributeKinship.getSlotChain().get(parentAttributeKinship.getSlotChain().size() - 1).getReferenceSlot())) {
                    return true;
                }
            }
        }
        //check the inheritance:dependentslots, ie, reference slots of superclass depend and this is the subclass.
        for (ReferenceSlot referenceSlot : referenceSlots) {
            // For each kinship depending on an own slot, any chain link whose slot belongs to a
            // superclass marks a dependency.
            for (AttributeKinship dependentKinship : referenceSlot.getDependentAttributeKinships()) {
                for (SlotChainLink link : dependentKinship.getSlotChain()) {
                    for (PrmClass superClass : getMultilevelSuperClasses()) {
                        if (superClass.getReferenceSlots().contains(link.getReferenceSlot())) {
                            return true;
                        }
                    }
                }
            }
        }

        // False only when no attribute kinship and no dependent slot kinship touches superclass
        // slots.
        return false;
    }

    /**
     * removes the superclass, and it also removes the connections related to superclasses
     *
     * @throws FaultyPreconditionException
     */
    void removeSuperclass() throws FaultyPreconditionException {
        // Without a superclass nothing happens and no notification is sent.
        if (hasSuperclass()) {
            ArrayList<Attribute> attributeCopy = new ArrayList<>(this.attributes);
            for (Attribute attribute : attributeCopy) {
                // Only replicated attributes are deleted; attributes defined in this class stay.
                if (attribute.isSuperReplication()) {
                    attribute.deleteSelf();
                }
            }
            //reference Slots need not to be removed
            superclass.removeSubscriber(this);
            // The old superclass's subclasses list is not changed here.
            superclass = null;
            notifySubscribers(Publisher.ChangeState.INHERITANCE);
        }
    }

    public PrmClass getSuperclass() {
        return superclass;
    }

    void addSubClass(PrmClass subClass) {
        subclasses.add(subClass);
    }

    void removeSubclass(PrmClass subclass) {
        subclasses.remove(subclass);
    }

    public ArrayList<PrmClass> getSubclasses() {
        // Returns the internal list itself, so changes made by callers alter this class's
        // subclasses.
        return subclasses;
    }

    /**
     * Accounts for visual Inheritance: takes icon, shape and color from the superclass unless they were changed here
     *
     */
    private void adjustVisualInheritance() {
        // Each visual property is copied only while it has not been changed locally; a class with
        // changed visuals keeps its own icon, shape and color.
        if (!isVisualChanged && superclass != null) {
            IconName = superclass.IconName;
        }
        if (!isVisualChanged && superclass != null) {
            ShapeName = superclass.ShapeName;
            shapeWidth = superclass.shapeWidth;
            shapeHeight = superclass.shapeHeight;
        }
        if (!isVisualChanged && superclass != null) {
            color = superclass.color;
        }
    }

    /**
     * updates the CPM when a dependent slot change is detected in a super class of this prmClass
     */
    void updateInheritedDiscreteAttributes(Attribute childAttribute, Attribute parentAttribute) {
        //if the sender attribute is not present here, update the attributes inheriting from it
        if (!attributes.contains(childAttribute)) {
            // Runs only when the changed attribute is not held here, and updates the CPM of each
            // discrete attribute whose chain of super attributes contains it.
            for (Attribute attribute : attributes) {
                if (attribute.isDiscreteType() && attribute.getMultilevelSuperAttributes().contains(childAttribute)) {
                    //update the CPM
                    attribute.updateCPM(parentAttribute);
                }
            }
        }
        // Recurses into every subclass, so the update reaches the whole subtree below this class.
        for (PrmClass subClass : subclasses) {
            subClass.updateInheritedDiscreteAttributes(childAttribute, parentAttribute);
        }
    }

    /**
     * Replication of attributes to subclass. the respective method is called from within
     * {@link PrmClass#setSuperclass(dalmenex.model.prm.PrmClass)}
     *
     * @throws InCompatibleException see the above
     */
    private void updateInheritedAttributes() throws InCompatibleException, InvalidInputException, FaultyPreconditionException {
        // Each call adds missing replicas, then deletes orphaned ones, or else syncs the replicas
        // with their super attributes; it returns after a deletion.
        if (superclass != null) {
            //add a replica for every super attribute that has none yet
            {
                ArrayList<Attribute> attributeCopy = new ArrayList<>(this.attributes);
                //add super Attributes

                // A super attribute counts as replicated only if some attribute here points to
                // that same object as its super attribute.
                for (Attribute superAttribute : superclass.attributes) {
                    boolean found = false;
                    for (Attribute attribute : attributeCopy) {
                        if (attribute.getSuperAttribute() == superAttribute) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        Attribute cloneAttribute = new Attribute(this, superAttribute);
                        this.attributes.add(cloneAttribute);
                        // Each new replica sends ADDED, so subscribed subclasses run this method
                        // for themselves and replicate it further down.
                        notifySubscribers(Publisher.ChangeState.ADDED);
                        for (Template template : usingTemplates) {
                            template.addTAttribute(this, cloneAttribute);
                        }
                    }
                }
                //delete super Attributes if removed from superClass
                boolean delete = false;
                // Re-copied because replicas may just have been added to the list.
                attributeCopy = new ArrayList<>(this.attributes);
                for (Attribute a : attributeCopy) {
                    if (a.isSuperReplication()) {
                        if (!superclass.attributes.contains(a.getSuperAttribute())) {
                            a.deleteSelf();
                            delete = true;
                        }

                    }
                }
                if (delete) {
                    return;
                }

                //update the attributes of current class
                attributeCopy = new ArrayList<>(this.attributes);
                // Brings each replica in line with its super attribute: type, name, noisy-max
                // setting, states, CPT and POCL statement.
                for (Attribute a : attributeCopy) {
                    if (a.isSuperReplication()) {
                        if (!superclass.attributes.contains(a.getSuperAttribute())) {
                            a.deleteSelf();
                            return;
                        }
                        // Type checks run in order; a replica becomes discrete, continuous, POCL
                        // or textual to match its super attribute.
                        if (a.getSuperAttribute().isDiscreteType()) {
                            if (!a.isDiscreteType()) {
                                a.changeToDiscreteType();
                            }
                        }
                        if (a.getSuperAttribute().isContinuousType() && !a.getSuperAttribute().ispOCL()) {
                            if (!a.isContinuousType() || a.ispOCL()) {
                                a.changeToContinuousType();
                            }
                        }
                        if (a.getSuperAttribute().isContinuousType() && a.getSuperAttribute().ispOCL()) {
                            if (!a.isContinuousType() || !a.ispOCL()) {
                                a.changeToPOCLType(a.getSuperAttribute().getPOCLType());
                            }
                        }
                        if (a.getSuperAttribute().isTextualType()) {
                            if (!a.isTextualType()) {
                                a.changeToTextualType();
                            }
                        }
                        // Renames through the attribute, not by setting the field, so its own
                        // rename handling runs.
                        if (!a.getName().equals(a.getSuperAttribute().getName())) {
                            a.rename(a.getSuperAttribute().getName());
                        }
                        // Noisy-max is adopted only when the replica allows it; otherwise it stays
                        // as it is.
                        if ((a.getSuperAttribute().isNoisyMax()) && (!(a.isNoisyMax()))) {
                            if (a.canSetNoisyMax()) {
                                a.setNoisyMax();
                            }
                        }
                        if (!(a.getSuperAttribute().isNoisyMax()) && (a.isNoisyMax())) {
                            a.setNormalDiscrete();
                        }
                        //states
                        if (a.isDiscreteType()) {
                            // States count as the same only when counts match and every super
                            // state name is found here; order is ignored.
                            boolean areStatesSame = true;
                            //check if count is same
                            if (a.getCpd().getStates().size() != a.getSuperAttribute().getCpd().getStates().size()) {
                                areStatesSame = false;
                            }
                            if (areStatesSame) {
                                //check if name is same
                                for (Cpd.CpmState superState : a.getSuperAttribute().getCpd().getStates()) {
                                    boolean stateFound = false;
                                    for (Cpd.CpmState state : a.getCpd().getStates()) {
                                        if (superState.getName().equals(state.getName())) {
                                            stateFound = true;
                                            break;
                                        }
                                    }
                                    if (!stateFound) {
                                        areStatesSame = false;
                                    }
                                }
                            }

                            if (!areStatesSame) {
                                ArrayList<BiTuple<String, Integer>> cloneStates = new ArrayList<>();
                                int index = 0;
                                for (Cpd.CpmState state : a.getSuperAttribute().getCpd().getStates()) {
                                    cloneStates.add(new BiTuple<>(state.getName(), index++));
                                }
                                // A new uniform table is built: with 3 super states and 4 parent
                                // state combinations the matrix is 3 by 4 and each cell is 1/3.
                                int rows = a.getSuperAttribute().getCpd().getStates().size();
                                int cols = a.getCpd().getTotalParentsStates();
                                if (a.isNoisyMax() && a.getSuperAttribute().isNoisyMax()) {
                                    cols = a.getCpd().getTotalParentStatesForNoisyMax();
                                }
                                Matrix<Double> cpt = new Matrix<>(rows, cols, 1 / (double) rows);
                                a.getCpd().setCpm(new ArrayList<>(), cloneStates, cpt, false);
                            }
                            // A CPT the user has not changed is reset to its default when that is
                            // possible; edited tables are kept.
                            if (!a.getCpd().isCPTChanged()) {
                                if (a.isRestoreDefaultCPTPossible()) {
                                    a.restoreDefaultCPT();
                                }
                            }
                            // Keep flag follows the super attribute's flag.
                            a.setKeep(a.getSuperAttribute().isKeep());

                        }
                        // POCL statements not edited locally are reset to their default.
                        if (a.isContinuousType()) {
                            if (a.ispOCL()) {
                                if (!a.ispOCLStatementChanged()) {
                                    a.restoreDefaultpOCLSTatement();
                                }
                            }
                        }

                    }

                }
                return;
            }
        }
    }

    public boolean hasNoisyAttribute() {
        for (Attribute a : attributes) {
            if (a.isNoisyMax()) {
                return true;
            }
        }
        return false;
    }

    void changeNoisyAttributesToNormalDiscrete() throws InCompatibleException {
        for (Attribute a : attributes) {
            if (a.isDiscreteType() && a.isNoisyMax()) {
                a.setNormalDiscrete();
            }
        }
    }

    @Override
    public void update(ChangeState changeState) {
        // Reacts only to the three kinds of change that can alter inherited data; other states are
        // ignored.
        switch (changeState) {
            case DATACHANGED:
            case ADDED:
            case INHERITANCE:
                try {
                    // A failing re-sync is printed and swallowed, so visuals are still adjusted
                    // and the notice still goes on.
                    updateInheritedAttributes();
                } catch (InCompatibleException ex) {
                    ex.printStackTrace();
                } catch (InvalidInputException ex) {
                    ex.printStackTrace();
                } catch (FaultyPreconditionException ex) {
                    ex.printStackTrace();
                }
                adjustVisualInheritance();
                // Passes the change on as INHERITANCE, so subclasses of this class re-sync in
                // turn.
                notifySubscribers(Publisher.ChangeState.INHERITANCE);
                break;
            default:
                break;
        }
    }

    public boolean hasSuperclass() {
        if (superclass != null) {
            return true;
        }
        return false;
    }

    /**
     * Subscribers are transient, so a deserialized superclass has lost this class as subscriber;
     * this restores it.
     */
    void subscribeToSuperclass() {
        if (superclass != null) {
            superclass.addSubscriber(this);
        }
    }

    public boolean hasReferenceToSelf() {
        for (ReferenceSlot r : referenceSlots) {
            if (r.getChildClass() == this && r.getParentClass() == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // A set description, even an empty one, is shown after the name as "name : description".
        if (description != null) {
            return name + " : " + description;
        } else {
            return name;
        }
    }

    public ArrayList<ReferenceSlot> getChildReferenceSlots() {
        ArrayList<ReferenceSlot> childReferenceSlots = new ArrayList<>();
        for (ReferenceSlot rs : referenceSlots) {
            // Only slots for which this class is the parent class are returned.
            if (rs.getParentClass() == this) {
                childReferenceSlots.add(rs);
            }
        }
        return childReferenceSlots;
    }

    @Override
    public int compareTo(PrmClass prmClass) {
        // Orders by name alone, case-sensitive; two classes with equal names compare as 0.
        return name.compareTo(prmClass.getName());
    }

    /**
     * @return the visualDependentAtribute
     */
    public Attribute getVisualDependentAtribute() {
        return visualDependentAtribute;
    }

    /**
     * @return the visualDependentInvariant
     */
    public OCLInvariant getVisualDependentInvariant() {
        return visualDependentInvariant;
    }

    /**
     * @param visualDependentAtribute the visualDependentAtribute to set
     */
    public void setVisualDependentAtribute(Attribute visualDependentAtribute) {
        this.visualDependentAtribute = visualDependentAtribute;
    }

    /**
     * @return the visualOptions
     */
    public ArrayList<PrmClassVisualOption> getVisualOptions() {
        // Returns the internal list, so callers' changes affect this class directly.
        return visualOptions;
    }

    /**
     * @param options the visualOptions to set
     */
    public void setPrmClassVisualOptions(ArrayList<PrmClassVisualOption> options) {
        // Stores the given list itself, not a copy.
        this.visualOptions = options;
    }

    /**
     * @param invariant the visualDependentInvariant to set
     */
    public void setVisualDependentOCLInvariant(OCLInvariant invariant) {
        this.visualDependentInvariant = invariant;
    }

    /**
     * @return whether a visual dependent invariant is set
     */
    public boolean isOCLInvariantDependent() {
        if (visualDependentInvariant != null) {
            return true;
        }
        return false;
    }

    /**
     * @return whether a visual dependent attribute is set
     */
    public boolean isAttributeValueDependent() {
        if (visualDependentAtribute != null) {
            return true;
        }
        return false;
    }

    public void setNewAttributeOrder(ArrayList<Attribute> attributes) {
        // Stores the given list as is: templates and subscribers are not told, so it should hold
        // the same attributes in a new order.
        this.attributes = attributes;
    }

    void addLocalEAttribute(LocalEAttribute attribute) {
        // Goes straight into the transient list, so local attributes are lost on serialization and
        // cleared by setUP.
        localAttributes.add(attribute);
    }

    void clearAllLocalEAttributes() {
        localAttributes.clear();
        localAttributes = new ArrayList<>();
    }

    public ArrayList<LocalEAttribute> getLocalEAttributes() {
        // The internal list, not a copy.
        return localAttributes;
    }
       
    public ArrayList<ReferenceSlot> getInheritedReferenceSlots()
    {
        ArrayList<ReferenceSlot> inheritedRefs=new ArrayList<>();
        // Collects slots owned by each superclass, nearest first; slots held only by this class
        // are left out.
        for(PrmClass superClass:this.getMultilevelSuperClasses())
                inheritedRefs.addAll(superClass.referenceSlots);
        return inheritedRefs;
    }

   
}
