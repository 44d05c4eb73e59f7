/*
 * Exercises templates: classes of the model are placed into a Template as TPrmClass instances,
 * connected through a ReferenceSlot, given evidence and copied into a sub-template. The test then
 * edits the model and checks that new attributes, removed attributes and superclasses reach the
 * template instances, and that removing a connection or an instance clears its slots. setUp resets
 * the shared Prm singleton so every test starts from an empty model.
 */
package dalmenex.model.prm;

import static org.junit.Assert.*;

import dalmenex.observerinterface.Publisher.ChangeState;
import dalmenex.utilities.Matrix;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class TemplateTest {

	private Prm prm;

	@Before
	public void setUp() {
		prm = Prm.getPrm();
		prm.resetModels();
	}

	@Test
	public void templatesHoldInstancesConnectionsAndEvidence() throws Exception {
		PrmClass host = prm.addPrmClass();
		PrmClass service = prm.addPrmClass();
		prm.renamePrmClass(host, "Host");
		prm.renamePrmClass(service, "Service");
		prm.addAttribute(host);
		prm.addReferenceSlot(service, host);
		ReferenceSlot runsOn = service.getReferenceSlots().get(0);
		// Both ends are single-valued, so once a service instance is connected to one host it
		// cannot be connected to a second one.
		prm.setReferenceSlotProperties(runsOn, "runsOn", "host", "services", ReferenceSlot.Multiplicity.ZEROONE,
				ReferenceSlot.Multiplicity.ZEROONE);

		Template template = prm.addTemplate();
		prm.renameTemplate("Network", template);
		assertEquals("Network", template.getName());
		assertTrue(prm.getTemplates().contains(template));
		TPrmClass host1 = prm.addPrmClassToTemplate(host, template);
		TPrmClass host2 = prm.addPrmClassToTemplate(host, template);
		TPrmClass service1 = prm.addPrmClassToTemplate(service, template);
		// Instances of one class are told apart by a numeric suffix, so the second Host instance
		// gets _2.
		assertEquals("Host_2", host2.getName());
		assertEquals(1, host1.getTempAttributes().size());
		prm.renameTPrmClass("web", service1);
		assertEquals("web", service1.getName());

		ArrayList<ChangeState> heard = new ArrayList<>();
		// The test picks whichever instance stands for the slot's parent class, since that end is
		// expected to announce the connection and to own the TReferenceSlot.
		TPrmClass parentEnd = runsOn.getParentClass() == host ? host1 : service1;
		// heard::add acts as the subscriber, so each ChangeState the instance publishes lands in
		// the list.
		parentEnd.addSubscriber(heard::add);
		assertTrue(service1.canConnectWith(host1, runsOn));
		prm.connectTPrmClasses(template, service1, host1, runsOn);
		assertTrue(heard.contains(ChangeState.CONNECTIONADDED));
		TReferenceSlot tRef = template.getTempReferences().get(0);
		assertSame(runsOn, tRef.getReferenceSlot());
		assertSame(parentEnd, tRef.getParent());
		assertTrue(runsOn.isBeingUsedInTemplates());
		assertFalse("single-valued end already connected", service1.canConnectWith(host2, runsOn));
		// Built by hand to check that two connections over the same slot get distinct ids; adding
		// it to the list bypasses Prm.
		TemplateConnection connection = new TemplateConnection(service1, host1, tRef);
		template.getTemplateConnections().add(connection);
		assertNotEquals(connection.getId(), new TemplateConnection(service1, host2, tRef).getId());
		ConnectionPort port = new ConnectionPort(service1, runsOn, template);
		assertSame(service1, port.getTempPrmClass());

		TAttribute load = host1.getTempAttributes().get(0);
		Cpd.CpmState high = load.getAttribute().getCpd().getStates().get(0);
		// Matrix(3, 1, 1.0) is a three-row, one-column matrix filled with 1.0, given as evidence
		// for the first state of the attribute's CPD.
		load.addDiscreteTempEvidence(new TEvidence(load, "observed", new Matrix<>(3, 1, 1.0), high));
		load.setContinousEvidence("0.7");

		// Passing a super template copies its instances and connections, and each copied slot
		// keeps a link to its original.
		Template sub = new Template("Branch", template);
		assertSame(template, sub.getSuperTemplate());
		assertEquals(3, sub.getTempPrmClasses().size());
		TReferenceSlot copied = sub.getTempReferences().get(0);
		assertSame(tRef, copied.getSuperTReference());
		assertSame(runsOn, copied.getReferenceSlot());
		// The copied host instance has no evidence of its own; the assertion expects it to report
		// the super template's.
		TAttribute subLoad = sub.getTempPrmClasses().get(0).getTempAttributes().get(0);
		assertEquals("evidence falls back to the super template", "observed",
				subLoad.getTempDiscreteEvidences().get(0).getName());
		assertEquals("0.7", subLoad.getDiscreteTempEvidence());

		prm.addAttribute(host);
		// Both host2 and the sub-template's copy of host1 gain the new attribute.
		assertEquals("model edits mirror into templates", 2, host2.getTempAttributes().size());
		assertEquals(2, sub.getTempPrmClasses().get(0).getTempAttributes().size());
		prm.removeAttribute(host.getAttributes().get(1));
		assertEquals(1, host2.getTempAttributes().size());
		PrmClass machine = prm.addPrmClass();
		prm.addAttribute(machine);
		// Giving host a superclass with one attribute brings the instances back to two attributes.
		prm.setSuperclass(host, machine);
		assertEquals("inherited attributes reach templates", 2, host2.getTempAttributes().size());

		prm.removeTReference(template, tRef);
		assertTrue(template.getTempReferences().isEmpty());
		assertTrue(host1.getTempReferences().isEmpty());
		// Reconnected with the ends swapped, so removing service1 next has a slot to clear on
		// host2.
		prm.connectTPrmClasses(template, host2, service1, runsOn);
		prm.removeTPrmClass(template, service1);
		assertEquals(2, template.getTempPrmClasses().size());
		assertTrue("slots of a removed instance leave the template", template.getTempReferences().isEmpty());
		assertTrue(host2.getTempReferences().isEmpty());

		// Removing the class removes every template instance of it; with service1 already gone,
		// the template ends up empty.
		prm.removePrmClass(host);
		assertTrue(template.getTempPrmClasses().isEmpty());
		prm.deleteTemplate(template);
		assertFalse(prm.getTemplates().contains(template));
	}
}
