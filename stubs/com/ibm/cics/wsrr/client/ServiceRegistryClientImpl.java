/*
 * STAND-IN: a small working replacement for a WebSphere Service Registry and Repository (WSRR)
 * server, which can't be had here. The registry is a folder on this machine, named by WSRR-SERVER
 * as a path or a file: URL. A published document is kept as
 *   <folder>/<namespace>/<version>/<document name>
 * (namespace and version URL-encoded, "_" for none), with its custom properties beside it in
 * <document name>.properties, so that it can be fetched again by name, namespace and version.
 */
package com.ibm.cics.wsrr.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;

public class ServiceRegistryClientImpl implements ServiceRegistryClient {

	private File registry = null;

	public void setServiceRegistryServer(String url) throws CICSWSDLException {
		try {
			registry = url.startsWith("file:") ? new File(new URI(url)) : new File(url);
		} catch (Exception e) {
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9802E", new Object[] { url, e.getMessage() }));
		}
		if (registry.exists() && !registry.isDirectory()) {
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9802E", new Object[] { url, "not a folder" }));
		}
	}

	public void setHttpBasicAuthParameter(String user, String password) {
		// a folder on this machine asks for no sign-in
	}

	private static String key(String value) {
		return value == null || value.length() == 0 ? "_" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public int retrieveWSDL(String name, String namespace, String version, String targetFile) throws CICSWSDLException {
		if (registry == null) {
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9800E", null));
		}
		Logging.writeMessage(1, "DFHPI9815I", new Object[] { "retrieve " + name });
		List<File> matches = new ArrayList<File>();
		File[] namespaces = registry.listFiles();
		for (int i = 0; namespaces != null && i < namespaces.length; i++) {
			if (namespace != null && namespace.length() > 0 && !namespaces[i].getName().equals(key(namespace))) {
				continue;
			}
			File[] versions = namespaces[i].listFiles();
			for (int j = 0; versions != null && j < versions.length; j++) {
				if (version != null && version.length() > 0 && !versions[j].getName().equals(key(version))) {
					continue;
				}
				File doc = new File(versions[j], name);
				if (doc.isFile()) {
					matches.add(doc);
				}
			}
		}
		if (matches.size() > 1) {
			Logging.writeMessage(4, "DFHPI9812W", new Object[] { name });
		}
		if (matches.size() > 0) {
			Logging.writeMessage(1, "DFHPI9811I", new Object[] { matches.get(0).getPath() });
			try {
				Files.copy(matches.get(0).toPath(), new File(targetFile).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9820E", new Object[] { targetFile, e.getMessage() }));
			}
			Logging.writeMessage(1, "DFHPI9819I", new Object[] { targetFile });
		}
		Logging.writeMessage(1, "DFHPI9816I", new Object[] { "retrieve " + name });
		return matches.size();
	}

	public void publishWSDL(String wsdlFile, String documentName, String targetNamespace, String version,
			Map<String, String> customProperties, String codepage) throws CICSWSDLException {
		if (registry == null) {
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9800E", null));
		}
		Logging.writeMessage(1, "DFHPI9815I", new Object[] { "publish " + documentName });
		File source = new File(wsdlFile);
		if (!source.isFile()) {
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9806E", new Object[] { wsdlFile }));
		}
		File folder = new File(new File(registry, key(targetNamespace)), key(version));
		File doc = new File(folder, documentName);
		if (doc.exists()) {
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9801E", new Object[] { documentName }));
		}
		try {
			folder.mkdirs();
			Files.copy(source.toPath(), doc.toPath());
			Properties props = new Properties();
			props.setProperty("encoding", codepage);
			if (customProperties != null) {
				props.putAll(customProperties);
			}
			OutputStream out = new FileOutputStream(new File(folder, documentName + ".properties"));
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new CICSWSDLException(MessageHandler.buildMessage("DFHPI9808E", new Object[] { wsdlFile, e.getMessage() }));
		}
		Logging.writeMessage(1, "DFHPI9816I", new Object[] { "publish " + documentName });
	}
}
