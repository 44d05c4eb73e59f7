/*
 * Unpacks zip archives onto disk and reports what was written. getFileFromZipFile writes entries
 * next to the archive and returns the created files, while getEAATBundleFromZipFolder writes them
 * into a fresh sibling folder and wraps that folder in an EAATFileBundle. Both read entries in
 * order and skip any entry whose resolved path leaves its target folder, as judged by isWithin.
 * They create each folder an entry needs, with its parents, and copy file entries through a
 * 1024-byte buffer. On a failure getFileFromZipFile, like getEAATBundleFromZipFolder, prints it
 * and answers null.
 */
package dalmenex.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtility {
	/**
	 * Compares canonical paths, so dot-dot segments and links are resolved first. The separator is
	 * appended before the prefix test so that base /a/b accepts /a/b/c but rejects /a/bc.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	public static ArrayList<File> getFileFromZipFile(File file) {
		ArrayList<File> files = new ArrayList<File>();
		try {
			String sFileName = file.getName();
			String sSourceFolder = file.getPath().substring(0, file.getPath().length() - sFileName.length());
			byte[] buf = new byte[1024];
			ZipEntry zipentry;
			try (ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(file
					.getAbsolutePath()))) {

				zipentry = zipinputstream.getNextEntry();
				while (zipentry != null) {
					// for each entry to be extracted
					String entryName = zipentry.getName();
					File newFile = new File(file.getParent() + "/" + entryName);
					// Skipped entries are not added to the result, and the second test applies only
					// when the archive has a parent folder.
					if (!isWithin(new File(sSourceFolder), new File(sSourceFolder + entryName))
							|| (file.getParentFile() != null && !isWithin(file.getParentFile(), newFile))) {
						zipinputstream.closeEntry();
						zipentry = zipinputstream.getNextEntry();
						continue;
					}
					if (zipentry.isDirectory()) {
						newFile.mkdirs();
						zipinputstream.closeEntry();
						zipentry = zipinputstream.getNextEntry();
						files.add(newFile);
						continue;
					}
					new File(sSourceFolder + entryName).getAbsoluteFile().getParentFile().mkdirs();
					try (FileOutputStream fileoutputstream = new FileOutputStream(
							sSourceFolder + entryName)) {
						int n;
						while ((n = zipinputstream.read(buf, 0, 1024)) > -1) {
							fileoutputstream.write(buf, 0, n);
						}
					}
					zipinputstream.closeEntry();
					zipentry = zipinputstream.getNextEntry();
					files.add(newFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return files;
	}

	public static EAATFileBundle getEAATBundleFromZipFolder(File file) {
		ArrayList<File> files = new ArrayList<File>();
		try {
			// The folder name adds the current time in milliseconds to the archive name, so
			// model.zip gives a folder such as model.zip_12345_temp beside the archive.
			File f = new File(file.getParentFile().getAbsolutePath() + "/" + file.getName() + "_" + System.currentTimeMillis() + "_temp");
			f.mkdir();
			String sSourceFolder = f.getPath();
			byte[] buf = new byte[1024];
			ZipEntry zipentry;
			try (ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(file
					.getAbsolutePath()))) {

				zipentry = zipinputstream.getNextEntry();
				while (zipentry != null) {
					// for each entry to be extracted
					String entryName = zipentry.getName();
					File newFile = new File(sSourceFolder + "/" + entryName);
					if (!isWithin(f, newFile)) {
						zipinputstream.closeEntry();
						zipentry = zipinputstream.getNextEntry();
						continue;
					}
					if (zipentry.isDirectory()) {
						newFile.mkdirs();
						zipinputstream.closeEntry();
						zipentry = zipinputstream.getNextEntry();
						files.add(newFile);
						continue;
					}
					
					newFile.getParentFile().mkdirs();
					try (FileOutputStream fileoutputstream = new FileOutputStream(
							newFile)) {
						int n;
						while ((n = zipinputstream.read(buf, 0, 1024)) > -1) {
							fileoutputstream.write(buf, 0, n);
						}
					}
					zipinputstream.closeEntry();
					zipentry = zipinputstream.getNextEntry();
					files.add(newFile);
				}
			}
			return new EAATFileBundle(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
