/*
 * Builds an in-memory Ecore package from a list of PrmClass objects, then uses Eclipse OCL against
 * that package to check, complete, evaluate and rewrite the OCL texts those classes hold. Both
 * constructors run createEcoreModelPackage, which fills three Hashtables linking each PrmClass,
 * Attribute and ReferenceSlot to its EClass, EAttribute or EReference. Almost every other method
 * starts from these tables, so they reflect the model as it stood at construction. Validation
 * methods parse each stored text in a fresh OCL environment, with the matching class, feature or
 * operation as context, and return the parser messages. Rename methods parse every body with a
 * visitor that records the text ranges of matching calls, splice the new name into those ranges
 * and write the bodies back. evaluate and getOCLEnvironment first store a context object and its
 * factory in fields that the inner EcorePOCLFactory reads when it creates the OCL instance.
 */
package dalmenex.model.prm;

import dalmenex.model.prm.probabilty.ProbabilityFunction;
import dalmenex.throwables.exceptions.AbstractException;
import dalmenex.throwables.exceptions.FaultyPreconditionException;
import dalmenex.throwables.exceptions.InCompatibleException;
import dalmenex.utilities.BiTuple;
import dalmenex.utilities.Equation;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.codegen.ecore.generator.Generator;
import org.eclipse.emf.codegen.ecore.generator.GeneratorAdapterFactory;
import org.eclipse.emf.codegen.ecore.genmodel.GenModel;
import org.eclipse.emf.codegen.ecore.genmodel.GenModelFactory;
import org.eclipse.emf.codegen.ecore.genmodel.GenPackage;
import org.eclipse.emf.codegen.ecore.genmodel.generator.GenModelGeneratorAdapterFactory;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EParameter;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.ocl.Environment;
import org.eclipse.ocl.OCL;
import org.eclipse.ocl.ParserException;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.EcoreEnvironmentFactory;
import org.eclipse.ocl.ecore.TupleType;
import org.eclipse.ocl.ecore.delegate.OCLInvocationDelegateFactory;
import org.eclipse.ocl.ecore.delegate.OCLSettingDelegateFactory;
import org.eclipse.ocl.ecore.delegate.OCLValidationDelegateFactory;
import org.eclipse.ocl.expressions.AssociationClassCallExp;
import org.eclipse.ocl.expressions.CollectionItem;
import org.eclipse.ocl.expressions.CollectionLiteralExp;
import org.eclipse.ocl.expressions.CollectionRange;
import org.eclipse.ocl.expressions.IfExp;
import org.eclipse.ocl.expressions.IterateExp;
import org.eclipse.ocl.expressions.IteratorExp;
import org.eclipse.ocl.expressions.LetExp;
import org.eclipse.ocl.expressions.MessageExp;
import org.eclipse.ocl.expressions.OCLExpression;
import org.eclipse.ocl.expressions.OperationCallExp;
import org.eclipse.ocl.expressions.PropertyCallExp;
import org.eclipse.ocl.expressions.TupleLiteralExp;
import org.eclipse.ocl.expressions.TupleLiteralPart;
import org.eclipse.ocl.expressions.Variable;
import org.eclipse.ocl.helper.Choice;
import org.eclipse.ocl.helper.ConstraintKind;
import org.eclipse.ocl.helper.OCLHelper;
import org.eclipse.ocl.utilities.AbstractVisitor;
import org.eclipse.ocl.utilities.ExpressionInOCL;

public class ECoreGenerator {
	/**
	 * Set anew by evaluate and getOCLEnvironment; the factory creates OCL instances whose package
	 * registry comes from contextModelInstance.
	 */
	private PIOCLFactory<Object> oclFactory;
	/**
	 * OCL instance from the last evaluate or getOCLEnvironment call; each call replaces it.
	 */
	private OCL<?, Object, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> ocl;
	/**
	 * Context object of the last evaluation. Its EClass is the context classifier for parsing, and
	 * EcorePOCLFactory also reads this field.
	 */
	private EObject context;
	/**
	 * Factory of the model instance. The resource set that holds its resource supplies the package
	 * registry for EcorePOCLFactory.createOCL(), so it must sit in a resource inside a resource
	 * set before evaluate runs.
	 */
	private EFactory contextModelInstance;
	
	/**
	 * Returns the live table, not a copy. Only pOCL attributes that are not super replications
	 * have entries; the local-variable attributes made by makeDeclaredvariables are not in it.
	 */
	public Hashtable<Attribute, EStructuralFeature> getDbAttribute() {
		return dbAttribute;
	}

	/**
	 * Live table; after construction every PrmClass from the constructor list has an EClass here.
	 */
	public Hashtable<PrmClass, EClass> getDbClass() {
		return dbClass;
	}

	/**
	 * Live table with only the parent-to-child EReference of each slot; the child-to-parent end is
	 * reached through getEOpposite.
	 */
	public Hashtable<ReferenceSlot, EReference> getDbReference() {
		return dbReference;
	}

	/**
	 * The package built at construction. saveEcoreModel also registers it in the global registry
	 * under its nsURI and adds it to a new resource.
	 */
	public EPackage getModelPackage() {
		return modelPackage;
	}

	/* mapping the prm classes(keys) with the ECOre classes(values). Similarly, attribute and 
	 * references.*/
	private Hashtable<PrmClass, EClass> dbClass = new Hashtable();
	/**
	 * Keyed by slot; the value is the EReference owned by the slot's parent class, built in the
	 * second pass of createEcoreModelPackage.
	 */
	private Hashtable<ReferenceSlot, EReference> dbReference = new Hashtable();
	/**
	 * Values are the EAttributes made for pOCL attributes; the inner visitors invert this table to
	 * map parsed features back to Attribute objects.
	 */
	private Hashtable<Attribute, EStructuralFeature> dbAttribute = new Hashtable();
	
	
	/**
	 * List given to the constructor, held by reference. validateModel, validateAscii and the
	 * rename loops walk it directly, while the tables are filled only once, at construction.
	 */
	private ArrayList<PrmClass> prmClasses;
	private EPackage modelPackage;
	
	/**
	 * The model package information will be saved in an object of {@link EPackage}. The original data
	 * will be saved in the provided list; <br><i>prmClasses</i> and in the {@link Hashtable} databases.
	 * @param prmClasses a {@link PrmClass} array list showing the actual classes in the system model.
	 */
	public ECoreGenerator(ArrayList<PrmClass> prmClasses)
	{
		// The same URI is the source of the package delegate annotation and of every derivation,
		// body and invariant annotation, so EMF finds the delegates registered below for all of
		// them.
		String oclDelegateURI = "http://www.eclipse.org/emf/2002/Ecore/OCL";
		/* by default EMF doesn't include the delegate for OCL constrains.*/
		EOperation.Internal.InvocationDelegate.Factory.Registry.INSTANCE.put(oclDelegateURI, new OCLInvocationDelegateFactory.Global());
		// Setting delegates let derived, volatile features compute their value from their
		// derivation annotation.
		EStructuralFeature.Internal.SettingDelegate.Factory.Registry.INSTANCE.put(oclDelegateURI, new OCLSettingDelegateFactory.Global());
		// The validation delegate checks invariants written as OCL annotations. These three
		// registries are global, so the registrations affect every EMF model in the JVM.
		EValidator.ValidationDelegate.Registry.INSTANCE.put(oclDelegateURI, new OCLValidationDelegateFactory.Global());
		// The package is built right after this, so the list must already hold every class,
		// attribute, reference, function and invariant.
		this.prmClasses = prmClasses;
		createEcoreModelPackage();
		
	}

	/**
	 * Builds the same package and tables without registering the OCL delegate factories; the
	 * boolean argument is not read.
	 */
	public ECoreGenerator(ArrayList<PrmClass> prmClasses, boolean b) {
		this.prmClasses = prmClasses;
		createEcoreModelPackage();
	}
	
	/**
	 * Adds one EAttribute per declared local variable. Each map key is a probability function
	 * whose type picks the wrapper EType (Integer, Double or Boolean object); any other type
	 * leaves the EType unset. The tuple's first value is the attribute name; its second value
	 * goes, with the function and the new attribute, into a LocalEAttribute on prmClass. Every
	 * attribute is a required single value [1..1], and names are not checked against features the
	 * class already has.
	 */
	private void makeDeclaredvariables(EClass eClass, PrmClass prmClass, Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>> declaredVariables)
	{
		for(ProbabilityFunction prob : declaredVariables.keySet()) {
			for(BiTuple<String, String> var : declaredVariables.get(prob)) {
				EAttribute attribute = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAttribute();
				attribute.setName(var.firstParameter);
				
				switch(prob.getType())
				{
					case INT:
						attribute.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEIntegerObject());
						break;
					case DOUBLE:
						attribute.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEDoubleObject());
						break;
					case BOOLEAN:
						attribute.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEBooleanObject());
				}
				
				attribute.setUpperBound(1);
				attribute.setLowerBound(1);
				
