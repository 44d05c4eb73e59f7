/*
 * Checks ZipUtility against archives written on the fly: a model bundle found by file suffix, one
 * described by an index.conf file, a plain archive unpacked next to itself, and a truncated
 * archive. Entries whose paths climb out with ../ are included to check that nothing is written
 * outside the target folder.
 */
package dalmenex.utilities;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BundleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * entries alternates name and content: each even position is an entry name and the next one
	 * its UTF-8 text; a name ending in / with empty text makes a directory entry. Each archive
	 * gets its own folder so files unpacked from one never show up beside another.
	 */
	private File zip(String name, String... entries) throws Exception {
		File dir = folder.newFolder();
		File file = new File(dir, name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void unpacksBundlesBySuffixAndByIndex() throws Exception {
		File bySuffix = zip("model.zip", "model.prm", "p", "view.amCanvas", "a", "shapes/", "", "shapes/box.png", "b",
				"../escape.txt", "x", "icons/dot.png", "c");
		EAATFileBundle bundle = ZipUtility.getEAATBundleFromZipFolder(bySuffix);
		assertEquals("model.prm", bundle.getPrm().getName());
		assertEquals("view.amCanvas", bundle.getAmCanvas().getName());
		assertNull(bundle.getIprm());
		// With no sample count in the bundle, -1 is expected.
		assertEquals(-1, bundle.getSamples());
		assertTrue(new File(bundle.getShapes(), "box.png").exists());
		// icons/ has no directory entry of its own, only icons/dot.png, so unpacking has to create
		// the parent folder.
		assertTrue("folders with no entry of their own are made", new File(bundle.getIcons(), "dot.png").exists());
		assertFalse(new File(bySuffix.getParentFile(), "escape.txt").exists());
		bundle.deleteFolder();
		assertFalse(bundle.getTempFolder().exists());

		// Here index.conf assigns the roles, so a.model is taken as the model even though x.prm
		// carries the .prm suffix.
		File byIndex = zip("indexed.zip", "index.conf", "prm=a.model\namCanvas=b.view\ncmCanvas=c.view\nsamples=500\n",
				"a.model", "p", "x.prm", "q");
		bundle = ZipUtility.getEAATBundleFromZipFolder(byIndex);
		assertEquals("a.model", bundle.getPrm().getName());
		assertEquals("c.view", bundle.getCmCanvas().getName());
		assertEquals(500, bundle.getSamples());
		// The index names no existence setting, so it stays at -1.
		assertEquals(-1, bundle.getExistenceActivated());

		File plain = zip("plain.zip", "one.txt", "1", "../../escape.txt", "x", "two.txt", "2", "deep/er/three.txt", "3");
		ArrayList<File> files = ZipUtility.getFileFromZipFile(plain);
		// Three of the four entries come back; the ../../escape.txt entry is expected to be
		// skipped.
		assertEquals(3, files.size());
		assertTrue(new File(plain.getParentFile(), "two.txt").exists());
		assertTrue(new File(plain.getParentFile(), "deep/er/three.txt").exists());
		assertFalse(new File(folder.getRoot().getParentFile(), "escape.txt").exists());

		StringBuilder noise = new StringBuilder();
		Random random = new Random(1);
		for (int i = 0; i < 5000; i++)
			noise.append((char) ('a' + random.nextInt(26)));
		File cut = zip("cut.zip", "one.txt", "1", "big.txt", noise.toString());
		try (RandomAccessFile file = new RandomAccessFile(cut, "rw")) {
			// Halving the length cuts into the compressed 5000 random letters, so reading the
			// archive fails partway through.
			file.setLength(file.length() / 2);
		}
		// The expected result is null, not a partial list of the files read before the break.
		assertNull("a broken archive is no success", ZipUtility.getFileFromZipFile(cut));
	}
}
