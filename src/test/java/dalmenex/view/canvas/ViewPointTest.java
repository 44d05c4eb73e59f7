/*
 * Checks that viewpoint and canvas layout records survive a save and load through Serializer.
 * ViewPointPersistance stores a ViewPoint by the ids of its classes, slots and attributes, and
 * getViewPoint turns those ids back into the model's live objects, dropping ids that match
 * nothing. The canvas records hold plain values such as ids, points, zoom and flags, and are
 * compared field by field after the round trip.
 */
package dalmenex.view.canvas;

import static org.junit.Assert.*;

import dalmenex.model.prm.Attribute;
import dalmenex.model.prm.Prm;
import dalmenex.model.prm.PrmClass;
import dalmenex.model.prm.ReferenceSlot;
import dalmenex.model.prm.ViewPoint;
import dalmenex.utilities.Serializer;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewPointTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	private <T> T roundTrip(T record) throws Exception {
		File file = folder.newFile();
		ArrayList<Object> objects = new ArrayList<>();
		objects.add(record);
		Serializer.saveObjectsToFile(objects, file);
		return (T) Serializer.loadObjectsFromFile(record.getClass(), file).get(0);
	}

	@Test
	public void viewPointSurvivesByIds() throws Exception {
		Prm prm = Prm.getPrm();
		prm.resetModels();
		PrmClass host = prm.addPrmClass();
		PrmClass server = prm.addPrmClass();
		PrmClass other = prm.addPrmClass();
		prm.addAttribute(host);
		prm.addContinuousAttribute(host);
		// host gets two slots, one to server and one to other, and only the first goes into the
		// viewpoint.
		prm.addReferenceSlot(host, server);
		prm.addReferenceSlot(host, other);
		ReferenceSlot slot = host.getReferenceSlots().get(0);

		ArrayList<PrmClass> selected = new ArrayList<>();
		selected.add(host);
		selected.add(server);
		ArrayList<ReferenceSlot> slots = new ArrayList<>();
		slots.add(slot);
		ViewPoint viewPoint = new ViewPoint("ops", selected, slots, "admin", "uptime", "plan", true);
		// other is not among the selected classes, so the viewpoint rejects it.
		assertFalse(viewPoint.isPrmClassAllowed(other));
		Attribute shown = host.getAttributes().get(1);
		ArrayList<Long> ids = new ArrayList<>();
		ids.add(shown.getId());
		// -1 matches no attribute and is expected to vanish on restore.
		ids.add(-1L);
		viewPoint.setShowableAttributesIds(host, ids);

		ViewPointPersistance stored = roundTrip(new ViewPointPersistance(viewPoint));
		// Adds a class id that matches no class; getViewPoint must skip it, which leaves 2
		// classes.
		stored.getPrmClasses().add(-2L);
		// Ids are resolved against the model's current classes, so the restored viewpoint points
		// at the same host and server objects.
		ViewPoint restored = stored.getViewPoint(prm.getPrmClasses());
		assertEquals("ops", restored.getName());
		assertEquals("uptime", restored.getConcern());
		assertTrue(restored.isViewRelated());
		assertEquals(2, restored.getPrmClasses().size());
		assertTrue(restored.isPrmClassAllowed(host) && restored.isPrmClassAllowed(server));
		// List equality compares elements with equals, so the restored slot list must hold the
		// same slot.
		assertEquals(slots, restored.getReferences());
		assertEquals(1, restored.getShowableAttributeForPrmClass(host).size());
		// The stored id must map back to the attribute object already in the model.
		assertSame(shown, restored.getShowableAttributeForPrmClass(host).get(0));
		// Restoring must not add attributes to the model.
		assertEquals(2, host.getAttributes().size());
	}

	@Test
	public void canvasRecordsSurviveSerialization() throws Exception {
		// 42 is only a stored class id; no class with it needs to exist for the record to
		// round-trip.
		PrmClassWidgetPersistance widget = new PrmClassWidgetPersistance(42L);
		widget.setSceneLocation(new Point(30, 40));
		ArrayList<Long> attributes = new ArrayList<>();
		attributes.add(7L);
		widget.setShowableAttributes(attributes);
		ArrowWidgetPersistance arrow = new ArrowWidgetPersistance(9L);
		ArrayList<Point> points = new ArrayList<>();
		points.add(new Point(1, 2));
		// Control points, label location and width are stored on the arrow record and compared
		// after reload.
		arrow.storeControlPoints(points);
		arrow.setLabelLoc(new Point(5, 6));
		arrow.setWidth(80);
		ArrayList<PrmClassWidgetPersistance> widgets = new ArrayList<>();
		widgets.add(widget);
		ArrayList<ArrowWidgetPersistance> arrows = new ArrayList<>();
		arrows.add(arrow);
		ArrayList<Long> hidden = new ArrayList<>();
		hidden.add(3L);
		CanvasPersistance canvas = new CanvasPersistance(hidden, "main", widgets, arrows, true);
		canvas.setZoom(150);
		canvas.setIconView(true);

		CanvasPersistance restored = roundTrip(canvas);
		assertEquals("main", restored.getName());
		// The flag given to the constructor and the one set by setIconView must all come back
		// true.
		assertTrue(restored.isTabbed() && restored.isIconView() && restored.isClassRelationShowing());
		assertEquals(150, restored.getZoom());
		assertEquals(hidden, restored.getHiddenRelations());
		PrmClassWidgetPersistance restoredWidget = restored.getPrmClassWidgetPersistances().get(0);
		assertEquals(42L, restoredWidget.getPrmClassId());
		assertEquals(new Point(30, 40), restoredWidget.getSceneLocation());
		assertEquals(attributes, restoredWidget.getShowableAttributes());
		ArrowWidgetPersistance restoredArrow = restored.getArrowWidgetPersistances().get(0);
		assertEquals(9L, restoredArrow.getId());
		assertEquals(points, restoredArrow.getControlPoints());
		assertEquals(new Point(5, 6), restoredArrow.getLabelLoc());
		assertEquals(80, restoredArrow.getWidth());

		// as JAXB fills a record from XML: through x and y alone
		PrmClassWidgetPersistance fromXml = new PrmClassWidgetPersistance();
		// Only y is set, so the unset x reads back as 0, giving (0, 50).
		fromXml.setY(50);
		assertEquals(new Point(0, 50), fromXml.getSceneLocation());
	}
}
