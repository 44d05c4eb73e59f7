/*
 * Builds a small model through the shared Prm singleton, saves it to a temporary file, wipes the
 * models and loads the file back. It then checks that the reloaded objects are new instances that
 * keep the old ids and the same links between them. It also checks that listeners are wired up
 * again after loading: a new superclass attribute and a class rename must still reach the subclass
 * and the reference invariant.
 */
package dalmenex.model.prm;

import static org.junit.Assert.*;

import dalmenex.throwables.exceptions.InvalidInputException;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveLoadTest {

	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the saved
	 * model never lands in the working tree.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadedModelIsWholeAgain() throws Exception {
		Prm prm = Prm.getPrm();
		prm.resetModels();
		PrmClass vehicle = prm.addPrmClass();
		PrmClass car = prm.addPrmClass();
		PrmClass road = prm.addPrmClass();
		prm.renamePrmClass(vehicle, "Vehicle");
		prm.renamePrmClass(car, "Car");
		prm.renamePrmClass(road, "Road");
		prm.setSuperclass(car, vehicle);
		prm.addAttribute(vehicle);
		prm.addAttribute(car);
		// At this point car already lists the attribute it inherits from vehicle as well as its
		// own, so indexes 0 and 1 both exist.
		prm.addAttributeKinship(car.getAttributes().get(0), car.getAttributes().get(1), new ArrayList<>());
		car.getAttributes().get(1).setEqualityRange(0.5);
		prm.addReferenceSlot(road, vehicle);
		ArrayList<PrmClass> allowed = new ArrayList<>();
		allowed.add(car);
		prm.addOCLInvariant(road, new ReferenceInvariant(road, road.getReferenceSlots().get(0), allowed));
		Template template = prm.addTemplate();
		prm.addPrmClassToTemplate(car, template);
		// The id is kept because the reloaded car is a different object; it is compared after
		// loading and against a class added later.
		long carId = car.getId();

		File file = folder.newFile("model.prm");
		prm.saveToFile(file);
		prm.resetModels();
		prm.loadFromFile(file);

		assertEquals(3, prm.getPrmClasses().size());
		// These lookups assume the classes come back in the order they were created.
		PrmClass loadedVehicle = prm.getPrmClasses().get(0);
		PrmClass loadedCar = prm.getPrmClasses().get(1);
		PrmClass loadedRoad = prm.getPrmClasses().get(2);
		assertNotSame(car, loadedCar);
		assertEquals(carId, loadedCar.getId());
		assertSame(loadedVehicle, loadedCar.getSuperclass());
		assertEquals(1, loadedCar.getAttributes().get(1).getParentAttributeKinships().size());
		assertEquals(0.5, loadedCar.getAttributes().get(1).getEqualityRange(), 0);
		// The template is taken as the last one, so the check does not depend on how many
		// templates the list holds.
		Template loadedTemplate = prm.getTemplates().get(prm.getTemplates().size() - 1);
		assertEquals(template.getId(), loadedTemplate.getId());
		assertSame(loadedCar, loadedTemplate.getTempPrmClasses().get(0).getPrmClass());

		prm.addAttribute(loadedVehicle);
		// 3 = two attributes inherited from vehicle plus car's own; this only holds if loading
		// subscribed the car to its superclass again.
		assertEquals("the superclass is subscribed again", 3, loadedCar.getAttributes().size());
		ReferenceInvariant invariant = (ReferenceInvariant) loadedRoad.getPOCLInvariants().get(0);
		// The same invariant object must be registered on road, where it was added, and on car,
		// the class it allows.
		assertSame(invariant, loadedCar.getReferenceInvariants().get(0));
		prm.renamePrmClass(loadedCar, "Auto");
		assertTrue("the invariant is subscribed again", invariant.getBody().contains("oclIsTypeOf(Auto)"));
		// A class created after loading must get an id other than the loaded car's.
		assertNotEquals(carId, prm.addPrmClass().getId());
		try {
			// A file that does not exist must surface as InvalidInputException.
			prm.loadFromFile(new File(folder.getRoot(), "missing.prm"));
			fail("a missing file loaded");
		} catch (InvalidInputException expected) {
		}
	}
}
