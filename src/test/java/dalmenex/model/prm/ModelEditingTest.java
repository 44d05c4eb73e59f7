/*
 * Walks through model editing on the Prm. Subscribers are told of additions and inheritance
 * changes, and class names are trimmed. A superclass link copies attributes and their CPTs down as
 * replicas, and clearing the link strips them again. Then come attribute kinds, renames with
 * duplicate checks, state renames and removal rules for replicas. Reference slots follow, with
 * labels, existence, self references and the clearing of old counter references. Last come class
 * existence, shape, icon and colour.
 */
package dalmenex.model.prm;

import static org.junit.Assert.*;

import dalmenex.observerinterface.Publisher.ChangeState;
import dalmenex.throwables.exceptions.InvalidInputException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;
import dalmenex.utilities.BiTuple;
import dalmenex.utilities.Matrix;

import java.awt.Color;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class ModelEditingTest {

	private Prm prm;

	@Before
	public void setUp() {
		prm = Prm.getPrm();
		prm.resetModels();
	}

	@Test
	public void editsClassesAttributesAndSlots() throws Exception {
		ArrayList<ChangeState> heard = new ArrayList<>();
		// A subscriber is a callback taking a ChangeState; this list records every event the Prm
		// sends.
		prm.addSubscriber(heard::add);
		PrmClass vehicle = prm.addPrmClass();
		PrmClass car = prm.addPrmClass();
		assertTrue(heard.contains(ChangeState.ADDED));
		// Leading and trailing spaces are trimmed from the stored name.
		prm.renamePrmClass(vehicle, " Vehicle ");
		prm.renamePrmClass(car, "Car");
		assertEquals("Vehicle", vehicle.getName());
		prm.setAbstract(vehicle, true);
		assertTrue(vehicle.isAbstract());

		ArrayList<ChangeState> classHeard = new ArrayList<>();
		// Class-level subscribers hear INHERITANCE when setSuperclass runs.
		car.addSubscriber(classHeard::add);
		prm.addAttribute(vehicle);
		ArrayList<BiTuple<String, Integer>> sizes = new ArrayList<>();
		sizes.add(new BiTuple<>("Large", 0));
		sizes.add(new BiTuple<>("Small", 1));
		Matrix<Double> cpt = new Matrix<>(2, 1, 0.2);
		cpt.setElementAt(0, 0, 0.8);
		// Vehicle's attribute gets states Large and Small with 0.8 on Large; the replica made by
		// setSuperclass below must carry both.
		prm.setCpm(vehicle.getAttributes().get(0).getCpd(), new ArrayList<>(), sizes, cpt);
		prm.setSuperclass(car, vehicle);
		assertTrue(classHeard.contains(ChangeState.INHERITANCE));
		assertEquals(1, car.getAttributes().size());
		assertTrue(car.getAttributes().get(0).isSuperReplication());
		Cpd replica = car.getAttributes().get(0).getCpd();
		assertEquals("Large", replica.getStates().get(0).getName());
		assertEquals("replica takes the super CPT at once", 0.8, replica.getCpm().getElementAt(0, 0), 0);
		prm.addContinuousAttribute(vehicle);
		assertEquals("inherited attributes cascade down", 2, car.getAttributes().size());
		PrmClass truck = prm.addPrmClass();
		prm.setSuperclass(truck, vehicle);
		// Replicas of the same super attribute in different subclasses get distinct ids.
		assertNotEquals(car.getAttributes().get(0).getId(), truck.getAttributes().get(0).getId());
		prm.setSuperclass(truck, null);
		assertNull(truck.getSuperclass());
		assertTrue(truck.getAttributes().isEmpty());
		prm.removePrmClass(truck);
		try {
			// Making Vehicle a subclass of its own subclass would form a loop.
			prm.setSuperclass(vehicle, car);
			fail("inheritance loop accepted");
		} catch (HomeMadeException expected) {
		}
		prm.renamePrmClass(car, "Car");

		prm.addTextualAttribute(car);
		prm.addPOCLAttribute(car);
		prm.addPOCLIntergerAttribute(car);
		prm.addPOCLBooleanAttribute(car);
		ArrayList<Attribute> attributes = car.getAttributes();
		// Two replicas from Vehicle (discrete and continuous) plus four new attributes make six.
		assertEquals(6, attributes.size());
		assertTrue(attributes.get(2).isTextualType());
		assertEquals(OCLFunctionParameter.ParameterType.DOUBLE, attributes.get(3).getPOCLType());
		assertEquals(OCLFunctionParameter.ParameterType.INT, attributes.get(4).getPOCLType());
		assertEquals(OCLFunctionParameter.ParameterType.BOOLEAN, attributes.get(5).getPOCLType());

		Attribute discrete = vehicle.getAttributes().get(0);
		prm.renameAttribute(discrete, "speed");
		assertEquals("speed", discrete.getName());
		try {
			// Index 1 of Vehicle is the continuous attribute; speed is already taken in Vehicle.
			prm.renameAttribute(vehicle.getAttributes().get(1), "speed");
			fail("attribute name used twice");
		} catch (InvalidInputException expected) {
		}
		prm.renameStateOfAttribute(discrete, discrete.getCpd().getStates().get(0), "High");
		assertEquals("High", discrete.getCpd().getStates().get(0).getName());
		// Index 0 is a replica, so removing it on its own does nothing.
		prm.removeAttribute(car.getAttributes().get(0));
		assertEquals("a replica is not removed on its own", 6, car.getAttributes().size());
		// The textual attribute belongs to Car itself, so it is removed.
		prm.removeAttribute(attributes.get(2));
		assertEquals(5, car.getAttributes().size());

		PrmClass road = prm.addPrmClass();
		prm.addReferenceSlot(car, road);
		// Car already inherits from Vehicle, so no slot is added.
		prm.addReferenceSlot(car, vehicle);
		assertEquals("no slot between a class and its superclass", 1, car.getReferenceSlots().size());
		ReferenceSlot slot = car.getReferenceSlots().get(0);
		prm.setReferenceSlotProperties(slot, "drivesOn", "road", "cars", ReferenceSlot.Multiplicity.ONE,
				ReferenceSlot.Multiplicity.ZEROPLUS);
		assertEquals("drivesOn", slot.getLabel());
		assertEquals("road", slot.getParentToChildLabel());
		prm.setReferenceSlotExistence(slot, 0.5);
		assertEquals(0.5, slot.getExistence(), 0);
		prm.addDirectedSelfReferenceSlot(road, "next", "next", "previous", ReferenceSlot.Multiplicity.ZEROONE,
				ReferenceSlot.Multiplicity.ZEROONE);
		assertEquals(1, road.getSelfReferences().size());
		try {
			// The label next is already used on Road, and the failed call adds nothing.
			prm.addDirectedSelfReferenceSlot(road, "next", "a", "b", ReferenceSlot.Multiplicity.ONE,
					ReferenceSlot.Multiplicity.ONE);
			fail("duplicate slot label accepted");
		} catch (InvalidInputException expected) {
		}
		assertEquals(1, road.getSelfReferences().size());
		prm.removeReferenceSlot(slot);
		assertTrue(car.getReferenceSlots().isEmpty());
		// With Car's slot gone, Road keeps only its self slot.
		assertEquals(1, road.getReferenceSlots().size());

		prm.addReferenceSlot(road, road);
		ReferenceSlot counter = road.getSelfReferences().get(1);
		// Clearing every label on the second self slot makes the model report an old counter
		// reference, which deleteOldCounterReferences then removes.
		prm.setReferenceSlotProperties(counter, "", "", "", ReferenceSlot.Multiplicity.ONE, ReferenceSlot.Multiplicity.ONE);
		assertTrue(prm.isModelContainingOldCounterReferences());
		prm.deleteOldCounterReferences();
		assertFalse(prm.isModelContainingOldCounterReferences());
		assertEquals(1, road.getSelfReferences().size());

		prm.setPrmClassExistence(road, 0.25);
		assertEquals(0.25, road.getExistence(), 0);
		// The last two numbers are 20 and 30, and 30 reads back as the height.
		prm.setPrmClassShape(road, "box", "rect", 20, 30);
		assertEquals("rect", road.getShapeRepresentationName());
		assertEquals(30, road.getShapeHight());
		prm.setPrmClassIcon(road, "icon", Color.RED, "road.png");
		assertEquals("road.png", road.getIconRepresentationName());
		prm.setPrmClassColor(road, Color.BLUE);
		assertEquals(Color.BLUE, road.getColor());

		prm.removePrmClass(road);
		// Truck and Road are removed, leaving Vehicle and Car.
		assertEquals(2, prm.getPrmClasses().size());
	}
}
