/*
 * Holds one shared model of PRM classes and templates and acts as the single entry point through
 * which callers edit it. Most methods forward to PrmClass, Attribute, ReferenceSlot,
 * AttributeKinship or Template. The rest check and build slot chains, search for reachable
 * classes, guard inheritance against loops, copy classes, and rewrite OCL text when the refactor
 * flag is on. Every OCL query or validation builds a new ECoreGenerator from the current class
 * list, so nothing is cached between calls. Adding classes, resetting and loading notify the
 * registered subscribers. The whole object is written to and read from files through Serializer.
 */
package dalmenex.model.prm;

import dalmenex.observerinterface.PrmReadOnly;
import dalmenex.observerinterface.Publisher;
import dalmenex.observerinterface.Subscriber;
import dalmenex.throwables.exceptions.FaultyPostconditionException;
import dalmenex.throwables.exceptions.FaultyPreconditionException;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.throwables.exceptions.InvalidInputException;
import dalmenex.throwables.exceptions.UnexpectedException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;
import dalmenex.utilities.BiTuple;
import dalmenex.utilities.Equation;
import dalmenex.utilities.Matrix;
import dalmenex.utilities.Serializer;

import java.awt.Color;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class Prm implements Publisher, PrmReadOnly, Serializable {
    /**
     * Kept fixed because Java serialization rejects a stored Prm whose serialVersionUID differs
     * from this class's value, so changing it makes files already written with this value
     * unreadable.
     */
    private static final long serialVersionUID = -3706547182597232200L;
    /**
     * Static, so it is not serialized; loadFromFile copies the loaded state into this same object
     * instead of replacing it, so existing references and subscribers stay valid.
     */
    private static Prm prmInstance;
    /**
     * Both getters hand out copies of this list, so a caller that adds to or removes from the
     * returned list does not change the model.
     */
    private ArrayList<PrmClass> prmClasses;
    /**
     * Transient, so it is not written to files and is null after deserialization; addSubscriber
     * recreates it on first use.
     */
    private transient ArrayList<Subscriber> subscribers;
    private ArrayList<Template> templates;
    /**
     * Stored with the model and restored by loadFromFile from either file layout.
     */
    private boolean poclMode;

    public void setPoclMode(boolean poclMode) {
        this.poclMode = poclMode;
    }

	public enum DecimalOperations {
    	GREATER,
    	EQUAL,
    	GREATER_EQUAL,
    	LESS,
    	LESS_EQUAL
    }
    public enum XMLSearchOptions {
		FIRSTMATCH
	}

	/**
	 * Private so the only instance comes from getPrm; all three lists start empty.
	 */
	private Prm() {
		this.subscribers = new ArrayList<Subscriber>();
		this.prmClasses = new ArrayList<PrmClass>();
		this.templates = new ArrayList<Template>();
	}

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static Prm getPrm() {
		if (Prm.prmInstance == null) {
			Prm.prmInstance = new Prm();
		}
		return Prm.prmInstance;
	}

	@Override
	public void addSubscriber(Subscriber s) {
		// Needed because the subscriber list is transient and comes back null on a deserialized
		// Prm.
		if (this.subscribers == null) {
			this.subscribers = new ArrayList<Subscriber>();
		}
		this.subscribers.add(s);
	}

	@Override
	public void removeSubscriber(Subscriber s) {
		this.subscribers.remove(s);
	}

	@Override
	public void notifySubscribers(ChangeState changeState) {
		for (Subscriber s: this.subscribers) {
			s.update(changeState);
		}
	}


	/**
	 * Seeds the default name from the class count plus one, so a model with 3 classes gives the
	 * new class the number 4. If a class already has the resulting name, setDefaultName is called
	 * again with the number of classes that share that name, not with a fresh index. Subscribers
	 * receive ADDED only after the class is in the list.
	 */
	public PrmClass addPrmClass(){
		PrmClass prmClass = new PrmClass();
		int count = this.prmClasses.size() + 1;
		prmClass.setDefaultName(count);
		int num = this.getNameInstances(prmClass.getName());
		if (num > 0) {
			prmClass.setDefaultName(num);
		}
		this.prmClasses.add(prmClass);
		this.notifySubscribers(ChangeState.ADDED);
		return prmClass;
	}
	
	public Template addTemplate() {
		// Every new template gets the same initial name, and unlike addPrmClass no subscriber is
		// notified.
		Template temp = new Template("temp1");
		this.templates.add(temp);
		return temp;
	}
	
	public ArrayList<Template> getTemplates() {
		return new ArrayList<Template>(this.templates);
	}

	public void deleteTemplate(Template template) {
		// Takes the template out of the list before asking it to tear itself down.
		this.templates.remove(template);
		template.deleteSelf();
	}
	
	/**
	 * Decides which wrapper plays the parent by comparing the slot's parent class with the class
	 * that tPrmClass wraps. If they match, tPrmClass is the parent and tPrmClass2 the child; in
	 * every other case the roles are swapped. The order of the two wrapper arguments therefore
	 * does not matter. The new TReferenceSlot is kept in the template, not returned.
	 */
	public void connectTPrmClasses(Template template, TPrmClass tPrmClass,
			TPrmClass tPrmClass2, ReferenceSlot referenceSlot) {
		TPrmClass parent = null;
		TPrmClass child = null;
		if (referenceSlot.getParentClass() == tPrmClass.getPrmClass()) {
			parent = tPrmClass;
			child = tPrmClass2;
		} else {
			parent = tPrmClass2;
			child = tPrmClass;
		}
		template.addToTempReferenceSlots(new TReferenceSlot(parent, child, referenceSlot, template, null, null));
	}
	
	public void renameTPrmClass(String newName, TPrmClass tPrmClass) {
		tPrmClass.rename(newName);
	}
	
	public void renameTemplate(String newName, Template template) {
		template.rename(newName);
	}
	
	public TPrmClass addPrmClassToTemplate(PrmClass prmClass, Template template) {
		return new TPrmClass(prmClass, template);
	}
	
	public void removeTReference(Template template, TReferenceSlot reference) {
		template.removeTReference(reference);
	}

	public void removeTPrmClass(Template template, TPrmClass tPrmClass) {
		template.removeTPrmClass(tPrmClass);
	}
	
	/**
	 * Counts exact, case-sensitive matches on the class name across the whole model.
	 */
	private int getNameInstances(String Name){
		int count=0;
		for (PrmClass prmClass: this.prmClasses) {
			if (prmClass.getName().equals(Name)) {
				count++;
			}
		}
		return count;
	}
	public void renamePrmClass(PrmClass prmClass, String newName){
		// Trims first, so a name of only spaces counts as empty and leaves the class unchanged.
		// The trimmed text is what gets stored.
		newName =newName.trim();
		if(!newName.equals("")){
			prmClass.rename(newName);
		}
	}

	public void setAbstract(PrmClass prmClass, boolean abs){
		prmClass.setAbstract(abs);
	}

	public void setReferenceSlotProperties(ReferenceSlot referenceSlot, String referenceLabel, String parentToChildName, String childToParentName,
    										ReferenceSlot.Multiplicity parentToChildMultiplicity, ReferenceSlot.Multiplicity childToParentMultiplicity) throws InvalidInputException, InCompatibleException{
		// While refactoring is on, each direction whose new name is non-empty and differs from the
		// slot's current OCL name is renamed in the OCL code. The parent-to-child name is handled
		// against the child class and the child-to-parent name against the parent class. This
		// happens before setProperties, so the slot still reports its old names while the
		// generator runs.
		if (this.refactor) {
			if(!parentToChildName.equals("") && !referenceSlot.getParentToChildOCLName().equals(parentToChildName)){
				PrmClass prmClass = referenceSlot.getChildClass();
				this.refectorPOCLReferenceName(prmClass, referenceSlot, parentToChildName);
			}
			if(!childToParentName.equals("") && !referenceSlot.getChildToParentOCLName().equals(childToParentName)){
				PrmClass prmClass = referenceSlot.getParentClass();
				this.refectorPOCLReferenceName(prmClass, referenceSlot, childToParentName);
			}
		}
		referenceSlot.setProperties(referenceLabel, parentToChildName, childToParentName, parentToChildMultiplicity, childToParentMultiplicity);
	}
	public void resetModels(){
		// Clears only the classes; templates stay as they are. Subscribers are told LOADED, not
		// ADDED.
		this.prmClasses.clear();
		this.notifySubscribers(ChangeState.LOADED);
	}

	@Override
	public ArrayList<PrmClass> getPrmClasses()
	{
		return new ArrayList<PrmClass>(this.prmClasses);
	}

	public void setAttrributeKeep(Attribute attribute, boolean keep) {
		attribute.setKeep(keep);
	}

	public void removePrmClass(PrmClass prmClass) {
		// Deletes every reference slot of the class before removing the class itself, so no slot
		// is left pointing at a removed class.
		for (ReferenceSlot ref: prmClass.getReferenceSlots()) {
			this.removeReferenceSlot(ref);
		}
		this.prmClasses.remove(prmClass);
		prmClass.deleteSelf();
	}

	public void addReferenceSlot(PrmClass sourceClass, PrmClass targetClass){
		// Refuses silently when either class is an ancestor of the other. The new slot's number is
		// the count of distinct slots plus one, so with 5 slots in the model the new one gets 6.
		if (!sourceClass.getMultilevelSuperClasses().contains(targetClass) && !targetClass.getMultilevelSuperClasses().contains(sourceClass)) {
			int num = this.getTotalNumberOfReferenceSlots()+1;
			new ReferenceSlot(num, sourceClass, targetClass);
		}
	}

	public int getTotalNumberOfReferenceSlots() {
		// A slot can appear under both of its classes, so it is added to the list only once before
		// counting.
		ArrayList<ReferenceSlot> allRefs = new ArrayList<>();
		for (PrmClass prmClass : this.prmClasses) {
			for (ReferenceSlot refSlot : prmClass.getReferenceSlots()) {
				if (!allRefs.contains(refSlot)) {
					allRefs.add(refSlot);
				}
			}
		}
		return allRefs.size();

	}

	public void addDirectedSelfReferenceSlot(PrmClass sourceAndTargetClass, String referenceLabel, String parentToChildLabel,
			String childToParentLabel, ReferenceSlot.Multiplicity parentToChildMultiplicity, ReferenceSlot.Multiplicity childToParentMultiplicity) throws InvalidInputException, InCompatibleException{
		new ReferenceSlot(sourceAndTargetClass, referenceLabel, parentToChildLabel, childToParentLabel, parentToChildMultiplicity, childToParentMultiplicity);
	}

	public void removeReferenceSlot(ReferenceSlot referenceSlot){
		referenceSlot.deleteSelf();
	}

	public void addAttributeKinship(Attribute parentAttribute, Attribute childAttribute,
			ArrayList<BiTuple<PrmClass, BiTuple<ReferenceSlot, String>>> slotChainTuples) throws InCompatibleException {
		// Runs a duplicate check first, then builds and validates the chain, and only then creates
		// the kinship.
		ArrayList<SlotChainLink> slotChain = new ArrayList<>();
		// The expensive comparison runs only when the child attribute is already linked under this
		// parent.
		if (parentAttribute.getChildAttributes().contains(childAttribute)){
			boolean sameSlotChain = false;
			for (AttributeKinship childKinship : parentAttribute.getChildAttributeKinships()){
				boolean found = true;
				// Only kinships to the same child attribute are compared, and only when their
				// chains have the same length as the requested one.
				if (childKinship.getChildAttribute() == childAttribute){
					if ((childKinship.getSlotChain().size() == slotChainTuples.size()) && (!slotChainTuples.isEmpty())){
						int index =0;
						for(SlotChainLink link : childKinship.getSlotChain()){
							BiTuple<PrmClass, BiTuple<ReferenceSlot, String>> tuple = slotChainTuples.get(index);
							// A link differs if its class or slot is a different object, or if its
							// stored direction is set and differs from the requested one, ignoring
							// case. A link with a null direction therefore matches any requested
							// direction.
							if((tuple.firstParameter != link.getPrmClass()) || (tuple.secondParameter.firstParameter != link.getReferenceSlot()
									|| (link.getDirection() != null && !link.getDirection().equalsIgnoreCase(tuple.secondParameter.secondParameter)))){
								found = false;
								break;
							}
							index ++ ;
						}
						if (found){
							sameSlotChain = true;
							break;
						}
					} else if ((childKinship.getSlotChain().size() == slotChainTuples.size()) && (slotChainTuples.isEmpty())){
						found = true;
						sameSlotChain = true;
						break;
					}
				}
			}
			if (sameSlotChain){
				// A duplicate is reported as a checked exception that the caller can show, before
				// any link objects are created.
				throw new InCompatibleException("Attribute Relationship already exits", "Duplicate attribute relationship");
			}
		}
		// Each tuple becomes one link: class, then slot, then direction text.
		for (BiTuple<PrmClass, BiTuple<ReferenceSlot, String>> tuple : slotChainTuples) {
			slotChain.add(new SlotChainLink(tuple.firstParameter, tuple.secondParameter.firstParameter, tuple.secondParameter.secondParameter));
		}
		// An incoherent chain is reported through the unchecked HomeMadeException, unlike the
		// duplicate case above.
		if (this.checkSlotChain(slotChain)) {
			new AttributeKinship(parentAttribute, childAttribute, slotChain);
		} else {
			throw new HomeMadeException("Somehow selected slotchain is incomplete.");
		}
	}

	/**
	 * Reports true as soon as any slot has an empty label, is a self-reference and has no
	 * subscribers. These are the same conditions that deleteOldCounterReferences uses to remove
	 * slots.
	 */
	public boolean isModelContainingOldCounterReferences() {
		for (PrmClass prmClass: this.prmClasses) {
			for (ReferenceSlot ref: prmClass.getReferenceSlots()) {
				if (ref.getLabel().equals("") || ref.getLabel() == null) {
					if (ref.isSelfReference() && ref.getTotalSubscribers() == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void deleteOldCounterReferences() {
		// Removal is collected first and done after both loops, so the slot lists are not changed
		// while they are being walked.
		ArrayList<ReferenceSlot> counterRefs = new ArrayList<>();
		for (PrmClass prmClass: this.prmClasses) {
			for (ReferenceSlot ref: prmClass.getReferenceSlots()) {
				if ((ref.getLabel().equals("") || ref.getLabel() == null)
						&& ref.isSelfReference() && ref.getTotalSubscribers() == 0) {
					if (!counterRefs.contains(ref)) {
						counterRefs.add(ref);
					}
				} else {
					// For every slot that is kept, chain links of the kinships that depend on it
					// get the direction "c" when they have none. getSlotChainString reads "c" as
					// the parent-to-child direction.
					ArrayList<AttributeKinship> dependentAttributeKinships = ref.getDependentAttributeKinships();
					for (AttributeKinship kinship : dependentAttributeKinships) {
						for (SlotChainLink link : kinship.getSlotChain()) {
							if (link.getDirection() == null) {
								link.setDirection("c");
							}
						}
					}
				}
			}
		}
		for (ReferenceSlot counterRef : counterRefs) {
			this.removeReferenceSlot(counterRef);
		}
	}


	/**
	 * Takes classes that are already separate objects and adds them to the model. Each one gets a
	 * new ID and loses any abstract slot whose other end is not in the list, so the copies only
	 * link to one another. Like a loaded class, each re-registers with its superclass and its
	 * reference invariants. A second pass renames them, and subscribers are notified once at the
	 * end.
	 */
	public void clonePrms(ArrayList<PrmClass> list) {
		for (PrmClass prmClass : list) {
			prmClass.updateID();
			prmClass.subscribeToSuperclass();
			prmClass.subscribeReferenceInvariants();
			for (ReferenceSlot reference : prmClass.getAbstractReferenceSlots()) {
				PrmClass otherClass = reference.getParentClass() == prmClass ? reference.getChildClass() : reference.getParentClass();
				if (!list.contains(otherClass)) {
					reference.deleteSelf();
				}
			}
			this.prmClasses.add(prmClass);
		}
		for (PrmClass prmClass : list) {
			int i=1;
			String name = "";
			boolean nameIsUnique = false;
			// Picks the smallest free suffix. With "Host_copy1" already present, a copy named
			// "Host" tries "Host_copy1", finds it taken, and becomes "Host_copy2". The check runs
			// against the whole model, including copies renamed earlier in this loop.
			while (!nameIsUnique) {
				boolean found = false;
				name = prmClass.getName() + "_copy" + i;
				for (PrmClass prm : this.prmClasses) {
					if (name.equals(prm.getName())) {
						i++;
						found = true;
						break;
					}
				}
				if (!found) {
					nameIsUnique = true;
				}
				
			}
			prmClass.rename(name);
		}

		this.notifySubscribers(ChangeState.ADDED);
	}

	/**
	 * Works in two passes. The first creates a wrapper in the target template for each TPrmClass
	 * in the list and records the pair (original, clone). The second rebuilds references between
	 * clones once all of them exist. Template entries in the list are ignored. The returned pairs
	 * let the caller map each original to its copy.
	 */
	public ArrayList<BiTuple<Object, Object>> addCloneToTemplate(ArrayList<Object> list, Template template) {
		ArrayList<BiTuple<Object, Object>> cloneList = new ArrayList<>();
		for (Object obj : list) {
			if (obj instanceof TPrmClass) {
				TPrmClass tPrm = (TPrmClass) obj;
				TPrmClass nTPrm = this.addPrmClassToTemplate(tPrm.prmClass, template);
				nTPrm.rename(tPrm.getName());
				// The index walks the original's attributes in step with the clone's, so evidence
				// is copied by position. Only non-null, non-empty continuous evidence is carried
				// over.
				int i =0;
				for (TAttribute tAttribute: tPrm.getTempAttributes()) {
					String continousEvidence = tAttribute.getContinousEvidence();
					if (continousEvidence != null && !continousEvidence.equals("")) {
						nTPrm.getTempAttributes().get(i).setContinousEvidence(continousEvidence);
					}
					i++;
				}
				cloneList.add(new BiTuple<Object, Object>(tPrm, nTPrm));
			} else if (obj instanceof Template) {
				
			}
		}
		// Remembers references already rebuilt, so a reference met again from its other end is not
		// connected a second time.
		ArrayList<TReferenceSlot> resolved = new ArrayList<>();
		for (BiTuple<Object, Object> tuple : cloneList) {
			if (tuple.firstParameter instanceof TPrmClass && tuple.secondParameter instanceof TPrmClass) {
				TPrmClass tprmClass = (TPrmClass) tuple.firstParameter;
				TPrmClass tprmClassClone = (TPrmClass) tuple.secondParameter;
				for (TReferenceSlot tRef : tprmClass.getParentReferences()) {
					if (!resolved.contains(tRef)) {
						// Finds the other end of the reference. It is used only if it was also in
						// the list being copied; otherwise the reference is dropped from the copy.
						TPrmClass other = tRef.getParent() == tprmClass ? tRef.getChild() : tRef.getParent();
						TPrmClass otherClone = null;
						if ( list.contains(other)) {
							ArrayList<BiTuple<Object, Object>> cloneListCopy = new ArrayList<BiTuple<Object,Object>>(cloneList);
							for (BiTuple<Object, Object> tupleClone : cloneListCopy) {
								if (tupleClone.firstParameter instanceof TPrmClass) {
									if (tupleClone.firstParameter == other) {
										otherClone = (TPrmClass) tupleClone.secondParameter;
										break;
									}
								}
							}
							if (otherClone != null) {
								// connectTPrmClasses decides parent and child from the slot
								// itself, so passing the clone first here is correct in both
								// orientations.
								this.connectTPrmClasses(template, tprmClassClone, otherClone, tRef.getReferenceSlot());
								resolved.add(tRef);
							}
						}
					}

				}
			}
		}
		return cloneList;
	}

	/**
	 * Expands the selection so that every selected class is followed by any of its ancestors not
	 * yet present, without duplicates. Copying then keeps inheritance intact.
	 */
	public ArrayList<PrmClass> getCompleteCopyList(ArrayList<PrmClass> list) {
		ArrayList<PrmClass> classes = new ArrayList<>();
		for (PrmClass prmClass : list) {
			if (!classes.contains(prmClass)) {
				classes.add(prmClass);
			}
			if (prmClass.hasSuperclass()){
				for (PrmClass superClass : prmClass.getMultilevelSuperClasses()) {
					if (!classes.contains(superClass)) {
						classes.add(superClass);
					}
				}
			}
		}
		return classes;
	}

	/**
	 * Builds the path from the child's side. It starts from ".attributeName" and puts each link's
	 * label in front, so the last link appears first. For example, with child class A, a first
	 * link in direction "c" labelled x, and a second link whose child-to-parent label is empty and
	 * whose parent-to-child label is y, the result is "A.y^-1.x.attributeName".
	 */
	public String getSlotChainString(AttributeKinship ak) {
		String slotChain = "." + ak.getParentAttribute().getName();
		for (SlotChainLink scl : ak.getSlotChain()) {
			if (scl.getDirection().equalsIgnoreCase("c")) {
				slotChain = "." + scl.getReferenceSlot().getParentToChildLabel() + slotChain;
			} else {
				// Outside direction "c" the child-to-parent label is used. When that label is
				// empty, the parent-to-child label with "^-1" appended marks the inverse
				// traversal.
				String childLabel = scl.getReferenceSlot().getChildToParentLabel();
				if (childLabel.equals("")) {
					childLabel = scl.getReferenceSlot().getParentToChildLabel() + "^-1";
				}
				slotChain = "." + childLabel + slotChain;
			}
		}
		slotChain = ak.getChildAttribute().getParentClass().getName() + slotChain;
		return slotChain;
	}

	public void removeAttributeKinship(AttributeKinship attributeKinship){
		attributeKinship.deleteSelf();
	}

	public void setAttributeKinshipAggregationFunction(AttributeKinship kinship, AttributeKinship.AggregationFunction function) {
		kinship.setAggregationFunction(function);
	}
	public void setDefaultCpm(AttributeKinship kinship, ArrayList<Double> values) {
		kinship.setDefaultCpm(values);
	}
	/**
	 * Gives every kinship in the model a default CPM of [0.0, 1.0] and the MAX aggregation,
	 * overwriting earlier settings.
	 */
	public void setDefaultsCPMForTeo() {
		for (PrmClass prmClass : this.prmClasses) {
			for (Attribute attribute : prmClass.getAttributes()) {
				for (AttributeKinship kinship : attribute.getChildAttributeKinships()) {
					ArrayList<Double> values = new ArrayList<>();
					values.add(0.0);
					values.add(1.0);
					kinship.setDefaultCpm(values);
					kinship.setAggregationFunction(AttributeKinship.AggregationFunction.MAX);
				}
			}
		}
	}

	/**
	 * Returns a pair of numbers: the total number of CPM columns across all attributes, and how
	 * many of those columns hold only 0.0 or 1.0. For columns [0,1] and [0.3,0.7] the result is
	 * (2, 1). A column with no rows counts as deterministic.
	 */
	public BiTuple<Integer, Integer> getCPTColumnInfoForTeo() {
		int totalColumns = 0;
		int deterministic = 0;
		for (PrmClass prmClass : this.prmClasses) {
			for (Attribute attribute : prmClass.getAttributes()) {
				Matrix<Double> cpm = attribute.getCpd().getCpm();
				totalColumns += cpm.getColumnCount();
				for(int col = 0; col< cpm.getColumnCount(); col++){
					boolean isDerterministic = true;
					for (int row = 0; row < cpm.getRowCount(); row++) {
						Double elem = cpm.getElementAt(row, col);
						if (elem != 0.0 && elem != 1.0) {
							isDerterministic = false;
							break;
						}
					}
					if (isDerterministic) {
						deterministic += 1;
					}
				}
			}
		}
		return new BiTuple<>(totalColumns, deterministic);
	}

	public void setDefaultValue(AttributeKinship kinship, String value, double lower, double upper) throws InCompatibleException {
		// Sets the value first, then the lower bound, then the upper bound.
		kinship.setDefaultValue(value);
		kinship.setLowerBound(lower);
		kinship.setUpperBound(upper);
	}
	public void restoreAttributeDefaultEquation(Attribute attribute) throws InCompatibleException, FaultyPreconditionException {
		attribute.restoreDefaultEquation();
	}

	public void restoreAttributeDefaultPOCLStatement(Attribute attribute) throws InCompatibleException, FaultyPreconditionException {
		attribute.restoreDefaultpOCLSTatement();
	}

	public void setPrmClassExistence(PrmClass prmClass, double exitance) {
		prmClass.setExistence(exitance);
	}

	public void setReferenceSlotExistence(ReferenceSlot referenceSlot, double exitance) {
		referenceSlot.setExistence(exitance);
	}

	public void restoreAttributeDefaultCPT(Attribute attribute) throws InCompatibleException, FaultyPreconditionException {
		attribute.restoreDefaultCPT();
	}

	public void setContinuousAttributeKinshipAggregationFunction(AttributeKinship kinship, AttributeKinship.ContinuousAggregationFunction function) throws InCompatibleException {
		kinship.setContinuousAggregationFunction(function);
	}

	public void setContinuousAttributeEquation(Attribute attribute, String equation, double upperBound, double lowerBound) throws InCompatibleException{
		attribute.setEquation(equation, upperBound, lowerBound, true);
	}

	public void setPrmClassShape(PrmClass prmClass, String name, String ImageRepresentationName, int width, int height){
		prmClass.setShape(name, ImageRepresentationName,width, height);
	}

	public void setPrmClassIcon(PrmClass prmClass, String name, Color color, String ImageRepresentationName){
		prmClass.setIcon(name, color, ImageRepresentationName);
	}

	public void setPrmClassColor(PrmClass prmClass, Color color){
		prmClass.setColor(color);
	}

	public void setCpm(Cpd cpd,  ArrayList<BiTuple<Cpd.CpmState, Integer>> states, ArrayList<BiTuple<String, Integer>> newStates,
			Matrix<Double> cpm) {
		cpd.setCpm(states, newStates, cpm, true);
	}

	public void renameStateOfAttribute(Attribute attribute, Cpd.CpmState state, String name) throws InCompatibleException{
		// Only discrete attributes have named states; any other type raises the checked exception
		// instead.
		if (attribute.isDiscreteType()){
			attribute.getCpd().renameState(state, name);
		}
		else
			throw new InCompatibleException("Incomptaible types", "Incompatible types");
	}

	public void addAttribute(PrmClass prmClass){
		prmClass.addAttribute();
	}

	public void addContinuousAttribute(PrmClass prmClass){
		prmClass.addContinuousAttribute();
	}
	public void addTextualAttribute(PrmClass prmClass){
		prmClass.addTextualAttribute();
	}
	public void addPOCLAttribute(PrmClass prmClass){
		// These three pOCL adders differ only in the parameter type passed to the class.
		prmClass.addPOCLAttribute(OCLFunctionParameter.ParameterType.DOUBLE);
	}
	public void addPOCLIntergerAttribute(PrmClass prmClass){
		prmClass.addPOCLAttribute(OCLFunctionParameter.ParameterType.INT);
	}
	public void addPOCLBooleanAttribute(PrmClass prmClass){
		prmClass.addPOCLAttribute(OCLFunctionParameter.ParameterType.BOOLEAN);
	}

	/**
	 * Lists variables in a fixed order: classes sorted by their natural ordering, each followed by
	 * its existence statement. Then come each distinct abstract reference slot, in the order first
	 * met while walking the sorted classes, each followed by its existence statement.
	 */
	public ArrayList<String> getPOCLVariables(){
		ArrayList<PrmClass> sortedPrms = new ArrayList<PrmClass>(this.prmClasses);
		ArrayList<ReferenceSlot> references = new ArrayList<>();
		Collections.sort(sortedPrms);
		ArrayList<String> variables = new ArrayList<>();
		for (PrmClass prmClass : sortedPrms){
			variables.add(prmClass.getName());
			variables.add(prmClass.getStringRepOfExistenceStatement());
		}
		for (PrmClass prmClass : sortedPrms) {
			for (ReferenceSlot ref : prmClass.getAbstractReferenceSlots()) {
				if (!references.contains(ref)) {
					references.add(ref);
				}
			}
		}
		for (ReferenceSlot ref : references) {
			variables.add(ref.toString());
			variables.add(ref.getStringRepOfExistenceStatement());
		}
		return variables;
	}

	public void setAttributePOCLSTatement(Attribute attribute, String statement, double lowerBound, double upperBound) throws InCompatibleException{
		attribute.setpOCLStatement(statement, lowerBound,upperBound,true);
	}

	public void setAttributePOCLDerived(Attribute attribute, boolean derived) {
		attribute.setPoclDerived(derived);
	}

	public void setPOClFunctionsForPrmClass(PrmClass prmClass,ArrayList<OCLFunction> functions)  {
		prmClass.setPoclFunctions(functions);
	}
	public void deletePOCLFunctionForPrmClass(PrmClass prmClass,OCLFunction function)  {
		prmClass.deletePoclFunction(function);
	}
	public void setPOClInvariantsForPrmClass(PrmClass prmClass,ArrayList<OCLInvariant> invariants)  {
		prmClass.setPoclInvariant(invariants);
	}
	public void addOCLInvariant(PrmClass prmClass,OCLInvariant inv) {
		prmClass.addInvariant(inv);
	}
	public void removeOCLInvariant(PrmClass prmClass,OCLInvariant inv) {
		prmClass.removeInvariant(inv);
	}
	public ArrayList<BiTuple<OCLFunction, String>> parsePOClFunctionsForPrmClass(PrmClass prmClass)  {
		// Each OCL call below builds a new generator from the current class list, so results
		// always reflect the model as it is now.
		ECoreGenerator g = new ECoreGenerator(this.prmClasses);
		return g.validateOCLOperation(prmClass);
	}

	public ArrayList<BiTuple<OCLFunction, String>> parsePOClFunctionForPrmClass(PrmClass prmClass, OCLFunction function)  {
		ECoreGenerator g = new ECoreGenerator(this.prmClasses);
		return g.validateOCLOperation(prmClass, function);
	}

	public ArrayList<BiTuple<OCLInvariant, String>> parsePOClInvariantsForPrmClass(PrmClass prmClass){
		ECoreGenerator g = new ECoreGenerator(this.prmClasses);
		return g.validateOCLInvariant(prmClass);
	}
	public Hashtable<String, String> getOCLHelp(){
		ECoreGenerator g = new ECoreGenerator(this.prmClasses);
		return g.getHelpKeywords();
	}
	public ECoreGenerator getEcore(){
		return new ECoreGenerator(this.prmClasses);
	}
	public String validateOCLDrivedAttribute(Attribute attribute, String statement){
		ECoreGenerator g = new ECoreGenerator(this.prmClasses);
		return g.validateOCLDerivedAttribute(attribute, statement);
	}

	public String validateOCLDerivedReference(ReferenceSlot reference, String statement, String OppositeStmt){
		ECoreGenerator g = new ECoreGenerator(this.prmClasses);
		return g.validateOCLDerivedReference(reference,statement,OppositeStmt);
	}

	public Hashtable<Object, String> validatePOCLModel(){
		ECoreGenerator g = new ECoreGenerator(this.prmClasses);
		// Adds the Ecore-level result to the per-object results under the fixed key "ecore".
		Hashtable<Object, String> validateModel = g.validateModel();
		validateModel.put("ecore", g.validateEcore());
		return validateModel;
	}

	public void saveEcoreModel(String path,boolean generateCode) throws InCompatibleException{
		ECoreGenerator g = new ECoreGenerator(this.prmClasses);
		g.saveEcoreModel(path, generateCode);
	}
	public void setReferenceSlotPOCLProperties(ReferenceSlot reference, boolean isContainer, boolean isDerived, boolean isUnique, boolean isChangeable, boolean isOrdered, String derivation, String oppDerivation){
		reference.setReferenceSlotPOCLProperties(isContainer,isDerived,isUnique,isChangeable,isOrdered,derivation, oppDerivation);
	}

	public void removeAttribute(Attribute attribute){
		// Attributes marked as super replications are left alone.
		if(!attribute.isSuperReplication()){
			attribute.deleteSelf();
		}
	}
	public void renameAttribute(Attribute attribute, String newName) throws InvalidInputException, InCompatibleException{
		attribute.rename(newName);
	}

	/**
	 * Gives every subclass, at any depth, the entry that prmClass has in the map, unless the
	 * subclass already has an entry. The very same list object is shared, not copied, so later
	 * additions through one key show up under the others. The recursion continues below a subclass
	 * even when that subclass already had an entry.
	 */
	private Hashtable<PrmClass, ArrayList<ReferenceSlot>> getSubClassClassIdsConnected(PrmClass prmClass, Hashtable<PrmClass, ArrayList<ReferenceSlot>> list) {
		for (PrmClass subClass: prmClass.getSubclasses()) {
			if (!list.containsKey(subClass)) {
				ArrayList<ReferenceSlot> references = list.get(prmClass);
				list.put(subClass, references);
			}
			this.getSubClassClassIdsConnected(subClass, list);
		}
		return list;
	}

	public Hashtable<PrmClass, ArrayList<ReferenceSlot>> getPrmClassSlotConnections(PrmClass currentPrmClass) {
		// Only the outer table is copied; the slot lists inside it are the same objects the helper
		// built.
		return new Hashtable<>(this.getOwnAndParentClassIdsConnected(currentPrmClass, new Hashtable<>()));
	}

	/**
	 * Maps every class connected to prmClass, including connections inherited from its
	 * superclasses, to the slots that join the two. Each connected class also passes its entry on
	 * to its own subclasses. The same table is filled in place and returned at every level of the
	 * recursion.
	 */
	private Hashtable<PrmClass, ArrayList<ReferenceSlot>> getOwnAndParentClassIdsConnected(PrmClass prmClass, Hashtable<PrmClass, ArrayList<ReferenceSlot>> list) {
		for (ReferenceSlot outerref : prmClass.getReferenceSlots()) {
			ArrayList<ReferenceSlot> references = new ArrayList<>();
			// Ends are compared by ID. Prm1 is the far end and Prm2 is this class; for a
			// self-reference both are prmClass.
			PrmClass Prm1 = outerref.getParentClass().getId() == prmClass.getId() ? outerref.getChildClass() : outerref.getParentClass();
			PrmClass Prm2 = outerref.getParentClass().getId() == prmClass.getId() ? outerref.getParentClass() : outerref.getChildClass();
			// Gathers every slot of this class that joins the same two classes in either
			// direction, so parallel slots end up under one entry.
			for (ReferenceSlot ref : prmClass.getReferenceSlots()) {
				if (ref.getParentClass().getId() == Prm1.getId() && ref.getChildClass().getId() == Prm2.getId()
						|| ref.getParentClass().getId() == Prm2.getId() && ref.getChildClass().getId() == Prm1.getId()) {
					references.add(ref);
				}
			}

			// If another slot or a subclass pass has already created an entry for Prm1, the new
			// slots are merged into it without duplicates.
			if (list.containsKey(Prm1)) {
				ArrayList<ReferenceSlot> slots = list.get(Prm1);
				for (ReferenceSlot nref: references) {
					if (!slots.contains(nref)) {
						slots.add(nref);
					}
				}
			} else {
				list.put(Prm1, references);
			}
			this.getSubClassClassIdsConnected(Prm1, list);
		}
		if (prmClass.hasSuperclass()) {
			// Repeats for the superclass chain, so inherited connections are added to the same
			// table.
			list = this.getOwnAndParentClassIdsConnected(prmClass.getSuperclass(), list);
		}
		return list;
	}

	public void saveToFile(File selectedFile) throws InvalidInputException {
		// Writes the whole model as a single object. Subscribers are not written because that
		// field is transient.
		ArrayList<Object> prmClassesToSave = new ArrayList<>();
		prmClassesToSave.add(this);
		Serializer.saveObjectsToFile(prmClassesToSave, selectedFile);
	}

	public void loadFromFile(File selectedFile) throws InvalidInputException, UnexpectedException {
		ArrayList<Object> temps_prm  = Serializer.loadObjectsFromFile(Prm.class, selectedFile);
		// With no Prm object in the file, it is read as separate PrmClass objects plus at most one
		// Boolean. That Boolean sets the pOCL mode only when exactly one is present. In this
		// layout templates come back empty and the refactor flag keeps its current value.
		if (temps_prm == null || temps_prm.isEmpty()) {
			ArrayList<Object> loadedPrmClasses  = Serializer.loadObjectsFromFile(PrmClass.class,selectedFile);
			ArrayList<Object> bools = Serializer.loadObjectsFromFile(Boolean.class, selectedFile);
			if (bools.size() == 1) {
				this.poclMode = (boolean)bools.get(0);
			}
			this.prmClasses = new ArrayList<>();
			this.templates = new ArrayList<>();
			for(Object o: loadedPrmClasses) {
				this.prmClasses.add((PrmClass) o);
			}
		} else {
			// The loaded object is used only as a source: its lists and flags are copied into this
			// instance, which keeps its subscribers.
			Prm loadedPrm = (Prm) temps_prm.get(0);
			this.prmClasses = new ArrayList<>();
			this.templates = new ArrayList<>();
			this.prmClasses.addAll(loadedPrm.prmClasses);
			this.templates.addAll(loadedPrm.templates);
			this.poclMode = loadedPrm.poclMode;
			this.refactor = loadedPrm.refactor;
		}
		// Every loaded class re-registers with its superclass and its reference invariants before
		// setUP runs and before subscribers are told LOADED.
		for (PrmClass pc: this.prmClasses){
			pc.subscribeToSuperclass();
			pc.subscribeReferenceInvariants();
		}
		this.setUP();
		this.notifySubscribers(ChangeState.LOADED);
	}
	/**
	 * The last Boolean in the file decides the result. A file with no Boolean, or any failure
	 * while reading, gives false.
	 */
	public boolean isSavedInPOCLMode(File prmFile){
		try{
			boolean b = false;
			for(Object o : Serializer.loadObjectsFromFile(Boolean.class, prmFile)){
				b = (Boolean)o;
			}
			return b;
		}
		catch(Exception e){
			return false;
		}
	}

	private void setUP() {
		for (PrmClass prmClass: this.prmClasses) {
			prmClass.setUP();
		}
	}

	/**
	 * Checks to ensure we have a proper slot chain.  Exisiting .. that is there a logical connection from one class to
	 * the next in a chain.
	 * @param chain The ordered list of chain links to check is is comprised of a valid slot chain
	 * @return True representing a valid links, False otherwise.
	 */
	private boolean checkSlotChain(ArrayList<SlotChainLink> chain){
		// Checks each consecutive pair of links. Chains with zero or one link always pass.
		for(int i=0;i<chain.size()-1;i++){
			boolean found = false;
			//Check first if the class has the slot itself
			if(!chain.get(i).getPrmClass().hasReferenceSlot(chain.get(i+1).getReferenceSlot())){
				//Otherwise check all of its superclasses
				for(PrmClass superclass : chain.get(i).getPrmClass().getMultilevelSuperClasses())
					if(superclass.hasReferenceSlot(chain.get(i+1).getReferenceSlot()))
						found = true;
				//If still not found check the super classes of the other end
				if(!found){
					// Last fallback: the slot of the current link may be held by an ancestor of
					// the next link's class.
					for(PrmClass superclass : chain.get(i+1).getPrmClass().getMultilevelSuperClasses())
						if(superclass.hasReferenceSlot(chain.get(i).getReferenceSlot()))
							found = true;
				}
				//Otherwise we are done, no link can be found, it is invalid
			} else
                found=true; //Otherwise the prm class has a slot chain stored on it
			if(!found)
				return false;
		}
		return true;
	}

	/**
	 * Checks for a potential slotchain between the two classes
	 * @param sourcePrmClass the source prm class
	 * @param targetPrmClass the target prm class
	 * @return true if a possible slotchain exisits, false otherwise
	 */
	public Boolean checkForPossibleSlotChain(PrmClass sourcePrmClass, PrmClass targetPrmClass){

		//If we just have the same class for classes then we can return true
		if(sourcePrmClass == targetPrmClass)
			return true; //Self references are ok
		// Returns false when either class is an ancestor of the other. Otherwise the search starts
		// with an empty visited list and the reverse search not yet used.
		if(sourcePrmClass.getMultilevelSuperClasses().contains(targetPrmClass) || targetPrmClass.getMultilevelSuperClasses().contains(sourcePrmClass))
			return false; //Super class references are not ok
		//Otherwise the check to see if there is a slot chain
		return slotChainExists( sourcePrmClass, targetPrmClass, false, new ArrayList<PrmClass>());
	}
	
	/**
	 *
	 * @param currentPrmClass the current class being examined
	 * @param targetPrmClass the target class we are trying to find
	 * @param sourceClassVisited has the source class already been visited?
	 * @param visitedkey set which records if a class has been touched or not
	 * @return true if we found a slotchain, false oterhwise
	 */
	private boolean slotChainExists(PrmClass currentPrmClass, PrmClass targetPrmClass, boolean sourceClassVisited, ArrayList<PrmClass> visitedkey){
		//Now check if the current class has a direct reference to the target class we are looking for
		if (currentPrmClass.hasDirectReferenceSlotToTargetPrmClass(targetPrmClass))
			return true;
		//Now if no direct reference runs into it .. look for indirect references leading to it
		visitedkey.add(currentPrmClass);
		//Loop through all the reference slots to the class
		for (ReferenceSlot slot : currentPrmClass.getReferenceSlots())
		{
			// Self-references are skipped because following them leads back to the same class.
			if (!slot.isSelfReference())
			{
				PrmClass newClass = null;
				// Moves to the end of the slot that is not the current class.
				if (slot.getParentClass() == currentPrmClass)
					newClass = slot.getChildClass();
				else if (slot.getChildClass() == currentPrmClass)
					newClass = slot.getParentClass();
				// The visited list is shared by the whole forward search, so each class is
				// expanded at most once and cycles end.
				if (!visitedkey.contains(newClass))
				{
					if (slotChainExists( newClass, targetPrmClass, sourceClassVisited, visitedkey)){
						return true;
					}
				}
			}
		}
		//Then check the superclass
		if (currentPrmClass.hasSuperclass()){
			// The superclass is searched with the same visited list, so slots inherited from it
			// also count as paths.
			if (slotChainExists( currentPrmClass.getSuperclass(), targetPrmClass, sourceClassVisited, visitedkey)){
				return true;
			}
		}
        //Now try going the other way.  But just make sure we dont do that if we already did it.
		if (!sourceClassVisited)
			return slotChainExists( targetPrmClass, currentPrmClass, true, new ArrayList<PrmClass>());
		else //However if we did, we dont try it again, .. that would be silly
			return false;
 	}

    /**
	 * Sets the superclass for a given prm class
	 * @param subclass the subclass
	 * @param superclass The superclass (can be null)
	 */
	public void setSuperclass(PrmClass subclass, PrmClass superclass) throws FaultyPostconditionException, InCompatibleException, InvalidInputException{
		// A class whose current superclass is still relied on cannot be re-parented; this is
		// reported as a checked exception. Creating a loop is reported through the unchecked
		// HomeMadeException, before anything is changed.
		if (subclass.hasSuperclass() && subclass.hasDependenciesOnSuperclass()){
			throw new InCompatibleException("Class has dependencies on super class, please remove all dependencies first","Inheritance Dependencies");
		}
		if(superclass != null && prmClassAInheritsFromB( superclass, subclass)){
			throw new HomeMadeException("Setting up that inheritance connection would cause a loop.");
		}

		// Both sides of the link are set. A FaultyPreconditionException from these calls is
		// printed and not rethrown, so the caller returns normally.
		try {
			subclass.setSuperclass(superclass);
			if (superclass !=null)
				superclass.addSubClass(subclass);
		} catch (FaultyPreconditionException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Remove inheritance from a class.
	 * @param subclass the class to remove inheritance from
	 * @throws FaultyPreconditionException
	 */
	public void removeSuperclass(PrmClass subclass) throws FaultyPreconditionException{
		// Unlinks the superclass side first, then the subclass side. Without a superclass nothing
		// happens.
		if (subclass.hasSuperclass()){
			subclass.getSuperclass().removeSubclass(subclass);
			subclass.removeSuperclass();
		}
	}

	/**
	 * Offers every class except the class itself and its descendants. With C extending B and B
	 * extending A, asking for A leaves out A, B and C, so no choice can create a loop.
	 */
	public ArrayList<PrmClass> getPossibleSuperclasses(PrmClass prmClass){
		ArrayList<PrmClass> possibleSuperclasses = new ArrayList<>(prmClasses);
		possibleSuperclasses.remove(prmClass);
		for(PrmClass pc: prmClasses)
			if(this.prmClassAInheritsFromB( pc, prmClass))
				possibleSuperclasses.remove(pc);
		return possibleSuperclasses;
	}

	/**
	 * Leaves out the given classes and any class that is already some class's superclass.
	 */
	public ArrayList<PrmClass> getPossibleSuperClasses(ArrayList<PrmClass> list) {
		ArrayList<PrmClass> possibleSuperclasses = new ArrayList<>(prmClasses);
		possibleSuperclasses.removeAll(list);
		for(PrmClass pc: prmClasses)
			if(pc.hasSuperclass())
				possibleSuperclasses.remove(pc.getSuperclass());
		return possibleSuperclasses;
	}

	/**
	 * Walks a's chain of superclasses and reports whether b appears strictly above a. Passing the
	 * same class twice, with no loop in the chain, gives false.
	 */
	private boolean prmClassAInheritsFromB( PrmClass a, PrmClass b){
		PrmClass subclass = a;
		while(subclass.getSuperclass() !=null){
			if(subclass.getSuperclass() == b)
				return true;
			subclass = subclass.getSuperclass();
		}
		return false;
	}

	/**
	 *  Sets the description of a PRM class
	 */
	public void setPrmClassDescription(PrmClass prmClass, String newDescription){
		prmClass.setDescription(newDescription);
	}
	public void setAttributeDescription(Attribute attribute, String newDescription){
		attribute.setDescription(newDescription);
	}
	public void setAttributeNoisy(Attribute attribute) throws InCompatibleException {
		attribute.setNoisyMax();
	}
	public void setAttributeNormalDiscrete(Attribute attribute) throws InCompatibleException {
		attribute.setNormalDiscrete();
	}

	public void setPoclAttributeType(Attribute poclAttribute, OCLFunctionParameter.ParameterType type){
		poclAttribute.setPOCLType(type);
	}

	public void refectorPOCLOperationName(PrmClass prmClass, OCLFunction operation, String newName) {
		// Each OCL rename below does nothing while refactoring is off, and otherwise uses a new
		// generator built from the current classes.
		if (this.refactor) {
			ECoreGenerator generator = new ECoreGenerator(this.prmClasses);
			generator.refectorOperationName(prmClass,operation, newName);
		}
	}


	public void refectorPOCLAttributeName(PrmClass prmClass, Attribute attribute, String newName) {
		if (this.refactor) {
			ECoreGenerator generator = new ECoreGenerator(this.prmClasses);
			generator.refectorAttributeName(prmClass,attribute, newName);
		}
	}

	public void refectorPOCLReferenceName(PrmClass prmClass, ReferenceSlot reference, String newName) {
		if (this.refactor) {
			ECoreGenerator generator = new ECoreGenerator(this.prmClasses);
			generator.refectorReferenceName(prmClass,reference, newName);
		}
	}
	
	public void refactorPrmClassName(PrmClass prmClass, String newName) throws InvalidInputException, InCompatibleException {
		// Does nothing for null, empty, or unchanged names. The check runs before trimming.
		if (newName !=null && !newName.equals("") && !newName.equals(prmClass.getName())) {
			if (this.refactor) {
				newName = newName.trim();
				// Reference end names are rewritten only where they still equal the old class
				// name, ignoring case; each one gets the derived form returned for the new name.
				// The update goes through setReferenceSlotProperties, so its own OCL reference
				// renaming also runs.
				String newName1 = Equation.getFirstLowerLetterString(newName);
				for (ReferenceSlot ref : prmClass.getReferenceSlots()) {
					if (ref.getParentClass() == prmClass) {
						if (ref.getChildToParentOCLName().equalsIgnoreCase(ref.getParentClass().getName())) {
							this.setReferenceSlotProperties(ref, ref.getLabel(), ref.getParentToChildLabel(),
									newName1, ref.getParentToChildMultiplicity(), ref.getChildToParentMultiplicity());
						}
					} else {
						if (ref.getParentToChildOCLName().equalsIgnoreCase(ref.getChildClass().getName())) {
							this.setReferenceSlotProperties(ref, ref.getLabel(), newName1,
									ref.getChildToParentLabel(), ref.getParentToChildMultiplicity(), ref.getChildToParentMultiplicity());
						}
					}
				}
				// Rewrites class mentions in every function body, in the statement of every
				// derived pOCL attribute that is not a super replication, and in every invariant
				// body. Three text patterns are rewritten where the whole name stands, so "x:Host"
				// becomes "x:Server", " Host " becomes " Server ", and "Host|" becomes "Server|",
				// while "x:HostGroup" stays.
				for (PrmClass prm : this.prmClasses) {
					for (OCLFunction function : prm.getPOCLFunctions()) {
						String body = function.getBody();
						if (body.contains(":" + prmClass.getName())) {
							body = body.replaceAll(":" + prmClass.getName() + "\\b", ":" + newName);
						}
						if (body.contains(" " + prmClass.getName() + " ")) {
							body = body.replaceAll(" " + prmClass.getName() + " ", " " + newName + " ");
						}
						if (body.contains(prmClass.getName() + "|")) {
							body = body.replaceAll("\\b" + prmClass.getName() + "\\|", newName + "|");
						}
						function.setBody(body);
					}
					for (Attribute attribute : prm.getAttributes()) {
						if (attribute.ispOCL() && attribute.isPoclDerived() && !attribute.isSuperReplication()) {
							String body = attribute.getpOCLStatement();
							if (body.contains(":" + prmClass.getName())) {
								body = body.replaceAll(":" + prmClass.getName() + "\\b", ":" + newName);
							}
							if (body.contains(" " + prmClass.getName() + " ")) {
								body = body.replaceAll(" " + prmClass.getName() + " ", " " + newName + " ");
							}
							if (body.contains(prmClass.getName() + "|")) {
								body = body.replaceAll("\\b" + prmClass.getName() + "\\|", newName + "|");
							}
							// Derived statements are stored back with zero bounds and a false
							// final flag.
							attribute.setpOCLStatement(body, 0, 0, false);
						}
					}
					for (OCLInvariant inv : prm.getPOCLInvariants()) {
						String body = inv.getBody();
						if (body.contains(":" + prmClass.getName())) {
							body = body.replaceAll(":" + prmClass.getName() + "\\b", ":" + newName);
						}
						if (body.contains(" " + prmClass.getName() + " ")) {
							body = body.replaceAll(" " + prmClass.getName() + " ", " " + newName + " ");
						}
						if (body.contains(prmClass.getName() + "|")) {
							body = body.replaceAll("\\b" + prmClass.getName() + "\\|", newName + "|");
						}
						inv.setBody(body);
					}
				}
			}
			// The rename comes last because every replacement above finds the old text through
			// prmClass.getName(). When refactoring is off, the untrimmed new name is used here.
			prmClass.rename(newName);
		}
	}

	public void changeToPOCLType(Attribute attribute,OCLFunctionParameter.ParameterType poclType){
		attribute.changeToPOCLType(poclType);
	}

	public void changeToContinuousType(Attribute attribute){
		attribute.changeToContinuousType();
	}

	public void changeToTextualType(Attribute attribute){
		attribute.changeToTextualType();
	}


	public void changeToDiscreteType(Attribute attribute){
		attribute.changeToDiscreteType();
	}

	/**
	 * Collects each distinct colour once, compared by its RGB value and kept in the order first
	 * met. The sources are class colours (null ones skipped), slot colours (taken only on the
	 * slot's parent side, so each slot counts once), and kinship colours of attributes that are
	 * not super replications.
	 */
	public ArrayList<Color> getAllPrmUsedColors() {
		ArrayList<Color> colors = new ArrayList<Color>();
		ArrayList<Integer> rgbs = new ArrayList<Integer>();
		for (PrmClass prmClass : this.prmClasses) {
			Color color = prmClass.getColor();
			if (color != null) {
				int rGB = color.getRGB();
				if (!rgbs.contains(rGB)) {
					colors.add(color);
					rgbs.add(rGB);
				}
			}

			for (ReferenceSlot ref : prmClass.getReferenceSlots()) {
				if (ref.getParentClass() == prmClass) {
					int  rGB = ref.getColor().getRGB();
					if (!rgbs.contains(rGB)) {
						colors.add(ref.getColor());
						rgbs.add(rGB);
					}
				}
			}
			for (Attribute attribute: prmClass.getAttributes()) {
				if (!attribute.isSuperReplication()) {
					ArrayList<AttributeKinship> childAttributeKinships = attribute.getChildAttributeKinships();
					for (AttributeKinship kinship : childAttributeKinships) {
						int  rGB = kinship.getColor().getRGB();
						if (!rgbs.contains(rGB)) {
								colors.add(kinship.getColor());
								rgbs.add(rGB);
						}
					}
				}
			}
		}
		return colors;
	}

	/**
	 * Walks each kinship's chain from the class of the parent attribute. Each link's slot must be
	 * among the slots, inherited ones included, that lead from the current class to the link's
	 * class. At the first link that fails, the kinship is reported and its walk stops; otherwise
	 * the walk moves to the link's class.
	 */
	public ArrayList<AttributeKinship> getInvalidKinships() {
		ArrayList<AttributeKinship> problematicKinships = new ArrayList<>();
		for (PrmClass prmClass : this.prmClasses) {
			for (Attribute attribute : prmClass.getAttributes()) {
				ArrayList<AttributeKinship> childAttributeKinships = attribute.getChildAttributeKinships();
				for (AttributeKinship kinship : childAttributeKinships)
				{
					PrmClass current = kinship.getParentAttribute().getParentClass();
					ArrayList<SlotChainLink> slotChain = kinship.getSlotChain();
					for (SlotChainLink link : slotChain) {
						ArrayList<ReferenceSlot> availableRefs = current.getReferenceSlotToTargetPrmClassWithInheritance(link.getPrmClass());
						if (!availableRefs.contains(link.getReferenceSlot())) {
							problematicKinships.add(kinship);
							break;
						} else {
							current = link.getPrmClass();
						}
					}
				}
			}
		}
		return problematicKinships;
	}

	public boolean validatePOCLString(String text, Attribute attribute) throws InCompatibleException{
		// Only pOCL attributes that are not derived can be checked. Variable values are
		// substituted into the text before it is validated against the attribute's pOCL type.
		if (attribute.ispOCL() && !attribute.isPoclDerived()){
			text = Equation.replaceVariblesValues(attribute, text);
			return Equation.validatePOCLString(text, attribute.getPOCLType());
		} else {
			throw new InCompatibleException("Attribute is not POCL or attribute is pocl derived", "Incompatiable attribute");
		}
	}

	/**
	 * Starts true, and is restored only when a whole Prm object is loaded. It controls every OCL
	 * rename path above.
	 */
	private boolean refactor = true;

	public boolean isRefactor() {
		return refactor;
	}
	public void setRefactor(boolean ref) {
		this.refactor = ref;
	}


	public boolean isPoclMode() {
		return poclMode;
	}

	public void cysemolFix() {
		String funName = "parentIsCompromised";
		PrmClass prmAttackStep = null;
		ECoreGenerator generator = new ECoreGenerator(this.prmClasses);
		generator.getModelPackage();
		for (PrmClass prmClass : this.prmClasses) {
			if (prmClass.getName().equals("AttackStep")) {
				prmAttackStep = prmClass;
				for (OCLFunction func : prmAttackStep.getPOCLFunctions()) {
					if (func.getName().equals(funName)) {
						break;
					}
				}
			}
		}
		// For each derived reference handled on its parent side, the derived body is parsed into a
		// path of labels, and the reverse path is written into the opposite body.
		for (PrmClass prmClass : this.prmClasses) {
			for (ReferenceSlot ref : prmClass.getAbstractReferenceSlots()) {
				if (ref.getPoclProperties().isDerived() && ref.getParentClass() == prmClass) {
					ArrayList<ReferenceSlot> pathWay = new ArrayList<>();
					String body = ref.getPoclProperties().getDerivedBody();
					String reverseBody = "";
					// Removes spaces, "self.", "->" and "asOrderedSet()", then turns dots into
					// colons and splits on them. For example, "self.a.b->asOrderedSet()" becomes
					// the parts [a, b].
					body = body.replace(" ", "");
					body = body.replace("self.", "");
					body = body.replace("->", "");
					body = body.replace("asOrderedSet()","");
					body = body.replace(".", ":");
					String[] parts = body.split(":");
					String dot = "";
					PrmClass currentClass = prmClass;
					ArrayList<PrmClass> path = new ArrayList<>();
					path.add(ref.getParentClass());
					for (int i = 0; i < parts.length; i++) {
						String next = parts[i];
						// Each part is matched against non-derived abstract slots of the current
						// class. The child-to-parent label is tried before the parent-to-child
						// label, and a match moves to the far class and records both the slot and
						// the class. A part that matches no slot leaves the current class
						// unchanged and adds nothing.
						for (ReferenceSlot nRef : currentClass.getAbstractReferenceSlots()) {
							if (nRef.getPoclProperties().isDerived()) {
								continue;
							}
							if (nRef.getChildToParentLabel().equals(next)) {
								currentClass = nRef.getParentClass();
								pathWay.add(nRef);
								path.add(nRef.getParentClass());
								break;
							} else if (nRef.getParentToChildLabel().equals(next)) {
								currentClass = nRef.getChildClass();
								path.add(nRef.getChildClass());
								pathWay.add(nRef);
								break;
							}
						}
					}
					// Walks the path backwards. For each step the slot that was used is found from
					// the later class, and its label for the opposite direction is appended. If a
					// is the parent-to-child label of P to Q and b that of Q to R, the result is
					// "bChildToParent.aChildToParent" followed by "->asOrderedSet()".
					for (int i = path.size() - 1; i >= 1; i--) {
						currentClass = path.get(i);
						PrmClass nextClass = path.get(i-1);
						ReferenceSlot used = pathWay.get(i-1);
						for (ReferenceSlot nRef : currentClass.getAbstractReferenceSlots()) {
							// Derived slots and self-references are skipped, so only real one-step
							// links can be written into the reverse path.
							if (nRef.getPoclProperties().isDerived() || nRef.getChildClass() == nRef.getParentClass()) {
								continue;
							}
							if (nRef.getParentClass() == nextClass || nRef.getParentClass().getMultilevelSuperClasses().contains(nextClass)) {
								if (used == nRef) {
									reverseBody = reverseBody + dot + nRef.getChildToParentLabel();
									dot = ".";
									break;
								}
							} else if (nRef.getChildClass() == nextClass || nRef.getChildClass().getMultilevelSuperClasses().contains(nextClass)) {
								if (used == nRef) {
									reverseBody = reverseBody + dot + nRef.getParentToChildLabel();
									dot = ".";
									break;
								}
							}
						}
					}
					// An opposite body is stored only when at least one step could be reversed;
					// otherwise the reference keeps whatever it had.
					if (!reverseBody.equals("")) {
						reverseBody = reverseBody + "->asOrderedSet()";
						ref.getPoclProperties().setOppositeBody(reverseBody);
					}
				}

			}
		}
	 }

	/**
	 * Returns a table keyed by operations or references. An operation whose body contains a
	 * derived reference's child-to-parent label followed by "->exists(next" gets the text "used
	 * child to parent traversing : " plus every matching label, each followed by ", ". A derived
	 * reference without an opposite body gets "Opposite not found".
	 */
	public Hashtable<Object, String> getProblematicOperationsInCysemol() {
		Hashtable<Object, String> table = new Hashtable<>();
		ArrayList<String> childToParents = new ArrayList<>();
		for (PrmClass prmClass : this.prmClasses) {
			for (ReferenceSlot ref : prmClass.getAbstractReferenceSlots()) {
				if (ref.getPoclProperties().isDerived() && ref.getParentClass() == prmClass) {
					childToParents.add(ref.getChildToParentLabel());
				}
			}
		}
		for (PrmClass prmClass : this.prmClasses) {
			for (OCLFunction operation : prmClass.getPOCLFunctions()) {
				String body = operation.getBody();
				for (String ctpl : childToParents) {
					if (body.contains(ctpl + "->exists(next")) {
						// Labels accumulate under one key, so an operation matching two labels a
						// and b ends up with "...: a, b, ".
						String text = table.get(operation);
						if (text == null) {
							text = "used child to parent traversing : ";
						}
						text = text + ctpl + ", ";
						table.put(operation, text);
					}
				}
			}
		}
		for (PrmClass prmClass : this.prmClasses) {
			for (ReferenceSlot ref : prmClass.getAbstractReferenceSlots()) {
				if (ref.getPoclProperties().isDerived() && ref.getParentClass() == prmClass) {
					if (!ref.getPoclProperties().hasOppositeBody()) {
						table.put(ref, "Opposite not found");
					}
				}
			}
		}
		return table;
	}

	public void setMathematicalConfigurations(Attribute attribute,boolean fact , boolean exp, double exp_power, double base){
		attribute.setMathematicalConfigurations(fact,exp,exp_power,base);
	}

}
