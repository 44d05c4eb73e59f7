/*
 * Covers the POCL layer: parsing class functions and invariants, validating derived attributes and
 * derived references, and listing variables and help entries. It also checks how OCL bodies are
 * rewritten when classes, attributes and operations are renamed, and evaluates an expression on an
 * EMF instance of the generated model. setUp switches refactoring on and builds Host, with a slot
 * to Server and one POCL integer attribute, load. For attributes and operations, the body rewrite
 * and the rename of the element are separate calls, so the tests make both.
 */
package dalmenex.model.prm;

import static org.junit.Assert.*;

import dalmenex.throwables.exceptions.AbstractException;
import dalmenex.utilities.BiTuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.Before;
import org.junit.Test;

public class PoclTest {

	private Prm prm;
	private PrmClass host;
	private PrmClass server;
	private Attribute load;
	private ReferenceSlot slot;

	@Before
	public void setUp() {
		prm = Prm.getPrm();
		prm.resetModels();
		// With refactoring on, the refactor calls rewrite OCL bodies that use the renamed name.
		prm.setRefactor(true);
		host = prm.addPrmClass();
		server = prm.addPrmClass();
		prm.renamePrmClass(host, "Host");
		prm.renamePrmClass(server, "Server");
		prm.addReferenceSlot(host, server);
		slot = host.getReferenceSlots().get(0);
		prm.addPOCLIntergerAttribute(host);
		load = host.getAttributes().get(0);
	}

