package com.ibm.cics.schema.impl;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * The resource set that the schemas of an ICM builder are loaded into. A
 * schema can be reached through several URIs (a relative schemaLocation, a
 * path holding "..", the WSDL file itself...): file URIs are reduced to the
 * canonical file so that each schema is loaded, and its components created,
 * only once.
 */
class CICSResourceSetImpl extends ResourceSetImpl {

	/** The builder using this resource set, for its trace */
	private ICMBuilderImpl builder = null;

	/** Each URI asked for, mapped to the URI it is loaded under */
	private HashMap<URI, URI> uriMap = null;

	protected CICSResourceSetImpl(ICMBuilderImpl builder, HashMap<URI, URI> uriMap) {
		super();
		this.builder = builder;
		this.uriMap = uriMap;
	}

	@Override
	public Resource getResource(URI uri, boolean loadOnDemand) {
		return super.getResource(normalise(uri), loadOnDemand);
	}

	@Override
	public Resource createResource(URI uri, String contentType) {
		return super.createResource(normalise(uri), contentType);
	}

	/**
	 * @param uri a URI as given by the builder or by a schema import/include
	 * @return the URI the resource is held under
	 */
	private URI normalise(URI uri) {
		if (uri == null) {
			return null;
		}
		URI mapped = uriMap.get(uri);
		if (mapped != null) {
			return mapped;
		}
		mapped = uri;
		if (uri.isFile() && !uri.isRelative()) {
			try {
				URI canonical = URI.createFileURI(new File(uri.toFileString()).getCanonicalPath());
				if (uri.hasFragment()) {
					canonical = canonical.appendFragment(uri.fragment());
				}
				mapped = canonical;
			} catch (IOException e) {
				// keep the URI as it is
			}
		}
		uriMap.put(uri, mapped);
		PrintStream logger = builder.getLogger();
		if (logger != null && !mapped.equals(uri)) {
			logger.println("Resource " + uri + " is loaded as " + mapped);
		}
		return mapped;
	}
}
