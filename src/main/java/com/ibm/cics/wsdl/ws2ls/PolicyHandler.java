package com.ibm.cics.wsdl.ws2ls;

import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class deals with the creation of the work required creating and
 * updating temporary files containing the policy in a format where it can be 
 * easily added to the binding file. It is only used where there is a
 * policy directory and a policy to store.
 *
 */
public class PolicyHandler {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2006, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * For tracing, the SCCS ID for the class is below:
	 */
	private static final String SCCSID = "@(#) ,COM2-201910171409 %I% %E% %U%";

	private Document policyDocument = null;
	private String fileName = null;
	private String wsdlName = null;
	private String binding = null;
	private String policyDir = null;


	/**
	 * Constant - Line separator in system.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");


	public static final String CICS_NS = "http://www.ibm.com/software/htp/cics/pipeline";
	public static final String CICS_POLICYROOT_LOCALNAME = "PolicyRoot";
	public static final String CICS_OPERATION_LOCALNAME = "operation";
	public static final String CICS_MESSAGE_LOCALNAME = "message";
	public static final String CICS_MESSAGE_INPUT_VALUE = "input";
	public static final String CICS_MESSAGE_OUTPUT_VALUE = "output";
	public static final String WSP_NS = "http://www.w3.org/2006/07/ws-policy";
	public static final String WSP_POLICY_ATTACHMENT_LOCALNAME = "PolicyAttachment";
	public static final String WSP_POLICY_LOCALNAME = "Policy";
	public static final String WSP_POLICY_REFERENCE = "PolicyReference";
	public static final String WSP_APPLIESTO_LOCALNAME = "AppliesTo";

	/**
	 *
	 * @param binding 	Name of binding (will be inserted in User comment in file)
	 * @param wsdlName	Name of WSDL (will be inserted in User comment in file)
	 * 			Used in the comment in the file/
	 * @param wsbindName	WSBIND name.
	 * 			Used for generating name of policy fie.
	 * @param policyDir	Output directory
	 * @throws CICSWSDLException
	 */
	public PolicyHandler(String binding, String wsdlName, String wsbindName, String policyDir) throws CICSWSDLException {
		try {
			this.binding = binding;
			this.wsdlName = wsdlName;
			this.policyDir = policyDir;

			// If policy directory is null, don't generate
			if (this.policyDir == null)
			{
				return;
			}

			// Remove any path information from wsbindName
			// We're interested in the last separator character
			int lastSlash = wsbindName.lastIndexOf(File.separatorChar);

			if (lastSlash > -1) {
				// If a separator character is found, we take the string from after
				// that point
				wsbindName = wsbindName.substring(lastSlash + 1);
			}

			// Remove any extension from wsbindName
			// We're interested in the last occurrence of a dot in the file extension
			int extPos = wsbindName.lastIndexOf('.');

			if (extPos > -1) {
				// If a dot is found, we take the string until that point
				wsbindName = wsbindName.substring(0, extPos);
			}

			// If output path format as policy dir + wsbind name + .policy
			if (policyDir.endsWith(File.separator)) {
				fileName = policyDir + wsbindName + ".policy";
			}
			else {
				// Then we need to insert the relevant File separator char
				fileName = policyDir + File.separatorChar + wsbindName + ".policy";
			}

		}
		catch (Exception e) {
			throwException(e, fileName);
		}
	}

	/**
	 * Adds the provided policy to the policy file
	 * @param policyElement
	 * @param operationName
	 * @param messageType
	 */
	public void addPolicy(Element policyElement, String operationName, int messageType) throws CICSWSDLException {

		// Validate arguments
		if (policyElement == null) {
			// No policy to write, do nothing
			return;
		}

		// Check the policy document exists, if not create it
		if (policyDocument == null) {
			initPolicyDocument();
		}

		// Attach a <PolicyAttachment> element for our new policy
		Element policyAttachmentElement = policyDocument.createElement("wsp:" + WSP_POLICY_ATTACHMENT_LOCALNAME);
		policyDocument.getFirstChild().appendChild(policyAttachmentElement);

		// Add <AppliesTo> element to <PolicyAttachment> element
		Element appliesToElement = policyDocument.createElement("wsp:" + WSP_APPLIESTO_LOCALNAME);
		policyAttachmentElement.appendChild(appliesToElement);

		// Add <operation> element to <AppliesTo> element
		if (operationName != null) {
			Element operationElement = policyDocument.createElement("cicsts:" + CICS_OPERATION_LOCALNAME);
			appliesToElement.appendChild(operationElement);
			operationElement.appendChild(policyDocument.createTextNode(operationName));

			// Add <message> element to <AppliesTo> element (1 = request, 2 = response)
			if (messageType == 1) {
				// Append an input message element
				Element messageElement = policyDocument.createElement("cicsts:" + CICS_MESSAGE_LOCALNAME);
				appliesToElement.appendChild(messageElement);
				messageElement.appendChild(policyDocument.createTextNode(CICS_MESSAGE_INPUT_VALUE));
			}
			else if (messageType == 2) {
				// Append an output message element
				Element messageElement = policyDocument.createElement("cicsts:" + CICS_MESSAGE_LOCALNAME);
				appliesToElement.appendChild(messageElement);
				messageElement.appendChild(policyDocument.createTextNode(CICS_MESSAGE_OUTPUT_VALUE));
			}
		}

		// Now copy entire incoming policy element to our new document
		Element newPolicyElement = copyElement(policyElement, policyDocument);

		// And append to the <PolicyAttachment> element
		policyAttachmentElement.appendChild(newPolicyElement);
	}