	@Test
	public void parsesValidatesRefactorsAndEvaluates() throws Exception {
		OCLFunction twice = new OCLFunction("twice", null, "self." + load.getName() + " * 2");
		OCLFunction bad = new OCLFunction("bad", null, "self.nothing +");
		ArrayList<OCLFunction> functions = new ArrayList<>();
		functions.add(twice);
		functions.add(bad);
		prm.setPOClFunctionsForPrmClass(host, functions);
		// Only functions that fail to parse come back, each paired with the parser's message.
		ArrayList<BiTuple<OCLFunction, String>> failed = prm.parsePOClFunctionsForPrmClass(host);
		assertEquals(1, failed.size());
		assertSame(bad, failed.get(0).firstParameter);
		assertTrue(failed.get(0).secondParameter.contains("expected after \"+\""));
		// Parsing one valid function alone gives an empty list.
		assertTrue(prm.parsePOClFunctionForPrmClass(host, twice).isEmpty());

		OCLInvariant positive = new OCLInvariant("positive", "self." + load.getName() + " > 0");
		OCLInvariant broken = new OCLInvariant("broken", "self.unknown > 0");
		prm.addOCLInvariant(host, positive);
		prm.addOCLInvariant(host, broken);
		ArrayList<BiTuple<OCLInvariant, String>> failedInvariants = prm.parsePOClInvariantsForPrmClass(host);
		assertEquals(1, failedInvariants.size());
		assertEquals("Unrecognized variable: (unknown)", failedInvariants.get(0).secondParameter);

		// The validate methods return null on success and the error message otherwise.
		assertNull(prm.validateOCLDrivedAttribute(load, "1 + 2"));
		assertNotNull(prm.validateOCLDrivedAttribute(load, "self.x +"));
		assertNull(prm.validateOCLDerivedReference(slot, "Server.allInstances()", ""));
		assertEquals("Unrecognized variable: (zzz)", prm.validateOCLDerivedReference(slot, "self.zzz", ""));
		// When the first expression is valid and the second fails, the message carries the "child
		// to parent : " prefix.
		assertTrue(prm.validateOCLDerivedReference(slot, "Server.allInstances()", "self.zzz").startsWith("child to parent : "));
		// Failures are keyed by the failing function or invariant, plus one "ecore" entry, three
		// in all.
		Hashtable<Object, String> model = prm.validatePOCLModel();
		assertTrue(model.containsKey(bad) && model.containsKey(broken) && model.containsKey("ecore"));
		assertEquals(3, model.size());

		assertEquals("Server.Existence", prm.getPOCLVariables().get(3));
		// Each known word maps to its kind: a class, a variable from a slot, an operation or an
		// OCL keyword.
		Hashtable<String, String> help = prm.getOCLHelp();
		assertEquals("CLASS", help.get("Host"));
		assertEquals("VARIABLE", help.get("server"));
		assertEquals("OPERATION", help.get("twice"));
		assertEquals("KEYWORD", help.get("endif"));

		ArrayList<PrmClass> allowed = new ArrayList<>();
		allowed.add(server);
		ReferenceInvariant onlyServers = new ReferenceInvariant(host, slot, allowed);
		// A ReferenceInvariant writes its own body from the allowed classes and rewrites it when
		// one of them is renamed.
		prm.addOCLInvariant(host, onlyServers);
		assertTrue(onlyServers.getBody().contains("obj.oclIsTypeOf(Server)"));
		prm.renamePrmClass(server, "Machine");
		assertTrue("regenerated on DATACHANGED", onlyServers.getBody().contains("obj.oclIsTypeOf(Machine)"));

		prm.refactorPrmClassName(host, "Node");
		prm.addOCLInvariant(host, new OCLInvariant("all", "Node.allInstances()->forAll(h : Node | h.twice() >= 0)"));
		// With refactoring off, the rename leaves the body of twice unchanged.
		prm.setRefactor(false);
		prm.refectorPOCLAttributeName(host, load, "weight");
		assertEquals("self." + load.getName() + " * 2", twice.getBody());
		prm.setRefactor(true);
		prm.refectorPOCLAttributeName(host, load, "weight");
		prm.renameAttribute(load, "weight");
		// As with the attribute above, the body rewrite runs first and the element itself is
		// renamed after it.
		prm.refectorPOCLOperationName(host, twice, "double");
		twice.setName("double");
		prm.refactorPrmClassName(host, "Computer");
		assertEquals("self.weight * 2", twice.getBody());
		assertEquals("self.weight > 0", positive.getBody());
		// The invariant written with Node follows the later rename to Computer, both in the
		// iterator type and in the operation call.
		assertTrue(host.getPOCLInvariants().stream().anyMatch(inv -> inv.getBody().endsWith(
				"forAll(h : Computer | h.double() >= 0)")));

		// the caller's part: an instance of the model, its factory kept in a resource
		ECoreGenerator generator = prm.getEcore();
		EClass eClass = generator.getDbClass().get(host);
		EFactory factory = generator.getModelPackage().getEFactoryInstance();
		ResourceSetImpl set = new ResourceSetImpl();
		set.getPackageRegistry().put(generator.getModelPackage().getNsURI(), generator.getModelPackage());
		Resource instance = new XMIResourceImpl();
		set.getResources().add(instance);
		instance.getContents().add(factory);
		EObject computer = factory.create(eClass);
		computer.eSet(eClass.getEStructuralFeature("weight"), 4);
		BiTuple<EObject, EFactory> context = new BiTuple<EObject, EFactory>(computer, factory);
		// weight 4 doubled is 8, plus 1 gives 9, followed by an execution-time suffix.
		assertTrue(generator.evaluate("self.double() + 1", context).startsWith("9\n:::Execution Time"));
		try {
			// An unknown feature makes evaluate throw with the parser's message.
			generator.evaluate("self.nothing", context);
			fail();
		} catch (AbstractException e) {
			assertEquals("Unrecognized variable: (nothing)", e.getMessage());
		}
	}

