package com.ibm.cics.schema.impl;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMAttributeEntry;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMRawXMLElementEntry;
import com.ibm.cics.schema.ICMRuntimeException;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDConstraint;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDFactory;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDWildcard;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ICMImplFromWSDL
	implements ICM
{
	/**
	 * If we're dumping each element as we process it this is the
	 * output stream to use. The field may be left null for no debugging output.
	 */
	private PrintStream logger = null;
	
	/**
	 * This is used to hold the depth of the current level of indentation
	 * while printing debug information.
	 */
	private int indent = 1;
	
	/**
	 *  This holds all of the data being accumulated.
	 */
	private ICMContentHolder ich = null;
	
	/**
	 *  This holds all the secondary warnings that may be of interest to the
	 *  caller.
	 */
	private List<String> warnings = new LinkedList<String>();

	/**
	 * This is used to hold all of the caller's input options that are
	 * passed in.
	 */
	private ICMCreationParameters parms = null;
	
	/**
	 * This is a stack of choice element names. The top entry is overwritten
	 * with the name of each element declaration as it is processed.
	 */
	private Stack<StringBuilder> choiceElementName = new Stack<StringBuilder>();

    /**
	 * This is the comparator used to sort the members of a substitution
	 * group in a reliable order.
	 */
	private static final ElementNameComparator ELEMENT_NAME_COMPARATOR = new ElementNameComparator();
	
	/**
	 * This finds the element that reflects the underlying element declaration
	 * associated with the provided particle.
	 * 
	 * @param particle     This is the XSD particle in the context of the enclosed structure
	 * @param delegate     This is the XSD element declaration to use instead of the particle's content. If this is non-null, the particle is ignored.
	 * @param typeName     This is to report back the name of the type of XSD node we couldn't process
	 * @return             This returns the resolved element declaration associated with the content of the provided particle, or null for a wildcard.
	 */
	private XSDElementDeclaration getEffectiveElement(XSDParticle particle, XSDElementDeclaration delegate, String typeName)
		throws ICMException
	{
		XSDElementDeclaration effectiveElement = null;
		if (delegate != null) {
			effectiveElement = delegate.getResolvedElementDeclaration();
		} else if (particle.getContent() instanceof XSDElementDeclaration) {
			effectiveElement = (XSDElementDeclaration)particle.getContent();
			effectiveElement = effectiveElement.getResolvedElementDeclaration();
		} else if (particle.getContent() instanceof XSDWildcard) {
			// we can only accept wildcards at mapping levels 2.1 and above.
			if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel()))
			{
				throw new ICMException(MessageHandler.getMessage("DFHPI9012E"));
			}
		} else if (particle.getContent() instanceof XSDModelGroup) {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9013E", new Object[] {typeName}));
		} else {
			// we do not know how to process this one.
			throw new ICMException(MessageHandler.buildMessage("DFHPI9013E", new Object[] { particle.getContent().getClass() }));
		}

		return effectiveElement;
	}
	
	/**
	 * This routine is used to process XSD attributes. XSD attributes can not contain other attributes, so
	 * they don't need to push a new levelState variable. They need to be provided with a currentLevelState
	 * variable to hold the data of the container against which this should be added.
	 * 
	 * @param attrsList   This is the list of attributes to be added
	 * @param currentLevelState   This is the Level State to which these attributes are to be added.
	 * @param nillable    If true, a nillable attribute is added first.
	 * @throws ICMException  
	 */
	private void consumeAttributes(List<XSDAttributeUse> attrsList, ICMLevelState currentLevelState, boolean nillable) 
		throws ICMException {
		
		// first off, add the 'is-nill' attribute to the complex-element if it is nillable.
		if (nillable) {
			addNillableAttr(currentLevelState);
		}
		Iterator<XSDAttributeUse> attrsIt = attrsList.iterator();
		while (attrsIt.hasNext()) {
			
			XSDAttributeUse attr = attrsIt.next();
			
			// optional means that attr.getUse().getValue() == 0
			String localName = attr.getAttributeDeclaration().getName();
			String nameSpace = attr.getAttributeDeclaration().getTargetNamespace();
			
			boolean optional = attr.getUse().getValue() == 0;
			XSDConstraint tmp = null;	
			String defaultVal = null;
			boolean fixed = false;
			tmp = attr.getConstraint();
			if (tmp != null) {
				// if the lexical value is not null, there's a default value.
				if (attr.getLexicalValue() != null) {
					defaultVal = attr.getLexicalValue();
				}
				// a constraint value of 1 marks a fixed value.
				if (tmp.getValue() == 1) {
					fixed = true;
				}
			}
			
			// An optional attribute without a default value is implied, so implied
			// implies optional whereas optional does not imply implied.
			boolean implied = (optional & defaultVal == null);
			
			// This is to identify the specially named contentType attribute used in base64 encoded
			// binary fields.
			boolean contentType = false;
			if ("http://www.w3.org/2005/05/xmlmime".equals(nameSpace)) {
				if ("contentType".equals(localName)) {
					contentType = true;
				}
			}
				
			addAttribute(currentLevelState, localName, nameSpace, implied, optional, fixed, false, contentType, defaultVal, attr.getAttributeDeclaration().getTypeDefinition());
		}
	}

	/**
	 * This routine adds one attribute to the given level state.
	 * 
	 * @param currentLevelState
	 * @param localName
	 * @param nameSpace
	 * @param implied
	 * @param optional
	 * @param fixed
	 * @param nillable
	 * @param contentType
	 * @param defaultVal
	 * @param valueType
	 * @throws ICMException
	 */
	private void addAttribute(ICMLevelState currentLevelState, 
			String localName, 
			String nameSpace,
			boolean implied,
			boolean optional,
			boolean fixed,
			boolean nillable,
			boolean contentType,
			String defaultVal, 
			XSDSimpleTypeDefinition valueType) 
		throws ICMException {
		
		long levelOffset = -1;
		if (implied) {
			// reserve an existence byte for this attribute.
			levelOffset = currentLevelState.addBooleanAlignedEntry(isAligned(parms.getLang()), parms.getLang(), indent, "attribute existence byte");
		}
		
		// The attribute is added to the template before its value type is
		// processed in processSimpleType.
		StringBuilder nsPrefix = new StringBuilder();
		String xmlAttributeTemplateLocation = currentLevelState.getTemplate().addAttribute(localName, nameSpace, nsPrefix);
		
		// Calculate the text that precedes the attribute value: the prefix (if any), the
		// localName, an equals sign and an opening double-quote.
		String nsPrefixStr = nsPrefix.toString();
		String prefix = null;
		if ("".equals(nsPrefixStr)) {
			prefix = " " + localName + "=\"";
		} else {
			prefix = " " + nsPrefixStr + ":" + localName + "=\"";
		}
		
		// The namespace is only relevant when one is present.
		boolean nameSpaceRelevant = true;
		if (nameSpace == null) {
			nameSpaceRelevant = false;
		}
		ICMAttributeEntry attrEntry = ich.addAttributeEntry(localName, nameSpace, levelOffset, optional, prefix, nameSpaceRelevant, fixed, implied, nillable, contentType);
		
		// if an attribute entry was created, process its simple value.
		if (attrEntry != null) {
			ICMSchemaParsingState state = new ICMSchemaParsingState();
			state.setCurrentLevelState(currentLevelState);
			state.setTypeName(localName);
			state.setTypeNameSpace(nameSpace);
			state.setDefaultValue(defaultVal);

			// As we are processing attribute values we must indicate that the value is an attribute and
			// carry its template location along with it.
			processSimpleType(valueType, state, true, xmlAttributeTemplateLocation, null, null);
		}
	}
	
	/**
	 * This handles an incoming particle without regard to its cardinality.
	 * 
	 * @param particle  This is the particle to be processed
	 * @param state     This is the state of the current element being processed.
	 * @return          the annotation of the processed element declaration, or null
	 * @throws ICMException
	 */
	private XSDAnnotation processParticleIgnoreCardinality(XSDParticle particle, ICMSchemaParsingState state)
		throws ICMException {
		
		XSDAnnotation comments = null;
		// If the particle has a model group process the structure recursively. 
		if (particle.getContent() instanceof XSDModelGroup) {
			
			XSDModelGroup mg = (XSDModelGroup)particle.getContent();
			indent++;
			processModelGroup(mg, state, null);
			indent--;

		} else if (particle.getContent() instanceof XSDWildcard) {

			XSDWildcard wc = (XSDWildcard)particle.getContent();

			Properties p = ICMBuilderImpl.getAnnotationsAsProperties(wc.getAnnotation(), logger);

			// we can only accept wildcards at mapping levels 2.1 and above.
			if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel()))
			{
				throw new ICMException(MessageHandler.getMessage("DFHPI9012E"));
			} 
			
			// the jsonAny annotation selects the JSON form of the wildcard.
			String jsonAny = p.getProperty("com.ibm.cics.wsdl.properties.jsonAny");
			if ("true".equalsIgnoreCase(jsonAny)) {
			  processRawXMLElement(ICMRawXMLElementEntry.AnyType.JSON_PROPERTY, state);
			} else {
			  processRawXMLElement(ICMRawXMLElementEntry.AnyType.any, state);
			}
			  
		} else if (particle.getContent() instanceof XSDElementDeclaration || state.getDelegate() != null) {
			XSDElementDeclaration ed = (XSDElementDeclaration)particle.getContent();
			
			// a delegate, when present, takes the place of the particle's element declaration.
			if (state.getDelegate() != null) {
				ed = state.getDelegate();
			}			
			processElementDeclaration(ed.getResolvedElementDeclaration(), state);
			comments = ed.getAnnotation();
			
		} else if (particle.getContent() instanceof XSDModelGroupDefinition) {
			
			XSDModelGroupDefinition mgd = (XSDModelGroupDefinition)particle.getContent();

			if (mgd.getResolvedModelGroupDefinition() != null) {
				mgd = mgd.getResolvedModelGroupDefinition();
			}
			if (mgd.getModelGroup() != null) {
				// process the group under the name of its definition.
				processModelGroup(mgd.getModelGroup(), state, mgd.getName());
			} else {
				throw new ICMException(MessageHandler.buildMessage("DFHPI9014E", new Object[] {mgd.getURI()}));
			}
		
		} else {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9015E", new Object[] {particle.getContent()}));
		}

		return comments;
	}

	/**
	 * This returns a sorted list of the non-abstract substitutions for a given element.
	 */
	private List<XSDElementDeclaration> findValidSubstitutions(XSDElementDeclaration ed, ICMSchemaParsingState state) {
		
		// find all the sub-groups and process them in a reliable order.			
		List<XSDElementDeclaration> subGroups = new ArrayList<XSDElementDeclaration>();
		if (ed.getSubstitutionGroup() == null) {
			return subGroups;
		}
		
		// This avoids the loop caused by the chain of substitutions returning to
		// the substitution group currently being processed.
		if (ed.getSubstitutionGroup().contains(state.getCurrentSubstitutionGroup())) {
			return subGroups;
		}
		
		Iterator<XSDElementDeclaration> subs = ed.getSubstitutionGroup().iterator();
		while (subs.hasNext()) {
			
			XSDElementDeclaration sgElement = subs.next();
			// abstract elements are skipped.
			if (sgElement.isAbstract()) {
				continue;
			}
			
			subGroups.add(sgElement);
		}
		
		if (subGroups.size() == 1) {
			// a group that only holds the element itself has no substitutions.
			if (subGroups.contains(ed)) {
				subGroups.clear();
			}
		}
		
		// Sort the elements by name.
		Collections.sort(subGroups, ELEMENT_NAME_COMPARATOR);
		
		// If the original element declaration (aka the substitution group head)
		// is in the list, move it to the top of the list.
		if (subGroups.contains(ed)) {
			subGroups.remove(ed);
			subGroups.add(0, ed);
		}		
		
		return subGroups;
	}
	
	/**
	 * This handles the substitution group of an element declaration. At mapping
	 * level 2.2 and above the substitutions are processed as a choice; below it
	 * only the element itself is accepted.
	 * 
	 * @param ed     This is the unresolved element declaration which could have substitutions
	 * @param state  This is to know which container we're in and what xpath it is on.
	 * @return true if the substitutions were processed as a choice
	 * @throws ICMException
	 */
	private boolean processSubstitutiongroup(XSDElementDeclaration ed, ICMSchemaParsingState state) 
		throws ICMException {
			
			Iterator<XSDElementDeclaration> subs = findValidSubstitutions(ed, state).iterator();
			
			// if there is an element in this list, we have to process this as a choice for it to
			// make sense.
			if (subs.hasNext()) {
				
				if (MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel())) {
										
					XSDFactory xsdFactory = XSDFactory.eINSTANCE;
					XSDModelGroup modelGroup = xsdFactory.createXSDModelGroup();
					modelGroup.setCompositor(XSDCompositor.CHOICE_LITERAL);					

					// Build a synthetic xsd:choice with one particle per substitution, each
					// holding an element reference to that substitution.
					while (subs.hasNext()) {
						XSDElementDeclaration sgElement = subs.next();
						
						XSDElementDeclaration sgRefElement = xsdFactory.createXSDElementDeclaration();
						sgRefElement.setResolvedElementDeclaration(sgElement);						
						XSDParticle particle = xsdFactory.createXSDParticle();
						particle.setContent(sgRefElement);
						modelGroup.getContents().add(particle);
					}
					
					// if the element is abstract its xpath is marked as a non-structural repeat.
					if (ed.isAbstract()) {
						StringBuilder tempXpath = new StringBuilder(state.getXpath());
						extendXPATH(tempXpath, ed.getTargetNamespace(), ed.getName());
						this.ich.setRepeatEntryNonStructural(tempXpath);
					}
					
					// the temporary model group is processed without a delegate, with this
					// element as the current substitution group.
					XSDElementDeclaration delegate = state.getDelegate();
					state.setDelegate(null);
					XSDElementDeclaration localSG = state.getCurrentSubstitutionGroup();
					state.setCurrentSubstitutionGroup(ed);
					// the name used is the name of the container element.
					state.setTypeName(ed.getName());
					processModelGroup(modelGroup, state, ed.getName());
					
					state.setDelegate(delegate);
					state.setCurrentSubstitutionGroup(localSG);
					return true;
				} else {
					// for other mapping levels, they must be the same as 'ed' for the code to be able to
					// handle this.
					while (subs.hasNext()) {
						Object sub = subs.next();
						if (sub != ed) {
							throw new ICMException(MessageHandler.buildMessage("DFHPI9017E", new Object[] { "substitutionGroup", ed.getName() }));
						}
					}
				}
			}
			return false;
	}
		
	/**
	 * This is the routine that processes element declarations.
	 */
	private void processElementDeclaration(XSDElementDeclaration ed, ICMSchemaParsingState state) throws ICMException {
		
		if (isTrace()) {
			doindent(indent);
			logger.println("Processing element: " + ed.getURI() + " type namespace: " + state.getTypeNameSpace());
		}
		
		// replacements for suppressed elements need not have a DOM element.
		if (!state.getSyntheticElement() && ed.getElement() == null && !state.getReplacementForSuppressedElement()) {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9016E", new Object[] {ed.getURI()}));
		}
		
		if (!choiceElementName.empty()) {
			StringBuilder buf = choiceElementName.peek();
			buf.replace(0, buf.length(), (String)ed.getName());
		}

		if (processSubstitutiongroup(ed, state)) {
			return;
		}
		
		String nameSpace = ed.getTargetNamespace();
		
		String elementLocalName = ed.getName();
		
		// a surrogate name is replaced by the name held in the element's annotation.
		if (elementLocalName.startsWith("DFH_SURROGATE_NAME_")) {
			Properties p = ICMBuilderImpl.getAnnotationsAsProperties(ed.getAnnotation(), logger);
			elementLocalName = p.getProperty("com.ibm.cics.wsdl.properties.surrogateName");
		}
		
		String xmlTagNamespace = null; 
		String xmlTagLocalName = null;
		if (state.getXsiType() == null) {
			xmlTagNamespace = nameSpace;
			xmlTagLocalName = elementLocalName;
		} else {
			// These placeholders are substituted before the template is parsed.
			xmlTagNamespace = "&nmsp;";
			xmlTagLocalName = "&elName;";
		}
		
		if (!state.getReplacementForSuppressedElement() && !hasAnyType(ed) && !isAbstract_2_2(ed.getTypeDefinition())) {
			state.getCurrentLevelState().getTemplate().addStartTag(xmlTagNamespace, xmlTagLocalName, true, state.getXsiType());
		}

		// An abstract element is mapped as a raw XML element.
		if (ed.isAbstract()) {
			if (!MappingLevelHelper.supportsMappingLevel_2_1(parms.getMappingLevel()))
			{
				throw new ICMException(MessageHandler.buildMessage("DFHPI9017E", new Object[] {"abstract", elementLocalName}));
			}
			String localTypeName = state.getTypeName();
			state.setTypeName(elementLocalName);

			processRawXMLElement(ICMRawXMLElementEntry.AnyType.any, state);
			state.setTypeName(localTypeName);
		}

		// Get the element name into the xpath.
		extendXPATH(state.getXpath(), ed.getTargetNamespace(), elementLocalName);
		
		// A default value on the element is carried in the state while it is processed.
		String localDefaultValue = state.getDefaultValue();
		if (ed.getConstraint().getValue() == 0 ) {
			if (ed.getValue() != null) {
				state.setDefaultValue(new String(ed.getValue().toString()));
			}
		}
		
		// A fixed value is only supported at mapping level 2.2 and above, and is
		// carried like a default value.
		if (ed.getConstraint().getValue() == 1 ) {

			if (ed.getValue() != null) {				
				if (MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel()))
				{
					state.setDefaultValue(new String(ed.getValue().toString()));
				} else {
					throw new ICMException(MessageHandler.buildMessage("DFHPI9017E", new Object[] {"fixed", elementLocalName}));
				}
			}
		}

		XSDTypeDefinition type = ed.getTypeDefinition();
		if (type == null) {
			throw new ICMException(MessageHandler.buildMessage("DFHPI9018E", new Object[] {ed.getURI()}));
		} if (type instanceof XSDComplexTypeDefinition) {
			// if its abstract register a warning against it, but carry on.
			XSDComplexTypeDefinition typed = (XSDComplexTypeDefinition)type;			
			if (typed.isAbstract()) {
				if (!MappingLevelHelper.supportsMappingLevel_2_2(parms.getMappingLevel())) {
					this.warnings.add(MessageHandler.buildMessage("DFHPI9036W", 
							new Object[] {typed.getName(), elementLocalName}));
				}
			}
		}

		// if the element declaration isn't flagged abstract process it otherwise ignore it.
		if (!ed.isAbstract()) {
			// recurse to process this element's data.
			String localTypeName = state.getTypeName();
			state.setTypeName(elementLocalName);
			String localNameSpace = state.getTypeNameSpace();
			state.setTypeNameSpace(nameSpace);
			boolean localNillable = ed.isNillable();
			state.setNillable(ed.isNillable());

			// Collect the text of the element's userInformation annotations as comments.
			List<String> annotations = new ArrayList<String>();
			if (ed.getAnnotation() != null) {
				XSDAnnotation annotation = ed.getAnnotation();
				Iterator<Element> userInfo = annotation.getUserInformation().iterator();
				while (userInfo.hasNext()) {
					Element item = userInfo.next();
					StringBuffer sb = new StringBuffer();
					accumulateText(item.getChildNodes(), sb);
					String comment = sb.toString().trim();
					if (!comment.endsWith(".")) {
						comment = comment + ".";
					}
					annotations.add(comment);
				}
			}

			processTypeDef(type, state, annotations);

			// restore name information that was possibly overwritten by a child element
			state.setTypeName(localTypeName);
			state.setTypeNameSpace(localNameSpace);
			state.setNillable(localNillable);
			
		}
		
		// Remove this element's name from the xpath again.
		state.getXpath().replace(state.getXpath().lastIndexOf("+++"), state.getXpath().length(), "");
			
		if (!state.getReplacementForSuppressedElement() && !hasAnyType(ed) && !isAbstract_2_2(ed.getTypeDefinition())) {
			
			if (ed.isGlobal()) {
				state.getCurrentLevelState().getTemplate().addEndTag(xmlTagNamespace, xmlTagLocalName, true);
			} else {
				// tags that are not global do not generate the prefix.
				state.getCurrentLevelState().getTemplate().addEndTag((String)null, xmlTagLocalName, false);
			}
		}


		// since we're leaving this scope it is important to put the default value back.
		state.setDefaultValue(localDefaultValue);
	}
	
	/**
	 * This collects the text from the inner XML of a DOM Node list. It
	 * does it recursively so will be able to handle the simple case of text, as well as
	 * text nested inside other tags.
	 * 
	 * @param nodes   This is the Node List to be pulled apart.
	 * @param output  This is the accumulating buffer.
	 */
	private void accumulateText(NodeList nodes, StringBuffer output) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node nextChild = nodes.item(i);

			// Only the text is kept; all tag information is removed.
			if (nextChild.getNodeType() == Node.TEXT_NODE) {
				output.append(" ");
				output.append(nextChild.getNodeValue());
			} else if (nextChild.hasChildNodes()) {
				accumulateText( nextChild.getChildNodes(), output);
			}
		}		
	}

	private void handleSuppressionComments(XSDAnnotation annotation, ICMLevelState currentLevelState, StringBuilder xpath)
	throws ICMException {

if (annotation == null) {
return;
}

Properties p = ICMBuilderImpl.getAnnotationsAsProperties(annotation, logger);
ICMImplToWSDL wsdlCreator = new ICMImplToWSDL(annotation.getSchema(), parms);
int annotationNum = 1;
String currentCommentName = "com.ibm.cics.wsdl.properties.suppressedField" + annotationNum;

List<XSDParticle> suppressedFieldsList = new LinkedList<XSDParticle>();
List<Properties> suppressedFieldsPropertiesList = new LinkedList<Properties>();
// Stack of the suppressed structures (FR, ST) that nested suppressed fields are added to;
// an ER entry pops back to the enclosing structure.
List<XSDModelGroup> suppressedStructuralFields = new LinkedList<XSDModelGroup>();

while (p.containsKey(currentCommentName)) {
	String commentValue = p.getProperty(currentCommentName);
	
	XSDParticle suppressedParticle = null;
	XSDModelGroup newModelGroup = null;

	StringTokenizer st = new StringTokenizer(commentValue, ",=");
	String token = st.nextToken();

	if ("DE".equals(token)) {
		Properties props = new Properties();
		suppressedFieldsPropertiesList.add(props);
		suppressedParticle = wsdlCreator.createDataElementFromSuppressionString(st, props);
	} else if ("FR".equals(token)) {
		suppressedParticle = wsdlCreator.createFixedRepeatFromSuppressionString(st);
		newModelGroup = wsdlCreator.getCurrentModelGroup();
	} else if ("ST".equals(token)) {
		suppressedParticle = wsdlCreator.createStructuralFromSuppressionString();
		newModelGroup = wsdlCreator.getCurrentModelGroup();
	} else if ("ER".equals(token))
	{
		// end of a suppressed structure
		suppressedStructuralFields.remove( suppressedStructuralFields.size() - 1 );
	} else {
		throw new ICMRuntimeException("INTERNAL ERROR: bad suppression type " + token);
	}

	if (suppressedParticle != null) {
		if (suppressedStructuralFields.isEmpty()) {
			suppressedFieldsList.add(suppressedParticle);
		} else {
			XSDModelGroup parentStructure = suppressedStructuralFields.get(suppressedStructuralFields.size() - 1);
			parentStructure.getContents().add(suppressedParticle);
		}
	}
	if (newModelGroup != null)
	{
		// following suppressed fields are nested in this structure until its ER entry.
		suppressedStructuralFields.add(newModelGroup);
	}
	annotationNum++;
	currentCommentName = "com.ibm.cics.wsdl.properties.suppressedField" + annotationNum;
}

Iterator<XSDParticle> suppressedFieldsIt = suppressedFieldsList.iterator();
while (suppressedFieldsIt.hasNext()) {

	XSDParticle currentParticle = suppressedFieldsIt.next();

	// set up a state that marks the particle as a replacement for a suppressed element.
	ICMSchemaParsingState state = new ICMSchemaParsingState();
	state.setCurrentLevelState(currentLevelState);
	state.setTypeName("**filler**");
	state.setXpath(xpath);				
	state.setTotalChoices(-1);
	state.setThisChoice(-1);
	state.setReplacementForSuppressedElement(true);
	state.setOverRideProperties(suppressedFieldsPropertiesList);

	processParticle(currentParticle, state);
	
}

}

}
