/*
 * Exports a small model to Ecore and reads the result back with EMF. The saved .ecore loads as a
 * package whose Host class holds the POCL attribute and a feature "server" for the slot. The
 * .genmodel and the generated Java sources appear only when the second argument of saveEcoreModel
 * is true. A second test expects the export to stop with InCompatibleException when an OCL
 * invariant holds a non-ASCII character.
 */
package dalmenex.model.prm;

import static org.junit.Assert.*;

import dalmenex.throwables.exceptions.InCompatibleException;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EcoreExportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Prm prm;
	private PrmClass host;

	@Before
	public void setUp() {
		prm = Prm.getPrm();
		prm.resetModels();
		host = prm.addPrmClass();
		PrmClass server = prm.addPrmClass();
		prm.renamePrmClass(host, "Host");
		prm.renamePrmClass(server, "Server");
		prm.addReferenceSlot(host, server);
		prm.addPOCLIntergerAttribute(host);
	}

	@Test
	public void savedEcoreLoadsBackAndCodeIsGenerated() throws Exception {
		Attribute derived = host.getAttributes().get(0);
		prm.setAttributePOCLDerived(derived, true);
		// The derived attribute gets a null statement with bounds 0 to 10, and the export is still
		// expected to succeed.
		prm.setAttributePOCLSTatement(derived, null, 0, 10);
		File base = new File(folder.getRoot(), "model");
		prm.saveEcoreModel(base.getPath(), false);
		ResourceSetImpl set = new ResourceSetImpl();
		// A fresh resource set needs the ecore extension mapped to a factory before getResource
		// can parse the file.
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl());
		Resource resource = set.getResource(URI.createFileURI(base.getPath() + ".ecore"), true);
		EPackage loaded = (EPackage) resource.getContents().get(0);
		EClass eHost = (EClass) loaded.getEClassifier("Host");
		assertNotNull(eHost.getEStructuralFeature(host.getAttributes().get(0).getName()));
		// The slot from Host to Server shows up as the feature named "server".
		assertNotNull(eHost.getEStructuralFeature("server"));
		assertNotNull(loaded.getEClassifier("Server"));
		assertFalse(new File(base.getPath() + ".genmodel").exists());

		prm.saveEcoreModel(base.getPath(), true);
		assertTrue(new File(base.getPath() + ".genmodel").exists());
		// Generated sources land under a temp folder inside the directory named by base.
		assertTrue(new File(base, "temp/impl/HostImpl.java").exists());
		assertTrue(new File(base, "temp/EAATFactory.java").exists());
	}

	@Test(expected = InCompatibleException.class)
	public void nonAsciiOclStopsTheExport() throws Exception {
		prm.addOCLInvariant(host, new OCLInvariant("size", "self.name <> 'ü'"));
		prm.saveEcoreModel(new File(folder.getRoot(), "model").getPath(), false);
	}
}