	@Test
	public void renamesRewriteOnlyTheNamedFeature() throws Exception {
		prm.renamePrmClass(server, "Workload");
		// The slot gets the label runs and empty end names; navigates reaches Server through
		// self.workload.
		prm.setReferenceSlotProperties(slot, "runs", "", "", ReferenceSlot.Multiplicity.ONE, ReferenceSlot.Multiplicity.ONE);
		prm.addPOCLIntergerAttribute(server);
		Attribute work = server.getAttributes().get(0);
		prm.renameAttribute(work, "load");
		OCLFunction twice = new OCLFunction("double", null, "x * 2");
		twice.addParameter(new OCLFunctionParameter("x", 1, 1));
		OCLFunction nested = new OCLFunction("quad", null, "self.double(self.double(1))");
		OCLFunction navigates = new OCLFunction("work", null, "self.workload.load + self.quad()");
		String attack = "'parentIsCompromised(h.oclAsType(AttackStep), attackPath)'";
		OCLFunction attacks = new OCLFunction("attacks", null, attack + " + " + attack);
		ArrayList<OCLFunction> functions = new ArrayList<>(Arrays.asList(twice, nested, navigates, attacks));
		prm.setPOClFunctionsForPrmClass(host, functions);

		// Only the attribute after self.workload is rewritten; self.quad() stays as it is.
		prm.refectorPOCLAttributeName(server, work, "weight");
		assertEquals("self.workload.weight + self.quad()", navigates.getBody());
		prm.refectorPOCLOperationName(host, twice, "twice");
		// Both nested calls are renamed, the inner one as well as the outer one.
		assertEquals("self.twice(self.twice(1))", nested.getBody());
		Hashtable<String, ArrayList<BiTuple<PrmClass, String>>> table = new Hashtable<>();
		table.put("h", new ArrayList<>(Arrays.asList(new BiTuple<>(host, "x"))));
		// The table maps the variable h, for class host, to x; each h.oclAsType(...) inside the
		// quoted text becomes x.
		prm.getEcore().refectorCysemolOperation(host, attacks, "attacks", table);
		assertEquals("'parentIsCompromised(x, attackPath)' + 'parentIsCompromised(x, attackPath)'", attacks.getBody());

		PrmClass group = prm.addPrmClass();
		prm.renamePrmClass(group, "HostGroup");
		OCLInvariant grouped = new OCLInvariant("grouped", "HostGroup.allInstances()->forAll(g:HostGroup| true)");
		OCLInvariant hosts = new OCLInvariant("hosts", "true and Host.allInstances()->exists(h:Host| true)");
		prm.addOCLInvariant(host, grouped);
		prm.addOCLInvariant(host, hosts);
		// HostGroup starts with Host but is left alone; in hosts only the type of h changes, and
		// the Host before allInstances stays.
		prm.refactorPrmClassName(host, "Node");
		assertEquals("HostGroup.allInstances()->forAll(g:HostGroup| true)", grouped.getBody());
		assertEquals("true and Host.allInstances()->exists(h:Node| true)", hosts.getBody());
	}

	@Test
	public void unnamedEndsAndLocalVariablesCheckAsThePackageIsBuilt() throws Exception {
		// Both ends are ZEROPLUS and carry no names.
		prm.setReferenceSlotProperties(slot, "Ref1", "", "", ReferenceSlot.Multiplicity.ZEROPLUS,
				ReferenceSlot.Multiplicity.ZEROPLUS);
		ArrayList<PrmClass> servers = new ArrayList<>();
		servers.add(server);
		ArrayList<PrmClass> hosts = new ArrayList<>();
		hosts.add(host);
		prm.addOCLInvariant(host, new ReferenceInvariant(host, slot, servers));
		// The same slot read from Server's side; the invariants of both classes must parse.
		prm.addOCLInvariant(server, new ReferenceInvariant(server, slot, hosts));
		assertEquals(new ArrayList<>(), prm.parsePOClInvariantsForPrmClass(host));
		assertEquals("the child class sits on the child end", new ArrayList<>(), prm.parsePOClInvariantsForPrmClass(server));
		assertNull(prm.validateOCLDerivedReference(slot, "Server.allInstances()->asOrderedSet()",
				"Host.allInstances()->asOrderedSet()"));

		prm.setAttributePOCLDerived(load, true);
		// A let expression with a binomial draw; the model check must not list load.
		prm.setAttributePOCLSTatement(load, "let noise : int = binomial(10, 0.5) self." + load.getName() + " + noise", 0, 10);
		assertFalse(prm.validatePOCLModel().containsKey(load));
	}
}
