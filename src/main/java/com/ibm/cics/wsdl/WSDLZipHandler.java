/*
 * Extracts every entry of a zip archive into a new temporary directory and picks as the base WSDL
 * the .wsdl file with the fewest path segments. Call extractAll before getBaseWSDLLocation, and
 * deleteAllExtracted afterwards to remove what was recorded.
 */
package com.ibm.cics.wsdl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.ibm.cics.wsdl.common.XSDBind;

/**
 * Extracts a zipped WSDL document, with the documents that it imports, into a temporary
 * folder. The base WSDL is the .wsdl entry nearest the root of the archive.
 */
public class WSDLZipHandler {

	private String zipFileName;

	private File extractDir = null;

	private String baseWSDLLocation = null;

	/**
	 * The temporary directory comes first, then the entries in archive order, so walking the list
	 * backwards removes files before their folders.
	 */
	private List<File> extracted = new ArrayList<File>();

	public WSDLZipHandler(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	public void extractAll() throws IOException {
		extractDir = Files.createTempDirectory("wsdlzip").toFile();
		extracted.add(extractDir);
		int baseDepth = Integer.MAX_VALUE;
		ZipFile zipFile = new ZipFile(zipFileName);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File newFile = new File(extractDir, entry.getName());
				// An entry such as "../x" resolves outside extractDir and ends extraction with an
				// IOException naming the entry.
				if (!newFile.getCanonicalPath().startsWith(extractDir.getCanonicalPath() + File.separator)) {
					throw new IOException(entry.getName());
				}
				if (entry.isDirectory()) {
					newFile.mkdirs();
				} else {
					newFile.getParentFile().mkdirs();
					XSDBind.copyStream(zipFile.getInputStream(entry), new FileOutputStream(newFile));
					// "a.wsdl" has depth 1 and "imports/b.wsdl" depth 2; the strict "<" keeps the
					// first .wsdl found at the smallest depth.
					int depth = entry.getName().split("/").length;
					if (entry.getName().toLowerCase().endsWith(".wsdl") && depth < baseDepth) {
						baseDepth = depth;
						baseWSDLLocation = newFile.getPath();
					}
				}
				extracted.add(newFile);
			}
		} finally {
			zipFile.close();
		}
		// With no .wsdl entry, the extracted files stay recorded, so deleteAllExtracted can still
		// remove them.
		if (baseWSDLLocation == null) {
			throw new IOException(zipFileName);
		}
	}

	public String getBaseWSDLLocation() {
		return baseWSDLLocation;
	}

	public void deleteAllExtracted() {
		for (int i = extracted.size() - 1; i >= 0; i--) {
			extracted.get(i).delete();
		}
		extracted.clear();
	}
}