	/**
	 * Copies a given element /including namespace attributes/ and its children to a given document
	 * @param sourceElement
	 * @param newDocument
	 * @return
	 */
	public static Element copyElement(Element sourceElement, Document newDocument) {
		// Namespace attributes declared on the ancestors of sourceElement are not copied by importNode

		// Take a deep clone of the source element and its children
		Element importedElement = (Element)newDocument.importNode(sourceElement, true);

		// Walk up the parents of the source element looking for namespace attributes
		Node parent = sourceElement.getParentNode();

		while (parent != null) {

			if (parent.getNodeType() == Node.ELEMENT_NODE) {
				// Element node type can have namespace attributes, look through all

				Element parentElement = (Element)parent;
				NamedNodeMap attributes = parentElement.getAttributes();
				int numAttributes = attributes.getLength();

				for (int i = 0; i < numAttributes; ++i) {
					// Work through all attributes looking for namespace attributes
					String attributeName = attributes.item(i).getNodeName();

					if (attributeName.startsWith("xmlns")) {
						// Found namespace attribute
						if (importedElement.getAttributeNode(attributeName) == null) {
							// There isn't an attribute with the same name, so it is safe to copy
							importedElement.setAttribute(attributeName, attributes.item(i).getNodeValue());
						}
					}
				}
			}

			// Move up to the next parent of this element
			parent = parent.getParentNode();
		}


		return importedElement;
	}


	/**
	 * Creates the policy document. This will contain a root element to which
	 * each policy comment and policy element will later be be attached.
	 *
	 * @throws CICSWSDLException
	 */
	private void initPolicyDocument() throws CICSWSDLException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			policyDocument = builder.newDocument();

			// Root element 'PolicyRoot'
			Element rootNode = policyDocument.createElement("cicsts:" + CICS_POLICYROOT_LOCALNAME);
			policyDocument.appendChild(rootNode);
			rootNode.setAttribute("xmlns:cicsts", CICS_NS);
			rootNode.setAttribute("xmlns:wsp", WSP_NS);

			// Add a message to the top of the file to explain exactly what it contains
			String policyComment = MessageHandler.buildMessage("POLICY_COMMENT_CICS_INFO", new Object[]{binding, wsdlName});
			rootNode.appendChild(policyDocument.createComment(policyComment));
		}
		catch (Exception e) {
			throwException(e, fileName);
		}
	}

	/**
	 * Save the policy document contents to the specified output file
	 * @throws CICSWSDLException
	 */
	public void savePolicyFile() throws CICSWSDLException {

		// If we never created a policy document, don't create a file
		if (policyDocument == null) {
			return;
		}

		// Check that the policyDir dir is valid
		if (policyDir == null || "".equals(policyDir)) {
			// No output location specified, we will not save the file
			return;
		}

		// Create a File handle
		File policyDirFile = new File(policyDir);

		if (!policyDirFile.exists()) {
			Logging.writeMessage(12, "DFHPI9525E", new Object[]{policyDir}); //$NON-NLS-1$
			return;
		}

		if (!policyDirFile.canWrite()) {
			Logging.writeMessage(12, "DFHPI9526E", new Object[]{policyDir}); //$NON-NLS-1$
			return;
		}
		if (!policyDirFile.isDirectory()) {
			Logging.writeMessage(12, "DFHPI9659E", new Object[]{policyDir}); //$NON-NLS-1$
			return;
		}

		// Do we have an existing policy file
		File policyFile = new File(fileName);
		boolean policyFileExists = policyFile.exists();

		if (policyFileExists && !policyFile.canWrite()) {
			// File exists but we can't write to it so raise an error
			Logging.writeMessage(12, "DFHPI9524E", new Object[]{fileName}); //$NON-NLS-1$
			return;
		}

		// Write out the policy document
		FileOutputStream policyOutputStream = null;

		try {
			// Initialise a stream to write to the file
			policyOutputStream = new FileOutputStream(fileName);

			// Set ouput format - indent by 3 spaces
			OutputFormat outputFormat = new OutputFormat(policyDocument);

			outputFormat.setLineWidth(0);
			outputFormat.setIndent(3);
			outputFormat.setPreserveSpace(false);

			// Determine end of line required
			outputFormat.setLineSeparator(LINE_SEPARATOR);

			// And remove the xml declaration (<?xml...)
			outputFormat.setOmitXMLDeclaration(true);

			// Initialise serialiser
			XMLSerializer serializer = new XMLSerializer(policyOutputStream, outputFormat);

			// Dump the document to the stream
			serializer.serialize(policyDocument);

			// Close the stream
			policyOutputStream.close();

			// Write an information message if we have existing policy file and have updated it
			if (policyFileExists) {
				Logging.writeMessage(1, "DFHPI9582I", new Object[]{fileName}); //$NON-NLS-1$
			}

		}
		catch (Exception e) {
			// Close the stream
			try {
				if (policyOutputStream != null) {
					policyOutputStream.close();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			throwException(e, fileName);
		}
	}

	/**
	 * Non-specific error message for generating policy.
	 * @throws CICSWSDLException
	 */
	private void throwException(Exception e, String fileName) throws CICSWSDLException {
		CICSWSDLException newEx = new CICSWSDLException(
				MessageHandler.buildMessage("DFHPI9523E",  //$NON-NLS-1$
						new Object[] { fileName, e.getMessage()}));
		newEx.initCause(e);

		throw newEx;
	}

}
