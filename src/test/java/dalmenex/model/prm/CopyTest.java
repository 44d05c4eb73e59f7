/*
 * Checks copying at two levels. getCompleteCopyList widens a selection with the superclasses it
 * needs. A serialize-and-load round trip gives objects apart from the model. clonePrms then enters
 * those objects under new names and ids, with inheritance, kinships and slots pointing at the
 * copies. The second part clones template instances into another template and checks names,
 * evidence and which connections come along. setUp calls resetModels so the test starts from an
 * empty model.
 */
package dalmenex.model.prm;

import static org.junit.Assert.*;

import dalmenex.utilities.BiTuple;
import dalmenex.utilities.Serializer;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Prm prm;

	@Before
	public void setUp() {
		prm = Prm.getPrm();
		prm.resetModels();
	}

	@Test
	public void copiesClassesAndTemplateInstances() throws Exception {
		PrmClass vehicle = prm.addPrmClass();
		PrmClass car = prm.addPrmClass();
		PrmClass road = prm.addPrmClass();
		prm.renamePrmClass(vehicle, "Vehicle");
		prm.renamePrmClass(car, "Car");
		prm.renamePrmClass(road, "Road");
		prm.addAttribute(vehicle);
		prm.setSuperclass(car, vehicle);
		prm.addAttribute(car);
		// An empty chain joins two attributes of Car itself: the replica inherited from Vehicle at
		// index 0 and Car's own attribute at index 1.
		prm.addAttributeKinship(car.getAttributes().get(0), car.getAttributes().get(1), new ArrayList<>());
		prm.addReferenceSlot(car, road);
		prm.addReferenceSlot(car, car);

		ArrayList<PrmClass> selection = new ArrayList<>();
		selection.add(car);
		// Selecting Car alone gives two entries, Car first and Vehicle after it; Road, reached
		// only through a slot, is not added.
		ArrayList<PrmClass> complete = prm.getCompleteCopyList(selection);
		assertEquals(2, complete.size());
		assertSame(vehicle, complete.get(1));

		// the caller's part: separate objects through a serialized round trip
		File clipboard = folder.newFile("clipboard.ser");
		// The loaded objects are separate from the model; setUP runs on each of them before
		// clonePrms sees the list.
		Serializer.saveObjectsToFile(new ArrayList<Object>(complete), clipboard);
		ArrayList<PrmClass> copies = new ArrayList<>();
		for (Object copy : Serializer.loadObjectsFromFile(PrmClass.class, clipboard)) {
			((PrmClass) copy).setUP();
			copies.add((PrmClass) copy);
		}
		long oldId = copies.get(0).getId();
		prm.clonePrms(copies);
		PrmClass carCopy = copies.get(0);
		// Three originals plus the two copies make five classes.
		assertEquals(5, prm.getPrmClasses().size());
		assertEquals("Car_copy1", carCopy.getName());
		assertEquals("Vehicle_copy1", copies.get(1).getName());
		assertNotEquals(oldId, carCopy.getId());
		assertSame(copies.get(1), carCopy.getSuperclass());
		assertEquals(2, carCopy.getAttributes().size());
		assertEquals(1, carCopy.getAttributes().get(1).getParentAttributeKinships().size());
		// Of Car's two slots, the one to Road is dropped because Road was not copied, and the self
		// slot stays; Road still holds only its original slot.
		assertEquals("only the slot between copies stays", 1, carCopy.getReferenceSlots().size());
		assertEquals(1, road.getReferenceSlots().size());
		prm.addAttribute(copies.get(1));
		// Adding an attribute to the copied Vehicle reaches the copied Car, so the copied
		// superclass link still passes attributes down.
		assertEquals("the copied superclass still replicates", 3, carCopy.getAttributes().size());

		Template template = prm.addTemplate();
		TPrmClass car1 = prm.addPrmClassToTemplate(car, template);
		TPrmClass car2 = prm.addPrmClassToTemplate(car, template);
		TPrmClass road1 = prm.addPrmClassToTemplate(road, template);
		ReferenceSlot self = car.getSelfReferences().get(0);
		// car1 and car2 both come from Car, so Car's self slot can join them.
		prm.connectTPrmClasses(template, car1, car2, self);
		prm.connectTPrmClasses(template, car1, road1, car.getDirectReferenceSlotsToTargetPrmClass(road).get(0));
		car1.getTempAttributes().get(0).setContinousEvidence("3");

		Template target = prm.addTemplate();
		ArrayList<Object> picked = new ArrayList<>();
		picked.add(car1);
		picked.add(car2);
		// Only car1 and car2 are picked, so the car1-to-road1 connection is left out; the second
		// element of each pair is the clone.
		ArrayList<BiTuple<Object, Object>> pairs = prm.addCloneToTemplate(picked, target);
		assertEquals(2, pairs.size());
		TPrmClass car1Copy = (TPrmClass) pairs.get(0).secondParameter;
		assertEquals(car1.getName(), car1Copy.getName());
		assertEquals("3", car1Copy.getTempAttributes().get(0).getContinousEvidence());
		assertEquals("only the connection inside the selection is copied", 1, target.getTempReferences().size());
		assertSame(self, target.getTempReferences().get(0).getReferenceSlot());
	}
}
