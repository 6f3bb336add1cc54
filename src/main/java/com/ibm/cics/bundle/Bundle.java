/*
 * Streams each bundle file into the caller's JarOutputStream as it is added and records its
 * define, then writes META-INF/cics.xml from the recorded defines and the id and version fields.
 * The id, the versions and every addDefine call must come before writeArchive, because the
 * manifest uses only what is held at that moment. Each step opens and closes its own entry, and
 * the archive itself is never closed here.
 */
package com.ibm.cics.bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a CICS bundle into an archive: the files of the bundle and the manifest
 * META-INF/cics.xml that lists each resource that the bundle defines.
 */
public class Bundle {

	private static final String MANIFEST = "META-INF/cics.xml";

	private static final String BUNDLE_NAMESPACE = "http://www.ibm.com/xmlns/prod/cics/bundle";

	private JarOutputStream archive;

	private String id;

	private int majorVer;

	private int minorVer;

	private int microVer;

	/**
	 * One {name, type, path} triple per addDefine call, kept in call order with duplicates; the
	 * define elements in the manifest follow this order.
	 */
	private List<String[]> defines = new ArrayList<String[]>();

	public Bundle(JarOutputStream archive) {
		this.archive = archive;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBundleMajorVer(int majorVer) {
		this.majorVer = majorVer;
	}

	public void setBundleMinorVer(int minorVer) {
		this.minorVer = minorVer;
	}

	public void setBundleMicroVer(int microVer) {
		this.microVer = microVer;
	}

	/**
	 * Adds a resource definition to the manifest and its file to the archive.
	 */
	public void addDefine(String name, String type, String path, InputStream content) throws IOException {
		defines.add(new String[] { name, type, path });
		addArchiveFile(path, content);
	}

	/**
	 * Adds a file to the archive.
	 */
	public void addArchiveFile(String path, InputStream content) throws IOException {
		// ZipOutputStream throws ZipException for a second entry with the same path, so each path,
		// the manifest path included, can be added only once.
		archive.putNextEntry(new ZipEntry(path));
		content.transferTo(archive);
		// transferTo copies the caller's stream to its end, and the stream is then closed here.
		content.close();
		archive.closeEntry();
	}

	/**
	 * Writes the manifest into the archive.
	 */
	public void writeArchive() throws IOException, SAXException {
		TransformerHandler out;
		try {
			// The cast is needed because newInstance is declared to return TransformerFactory; the
			// handler is an identity transformer that serializes the SAX events sent below.
			out = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
		} catch (TransformerConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
		out.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
		archive.putNextEntry(new ZipEntry(MANIFEST));
		out.setResult(new StreamResult(archive));
		out.startDocument();
		AttributesImpl attrs = new AttributesImpl();
		// Versions that were never set are written as "0"; for example, id "b" with major version
		// 1 gives id="b" bundleMajorVer="1" bundleMinorVer="0" bundleMicroVer="0".
		attrs.addAttribute("", "id", "id", "CDATA", id);
		attrs.addAttribute("", "bundleMajorVer", "bundleMajorVer", "CDATA", String.valueOf(majorVer));
		attrs.addAttribute("", "bundleMinorVer", "bundleMinorVer", "CDATA", String.valueOf(minorVer));
		attrs.addAttribute("", "bundleMicroVer", "bundleMicroVer", "CDATA", String.valueOf(microVer));
		// Mapping the empty prefix before the root element puts the namespace declaration on
		// manifest, and the define children inherit it without a prefix.
		out.startPrefixMapping("", BUNDLE_NAMESPACE);
		out.startElement(BUNDLE_NAMESPACE, "manifest", "manifest", attrs);
		for (String[] define : defines) {
			attrs = new AttributesImpl();
			attrs.addAttribute("", "name", "name", "CDATA", define[0]);
			attrs.addAttribute("", "type", "type", "CDATA", define[1]);
			attrs.addAttribute("", "path", "path", "CDATA", define[2]);
			out.startElement(BUNDLE_NAMESPACE, "define", "define", attrs);
			out.endElement(BUNDLE_NAMESPACE, "define", "define");
		}
		out.endElement(BUNDLE_NAMESPACE, "manifest", "manifest");
		out.endPrefixMapping("");
		out.endDocument();
		// The entry is closed only after endDocument, so the whole serialized manifest lands
		// inside it.
		archive.closeEntry();
	}
}