				eClass.getEStructuralFeatures().add(attribute);
				prmClass.addLocalEAttribute(new LocalEAttribute(prob, var.secondParameter,attribute));
				
			}
		}
	}
	
	
	/**
	 * Rebuilds the package from prmClasses in two passes. The first pass creates every EClass with
	 * its plain attributes and fills dbClass. The second pass adds supertypes, references,
	 * operations and invariants, which need dbClass to already hold the EClass at the other end or
	 * of a typed parameter. Clearing the tables first means a rebuild keeps no stale mappings.
	 */
	private void createEcoreModelPackage() {
		dbClass.clear();
		dbAttribute.clear();
		dbReference.clear();
		
		// Name, prefix and namespace URI are fixed, so every generator makes a package under the
		// same nsURI, which saveEcoreModel uses as the key in the global registry.
		modelPackage = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEPackage();
		modelPackage.setName("temp");
		modelPackage.setNsPrefix("EAAT");
		modelPackage.setNsURI("http://www.eclipse.org/mdt/ocl/oclinecore/tutorial");
		
		/* first add several Constraint specific annotations to the model */
		EAnnotation mainOCLAnnotation = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
		// This package-level annotation names the OCL delegate URI for invocation, setting and
		// validation, so EMF routes operation bodies, derivations and constraints through the
		// delegates registered in the constructor.
		mainOCLAnnotation.setSource("http://www.eclipse.org/emf/2002/Ecore");
		mainOCLAnnotation.getDetails().put("invocationDelegates", "http://www.eclipse.org/emf/2002/Ecore/OCL");
		mainOCLAnnotation.getDetails().put("settingDelegates", "http://www.eclipse.org/emf/2002/Ecore/OCL");
		mainOCLAnnotation.getDetails().put("validationDelegates", "http://www.eclipse.org/emf/2002/Ecore/OCL");
		modelPackage.getEAnnotations().add(mainOCLAnnotation);
		
		// Pass one: every PrmClass gets an EClass before any reference or typed operation is
		// created, because those look up the other end in dbClass.
		for (PrmClass prmClass : prmClasses) {
			// initLocalVariables runs before any makeDeclaredvariables call for this class in this
			// build.
			prmClass.initLocalVariables();
			EClass eClass = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(prmClass.getName());
			modelPackage.getEClassifiers().add(eClass);
			dbClass.put(prmClass, eClass);//update the db
			
			/* only classes without a super class get the basic attributes*/
			if(!prmClass.hasSuperclass()){
				/* add basic attributes ...name and ID etc.*/
				EAttribute eNameAttribute = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAttribute();
				// Only root classes get name and ID. Subclasses inherit both through the supertype
				// set in pass two, so adding them again would give the subclass duplicate feature
				// names.
				eNameAttribute.setName("name");
				eNameAttribute.setUpperBound(1);
				eNameAttribute.setLowerBound(1);
				eNameAttribute.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEString());
				
				/* have a ID variabel along. It may be needed while simulation*/
				EAttribute eIDAttribute = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAttribute();
				eIDAttribute.setName("ID");
				eIDAttribute.setUpperBound(1);
				eIDAttribute.setLowerBound(1);
				// ID is a Long object, not a primitive, so an unset ID reads as null rather than
				// zero.
				eIDAttribute.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getELongObject());
				
				// ID is added before name, so it comes first in the class's feature list.
				eClass.getEStructuralFeatures().add(eIDAttribute);
				eClass.getEStructuralFeatures().add(eNameAttribute);
			}
			
			/* add attributes :: add only pOCL, non-super replication attributes. These are also the only ones the matter*/
			ArrayList<Attribute> prmAttributes = prmClass.getAttributes();
			for (Attribute attribute : prmAttributes) {
				// Only pOCL attributes that are not super replications become features. Every
				// other attribute has no EAttribute and no dbAttribute entry, so later lookups for
				// it return null.
				if(!attribute.ispOCL())
					continue;
				if(attribute.isSuperReplication())
					continue;//ignore, let the super class handle it
				EAttribute eAttribute = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAttribute();
				eAttribute.setName(attribute.getName());
				eAttribute.setUpperBound(1);
				eAttribute.setLowerBound(1);
				// Attributes use wrapper types; operations and parameters below use the primitive
				// EInt, EDouble and EBoolean. A type outside these three leaves the EType unset.
				OCLFunctionParameter.ParameterType oclType = attribute.getPOCLType();
				switch (oclType) {
					case INT:
						eAttribute.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEIntegerObject());
						break;
					case DOUBLE:
						eAttribute.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEDoubleObject());
						break;
					case BOOLEAN:
						eAttribute.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEBooleanObject());
						break;
				}
				
				// A derived flag with a null statement still gives a plain, stored, changeable
				// attribute.
				if(attribute.isPoclDerived() && attribute.getpOCLStatement() != null) {
					// Derived plus volatile means no value is stored; the setting delegate
					// computes it from the derivation annotation on each read.
					eAttribute.setDerived(true);
					eAttribute.setVolatile(true);
					/* add the OCL body though forgeting it can lead to severe error on false time*/
					EAnnotation driveAnnotation = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
					driveAnnotation.setSource("http://www.eclipse.org/emf/2002/Ecore/OCL");
					try{
						BiTuple<String, Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>>> result;
						// The statement is rewritten before use. The first returned value is the
						// expression text placed in the annotation; the second maps probability
						// functions to local variables, which are added as attributes of this
						// class.
						result = Equation.handleLocalDistributionVariables(attribute.getpOCLStatement());
						driveAnnotation.getDetails().put("derivation", result.firstParameter);
						eAttribute.getEAnnotations().add(driveAnnotation);
						if(!result.secondParameter.isEmpty())
							makeDeclaredvariables(eClass, prmClass, result.secondParameter);
					}catch(FaultyPreconditionException e) {
						// On this exception the attribute is left plain, stored and changeable,
						// as with no statement, since it carries no derivation annotation.
						eAttribute.setDerived(false);
						eAttribute.setVolatile(false);
						e.printStackTrace();
					}
				}
				// The attribute is added and mapped whether or not the derivation step succeeded.
				eClass.getEStructuralFeatures().add(eAttribute);
				dbAttribute.put(attribute, eAttribute);//update the db
			}
		}
		/*now add reference slots. Since here we might have to mention several attributes from other classes as well 
		 * which we may have not analysed so far, we need to run another FOR loop*/
		
		//also add the operations
		for (PrmClass prmClass : prmClasses) {
			// Pass two: every EClass now exists, so superclasses and reference ends can be looked
			// up in dbClass.
			EClass eclass = dbClass.get(prmClass);
			
			if(prmClass.hasSuperclass()){
				PrmClass superClass = prmClass.getSuperclass();
				EClass eSuperclass = dbClass.get(superClass);
				// A superclass that is not in prmClasses has no EClass and is skipped without a
				// message.
				if(eSuperclass != null){
					eclass.getESuperTypes().add(eSuperclass);
				}
			}
			ArrayList<ReferenceSlot> references = prmClass.getAbstractReferenceSlots();
			for (ReferenceSlot refSlot : references) {
				OCLProperties poclProperties = refSlot.getPoclProperties();
				PrmClass parentClass = refSlot.getParentClass();
				PrmClass childClass = refSlot.getChildClass();
				EClass parentEClass = dbClass.get(parentClass);
				EClass childEClass = dbClass.get(childClass);
				
				// Each slot is listed by both of its classes. Building it only while visiting the
				// parent class creates exactly one opposite pair per slot.
				if(refSlot.getParentClass() != prmClass)
					continue;
					
				EReference ePTCRef = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEReference();
				EReference eCTPRef = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEReference();
				
				// An empty label, or one equal to the slot's own label, falls back to a name made
				// from the class at the other end; otherwise the explicit end label is used.
				ePTCRef.setName(refSlot.getParentToChildOCLName());
				eCTPRef.setName(refSlot.getChildToParentOCLName());
								
				// Only the parent-to-child end takes the derived body. The opposite end becomes
				// derived only when an opposite body is given.
				if(poclProperties.isDerived())
				{
					ePTCRef.setDerived(true);
					ePTCRef.setChangeable(true);
					/* add the OCL body though failing means a big deal*/
					EAnnotation eAnnotation = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
					eAnnotation.setSource("http://www.eclipse.org/emf/2002/Ecore/OCL");
					eAnnotation.getDetails().put("derivation", poclProperties.getDerivedBody());
					ePTCRef.getEAnnotations().add(eAnnotation);
					ePTCRef.setVolatile(true);
					
					if(poclProperties.hasOppositeBody()){
						eCTPRef.setDerived(true);
						EAnnotation eAnnotation1 = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
						eAnnotation1.setSource("http://www.eclipse.org/emf/2002/Ecore/OCL");
						eAnnotation1.getDetails().put("derivation", poclProperties.getOppositeBody());
						eCTPRef.getEAnnotations().add(eAnnotation1);
						eCTPRef.setVolatile(true);
					}
				}
				
				
				//set the multiplicities
				switch (refSlot.getParentToChildMultiplicity()) {
					// ONE maps to [1..1], ONEPLUS to [1..*], ZEROPLUS to [0..*] and ZEROONE to
					// [0..1]; -1 is EMF's unbounded upper bound. Any other value keeps the
					// EReference defaults.
					case ONE:
						ePTCRef.setLowerBound(1);
						ePTCRef.setUpperBound(1);break;
					case ONEPLUS:
						ePTCRef.setLowerBound(1);
						ePTCRef.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);break;
					case ZEROPLUS:
						ePTCRef.setLowerBound(0);
						ePTCRef.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);break;
					case ZEROONE:
						ePTCRef.setLowerBound(0);
						ePTCRef.setUpperBound(1);break;
					default:
						break;
				}
				switch (refSlot.getChildToParentMultiplicity()) {
					// For ONE only the lower bound is set here; the upper bound keeps its default.
					case ONE:
						eCTPRef.setLowerBound(1);break;
					case ONEPLUS:
						eCTPRef.setLowerBound(1);
						eCTPRef.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);break;
					case ZEROPLUS:
						eCTPRef.setLowerBound(0);
						eCTPRef.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);break;
					case ZEROONE:
						eCTPRef.setLowerBound(0);
						eCTPRef.setUpperBound(1);break;
					default:
						break;
					
				}
				// Proxy resolution lets either end point to objects stored in other resources.
				ePTCRef.setResolveProxies(true);
				eCTPRef.setResolveProxies(true);
				ePTCRef.setEType(childEClass);
				// The two ends are made opposites of each other, so setting one side of a link in
				// a model instance also updates the other side.
				ePTCRef.setEOpposite(eCTPRef);
				eCTPRef.setEOpposite(ePTCRef);
				// Uniqueness and ordering come from the slot's OCL properties and are set on the
				// parent-to-child end only.
				ePTCRef.setUnique(poclProperties.isUnique());
				ePTCRef.setOrdered(poclProperties.isOrdered());
				
				eCTPRef.setEType(parentEClass);
				// Only the parent-to-child end is stored. Code that meets the child end reaches
				// the slot through the opposite.
				dbReference.put(refSlot, ePTCRef);
				// Each end is owned by the class it navigates from: the parent owns the reference
				// to the child, and the child owns the one back.
				parentEClass.getEStructuralFeatures().add(ePTCRef);
				childEClass.getEStructuralFeatures().add(eCTPRef);
			}

			//add operations
			ArrayList<OCLFunction> fns = prmClass.getPOCLFunctions();
			// Each pOCL function becomes an EOperation whose OCL annotation holds the rewritten
			// body under the body key.
			for (OCLFunction oclFn : fns) {
				EOperation operation = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEOperation();
				EAnnotation eAnnotation = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
				eAnnotation.setSource("http://www.eclipse.org/emf/2002/Ecore/OCL");
				
				try{
					BiTuple<String, Hashtable<ProbabilityFunction, ArrayList<BiTuple<String, String>>>> result;
					// As with derived attributes, the body is rewritten and its local variables
					// become attributes of this class. On failure the annotation gets no body key,
					// but the operation is still added.
					result = Equation.handleLocalDistributionVariables(oclFn.getBody());
					eAnnotation.getDetails().put("body", result.firstParameter);
					if(!result.secondParameter.isEmpty())
						makeDeclaredvariables(eclass, prmClass, result.secondParameter);
				}catch(FaultyPreconditionException e) {
					e.printStackTrace();
				}
				operation.setName(oclFn.getName());
				// This body annotation is the first and only annotation on the operation; later
				// code reads it with getEAnnotations().get(0).
				operation.getEAnnotations().add(eAnnotation);
				
				switch (oclFn.getType().getType()) {
					case INT:
						operation.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEInt());
						break;
					case DOUBLE:
						operation.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEDouble());
						break;
					case BOOLEAN:
						operation.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEBoolean());
						break;
					// An OBJECT type whose class is not in dbClass leaves the return type null.
					case OBJECT:
						PrmClass typeClass = oclFn.getType().getTypeClass();
						EClass etypeClass = dbClass.get(typeClass);
						operation.setEType(etypeClass);
						break;
					// A tuple return type is built as an OCL TupleType with parts named first and
					// second. Each part is added both as a structural feature and as an OCL
					// property. If either part type is null, the tuple has no parts.
					case TUPLE:
						TupleType tt = org.eclipse.ocl.ecore.EcoreFactory.eINSTANCE.createTupleType();
						
						EAttribute eAttribute1 = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAttribute();
						EAttribute eAttribute2 = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAttribute();
						
						OCLFunctionParameter tupleFirstType = oclFn.getType().getTupleFirstType();
						OCLFunctionParameter tupleSecondType = oclFn.getType().getTupleSecondType();
						
						if(tupleFirstType != null && tupleSecondType != null) {
							switch (tupleFirstType.getType()) {
								case INT:
									eAttribute1.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEInt());
									break;
								case DOUBLE:
									eAttribute1.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEDouble());
									break;
								case BOOLEAN:
									eAttribute1.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEBoolean());
									break;
								case OBJECT:
									PrmClass tupleFirstTypeClass = tupleFirstType.getTypeClass();
									EClass tupleFirstTypeEtypeClass = dbClass.get(tupleFirstTypeClass);
									eAttribute1.setEType(tupleFirstTypeEtypeClass);
									break;
							}
							
							eAttribute1.setName("first");
							// Part multiplicity, uniqueness and order are copied from the part's
							// parameter description.
							eAttribute1.setUpperBound(tupleFirstType.getUpperBound());
							eAttribute1.setLowerBound(tupleFirstType.getLowerBound());
							eAttribute1.setUnique(tupleFirstType.isUnique());
							eAttribute1.setOrdered(tupleFirstType.isOrder());
								
							tt.getEStructuralFeatures().add(eAttribute1);
							tt.oclProperties().add(eAttribute1);
										
							switch (tupleSecondType.getType()) {
								case INT:
									eAttribute2.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEInt());
									break;
								case DOUBLE:
									eAttribute2.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEDouble());
									break;
								case BOOLEAN:
									eAttribute2.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEBoolean());
									break;
								case OBJECT:
									PrmClass tupleSecondTypeClass = tupleSecondType.getTypeClass();
									EClass tupleSecondTypeEtypeClass = dbClass.get(tupleSecondTypeClass);
									eAttribute2.setEType(tupleSecondTypeEtypeClass);
									break;
							}	
							eAttribute2.setName("second");
							eAttribute2.setUpperBound(tupleSecondType.getUpperBound());
							eAttribute2.setLowerBound(tupleSecondType.getLowerBound());
							eAttribute2.setUnique(tupleSecondType.isUnique());
							eAttribute2.setOrdered(tupleSecondType.isOrder());
							
							tt.getEStructuralFeatures().add(eAttribute2);
							tt.oclProperties().add(eAttribute2);
						}
						operation.setEType(tt);
						break;
				}
				
				//set the multiplicity
				operation.setOrdered(oclFn.isOrder());
				operation.setUnique(oclFn.isUnique());
				operation.setLowerBound(oclFn.getType().getLowerBound());
				
				// Any negative upper bound becomes -1, EMF's unbounded value; for example -5 is
				// stored as -1, while 3 stays 3.
				if(oclFn.getType().getUpperBound() < 0)
					operation.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);
				else
					operation.setUpperBound(oclFn.getType().getUpperBound());
				
				// Parameters are added in declaration order and named by their ID. OBJECT types
				// use the mapped EClass, as for the return type.
				for (OCLFunctionParameter parameter : oclFn.getParameters()) {
					EParameter eParameter = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEParameter();
					eParameter.setName(parameter.getID());
					switch (parameter.getType()) {
						case INT:
							eParameter.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEInt());
							break;
						case DOUBLE:
							eParameter.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEDouble());
							break;
						case BOOLEAN:
							eParameter.setEType(org.eclipse.emf.ecore.EcorePackage.eINSTANCE.getEBoolean());
							break;
						case OBJECT:
							PrmClass typeClass = parameter.getTypeClass();
							EClass etypeClass = dbClass.get(typeClass);
							eParameter.setEType(etypeClass);
							break;
					}
					eParameter.setLowerBound(parameter.getLowerBound());
					// Only -1 is treated as unbounded here; any other value, including other
					// negatives, is passed on as given.
					if(parameter.getUpperBound() == ETypedElement.UNBOUNDED_MULTIPLICITY)
						eParameter.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);
					else
						eParameter.setUpperBound(parameter.getUpperBound());
					eParameter.setOrdered(parameter.isOrder());
					eParameter.setUnique(parameter.isUnique());
					operation.getEParameters().add(eParameter);
				}
				
				// The operation is owned by the class that declares the function; subclasses see
				// it only through inheritance.
				eclass.getEOperations().add(operation);
			}
			
			// add the invariants
			ArrayList<OCLInvariant> invs = prmClass.getPOCLInvariants();
			// Each invariant becomes two class annotations: an Ecore one whose constraint detail
			// holds its name, and an OCL one that maps that name to the body.
			for (OCLInvariant oclInv : invs) {
				EAnnotation eAnnotation = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
				
				eAnnotation.setSource("http://www.eclipse.org/emf/2002/Ecore");
				eAnnotation.getDetails().put("constraint", oclInv.getName());
				eclass.getEAnnotations().add(eAnnotation);

				EAnnotation eAnnotation1 = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
				eAnnotation1.setSource("http://www.eclipse.org/emf/2002/Ecore/OCL");
				eAnnotation1.getDetails().put(oclInv.getName(), oclInv.getBody());
				
				eclass.getEAnnotations().add(eAnnotation1);
				
			}
			
		}
		
		// The package is written to temp.ecore in the working directory. Any failure while saving
		// is caught and ignored, so construction still completes.
		try{
			ResourceSet resourceSet1 = new ResourceSetImpl();
			resourceSet1.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl());
			Resource resource1 = resourceSet1.createResource(URI.createFileURI("temp.ecore"));
			resource1.getContents().add(modelPackage);
			resource1.save(null);
		}catch(Exception exception){
			
		}	
	
	}

	
	
	//test OCL correctness for operations
	public ArrayList<BiTuple<OCLFunction, String>> validateOCLOperation(PrmClass prmClass)
	{
		// Parses each EOperation body of the class in a fresh OCL environment, with the operation
		// as context, and returns one entry per body that fails, pairing the matching OCLFunction
		// with the parser message. A class without an EClass gives an empty list.
		ArrayList<BiTuple<OCLFunction, String>> list = new ArrayList<BiTuple<OCLFunction, String>>();
		if(!dbClass.containsKey(prmClass))
			return list;
		
		EClass eClass = dbClass.get(prmClass);
		EList<EOperation> list2 = eClass.getEOperations();
		for (EOperation eOperation : list2) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			OCL<?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl = 
					OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
			OCLFunction operation = null;
			OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
					ocl.createOCLHelper();
			helper.setOperationContext(eClass, eOperation);
			try {
				// The body is read from the first annotation, which createEcoreModelPackage makes
				// the body annotation.
				EAnnotation eAnnotation = eOperation.getEAnnotations().get(0);
				String body = eAnnotation.getDetails().get("body");
				String name = eOperation.getName();
				// The PrmClass function is matched by name; when names repeat, the first match
				// wins.
				for(OCLFunction op : prmClass.getPOCLFunctions()){
					if(op.getName().equals(name)) {
						operation = op;
						// For a tuple return type the environment is registered globally for the
						// parse and deregistered after it, whether or not the parse succeeds.
						if(operation.getType().isTupleType())
							Environment.Registry.INSTANCE.registerEnvironment(ocl.getEnvironment());
						break;
					}
				}
				// Without a matching function nothing is parsed and nothing is reported for that
				// operation.
				if(operation != null)
					helper.createBodyCondition(body); //automates the creation of attribute to variable binding
			} catch (ParserException exception) {
				list.add(new BiTuple<OCLFunction, String>(operation, exception.getMessage()));
			} finally {
				if(operation != null && operation.getType().isTupleType())
					Environment.Registry.INSTANCE.deregisterEnvironment(ocl.getEnvironment());
			}
		}
		
		return list;
	}
	
	public ArrayList<BiTuple<OCLFunction, String>> validateOCLOperation(PrmClass prmClass, OCLFunction operation)
	{
		// Runs the full check for the class and keeps only the first entry whose function is this
		// exact object, compared by reference, so the result has zero or one entry.
		ArrayList<BiTuple<OCLFunction, String>> list = validateOCLOperation(prmClass);
		ArrayList<BiTuple<OCLFunction, String>> list2 = new ArrayList<BiTuple<OCLFunction,String>>();
		for (BiTuple<OCLFunction, String> biTuple : list) {
			if(biTuple.firstParameter == operation){
				list2.add(biTuple);
				break;
			}
		}
		return list2;
	}

	//test OCL correctness for an invariants
	public ArrayList<BiTuple<OCLInvariant, String>> validateOCLInvariant(PrmClass prmClass)
	{
		// Rebuilds the class's invariant annotations from the current invariant list, then parses
		// each body as an invariant in the class context. Each failing invariant is returned with
		// its message, and a failure does not stop the loop.
		ArrayList<BiTuple<OCLInvariant, String>> list = new ArrayList<BiTuple<OCLInvariant, String>>();
		if(!dbClass.containsKey(prmClass))
			return list;
		
		EClass eClass = dbClass.get(prmClass);
		// All annotations of the EClass are cleared. In this generator class-level annotations
		// come only from invariants, so rebuilding them brings them in line with the current list.
		eClass.getEAnnotations().clear();
		ArrayList<OCLInvariant> invs = prmClass.getPOCLInvariants();
		
		for (OCLInvariant oclInv : invs)
		{
			EAnnotation eAnnotation = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
			
			eAnnotation.setSource("http://www.eclipse.org/emf/2002/Ecore");
			eAnnotation.getDetails().put("constraint", oclInv.getName());
			eClass.getEAnnotations().add(eAnnotation);

			EAnnotation eAnnotation1 = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEAnnotation();
			eAnnotation1.setSource("http://www.eclipse.org/emf/2002/Ecore/OCL");
			eAnnotation1.getDetails().put(oclInv.getName(), oclInv.getBody());
			
			eClass.getEAnnotations().add(eAnnotation1);
		
				
			@SuppressWarnings({ "unchecked", "rawtypes" })
			OCL<?,EClassifier, ?, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl = 
					OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
	
			OCLHelper<EClassifier, ?, ?, Constraint> helper =
					ocl.createOCLHelper();
			helper.setContext(eClass);
			try {
				helper.createInvariant(oclInv.getBody());
			} catch (ParserException exception) {
				list.add(new BiTuple<OCLInvariant, String>(oclInv, exception.getMessage()));
			}
		}
		
		return list;
	}
	
	
	/**
	 * Verify the OCL statement for a given Attribute. This function does not attempt to change the OCL stmt ever.
	 * @param att attribute to verify
	 * @param oclStmt OCL Statement
	 * @return error msg if any , otherwise null
	 */
	//test OCL correctness for an derived attribute. This function does not attempt to change the OCL stmt ever.
	public String validateOCLDerivedAttribute(Attribute att, String oclStmt)
	{
		// Returns null both when the parent class has no EClass and when the statement parses, so
		// null alone does not show that a check took place.
		if(!dbClass.containsKey(att.getParentClass()))
			return null;
		EClass eClass = dbClass.get(att.getParentClass());
		EStructuralFeature eAttribute = dbAttribute.get(att);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		OCL<?,EClassifier, ?, EStructuralFeature, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl = 
				OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
		OCLHelper<EClassifier, ?, EStructuralFeature, Constraint> helper =
				ocl.createOCLHelper();
		// With the attribute context, the statement is checked as a derivation of that feature in
		// its owning class.
		helper.setAttributeContext(eClass, eAttribute);
		try {
			// The local distribution variables are taken out first, as the package build does.
			helper.createDerivedValueExpression(Equation.handleLocalDistributionVariables(oclStmt).firstParameter); //the verification is done here
		} catch (ParserException | FaultyPreconditionException exception) {
			return exception.getMessage();
		}
		return null;
	}
	
	/**
	 * Verify the OCL statement for a given Reference. This function does not attempt to change the OCL stmt ever.
	 * @param ref {@link ReferenceSlot} to verify
	 * @param oclStmt OCL Statement for parent class reference
	 * @param oclStmt_2 OCL Statement for Child class reference
	 * @return error msg if any , otherwise null
	 */
	//test OCL correctness for an derived Reference. This function does not attempt to change the OCL stmt ever.
	public String validateOCLDerivedReference(ReferenceSlot ref, String oclStmt, String oclStmt_2)
	{
		// The parent-side body is checked against the slot's stored EReference; the child-side
		// body, when given, is checked against the child's reference found by name.
		if(dbClass.containsKey(ref.getParentClass()))
		{
			EClass eClass = dbClass.get(ref.getParentClass());
			EReference eRef = dbReference.get(ref);
			@SuppressWarnings({ "unchecked", "rawtypes" })
			OCL<?,EClassifier, ?, EStructuralFeature, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl = 
					OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
			OCLHelper<EClassifier, ?, EStructuralFeature, Constraint> helper =
					ocl.createOCLHelper();
			helper.setAttributeContext(eClass, eRef);
			try {
				helper.createDerivedValueExpression(oclStmt); //the verification is done here. YES THE BODY of the reference
			} catch (ParserException exception) {
				// A parent-side error returns at once, so the child side is then not checked.
				return exception.getMessage();
			}
		}
		// A null or empty opposite body skips the child-side check.
		if(dbClass.containsKey(ref.getChildClass()) && oclStmt_2 != null && !oclStmt_2.equals(""))
		{
			EClass eClass = dbClass.get(ref.getChildClass());
			EReference eRef = null;
			for (EReference eR : eClass.getEReferences()) {
				// The child's reference is found by a case-insensitive match with the
				// child-to-parent OCL name, not through getEOpposite.
				if(eR.getName().equalsIgnoreCase(ref.getChildToParentOCLName())){
					eRef = eR;
					break;
				}
			}
			if(eRef == null)
				return "Child Reference not found";
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			OCL<?,EClassifier, ?, EStructuralFeature, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl = 
					OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
			OCLHelper<EClassifier, ?, EStructuralFeature, Constraint> helper =
					ocl.createOCLHelper();
			helper.setAttributeContext(eClass, eRef);
			try {
				helper.createDerivedValueExpression(oclStmt_2); //the verification is done here. YES THE BODY of the reference
			} catch (ParserException exception) {
				// Child-side messages get a prefix so the two ends can be told apart.
				return "child to parent : " + exception.getMessage();
			}
		}
		return null;
	}
	
	public Hashtable<Object, String> validateModel()
	{
		// Gathers the messages of all checks, keyed by the model object they concern: Attribute,
		// ReferenceSlot, OCLFunction or OCLInvariant. An object reported twice keeps its last
		// message, and an empty table means no check failed.
		Hashtable<Object, String> list = new Hashtable<Object, String>();
		
		for (PrmClass prmClass : prmClasses) {
			if(!dbClass.containsKey(prmClass))
				continue;
			
			for (Attribute attribute : prmClass.getAttributes()) {
				if(!attribute.ispOCL() || !attribute.isPoclDerived() || attribute.isSuperReplication())
					continue; //only test those which are derived OCL attributes
				
				String result = validateOCLDerivedAttribute(attribute, attribute.getpOCLStatement());
				
				if(result != null)
					list.put(attribute, result);
			}
			
			for (ReferenceSlot ref : prmClass.getReferenceSlots()) {
				// Derived slots are checked only from their parent class, the same way
				// createEcoreModelPackage built them. A derived slot with no body is reported
				// without parsing.
				if(ref.getParentClass() == prmClass && ref.getPoclProperties().isDerived()){
					if(ref.getPoclProperties().getDerivedBody() == null || ref.getPoclProperties().getDerivedBody().equals(""))
						list.put(ref, "Derivation Statements are missing");
					else{
						String result = validateOCLDerivedReference(ref, 
								ref.getPoclProperties().getDerivedBody(), ref.getPoclProperties().getOppositeBody());
					
						//put the object, reference, and string to table
						if(result != null)
							list.put(ref, result);
					}
				}
			}
			
			// Besides its result, validateOCLInvariant also rebuilds the class's invariant
			// annotations.
			ArrayList<BiTuple<OCLFunction, String>> result = validateOCLOperation(prmClass);
			for (BiTuple<OCLFunction, String> nEntry : result) {
				list.put(nEntry.firstParameter, nEntry.secondParameter);
			}
			
			ArrayList<BiTuple<OCLInvariant, String>> result_1 = validateOCLInvariant(prmClass);
			for (BiTuple<OCLInvariant, String> nEntry : result_1) {
				list.put(nEntry.firstParameter, nEntry.secondParameter);
			}
		}
		
		return list;
	}
	
	/**
	 * Check the correctness of the Ecore generated by the solver.
	 * @return a String that lists the errors and warnings found per classifier and for the package
	 */
	public String validateEcore()
	{
		// Validates each classifier on its own, then the whole package, and joins every error or
		// warning child message into one text. Classifier lines read 'ClassName : message', and
		// package lines follow a header line. Each message is also printed to standard error.
		String text = "";
		String sep = "\n";
		Diagnostic diagnostic = Diagnostician.INSTANCE.validate(modelPackage);
		EList<EClassifier> eClassifiers = modelPackage.getEClassifiers();
		for(EClassifier eClassifier : eClassifiers)
		{
			diagnostic = Diagnostician.INSTANCE.validate(eClassifier);
			// Only child diagnostics of error or warning severity are kept; info children are
			// dropped even when the parent is an error.
			if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING)
			{
				for (Iterator<Diagnostic> i = diagnostic.getChildren().iterator(); i.hasNext();)
				{
					Diagnostic childDiagnostic = i.next();
					switch (childDiagnostic.getSeverity())
					{
						case Diagnostic.ERROR:
						case Diagnostic.WARNING:
						{
							System.err.println("\t"+childDiagnostic.getMessage());
							text = text + eClassifier.getName() +" : "+childDiagnostic.getMessage() + sep;
							break;
						}
					}
				}
			}
		}
		
		text = text +sep +"-------------Package Review---------- " + sep;
		diagnostic = Diagnostician.INSTANCE.validate(modelPackage);
		if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING)
		{
			for (Iterator<Diagnostic> i = diagnostic.getChildren().iterator(); i.hasNext();)
			{
				Diagnostic childDiagnostic = i.next();
				switch (childDiagnostic.getSeverity())
				{
					case Diagnostic.ERROR:
					case Diagnostic.WARNING:
					{
						System.err.println("\t"+childDiagnostic.getMessage());
						text = text +childDiagnostic.getMessage() + sep;
						break;
					}
				}
			}
		}
		
		return text;
	}
	
	/**
	 * Check if the used probability string qualifies the 'ASCII' standard
	 * @return problematic line which should be changed by the user, else an empty string. This string should
	 * be placed in a dialog box
	 */
	public String validateAscii()
	{
		// Checks pOCL derived continuous attributes, operation bodies, invariant bodies and
		// derived reference bodies against US-ASCII. Each failure overwrites result, so only the
		// last one found is returned; an empty string means every text encodes.
		String result = "";
		CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
		
		for (PrmClass prmClass : prmClasses) {
			for (Attribute attribute : prmClass.getAttributes()) {
				// Unlike validateModel, this also requires the attribute to be of continuous type.
				if(!attribute.isContinuousType() || !attribute.ispOCL() || !attribute.isPoclDerived() || attribute.isSuperReplication())
					continue; //only test those which are derived OCL attributes
				String text = attribute.getpOCLStatement();
				// An attribute with no statement yet has nothing to check.
				if( text == null || asciiEncoder.canEncode( text ) ){    
					continue;
				} else {
					result = "Problem in attribte : " + prmClass.getName()+"."+attribute.getName();
				}
			}
			for (OCLFunction function : prmClass.getPOCLFunctions()) {
				String text = function.getBody();
				if( asciiEncoder.canEncode( text ) ){    
					continue;
				} else {
					result = "Problem in operation : " + prmClass.getName()+"."+function.getName();
				}
			}
			for (OCLInvariant inv : prmClass.getPOCLInvariants()) {
				String text = inv.getBody();
				if( asciiEncoder.canEncode( text ) ){    
					continue;
				} else {
					result = "Problem in invaraint : " + prmClass.getName()+"."+inv.getName();
				}
			}
			for (ReferenceSlot ref : prmClass.getReferenceSlots()) {
				// Only the derived body seen from the parent class is checked.
				if(ref.getParentClass() == prmClass && ref.isPOCLDerived()){
					String text = ref.getPoclProperties().getDerivedBody();
					if( asciiEncoder.canEncode( text ) ){    
						continue;
					} else {
						result = "Problem in reference : " + prmClass.getName()+"->"+ref.getChildClass().getName();
					}
				}
			}
		}
		
		return result;
	}
	
	
	
	public static void main(String[] args) {
	}
	
	public void saveEcoreModel(String path, boolean generateCode) throws InCompatibleException
	{
		// Saving stops with InCompatibleException before anything is written when validateAscii
		// reports a text; the message names the last offending element.
		String msg = validateAscii();
		if(!msg.equals(""))
		{
			throw new InCompatibleException(msg, "Non ASCII characters");
		}

		URI uri1 = null;
		// The package is registered globally under its nsURI, and the global ecore extension is
		// mapped to the XMI factory; both changes stay in effect for later code in the same JVM.
		EPackage.Registry.INSTANCE.put(modelPackage.getNsURI(), modelPackage);
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap()
				.put("ecore", new XMIResourceFactoryImpl());
		// The given path gets .ecore appended, so it must name the file without its extension; the
		// genmodel below uses the same base.
		uri1 = URI.createFileURI(path + ".ecore");
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
                .put("ecore", new EcoreResourceFactoryImpl());
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.put("xmi", new XMIResourceFactoryImpl());
		// The local resource set maps .ecore to the Ecore factory, and a resource set's own
		// registry is asked before the global one.
		Resource resource = resourceSet.createResource(uri1);
		resource.getContents().add(modelPackage);

		try {
			// Save errors are printed and do not stop the code generation below.
			if(path != null)
				resource.save(Collections.EMPTY_MAP);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Code generation writes a genmodel next to the ecore file and runs the EMF model
		// generator; any exception is printed, not thrown.
		if(generateCode == true){
			try {
	            //Create Gen Model
	            IPath genModelPath= new Path(path+".genmodel");
	            
	            final URI genModelURI= URI.createFileURI(genModelPath.toString());
	            ResourceSet resourceSet1 = new ResourceSetImpl();
	            // The wildcard factory lets the genmodel resource be created whatever its
	            // extension; the platform URI map lets platform URIs in the genmodel resolve to
	            // the plugins and projects known to EcorePlugin.
	            resourceSet1.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new EcoreResourceFactoryImpl());
	            resourceSet1.getURIConverter().getURIMap().putAll(EcorePlugin.computePlatformURIMap());
	            
	            final Resource genModelResource= resourceSet1.createResource(genModelURI);
	            final GenModel genModel= GenModelFactory.eINSTANCE.createGenModel();
	            
	            genModelResource.getContents().add(genModel);
	            resourceSet1.getResources().add(genModelResource);
	            
	            genModel.setForceOverwrite(true);
	            genModel.setUpdateClasspath(false);
	            
	            // Maps the target project's platform URI onto the folder at path, so code the
	            // genmodel places under /TargetProject is written beneath path.
	            genModelResource.getResourceSet().getURIConverter().getURIMap().put(URI.createURI("platform:/resource/TargetProject/"), URI.createFileURI(path + "/"));
	            genModel.setModelDirectory("/TargetProject");
	            // initialize creates one GenPackage per given package, so get(0) below is the one
	            // for modelPackage.
	            genModel.initialize(Collections.singleton(modelPackage));
	            
	            final GenPackage genPackage= genModel.getGenPackages().get(0);
	
	            // The model name is the genmodel file name without its extension, i.e. the last
	            // segment of path.
	            genModel.setModelName(genModelURI.trimFileExtension().lastSegment());
	            genPackage.setPrefix("EAAT");
	            genModel.setModelPluginID("EAATPlugin");
	         
            
	            try {
	                genModelResource.save(Collections.EMPTY_MAP);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            
	
	            genModel.setCanGenerate(true);
	            
	            // The GenModel generator adapter is registered for the GenModel namespace before
	            // generating, so the Generator can find an adapter for the genmodel.
	            GeneratorAdapterFactory.Descriptor.Registry.INSTANCE.addDescriptor(
	                    "http://www.eclipse.org/emf/2002/GenModel",
	                    GenModelGeneratorAdapterFactory.DESCRIPTOR);
	
	            final Generator generator = new Generator();
	            generator.setInput(genModel);
	            // Generates only the model project; progress is printed to standard output.
	            generator.generate(genModel, "org.eclipse.emf.codegen.ecore.genmodel.generator.ModelProject", new BasicMonitor.Printing(System.out));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Quick Syntax to help the user in writing meaningful OCL statements for the Invariants/Operations body
	 * in the context of the given class.
	 * @param prmClass
	 * @param searchItem - This will be used to searched for the related properties
	 * @return a description of each possible choice
	 */
	
	//get help from the underlying plugin.
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ArrayList<String> getSyntaxHelp(PrmClass prmClass, String searchItem)
	{
		// Asks the OCL helper for completions in the class context: first for INITIAL constraints,
		// then, if that gives nothing, for POSTCONDITION. Property, enumeration literal and
		// variable choices read 'name : description'; operation and signal choices give only the
		// description, and any other choice only its name. An exception, including a null choice
		// list, is printed and the list built so far is returned.
		ArrayList<String> help = new ArrayList<String>();
		
		try {
			OCL <?, EClassifier, ?, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1;
			
			ocl1 = OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
			
			OCLHelper<EClassifier, ?, ?, Constraint> helperC = ocl1.createOCLHelper();
			// The classifier is found by the PrmClass name in the package, not through dbClass.
			EClassifier c = modelPackage.getEClassifier(prmClass.getName());
			helperC.setContext(c);
			
			List<Choice> choices = helperC.getSyntaxHelp(ConstraintKind.INITIAL, searchItem);
			
			if(choices == null || choices.isEmpty())
				choices = helperC.getSyntaxHelp(ConstraintKind.POSTCONDITION, searchItem);
			
			for (Choice choice : choices) {
				switch(choice.getKind())
				{
				case PROPERTY:
				case ENUMERATION_LITERAL:
				case VARIABLE:
					help.add(choice.getName() + " : " + choice.getDescription());break;
				case OPERATION:
				case SIGNAL:
					help.add(choice.getDescription());break;
				default :
					help.add(choice.getName());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return help;
	}
	public ArrayList<String> getSyntaxHelpForAttribute(PrmClass prmClass, Attribute att,  String searchItem)
	{
		// Same formatting as getSyntaxHelp, but with the attribute as context and DERIVATION as
		// the constraint kind, so the proposals suit a derived value expression.
		ArrayList<String> help = new ArrayList<String>();
		
		try {
			//get the library stuff ready!
			EClass eClass = dbClass.get(att.getParentClass());
			EStructuralFeature eAttribute = dbAttribute.get(att);
			OCL <?, EClassifier, ?, EStructuralFeature, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1;
															
			ocl1 = OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
			OCLHelper<EClassifier, ?, EStructuralFeature, Constraint> helperC = ocl1.createOCLHelper();
			helperC.setAttributeContext(eClass, eAttribute);
			
			List<Choice> choices = helperC.getSyntaxHelp(ConstraintKind.DERIVATION, searchItem);
			
			//process the output from the plugin
			for (Choice choice : choices) {
				switch(choice.getKind())
				{
				case PROPERTY:
				case ENUMERATION_LITERAL:
				case VARIABLE:
					help.add(choice.getName() + " : " + choice.getDescription());break;
				case OPERATION:
				case SIGNAL:
					help.add(choice.getDescription());break;
				default :
					help.add(choice.getName());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return help;
	}
	public ArrayList<String> getSyntaxHelpForFunction(PrmClass prmClass, OCLFunction oclFn, String searchItem)
	{
		// Looks for the operation by name in the class's own operations; without a match the list
		// stays empty. Proposals are asked for a body condition and formatted as in getSyntaxHelp.
		ArrayList<String> help = new ArrayList<String>();
		
		try {
			//get the library ready!
			OCL <?, EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1;
															
			ocl1 = OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
			OCLHelper<EClassifier, EOperation, ?, Constraint> helperC = ocl1.createOCLHelper();
			EClass eClass = dbClass.get(prmClass);
			EOperation eOperation = null;
			EList<EOperation> list2 = eClass.getEOperations();
			for (EOperation eop : list2) {
				if(eop.getName().equals(oclFn.getName()))
				{
					eOperation = eop;
					break;
				}
			}
			if(eOperation != null)
				helperC.setOperationContext(dbClass.get(prmClass), eOperation);
			else
				return help;
			
			List<Choice> choices = helperC.getSyntaxHelp(ConstraintKind.BODYCONDITION, searchItem);
			
			/* process the data from the plugin */
			for (Choice choice : choices) {
				switch(choice.getKind())
				{
				case PROPERTY:
				case ENUMERATION_LITERAL:
				case VARIABLE:
					help.add(choice.getName() + " : " + choice.getDescription());break;
				case OPERATION:
				case SIGNAL:
					help.add(choice.getDescription());break;
				default :
					help.add(choice.getName());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return help;
	}
	
	/**
	 * get a list of possible keywords to be used in the OCL
	 * @return a list of possible set
	 */
	public Hashtable<String, String> getHelpKeywords()
	{
		// Maps each word to CLASS, VARIABLE, OPERATION or KEYWORD. For classes, features and
		// operations the first kind recorded for a name wins, but the reserved words are put last
		// without a check and so override; for example a feature named let is listed as KEYWORD.
		Hashtable<String,String> table = new Hashtable<String,String>();
		String reserveWords[] = { "if", "then" ,
		"else", "elseif",
		"endif", "true",
		"false", "let"
		};
		
		for (EClass eClass : dbClass.values()) {
			if(!table.containsKey(eClass.getName()))
			{
				table.put(eClass.getName(), "CLASS");
			}
			// getEAllStructuralFeatures includes inherited features, so root features such as name
			// and ID are met once per subclass; the containsKey check keeps one entry.
			for (EStructuralFeature esf : eClass.getEAllStructuralFeatures()) {
				if(!table.containsKey(esf.getName()))
				{
					table.put(esf.getName(), "VARIABLE");
				}
			}
		}
		
		// Operation names come from the PrmClass functions, not from the EOperations in the
		// package.
		for (PrmClass prmClass : prmClasses) {
			if(!table.containsKey(prmClass.getName()))
				table.put(prmClass.getName(), "CLASS");
			for (OCLFunction operation : prmClass.getPOCLFunctions()) {
				if(!table.containsKey(operation.getName()))
					table.put(operation.getName(), "OPERATION");
			}
		}
		
		for (String resWord : reserveWords) {
			table.put(resWord, "KEYWORD");
		}
		
		return table;
	}
	
	/*******************************************************************************
	 *  
	 * 			The following methods are for model update 
	 * 
	 *   !!!!!!!!!!!IMPORTANT NOTE!!!!!!!!!!!!!!!!
	 * Most of the methods below rewrite the OCL statements of the model. So, 
	 * back up you model before you use any of the method below.
	 ******************************************************************************/
	
	/**
	 * This methods is used for verifying the involved parties in a derived OCL reference slot.
	 * @param ref {@link ReferenceSlot} object of interest which is Derived
	 * @return a {@link ArrayList} of the {@link PrmClass} which are involved in it, or null if the
	 * reference is not derived or its body can't be parsed.
	 */
	//get a list of PrmClass which are used to define the derived OCL
	public ArrayList<PrmClass> getInvlovedClassesInDerivedReferenceSlot(ReferenceSlot ref)
	{
		// Parses the derived body with the parent EClass as context and uses
		// DerivedOCLReferenceRefectorer to collect the PrmClass of each property call typed by a
		// package class. A class reached twice is listed twice. Returns null when the slot is not
		// derived or the body fails to parse.
		EClass eClassBeingAnalyzed = dbClass.get(ref.getParentClass());
		
		if(ref.isPOCLDerived()){
			OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl =
					OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
			OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
					ocl.createOCLHelper();
			helper.setContext(eClassBeingAnalyzed);
			DerivedOCLReferenceRefectorer refRef;
			try {
				OCLExpression<EClassifier> query = helper.createQuery(
					ref.getPoclProperties().getDerivedBody()
				);
				refRef = new ECoreGenerator.DerivedOCLReferenceRefectorer();
				query.accept(refRef);
				ref.getPoclProperties().getDerivedBody();
				return refRef.visitedClasses;
			} catch (ParserException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * This method will read through all the involved variables related to the given reference slot
	 * to verify which of them are effected due to possible changes of name for the reference slot,
	 * and replaces the name in the operation bodies, derived attributes and invariants.
	 * @param prmClass
	 * @param mainReference
	 * @param newName
	 */
	
	public void refectorReferenceName(PrmClass prmClass,ReferenceSlot mainReference, String newName)
	{
		//need to work on the modal as we might have a scenario where one class is working on similar names for reference
		//itself eg A void makeChain() { self.callingVP->forEach(i:SoftwareInterface| i<-self.invocationChain)} 
		//also incase of the reference to an internal variables like oclIsTypeOf(Server),myDependancy etc
		
		EClass eClass = dbClass.get(prmClass);
		// property is the name other classes use to navigate to prmClass through this slot: the
		// child-to-parent name when prmClass is the parent, the parent-to-child name otherwise. It
		// is the text replaced inside each recorded call.
		String property = "";
		
		// A class without an EClass ends the method with no change.
		if(eClass == null)
			return;
		
		if(mainReference.getParentClass() == prmClass)
			property = mainReference.getChildToParentOCLName();
		else
			property = mainReference.getParentToChildOCLName();
		
		// Every OCL text of every class is visited in turn: operation bodies, pOCL derived
		// attributes and invariants, each parsed with that class's EClass as context.
		for (PrmClass prm : prmClasses) {
			EClass eClassBeingAnalyzed = dbClass.get(prm);
			for (OCLFunction function : prm.getPOCLFunctions()) { //replace the operation bodies
				OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
						OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
				
				OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
						ocl1.createOCLHelper();
				EOperation eOperation = null;
				// The EOperation is matched by name and by being declared in this class rather
				// than inherited.
				for (EOperation eop : eClassBeingAnalyzed.getEOperations()) {
					if(eop.getName().equals(function.getName()) && eop.getEContainingClass() == eClassBeingAnalyzed)
					{
						eOperation = eop;
						break;
					}
				}
				
				if(eOperation != null){ //if this body matches any possible Java operation body
					helper.setOperationContext(eClassBeingAnalyzed, eOperation);
					OCLReferenceRefectorer refRef;
					try {
						// The current function body is parsed, not the annotation copy, so edits
						// made since the package was built are seen as long as they still parse
						// against it.
						OCLExpression<EClassifier> query = helper.createQuery(function.getBody());
						refRef = new ECoreGenerator.OCLReferenceRefectorer(prmClass,mainReference, newName);
						query.accept(refRef);
						String mbody = function.getBody();
						if(!refRef.getCalls().isEmpty())
							System.out.println("body = " + prm.getName() + "."+ function.getName() + ":" +property);
						
						// Call ranges come from parsing the original body, so once a replacement
						// changes the length, later ranges are shifted by the total change so far.
						// Example: renaming owner (5 chars) to mainOwner (9 chars), a call at
						// [10,20) becomes [10,24) and addition becomes 4, so a later call at
						// [30,36) is read at [34,40).
						int addition = 0;
						for (Call call : refRef.getCalls()) {
							String subbody = mbody.substring(call.start + addition, call.end + addition);
							// String.replace changes every occurrence of property inside the
							// recorded range.
							String newSubBody = subbody.replace(property, newName);
							mbody = mbody.substring(0, call.start + addition) +
									newSubBody + 
									mbody.substring(call.end + addition, mbody.length());
							addition += newSubBody.length() - subbody.length();
						}
						// The body is written back even when no call was found.
						function.setBody(mbody);
					} catch (ParserException exception) {
					}
					
				}
				else
					System.out.println("operation nehin mila");
				
			}			
			
			
			for (Attribute attribute : prm.getAttributes()) { //replace the derived OCL statements
				// Only the attributes that createEcoreModelPackage turned into derived features
				// are rewritten.
				if(attribute.ispOCL() && attribute.isPoclDerived() && !attribute.isSuperReplication()) {
					OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
							OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
					
					OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
							ocl1.createOCLHelper();
					// Derived attribute statements are parsed as plain queries in the class
					// context, not as derivations of their feature.
					helper.setContext(eClassBeingAnalyzed);
					OCLReferenceRefectorer refRef;
					try {
						OCLExpression<EClassifier> query = helper.createQuery(attribute.getpOCLStatement());
						refRef = new ECoreGenerator.OCLReferenceRefectorer(prmClass,mainReference, newName);
						query.accept(refRef);
						String mbody = attribute.getpOCLStatement();
						
						int addition = 0;
						for (Call call : refRef.getCalls()) {
							String subbody = mbody.substring(call.start + addition, call.end + addition);
							String newSubBody = subbody.replace(property, newName);
							mbody = mbody.substring(0, call.start + addition) +
									newSubBody + 
									mbody.substring(call.end + addition, mbody.length());
							addition += newSubBody.length() - subbody.length();
						}
						
						try {
							//the attream matters must be set to 0 because, we are also not changing any of them.
							attribute.setpOCLStatement(mbody, 0, 0, true);
						} catch (InCompatibleException e) {
							e.printStackTrace();
						}
					} catch (ParserException exception) {
						exception.printStackTrace();
					}
				}
			}

			// An invariant whose body fails to parse is left unchanged.
			for (OCLInvariant inv : prm.getPOCLInvariants()) { //replace the calls in the OCL statements
				OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
						OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
				
				OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
						ocl1.createOCLHelper();
				
				helper.setContext(eClassBeingAnalyzed);
				OCLReferenceRefectorer refRef;
				try {
					OCLExpression<EClassifier> query = helper.createQuery(inv.getBody());
					refRef = new ECoreGenerator.OCLReferenceRefectorer(prmClass,mainReference, newName);
					query.accept(refRef);
					String mbody = inv.getBody();
					int addition = 0;
					for (Call call : refRef.getCalls()) {
						String subbody = mbody.substring(call.start + addition, call.end + addition);
						String newSubBody = subbody.replace(property, newName);
						mbody = mbody.substring(0, call.start + addition) +
								newSubBody + 
								mbody.substring(call.end + addition, mbody.length());
						addition += newSubBody.length() - subbody.length();
					}
					inv.setBody(mbody);
				} catch (ParserException exception) {
					//ignport the invariant!
				}
			}
		}
	}
	
	/**
	 * This method will read through all the involved variables related to the given Attribute object
	 * to verify which of them are effected due to possible changes of name for the Attribute. Based 
	 * on the changes below attribute , these variables will be refactored so that the related names 
	 * and the variables are cleared of any confusion for the possible later collision.
	 * @param prmClass
	 * @param mainAttribute
	 * @param newName
	 */
	public void refectorAttributeName(PrmClass prmClass,Attribute mainAttribute, String newName)
	{
		//merely the same case as mentioned in the method above.. only diffrence is different type of class is considered
		
		EClass eClass = dbClass.get(prmClass);
		
		// The rename is applied to operation bodies, pOCL derived attributes, derived reference
		// bodies and invariants of every class; the Attribute object's own name is not changed
		// here.
		if(eClass == null)
			return;
		
		for (PrmClass prm : prmClasses) {
			EClass eClassBeingAnalyzed = dbClass.get(prm);
			for (OCLFunction function : prm.getPOCLFunctions()) { //replace the operation bodies
				OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
						OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
				
				OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
						ocl1.createOCLHelper();
				EOperation eOperation = null;
				// An EOperation is used only if its annotation body still equals the function's
				// current body, so a function edited since the package was built is skipped.
				for (EOperation eop : eClassBeingAnalyzed.getEOperations()) {
					if(!eop.getName().equals(function.getName()))
						continue;
					
					EAnnotation eAnnotation = eop.getEAnnotations().get(0);
					String mbody = eAnnotation.getDetails().get("body");
					
					if(mbody.equals(function.getBody())){
						eOperation = eop;
						break;
					}
				}
				
				if(eOperation != null){ //if this body matches any possible Java operation body
					helper.setOperationContext(eClassBeingAnalyzed, eOperation);
					OCLAttributeRefectorer attRef;
					try {
						OCLExpression<EClassifier> query = helper.createQuery(function.getBody());
						attRef = new ECoreGenerator.OCLAttributeRefectorer(prmClass,mainAttribute, newName);
						query.accept(attRef);
						String mbody = function.getBody();
						int addition = 0;
						for (Call call : attRef.getCalls()) { //replace all the possible calls to the operation in the body
							String subbody = mbody.substring(call.start + addition, call.end + addition);
							// The replacement uses the old name still held by mainAttribute, so
							// this method must run before the attribute itself is renamed.
							String newSubBody = subbody.replace(mainAttribute.getName(), newName);
							mbody = mbody.substring(0, call.start + addition) +
									newSubBody + 
									mbody.substring(call.end + addition, mbody.length());
							addition += newSubBody.length() - subbody.length();
						}
						function.setBody(mbody);
					} catch (ParserException exception) {
						//ignore the function
					}
					
				}
			}			
			
			
			for (Attribute attribute : prm.getAttributes()) { //replace the derived OCL statements
				if(attribute.ispOCL() && attribute.isPoclDerived() && !attribute.isSuperReplication()) {
					OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
							OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
					
					OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
							ocl1.createOCLHelper();
					helper.setContext(eClassBeingAnalyzed);
					OCLAttributeRefectorer attRef;
					try {
						OCLExpression<EClassifier> query = helper.createQuery(attribute.getpOCLStatement());
						attRef = new ECoreGenerator.OCLAttributeRefectorer(prmClass,mainAttribute, newName);
						query.accept(attRef);
						String mbody = attribute.getpOCLStatement();
						
						int addition = 0;
						for (Call call : attRef.getCalls()) {
							String subbody = mbody.substring(call.start + addition, call.end + addition);
							String newSubBody = subbody.replace(mainAttribute.getName(), newName);
							mbody = mbody.substring(0, call.start + addition) +
									newSubBody + 
									mbody.substring(call.end + addition, mbody.length());
							addition += newSubBody.length() - subbody.length();
						}
						
						try {
							//the attream matters must be set to 0 because, we are also not changing any of them.
							attribute.setpOCLStatement(mbody, 0, 0, true);
						} catch (InCompatibleException e) {
							e.printStackTrace();
						}
					} catch (ParserException exception) {
						//ignore the attribute!
					}
				}
			}
			
			// Derived reference bodies are parsed with the class being analysed as context and
			// written back through setDerivedBody.
			ArrayList<ReferenceSlot> refSlots = prm.getAbstractReferenceSlots();
			for (ReferenceSlot ref : refSlots) { //replace the calls in the derived OCL statements
				if(ref.isPOCLDerived()){
					OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
							OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
					
					OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
							ocl1.createOCLHelper();
					helper.setContext(eClassBeingAnalyzed);
					OCLAttributeRefectorer attRef;
					try {
						OCLExpression<EClassifier> query = helper.createQuery(ref.getPoclProperties().getDerivedBody());
						attRef = new ECoreGenerator.OCLAttributeRefectorer(prmClass, mainAttribute, newName);
						query.accept(attRef);
						String mbody = ref.getPoclProperties().getDerivedBody();
						
						int addition = 0;
						for (Call call : attRef.getCalls()) {
							String subbody = mbody.substring(call.start + addition, call.end + addition);
							String newSubBody = subbody.replace(mainAttribute.getName(), newName);
							mbody = mbody.substring(0, call.start + addition) +
									newSubBody + 
									mbody.substring(call.end + addition, mbody.length());
							addition += newSubBody.length() - subbody.length();
						}
						
						ref.getPoclProperties().setDerivedBody(mbody);
					} catch (ParserException exception) {
						exception.printStackTrace();
					}
				}
			}
			
			
			for (OCLInvariant inv : prm.getPOCLInvariants()) { //replace the calls in the OCL statements
				OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
						OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
				
				OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
						ocl1.createOCLHelper();
				
				helper.setContext(eClassBeingAnalyzed);
				OCLAttributeRefectorer attRef;
				try {
					OCLExpression<EClassifier> query = helper.createQuery(inv.getBody());
					attRef = new ECoreGenerator.OCLAttributeRefectorer(prmClass, mainAttribute, newName);
					query.accept(attRef);
					String mbody = inv.getBody();
					int addition = 0;
					for (Call call : attRef.getCalls()) {
						String subbody = mbody.substring(call.start + addition, call.end + addition);
						String newSubBody = subbody.replace(mainAttribute.getName(), newName);
						mbody = mbody.substring(0, call.start + addition) +
								newSubBody + 
								mbody.substring(call.end + addition, mbody.length());
						addition += newSubBody.length() - subbody.length();
					}
					inv.setBody(mbody);
				} catch (ParserException exception) {
					//ignport the invariant!
				}
			}
		}
	}
	
	/**
	 * This method will read through all the involved variables related to the given Operation object
	 * to verify which of them are effected due to possible changes of name for the Operation. Based 
	 * on the changes below Operation , these variables will be refactored so that the related names 
	 * and the variables are cleared of any confusion for the possible later collision. Finally the
	 * operation itself is renamed.
	 * @param prmClass
	 * @param operation
	 * @param newName
	 */
	public void refectorOperationName(PrmClass prmClass,OCLFunction operation, String newName)
	{
		//essentially the same case as mentioned in the method above.. only diffrence is different type of class is considered
		EClass eClass = dbClass.get(prmClass);
		
		// Same pass as refectorAttributeName, with calls found by OCLOperationRefectorer. The
		// function is renamed only at the end because the visitor and the replacement both look
		// for the old name.
		if(eClass == null)
			return;
		
		for (PrmClass prm : prmClasses) {
			EClass eClassBeingAnalyzed = dbClass.get(prm);
			for (OCLFunction function : prm.getPOCLFunctions()) { //replace the operation bodies
				OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
						OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
				
				OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
						ocl1.createOCLHelper();
				EOperation eOperation = null;
				for (EOperation eop : eClassBeingAnalyzed.getEOperations()) {
					if(!eop.getName().equals(function.getName()))
						continue;
					
					EAnnotation eAnnotation = eop.getEAnnotations().get(0);
					String mbody = eAnnotation.getDetails().get("body");
					
					if(mbody.equals(function.getBody())){
						eOperation = eop;
						break;
					}
				}
				
				if(eOperation != null){ //if this body matches any possible Java operation body
					helper.setOperationContext(eClassBeingAnalyzed, eOperation);
					OCLOperationRefectorer opRef;
					try {
						OCLExpression<EClassifier> query = helper.createQuery(function.getBody());
						opRef = new ECoreGenerator.OCLOperationRefectorer(prmClass,operation, newName);
						query.accept(opRef);
						String mbody = function.getBody();
						int addition = 0;
						for (Call call : opRef.getCalls()) { //replace all the possible calls to the operation in the body
							String subbody = mbody.substring(call.start + addition, call.end + addition);
							String newSubBody = subbody.replace(operation.getName(), newName);
							mbody = mbody.substring(0, call.start + addition) +
									newSubBody + 
									mbody.substring(call.end + addition, mbody.length());
							addition += newSubBody.length() - subbody.length();
						}
						
						function.setBody(mbody);
					} catch (ParserException exception) {
						exception.printStackTrace();
					}
					
				}
			}			
			
			for (Attribute attribute : prm.getAttributes()) { //replace the derived OCL statements
				if(attribute.ispOCL() && attribute.isPoclDerived() && !attribute.isSuperReplication()) {
					OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
							OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
					
					OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
							ocl1.createOCLHelper();
					helper.setContext(eClassBeingAnalyzed);
					OCLOperationRefectorer opRef;
					try {
						OCLExpression<EClassifier> query = helper.createQuery(attribute.getpOCLStatement());
						opRef = new ECoreGenerator.OCLOperationRefectorer(prmClass,operation, newName);
						query.accept(opRef);
						String mbody = attribute.getpOCLStatement();
						
						int addition = 0;
						for (Call call : opRef.getCalls()) {
							String subbody = mbody.substring(call.start + addition, call.end + addition);
							String newSubBody = subbody.replace(operation.getName(), newName);
							mbody = mbody.substring(0, call.start + addition) +
									newSubBody + 
									mbody.substring(call.end + addition, mbody.length());
							addition += newSubBody.length() - subbody.length();
						}
						
						try {
							//the attream matters must be set to 0 because, we are also not changing any of them.
							attribute.setpOCLStatement(mbody, 0, 0, true);
						} catch (InCompatibleException e) {
							e.printStackTrace();
						}
					} catch (ParserException exception) {
						exception.printStackTrace();
					}
				}
			}
			
			ArrayList<ReferenceSlot> refSlots = prm.getAbstractReferenceSlots();
			for (ReferenceSlot ref : refSlots) { //replace the calls in the derived OCL statements
				if(ref.isPOCLDerived()){
					OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
							OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
					
					OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
							ocl1.createOCLHelper();
					helper.setContext(eClassBeingAnalyzed);
					OCLOperationRefectorer opRef;
					try {
						OCLExpression<EClassifier> query = helper.createQuery(ref.getPoclProperties().getDerivedBody());
						opRef = new ECoreGenerator.OCLOperationRefectorer(prmClass, operation, newName);
						query.accept(opRef);
						String mbody = ref.getPoclProperties().getDerivedBody();
						
						int addition = 0;
						for (Call call : opRef.getCalls()) {
							String subbody = mbody.substring(call.start + addition, call.end + addition);
							String newSubBody = subbody.replace(operation.getName(), newName);
							mbody = mbody.substring(0, call.start + addition) +
									newSubBody + 
									mbody.substring(call.end + addition, mbody.length());
							addition += newSubBody.length() - subbody.length();
						}
						
						ref.getPoclProperties().setDerivedBody(mbody);
					} catch (ParserException exception) {
						exception.printStackTrace();
					}
				}
			}
			
			
			for (OCLInvariant inv : prm.getPOCLInvariants()) { //replace the calls in the OCL statements
				OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
						OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
				
				OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
						ocl1.createOCLHelper();
				
				helper.setContext(eClassBeingAnalyzed);
				OCLOperationRefectorer opRef;
				try {
					OCLExpression<EClassifier> query = helper.createQuery(inv.getBody());
					opRef = new ECoreGenerator.OCLOperationRefectorer(prmClass, operation, newName);
					query.accept(opRef);
					String mbody = inv.getBody();
					int addition = 0;
					for (Call call : opRef.getCalls()) {
						String subbody = mbody.substring(call.start + addition, call.end + addition);
						String newSubBody = subbody.replace(operation.getName(), newName);
						mbody = mbody.substring(0, call.start + addition) +
								newSubBody + 
								mbody.substring(call.end + addition, mbody.length());
						addition += newSubBody.length() - subbody.length();
					}
					
					inv.setBody(mbody);
				} catch (ParserException exception) {
					exception.printStackTrace();
				}
			}
			
		}
		
		// Renames the PrmClass function only; the EOperation in modelPackage keeps the old name.
		operation.setName(newName);
	}
	
	public ArrayList<Object> getAbstractInfluenceForDerivedAttribute(Attribute attribute)
	{
		// Parses the attribute's statement with its class as context and returns what
		// CustomVisitor found: classes first, then attributes, then reference slots, each without
		// repeats. An unknown class or a parse failure gives an empty list.
		ArrayList<Object> influence = new ArrayList<Object>();
		
		EClass eClass = dbClass.get(attribute.getParentClass());
		if(eClass == null)
			return influence;
		
		OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
				OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
		
		OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
				ocl1.createOCLHelper();
		
		helper.setContext(eClass);
		try {
			OCLExpression<EClassifier> query = helper.createQuery(attribute.getpOCLStatement());
			// CustomVisitor also parses and walks the bodies of operations the statement calls, so
			// the influence reaches through called operations.
			CustomVisitor visitor = new CustomVisitor();
			query.accept(visitor);
			
			influence.addAll(visitor.getAbstractInfluence());
		} catch (ParserException exception) {
			exception.printStackTrace();
		}
		
		
		return influence;		
	}
	
	public ArrayList<Object> getAbstractInfluenceForInvariant(PrmClass prmClass, OCLInvariant inv)
	{
		// Same as for a derived attribute, but the invariant body is parsed in the given class's
		// context.
		ArrayList<Object> influence = new ArrayList<Object>();
		
		EClass eClass = dbClass.get(prmClass);
		if(eClass == null)
			return influence;
		
		OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
				OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
		
		OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
				ocl1.createOCLHelper();
		
		helper.setContext(eClass);
		try {
			OCLExpression<EClassifier> query = helper.createQuery(inv.getBody());
			CustomVisitor visitor = new CustomVisitor();
			query.accept(visitor);
			influence.addAll(visitor.getAbstractInfluence());
			
		} catch (ParserException exception) {
			exception.printStackTrace();
		}
		
		return influence;		
	}
	
	
	/**
	 * Evaluate a given OCL expression in the given context. The result is printed to a string
	 * for presentation purposes, followed by the execution time of the evaluation.
	 * @param expression - OCL expression to evaluate
	 * @param contextTuple provide a valid context for making the VM to work in!
	 * @return the printed result, or null if there is no context object
	 * @throws AbstractException 
	 */
	public String evaluate(String expression, BiTuple<EObject, EFactory> contextTuple) throws AbstractException {
		// These fields must be set before createOCL, because EcorePOCLFactory reads
		// contextModelInstance while building the OCL instance.
		context = contextTuple.firstParameter;
		contextModelInstance = contextTuple.secondParameter;
		oclFactory = new EcorePOCLFactory();
		
		// A null context returns null before any OCL instance is created; contextModelInstance is
		// still stored.
		if(context == null)
			return null;
		
		ocl = oclFactory.createOCL();
		OCLHelper<Object, ?, ?, ?> helper = ocl.createOCLHelper();
		try{
			helper.setContext(context.eClass());
			OCLExpression<Object> parsed = helper.createQuery(expression);
			// Only the evaluation is timed, not the parse. The time is reported in seconds, so
			// 1500 ms reads as 1.5 Sec.
			long start = System.currentTimeMillis();
			Object evaluate = ocl.evaluate(context, parsed);
			long end = System.currentTimeMillis();
			String print = print(evaluate);
			print = print + ":::Execution Time = " + (((double)(end-start))/1000) + " Sec";
			return print;
		}catch(Exception ex) {
			ex.printStackTrace();
			// Every failure, in parsing or evaluation, becomes an AbstractException whose message
			// is the exception's localized message or, if that is null, its class name.
			throw new AbstractException(ex.getLocalizedMessage() == null ? ex.getClass().getName() : ex.getLocalizedMessage(), "Invalid OCL");
		}
	}
	
	/**
	 * Stores the given context. The expression is not evaluated.
	 * @param expression - OCL expression to evaluate
	 * @param contextTuple provide a valid context for making the VM to work in!
	 * @return always null
	 * @throws AbstractException 
	 */
	// no function to handle the return of an object. This will be done later!
	public Object evaluateForObjects(String expression, BiTuple<EObject, EFactory> contextTuple) throws AbstractException {
		// Stores the context like evaluate but neither parses nor evaluates anything.
		context = contextTuple.firstParameter;
		contextModelInstance = contextTuple.secondParameter;
		
		return null;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public BiTuple<OCL, OCLHelper> getOCLEnvironment(String expression, BiTuple<EObject, EFactory> contextTuple){
		try {
			// Returns an OCL instance and a helper already set to the context's EClass, so the
			// caller can parse and evaluate on its own. Any failure, such as a null context, is
			// printed and null is returned.
			context = contextTuple.firstParameter;
			contextModelInstance = contextTuple.secondParameter;
			oclFactory = new EcorePOCLFactory();
			ocl = oclFactory.createOCL();
			OCLHelper<Object, ?, ?, ?> helper = ocl.createOCLHelper();
			helper.setContext(context.eClass());
			return new BiTuple<OCL, OCLHelper>(ocl, helper);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void refectorCysemolOperation(PrmClass prmClass,OCLFunction operation, String newName, Hashtable<String, ArrayList<BiTuple<PrmClass, String>>> table)
	{
		//essentially the same case as mentioned in the method above.. only diffrence is different type of class is considered
		EClass eClass = dbClass.get(prmClass);
		
		// Rewrites, in each function body, the text from every parentIsCompromised up to the first
		// closing parenthesis after the next attackPath, replacing key + .oclAsType(AttackStep)
		// with the value the table lists for the class being analysed. A body whose annotation
		// copy fails to parse is left unchanged.
		if(eClass == null)
			return;
		
		for (PrmClass prm : prmClasses) {
			EClass eClassBeingAnalyzed = dbClass.get(prm);
			for (OCLFunction function : prm.getPOCLFunctions()) { //replace the operation bodies
				OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
						OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
				
				String mbody = null;
				OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
						ocl1.createOCLHelper();
				EOperation eOperation = null;
				// Matched by name only; the text parsed is the annotation copy, while the text
				// rewritten is the function's current body.
				for (EOperation eop : eClassBeingAnalyzed.getEOperations()) {
					if(!eop.getName().equals(function.getName()))
						continue;
					
					EAnnotation eAnnotation = eop.getEAnnotations().get(0);
					mbody = eAnnotation.getDetails().get("body");
					
					eOperation = eop;
					break;
				}
				
				if(eOperation != null){ //if this body matches any possible Java operation body
					helper.setOperationContext(eClassBeingAnalyzed, eOperation);
					OCLOperationRefectorer opRef;
					try {
						OCLExpression<EClassifier> query = helper.createQuery(mbody);
						opRef = new ECoreGenerator.OCLOperationRefectorer(prmClass, operation, newName);
						query.accept(opRef);
						String body = function.getBody();
						int start, end;
						int lastOccur = 0;
						// lastOccur moves to the end of each handled statement, as rewritten, so the
						// search goes on after it. Example: for the body
						// parentIsCompromised(x, attackPath), start is 0, end first points at
						// attackPath and then at the next ')', and [start, end) is the range
						// rewritten, without the parenthesis. A call with no attackPath after it
						// ends the search.
						while(body.indexOf("parentIsCompromised",lastOccur) > -1)
						{
							//get the first call position
							start = body.indexOf("parentIsCompromised",lastOccur);
							//get the endposition
							end = body.indexOf("attackPath",start);
							if(end < 0)
								break;
							for(int j = end; j <body.length(); j++)
							{
								if(body.charAt(j) == ')'){
									end = j;
									break;
								}
							}
							String stmt = body.substring(start, end);
							//search for any possible replacement in the provided table
							for (String key : table.keySet()) {
								// For the first key, in table iteration order, that appears in the
								// statement and has an entry for the class being analysed, the
								// replacement is made and the key search stops; keys without such
								// an entry are passed over.
								if(stmt.contains(key)){ //replacement need to be done.
									boolean done = false;
									ArrayList<BiTuple<PrmClass, String>> list = table.get(key);
									for (BiTuple<PrmClass, String> tuple : list) {
										if(tuple.firstParameter == prm){
											stmt = stmt.replace(key + ".oclAsType(AttackStep)", tuple.secondParameter);
											done = true;
											break;
										}
									}
									if(done)
										break;
								}
							}
							
							body = body.substring(0, start) +
									stmt + 
									body.substring(end, body.length());
							lastOccur = start + stmt.length();
						}
						
						function.setBody(body);
					} catch (ParserException exception) {
						//ignore the function
						exception.printStackTrace();
					}
					
				}
				else
					System.out.println("OPeration nei meila");
			}
		}
	}
	
	/**
	 * Prints the result of an evaluation, one element per line. Model objects are printed by
	 * their name attribute if they have one, otherwise by their class name.
	 */
	private String print(Object object)
	{
		// Flattens the value to one line per element: null gives empty text, collections and
		// object arrays are walked, and anything else is a single element. Null elements are
		// skipped.
		StringBuilder buffer = new StringBuilder();
		Collection<?> toPrint;
		if(object == null)
			toPrint = Collections.EMPTY_SET;
		else if(object instanceof Collection)
			toPrint = (Collection<?>) object;
		else if(object.getClass().isArray())
			toPrint = Arrays.asList((Object[]) object);
		else
			toPrint = Collections.singleton(object);
		
		for (Object next : toPrint) {
			if(next == null)
				continue;
			if(next instanceof EObject) {
				EObject obj = (EObject) next;
				EClass eClass = obj.eClass();
				boolean found = false;
				// The first attribute named name, in any letter case, is printed; if its value is
				// null, or objects have no such attribute, their EClass name is printed.
				for (EAttribute attributeName : eClass.getEAllAttributes()) {
					if(!attributeName.getName().equalsIgnoreCase("name"))
						continue;
					Object eGet = obj.eGet(attributeName);
					if(eGet != null)
						buffer.append(eGet.toString());
					else
						buffer.append(eClass.getName());
					found = true;
					break;
				}
				if(!found)
					buffer.append(eClass.getName());
			}
			else
				buffer.append(next.toString());
			buffer.append("\n");
		}
		return buffer.toString();
	}
	
	
	/********************************************************************
	 *                      ***INNER CLASS DEFINITION***
	 *******************************************************************/
	
	/**
	 * Collects the classes reached by the property calls of a derived reference expression.
	 *
	 */
	private class DerivedOCLReferenceRefectorer extends AbstractVisitor<Integer, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, EObject, EObject, Constraint> 
	{
		/**
		 * Reverse of dbClass, built at construction, so the visitor sees the tables as they were
		 * when it was created.
		 */
		private Hashtable<EClass, PrmClass> visitorDB = new Hashtable<EClass, PrmClass>();
		private Hashtable<EStructuralFeature, ReferenceSlot> visitorReferenceDB = 
				new Hashtable<EStructuralFeature, ReferenceSlot>();
		
		/* hold all the Prm Class which are being traversed accross!*/
		ArrayList<PrmClass> visitedClasses = 
				new ArrayList<PrmClass>();
		
		public DerivedOCLReferenceRefectorer() {
			super();
			init();
		}
		
		private void init()
		{
			// Pairs values() and keySet() of the same Hashtable by index; this relies on both
			// views of an unchanged table iterating in the same order.
			ArrayList<EClass> classValues = new ArrayList<EClass>(dbClass.values());
			ArrayList<PrmClass> classKeys = new ArrayList<PrmClass>(dbClass.keySet());
			EClass eClass;
			PrmClass prm;
		
			for (int i = 0; i < classValues.size(); i++) {
				eClass = classValues.get(i);
				prm = classKeys.get(i);
				visitorDB.put(eClass, prm);
			}
			
			ArrayList<EStructuralFeature> referenceValues = new ArrayList<EStructuralFeature>(dbReference.values());
			ArrayList<ReferenceSlot> referenceKeys = new ArrayList<ReferenceSlot>(dbReference.keySet());
			EStructuralFeature es;
			ReferenceSlot ref;
			
			for (int i = 0; i < referenceValues.size(); i++) {
				es = referenceValues.get(i);
				ref = referenceKeys.get(i);
				visitorReferenceDB.put(es, ref);
			}
		}
		
		@Override
		protected Integer handlePropertyCallExp(
				PropertyCallExp<EClassifier, EStructuralFeature> callExp,
				Integer sourceResult, List<Integer> qualifierResults) {
			EStructuralFeature referredProperty = callExp.getReferredProperty();
			
			/* section regarding the references*/
			referredProperty.getEContainingClass();
			// A property whose type is a package EClass marks that class as reached; primitive or
			// library types have no entry. The result type is used, not the class that owns the
			// property.
			PrmClass prm = visitorDB.get(referredProperty.getEType());
			if(prm != null)
				visitedClasses.add(prm);
			
			return super.handlePropertyCallExp(callExp, sourceResult, qualifierResults);
		}
	}
	
	
	/**
	 * Walks a parsed OCL expression and gathers the package classes, pOCL attributes and reference
	 * slots it touches. Bodies of called package operations are parsed and walked by nested
	 * visitors whose findings are merged in.
	 */
	private class CustomVisitor extends AbstractVisitor<Integer, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, EObject, EObject, Constraint> 
	{
		/**
		 * Influences gathered during the visit; each list holds an element at most once.
		 */
		private ArrayList<PrmClass> classInfluence = new ArrayList<PrmClass>();
		private ArrayList<Attribute> attributeInfluence = new ArrayList<Attribute>();
		private ArrayList<ReferenceSlot> referenceInfluence = new ArrayList<ReferenceSlot>();
		private Hashtable<EClass, PrmClass> visitorDB = new Hashtable<EClass, PrmClass>();
		private Hashtable<EStructuralFeature, Attribute> visitorAttributeDB = 
				new Hashtable<EStructuralFeature, Attribute>();
		private Hashtable<EStructuralFeature, ReferenceSlot> visitorReferenceDB = 
				new Hashtable<EStructuralFeature, ReferenceSlot>();
		/**
		 * Operations whose bodies were already expanded. Nested visitors get a copy, which stops
		 * endless recursion through operations that call themselves or each other.
		 */
		private ArrayList<EOperation> alreadyProcessed = new ArrayList<EOperation>();
		
		public CustomVisitor() {
			super();
			init();
		}
		
		private void init()
		{
			// Same index pairing of values() and keySet() as in DerivedOCLReferenceRefectorer,
			// done for all three tables.
			ArrayList<EClass> classValues = new ArrayList<EClass>(dbClass.values());
			ArrayList<PrmClass> classKeys = new ArrayList<PrmClass>(dbClass.keySet());
			EClass eClass;
			PrmClass prm;
		
			for (int i = 0; i < classValues.size(); i++) {
				eClass = classValues.get(i);
				prm = classKeys.get(i);
				visitorDB.put(eClass, prm);
			}
			
			ArrayList<EStructuralFeature> attributeValues = new ArrayList<EStructuralFeature>(dbAttribute.values());
			ArrayList<Attribute> attributeKeys = new ArrayList<Attribute>(dbAttribute.keySet());
			EStructuralFeature es;
			Attribute gAttribute;
			
			for (int i = 0; i < attributeValues.size(); i++) {
				es = attributeValues.get(i);
				gAttribute = attributeKeys.get(i);
				visitorAttributeDB.put(es, gAttribute);
			}
			
			ArrayList<EStructuralFeature> referenceValues = new ArrayList<EStructuralFeature>(dbReference.values());
			ArrayList<ReferenceSlot> referenceKeys = new ArrayList<ReferenceSlot>(dbReference.keySet());
			ReferenceSlot reference;
			
			for (int i = 0; i < referenceValues.size(); i++) {
				es = referenceValues.get(i);
				reference = referenceKeys.get(i);
				visitorReferenceDB.put(es, reference);
			}
		}
		
		/**
		 * Classes first, then attributes, then reference slots.
		 */
		public ArrayList<Object> getAbstractInfluence()
		{
			ArrayList<Object> inf = new ArrayList<Object>();
			inf.addAll(classInfluence);
			inf.addAll(attributeInfluence);
			inf.addAll(referenceInfluence);
			return inf;
		}
		
		private void addRelatedPrmClassToInfluence(EClassifier classifier)
		{
			// Classifiers outside the package, such as primitive or collection types, have no
			// entry and are ignored.
			PrmClass prm = visitorDB.get(classifier);
			if(prm != null && !classInfluence.contains(prm))
			{
				this.classInfluence.add(prm);
			}
		}
		
		private void addRelatedAttributeToInfluence(EStructuralFeature es)
		{
			// Lookup order: the attribute table, then the reference table for the feature itself,
			// then, for an EReference, the slot of its opposite. The opposite step finds the slot
			// for a child-to-parent end, because dbReference holds only parent-to-child ends.
			if(es == null)
				return;
			
			Attribute getAttribute = visitorAttributeDB.get(es);
			if(getAttribute != null)
			{
				if(!this.attributeInfluence.contains(getAttribute))
				{
					this.attributeInfluence.add(getAttribute);
				}
			}
			else 
			{
				ReferenceSlot getReference = visitorReferenceDB.get(es);
				if(getReference != null && !this.referenceInfluence.contains(getReference))
				{
					this.referenceInfluence.add(getReference);
				} else if(es instanceof EReference){
					//maybe there is a reference from the parent class to the child
					EReference eref = (EReference)es;
					ReferenceSlot ref = visitorReferenceDB.get(eref);
					if(ref != null && !this.referenceInfluence.contains(ref)){
						this.referenceInfluence.add(ref);
					} else
					{
						//let's do a search manually from the Reference database
						eref = eref.getEOpposite();
						if(eref != null){
							ref = visitorReferenceDB.get(eref);
							if(ref != null && !this.referenceInfluence.contains(ref))
							{
								this.referenceInfluence.add(ref);
							}
						}
					}
				}
			}
		}
		
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleAssociationClassCallExp(
				AssociationClassCallExp<EClassifier, EStructuralFeature> callExp,
				Integer sourceResult, List<Integer> qualifierResults) {
			
			EClassifier referredAssociationClass = callExp.getReferredAssociationClass();
			this.addRelatedPrmClassToInfluence(referredAssociationClass);
			this.addRelatedAttributeToInfluence(callExp.getNavigationSource());
			// eContainingFeature and eContainmentFeature are features of the OCL expression
			// metamodel, not of this package, so they find no entry in these tables.
			this.addRelatedAttributeToInfluence(callExp.eContainingFeature());
			this.addRelatedAttributeToInfluence(callExp.eContainmentFeature());
			
			return super.handleAssociationClassCallExp(callExp, sourceResult, qualifierResults);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleCollectionItem(
				CollectionItem<EClassifier> item, Integer itemResult) {
			// Collection items, literals and ranges record their own type; only package EClasses
			// count.
			EClassifier type = item.getType();
			this.addRelatedPrmClassToInfluence(type);
			return super.handleCollectionItem(item, itemResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleCollectionLiteralExp(
				CollectionLiteralExp<EClassifier> literalExp,
				List<Integer> partResults) {
			EClassifier type = literalExp.getType(); //set type so that it can be targetted!
			this.addRelatedPrmClassToInfluence(type);
			return super.handleCollectionLiteralExp(literalExp, partResults);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleCollectionRange(
				CollectionRange<EClassifier> range, Integer firstResult,
				Integer lastResult) {
			EClassifier type = range.getType(); //set type so that it can be targetted!
			this.addRelatedPrmClassToInfluence(type);
			return super.handleCollectionRange(range, firstResult, lastResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleExpressionInOCL(
				ExpressionInOCL<EClassifier, EParameter> expression,
				Integer contextResult, Integer resultResult,
				List<Integer> parameterResults, Integer bodyResult) {
			// The body's type and each parameter variable's type are recorded.
			EClassifier type = expression.getBodyExpression().getType();
			this.addRelatedPrmClassToInfluence(type);
			//check the parameter types as well
			EList<Variable<EClassifier, EParameter>> parameterVariable = expression.getParameterVariable();
			for (int i = 0; i < parameterVariable.size(); i++) {
				Variable<EClassifier, EParameter> get = parameterVariable.get(i);
				EClassifier type2 = get.getType();
				addRelatedPrmClassToInfluence(type2);
			}
			
			return super.handleExpressionInOCL(expression, contextResult, resultResult, parameterResults, bodyResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleIfExp(IfExp<EClassifier> ifExp,
				Integer conditionResult, Integer thenResult, Integer elseResult) {
			// The condition, the else branch and the result types are recorded.
			EClassifier type = ifExp.getCondition().getType();
			this.addRelatedPrmClassToInfluence(type);
			type = ifExp.getElseExpression().getType();
			this.addRelatedPrmClassToInfluence(type);
			type = ifExp.getType();
			this.addRelatedPrmClassToInfluence(type);
			
			return super.handleIfExp(ifExp, conditionResult, thenResult, elseResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleIterateExp(
				IterateExp<EClassifier, EParameter> callExp,
				Integer sourceResult, List<Integer> variableResults,
				Integer resultResult, Integer bodyResult) {
			// For iterate expressions the body type and the result type are recorded.
			EClassifier type = callExp.getBody().getType();
			this.addRelatedPrmClassToInfluence(type);
			type = callExp.getType();
			this.addRelatedPrmClassToInfluence(type);
			return super.handleIterateExp(callExp, sourceResult, variableResults,
					resultResult, bodyResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleIteratorExp(
				IteratorExp<EClassifier, EParameter> callExp,
				Integer sourceResult, List<Integer> variableResults,
				Integer bodyResult) {
			EClassifier type = callExp.getBody().getType();
			this.addRelatedPrmClassToInfluence(type);
			type = callExp.getType();
			this.addRelatedPrmClassToInfluence(type);
			return super.handleIteratorExp(callExp, sourceResult, variableResults,
					bodyResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleLetExp(LetExp<EClassifier, EParameter> letExp,
				Integer variableResult, Integer inResult) {
			// A let records its own type and the type of its variable.
			EClassifier type = letExp.getType();
			this.addRelatedPrmClassToInfluence(type);
			type = letExp.getVariable().getType();
			this.addRelatedPrmClassToInfluence(type);
			return super.handleLetExp(letExp, variableResult, inResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleMessageExp(
				MessageExp<EClassifier, EObject, EObject> messageExp,
				Integer targetResult, List<Integer> argumentResults) {
			EClassifier type = messageExp.getType();
			this.addRelatedPrmClassToInfluence(type);
			type = messageExp.getTarget().getType();
			this.addRelatedPrmClassToInfluence(type);
			return super.handleMessageExp(messageExp, targetResult, argumentResults);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleOperationCallExp(
				OperationCallExp<EClassifier, EOperation> callExp,
				Integer sourceResult, List<Integer> argumentResults) {
			EClassifier type = callExp.getType();
			// The result type, every argument type and the source type are recorded before the
			// referred operation's body is considered.
			this.addRelatedPrmClassToInfluence(type);
			for (int i = 0; i < callExp.getArgument().size(); i++) {
				OCLExpression<EClassifier> get = callExp.getArgument().get(i);
				EClassifier type2 = get.getType();
				addRelatedPrmClassToInfluence(type2);
			}
			type = callExp.getSource().getType();
			this.addRelatedPrmClassToInfluence(type);
			/* handle any possible operation body at this point.
			 * well since it's a recursive declaration; therefore,
			 * it might get stuck in a while loop.
			 * Therefore, we need to save the operations which has already been 
			 * processed for correctness*/
			EOperation referredOperation = callExp.getReferredOperation();
			// Only operations declared in a package class are expanded; operations whose
			// containing class is outside dbClass, such as library operations, are not.
			EClass eContainingClass = callExp.getReferredOperation().getEContainingClass();
			/* recursive declartions. Prevent them*/
			if(visitorDB.containsKey(eContainingClass) && !alreadyProcessed.contains(referredOperation))
			{
				// The operation is marked before its body is parsed, so a call back to it from
				// inside that body is not expanded again.
				alreadyProcessed.add(referredOperation);
				@SuppressWarnings({ "unchecked", "rawtypes" })
				OCL <?,EClassifier, EOperation, ?, ?, ?, ?, ?, ?, Constraint, EClass, EObject> ocl1 =
					OCL.newInstance(EcoreEnvironmentFactory.INSTANCE);
				OCLHelper<EClassifier, EOperation, ?, Constraint> helper =
						ocl1.createOCLHelper();
				helper.setOperationContext(eContainingClass, referredOperation);
				try{
					// The body text comes from the first annotation, the one
					// createEcoreModelPackage wrote. Any failure is printed and the outer visit
					// goes on.
					OCLExpression<EClassifier> query = helper.createQuery(referredOperation.getEAnnotations().get(0).getDetails().get("body"));
					CustomVisitor visitor1 = new CustomVisitor();
					// The nested visitor gets a copy of the processed list, so operations it
					// expands are not added back to this visitor's list.
					visitor1.alreadyProcessed.addAll(this.alreadyProcessed);
					query.accept(visitor1);
					for (PrmClass  prmC : visitor1.classInfluence) {
						if(!classInfluence.contains(prmC))
							classInfluence.add(prmC);
					}
					for (Attribute  attribute1 : visitor1.attributeInfluence) {
						if(!attributeInfluence.contains(attribute1))
							attributeInfluence.add(attribute1);
					}
					for (ReferenceSlot  ref : visitor1.referenceInfluence) {
						if(!referenceInfluence.contains(ref))
							referenceInfluence.add(ref);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			return super.handleOperationCallExp(callExp, sourceResult, argumentResults);
		}
		
		@Override
		protected Integer handleConstraint(Constraint constraint,
				Integer specificationResult) {
			return super.handleConstraint(constraint, specificationResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleTupleLiteralExp(
				TupleLiteralExp<EClassifier, EStructuralFeature> literalExp,
				List<Integer> partResults) {
			EClassifier type = literalExp.getType(); //set type so that it can be targetted!
			// The tuple's type, each part's type and the type of each part's attribute are
			// recorded, along with the part attributes themselves.
			this.addRelatedPrmClassToInfluence(type);
			EList<TupleLiteralPart<EClassifier, EStructuralFeature>> part = literalExp.getPart();
			for (TupleLiteralPart<EClassifier, EStructuralFeature> t : part) {
				type = t.getType(); //so that later one can try to hook the type;
				this.addRelatedPrmClassToInfluence(type);
				EStructuralFeature attribute1 = t.getAttribute();
				this.addRelatedAttributeToInfluence(attribute1);
				this.addRelatedAttributeToInfluence(t.eContainingFeature());
				this.addRelatedAttributeToInfluence(t.eContainmentFeature());
				type = t.getAttribute().getEType(); //so that later one can try to hook the type;
				this.addRelatedPrmClassToInfluence(type);
			}
			this.addRelatedAttributeToInfluence(literalExp.eContainingFeature());
			this.addRelatedAttributeToInfluence(literalExp.eContainmentFeature());
			
			return super.handleTupleLiteralExp(literalExp, partResults);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handleVariable(
				Variable<EClassifier, EParameter> variable, Integer initResult) {
			EClassifier type = variable.getType();
			this.addRelatedPrmClassToInfluence(type);
			// For an operation parameter, its declared EType is recorded too.
			if(variable.getRepresentedParameter() != null)
			{
				EClassifier EType = variable.getRepresentedParameter().getEType();
				this.addRelatedPrmClassToInfluence(EType);
			}
			return super.handleVariable(variable, initResult);
		}
		
		@SuppressWarnings("unused")
		@Override
		protected Integer handlePropertyCallExp(
				PropertyCallExp<EClassifier, EStructuralFeature> callExp,
				Integer sourceResult, List<Integer> qualifierResults) {
			// Records the result type, the source type and the property's type, then the property
			// itself and its navigation source as attribute or reference influences.
			EClassifier type = callExp.getType();//reeturnType
			this.addRelatedPrmClassToInfluence(type);
			type = callExp.getSource().getType();
			this.addRelatedPrmClassToInfluence(type);
			EClassifier EType = callExp.getReferredProperty().getEType();
			this.addRelatedPrmClassToInfluence(EType);
			EStructuralFeature navigationSource = callExp.getNavigationSource();
			this.addRelatedAttributeToInfluence(navigationSource);
			EStructuralFeature referredProperty = callExp.getReferredProperty();
			this.addRelatedAttributeToInfluence(referredProperty);
			this.addRelatedAttributeToInfluence(callExp.eContainingFeature());
			this.addRelatedAttributeToInfluence(callExp.eContainmentFeature());
			
			return super.handlePropertyCallExp(callExp, sourceResult, qualifierResults);
		}
	}
	
	
	/**
	 * Package registry that answers from its own entries and otherwise from a list of delegate
	 * registries.
	 */
	private class ECoreDelegatingPackageRegistry
		extends EPackageRegistryImpl {
		/**
		 * EPackageRegistryImpl is a HashMap, so a serial version id is declared.
		 */
		private static final long serialVersionUID = -7606528898701523821L;
		/**
		 * Registries asked when this one has no entry of its own; the FastCompare list compares
		 * elements by identity.
		 */
		private final List<EPackage.Registry> delegates;
		
		public ECoreDelegatingPackageRegistry(EPackage.Registry delegate) {
			this.delegates = new BasicEList.FastCompare<EPackage.Registry>(1);
			delegates.add(delegate);
		}
		
		public ECoreDelegatingPackageRegistry(EPackage.Registry delegate1, EPackage.Registry delegate2) {
			this.delegates = new BasicEList.FastCompare<EPackage.Registry>(2);
			delegates.add(delegate1);
			delegates.add(delegate2);
		}
		
		public ECoreDelegatingPackageRegistry(List<EPackage.Registry> delegates) {
			this.delegates = new BasicEList.FastCompare<EPackage.Registry>(delegates);
		}
		
		@Override
		public Collection<Object> values() {
			// Own values come first, then the entries of each delegate whose key this registry
			// lacks. The key set is not extended with delegate keys, so a key held by several
			// delegates adds each of their values.
			Collection<Object> result = new ArrayList<Object>();
			Set<String> keys = new HashSet<String>(keySet());
			result.addAll(super.values());
			for (EPackage.Registry next : delegates) {
				for (String key : next.keySet()) {
					if (!keys.contains(key)) {
						result.add(next.get(key));
					}
				}
			}
			return result;
		}
		
		@Override
		protected EFactory delegatedGetEFactory(String nsURI) {
			// Called when this registry has no own entry for nsURI. Each delegate is asked in
			// turn, and the value from the last delegate is returned, null included.
			EFactory result = null;
			for (EPackage.Registry next : delegates) {
				result = next.getEFactory(nsURI);
			}
			return result;
		}
		
		@Override
		protected EPackage delegatedGetEPackage(String nsURI) {
			EPackage result = null;
			for (EPackage.Registry next : delegates) {
				result = next.getEPackage(nsURI);
			}
			return result;
		}
	}
	
	/**
	 * Creates OCL instances over classifier type C and gives the context classifier of a model
	 * object.
	 */
	private interface PIOCLFactory<C> {
		/**
		 * Creates the appropriate {@link OCL} instance to use.
		 * 
		 * @return The {@link OCL} instance to use.
		 */
		<PK, O, P, EL, PM, S, COA, SSA, CT, CLS, E> OCL<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> createOCL();
		
		/**
		 * Creates the appropriate {@link OCL} instance to use.
		 * 
		 * @param resource
		 *            The resource in which creating the {@link OCL} instance
		 * 
		 * @return The {@link OCL} instance to use.
		 */
		<PK, O, P, EL, PM, S, COA, SSA, CT, CLS, E> OCL<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> createOCL(Resource resource);
		
		/**
		 * Provides the context classifier of the given <code>object</code>
		 * (which is expected to be a model element) in the respective model
		 * structure.
		 * 
		 * @param object
		 *            The object to find the context classifier for
		 * @return The context classifier of the given object
		 */
		C getContextClassifier(EObject object);
	}
	
	/* Collects the calls to the given attribute in an OCL expression.*/
	private class OCLAttributeRefectorer extends AbstractVisitor<Integer, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, EObject, EObject, Constraint> 
	{
		/**
		 * The class and new name are stored; calls are matched by the attribute's name.
		 */
		private PrmClass prmClass;
		private Attribute attribute;
		private String newName;
		private Hashtable<EClass, PrmClass> visitorDB = new Hashtable<EClass, PrmClass>();
		private Hashtable<EStructuralFeature, Attribute> visitorAttributeDB = 
				new Hashtable<EStructuralFeature, Attribute>();
		/**
		 * Ranges [start, end) of the feature names in matching calls, in visit order; the rename
		 * methods splice on these offsets.
		 */
		private ArrayList<Call> calls = new ArrayList<Call>(); 
		
		public OCLAttributeRefectorer(PrmClass prmClass , Attribute attribute, String newName) {
			super();
			this.prmClass = prmClass;
			this.attribute = attribute;
			this.newName = newName;
			init();
		}
		
		private void init()
		{
			ArrayList<EClass> classValues = new ArrayList<EClass>(dbClass.values());
			ArrayList<PrmClass> classKeys = new ArrayList<PrmClass>(dbClass.keySet());
			EClass eClass;
			PrmClass prm;
		
			for (int i = 0; i < classValues.size(); i++) {
				eClass = classValues.get(i);
				prm = classKeys.get(i);
				visitorDB.put(eClass, prm);
			}
			
			ArrayList<EStructuralFeature> attributeValues = new ArrayList<EStructuralFeature>(dbAttribute.values());
			ArrayList<Attribute> attributeKeys = new ArrayList<Attribute>(dbAttribute.keySet());
			EStructuralFeature es;
			Attribute gAttribute;
			
			for (int i = 0; i < attributeValues.size(); i++) {
				es = attributeValues.get(i);
				gAttribute = attributeKeys.get(i);
				visitorAttributeDB.put(es, gAttribute);
			}
		}
		
		public ArrayList<Call> getCalls() {
			return calls;
		}
		
		@Override
		protected Integer handlePropertyCallExp(
				PropertyCallExp<EClassifier, EStructuralFeature> callExp,
				Integer sourceResult, List<Integer> qualifierResults) {
			EStructuralFeature referredProperty = callExp.getReferredProperty();
			
			/* section regarding the references*/
			if(visitorAttributeDB.containsKey(referredProperty)){
				// Any known attribute with the same name matches, whatever class declares it;
				// prmClass is not consulted.
				if(referredProperty.getName().equals(attribute.getName())){
					//found a apropriate call
					calls.add(new Call(callExp.toString().replace(".self",""), callExp.getPropertyStartPosition(), callExp.getPropertyEndPosition()));
				}
				
			}
			
			return super.handlePropertyCallExp(callExp, sourceResult, qualifierResults);
		}
	}
	
	// Collects the calls to the given operation in an OCL expression.
	private class OCLOperationRefectorer extends AbstractVisitor<Integer, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, EObject, EObject, Constraint> 
	{
		private PrmClass prmClass;
		private OCLFunction oclOperation;
		private String newName;
		private Hashtable<EClass, PrmClass> visitorDB = new Hashtable<EClass, PrmClass>();
		private ArrayList<Call> calls = new ArrayList<Call>(); 
		
		public OCLOperationRefectorer(PrmClass prmClass , OCLFunction oclOperation, String newName) {
			super();
			this.prmClass = prmClass;
			this.oclOperation = oclOperation;
			this.newName = newName;
			init();
		}
		
		private void init()
		{
			ArrayList<EClass> classValues = new ArrayList<EClass>(dbClass.values());
			ArrayList<PrmClass> classKeys = new ArrayList<PrmClass>(dbClass.keySet());
			EClass eClass;
			PrmClass prm;
		
			for (int i = 0; i < classValues.size(); i++) {
				eClass = classValues.get(i);
				prm = classKeys.get(i);
				visitorDB.put(eClass, prm);
			}
		}
		
		public ArrayList<Call> getCalls() {
			// An operation's name stands before its arguments, which are visited first, so the
			// calls are put back in text order for the splice.
			calls.sort((first, second) -> first.start - second.start);
			return calls;
		}
		
		@Override
		protected Integer handleOperationCallExp( OperationCallExp<EClassifier, EOperation> callExp,
				Integer sourceResult, List<Integer> argumentResults) {
			/* check if there is any chance WE might be having the same problem.*/
			EOperation referredOperation = callExp.getReferredOperation();
			EClass eContainingClass = callExp.getReferredOperation().getEContainingClass();
			if(visitorDB.containsKey(eContainingClass))
			{
				//found possibility of oclOperation's name. Hence we need to make sure that its THIS oclOperation  !
				if(referredOperation.getName().equals(oclOperation.getName())) {
					// The stored text drops self., but the splice uses only the positions.
					calls.add(new Call(callExp.toString().replace("self.",""), callExp.getPropertyStartPosition(), callExp.getPropertyEndPosition()));
				}
			}
			
			return super.handleOperationCallExp(callExp, sourceResult, argumentResults);
		}
	}
	
	// Collects the calls to the given reference, made from the class on its other end, in an OCL expression.
	private class OCLReferenceRefectorer extends AbstractVisitor<Integer, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, EObject, EObject, Constraint> 
	{
		private PrmClass typeClass; //the important class of all. ; 
		private String newName;
		private ReferenceSlot reference;
		private Hashtable<EClass, PrmClass> visitorDB = new Hashtable<EClass, PrmClass>();
		private Hashtable<EStructuralFeature, ReferenceSlot> visitorReferenceDB = 
				new Hashtable<EStructuralFeature, ReferenceSlot>();
		private ArrayList<Call> calls = new ArrayList<Call>(); 
		/**
		 * property is the navigation name being renamed, and callingClass is the class expected as
		 * source of that navigation; both depend on which end typeClass is on.
		 */
		private String property;
		private PrmClass callingClass;
		
		public OCLReferenceRefectorer(
				PrmClass type, ReferenceSlot reference, String newName) {
			super();
			typeClass = type;
			this.reference = reference;
			this.newName = newName;
			// Example: for a slot with parent A and child B and type A, property is the
			// child-to-parent name and callingClass is B, so only navigations from B to A are
			// recorded.
			if(reference.getParentClass() == type){
				property = reference.getChildToParentOCLName();
				callingClass = reference.getChildClass();
			}
			else{
				property = reference.getParentToChildOCLName();
				callingClass = reference.getParentClass();
			}
			
			init();
		}
		
		private void init()
		{
			ArrayList<EClass> classValues = new ArrayList<EClass>(dbClass.values());
			ArrayList<PrmClass> classKeys = new ArrayList<PrmClass>(dbClass.keySet());
			EClass eClass;
			PrmClass prm;
		
			for (int i = 0; i < classValues.size(); i++) {
				eClass = classValues.get(i);
				prm = classKeys.get(i);
				visitorDB.put(eClass, prm);
			}
			
			ArrayList<EStructuralFeature> referenceValues = new ArrayList<EStructuralFeature>(dbReference.values());
			ArrayList<ReferenceSlot> referenceKeys = new ArrayList<ReferenceSlot>(dbReference.keySet());
			EStructuralFeature es;
			ReferenceSlot ref;
			
			for (int i = 0; i < referenceValues.size(); i++) {
				es = referenceValues.get(i);
				ref = referenceKeys.get(i);
				visitorReferenceDB.put(es, ref);
			}
		}
		
		public ArrayList<Call> getCalls() {
			return calls;
		}
		
		@Override
		protected Integer handlePropertyCallExp(
				PropertyCallExp<EClassifier, EStructuralFeature> callExp,
				Integer sourceResult, List<Integer> qualifierResults) {
			EStructuralFeature referredProperty = callExp.getReferredProperty();
			/* section regarding the references*/
			if(referredProperty.getName().equals(property)){
				referredProperty.getEContainingClass();
				// The property's type must map to typeClass, and the type of the source expression
				// must map to callingClass.
				PrmClass prm = visitorDB.get(referredProperty.getEType());
				if(prm == typeClass){
					/* now we need to know where are we coming from */
					EClassifier sourceOfCall = callExp.getSource().getType();
					PrmClass callingFromClass = visitorDB.get(sourceOfCall);
					if(callingFromClass == callingClass){
						calls.add(new Call(callExp.toString().replace(".self",""), callExp.getPropertyStartPosition(), callExp.getPropertyEndPosition()));
					}
				}
			}
			
			return super.handlePropertyCallExp(callExp, sourceResult, qualifierResults);
		}
	}
	
	/**
	 * Text of a matched call plus the offsets of its feature name in the parsed OCL text; start is
	 * inclusive and end exclusive, as used with substring.
	 */
	private class Call {
		String call;
		int start;
		int end;
		public Call(String call, int start, int end) {
			super();
			this.call = call;
			this.start = start;
			this.end = end;
		}
		
	}
	
	/**
	 * Builds OCL instances from the stored context fields, so evaluate or getOCLEnvironment must
	 * set them first.
	 */
	private class EcorePOCLFactory implements PIOCLFactory<Object> {
		@Override public OCL<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> createOCL() {
			// Uses the package registry of the resource set that holds contextModelInstance, so
			// the model's own packages resolve during parsing and evaluation.
			return OCL.newInstance(new EcoreEnvironmentFactory(contextModelInstance.eResource().getResourceSet().getPackageRegistry()));
		}
		
		/**
		 * Creates an {@linkplain OCL} instance for the given resource.
		 */
		@Override public OCL<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> createOCL(Resource resource) {
			// Wraps the context's resource set registry and the global registry, in that order, in
			// an ECoreDelegatingPackageRegistry.
			return OCL.newInstance(new EcoreEnvironmentFactory(new ECoreDelegatingPackageRegistry(context.eResource().getResourceSet().getPackageRegistry(), EPackage.Registry.INSTANCE)), resource);
		}
		
		@Override public Object getContextClassifier(EObject object) {
			// Returns the class of the stored context object, not of the argument.
			return context.eClass();
		}
	}
	
	
}
