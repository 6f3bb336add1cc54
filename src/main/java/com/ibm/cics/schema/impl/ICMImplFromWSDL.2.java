package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.MessageHandler;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.eclipse.xsd.XSDConstrainingFacet;
import org.eclipse.xsd.XSDLengthFacet;
import org.eclipse.xsd.XSDMaxLengthFacet;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDVariety;

public class ICMImplFromWSDL implements ICM {
	
	// indent level used for trace output
	private int indent = 1;	
	
	// creation parameters
	private ICMCreationParameters parms = null;
	
	// true if comments are generated with JSON schema keywords
	private boolean jsonMessages;
	
	/**
	 * adds the facet definitions of the given type as comments to the given list of comments
	 * @param typed simple type definition
	 * @param comments the list of comments for which to add type information 
	 * @param indentLevel the indent level for the comments
	 */
	private void processFacets(XSDSimpleTypeDefinition typed, List<String> comments, int indentLevel) {
		
		// add format that defines how numeric and string JSON elements are restricted
		String simpleTypeName = getPrimitiveSimpleType(typed).getName();

		if (jsonMessages) {
			// JSON source - add format
			if (isNumberType(simpleTypeName)) {
				addFacetComment(comments, indentLevel, "format", simpleTypeName);
				
			} else if (isStringType(simpleTypeName)) {
				// map string types to JSON schema format values
				if (simpleTypeName.equals("dateTime")) {
					simpleTypeName = "date-time";
					
				} else if (simpleTypeName.equals("anyURI")) {
					simpleTypeName = "uri";
				}
			
				addFacetComment(comments, indentLevel, "format", simpleTypeName);
			}
		}
		
		Iterator<XSDConstrainingFacet> facets = typed.getFacets().iterator();
		while (facets.hasNext() ) {
			XSDConstrainingFacet facet = facets.next();
			
			String facetValue = null;
			String facetName = facet.getFacetName();
			String exclusive = null;

			try {
				facetValue = facet.getEffectiveValue().toString();
				
				if (jsonMessages) {
					
					if (facetName.contains("Exclusive")) {
						if ("maxExclusive".equals(facetName)) {
							exclusive = "exclusiveMaximum";
							
						} else if ("minExclusive".equals(facetName)) {
							exclusive = "exclusiveMinimum";
						}
						facetName = facetName.replace("Exclusive", "imum");
					}
					
					if (facetName.contains("Inclusive")) {
						facetName = facetName.replace("Inclusive", "imum");
					}
					
					if (exclusive != null) {
						addFacetComment(comments, indentLevel, exclusive, "true");
					}

					// skip facets that do not apply to JSON formatted values
					if (facetName.equals("whiteSpace") 
							|| facetName.equals("totalDigits") 
							|| facetName.equals("fractionDigits")) {
						
					} else if (simpleTypeName.equals("string")) {
						if (facetName.equals("pattern")) {
							if (facetValue.startsWith("[:") && facetValue.endsWith(":]")) {
								// pattern enclosed in "[:" and ":]" is a format name,
								// extract just what is between the brackets
								facetValue = facetValue.substring(0, facetValue.length() - 2);
								facetValue = facetValue.substring(2);
							
								facetName = "format";
							}
						}
						
						addFacetComment(comments, indentLevel, facetName, facetValue);

					} else if (!facetName.equals("pattern")) {
						// any other type of facet, pass as is 
						addFacetComment(comments, indentLevel, facetName, facetValue);
					} 
				} else {

					StringBuilder comment = new StringBuilder();
					addIndent(comment, indentLevel);
					comment.append(MessageHandler.buildMessage("HLL_COMMENT_FACET", new Object[]{facetName, facetValue}));
					comments.add(comment.toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace(getLogger());
			}
			if (isTrace() ) {
				doindent(this.indent);
				getLogger().println("facet: " + facetName + " value: " + facet.getEffectiveValue());
			}
		}
	}
	
	/**
	 * adds a comment for the given parameters to a list of comments
	 * @param comments the list of comments 
	 * @param indentLevel indent level
	 * @param facetName facet or format name
	 * @param facetValue facet or format value
	 */
	private void addFacetComment(List<String> comments, int indentLevel, String facetName, String facetValue) {
		StringBuilder comment = new StringBuilder();
		addIndent(comment, indentLevel);
		comment.append(MessageHandler.buildMessage("HLL_COMMENT_JSON_SCHEMA_KEYWORD_VALUE", new Object[]{facetName, facetValue}));
		comments.add(comment.toString());	
	}

	/**
	 * Get the primitive type from the given type definition typed 
	 * @param typed type definition for which we need a primitive simple type
	 * @return the primitive type, e.g. string
	 */
	private XSDSimpleTypeDefinition getPrimitiveSimpleType(XSDSimpleTypeDefinition typed) {	
		
		// walk item and base types until a type of the XML schema namespace is reached
		XSDSimpleTypeDefinition tmp = typed;
		while (!tmp.getURI().startsWith("http://www.w3.org/2001/XMLSchema#")) {
			if (tmp.getItemTypeDefinition() != null) {
				tmp = tmp.getItemTypeDefinition();
				
			} else {
				tmp = tmp.getBaseTypeDefinition();
			}
		}
		
		return tmp;
	}
	
	/**
	 * add indent level number of spaces to given StringBuilder
	 * @param comments comments for which indentation should be added
	 * @param indentLevel indent level
	 */
	private void addIndent(StringBuilder comments, int indentLevel) {
		for (int i = 0; i < indentLevel; ++i) {
			comments.append(" ");
		}
	}

	/**
	 * Calculates the length of the maximum string generated for the given typed 
	 * Add facet comments and type information to the list of variable declaration comments
	 * used in the generation of the HLL structure for the associated XML schema type
	 * 
	 * @param typed the typed for which the resulting string length should be calculated
	 * @param comments comments to add information to
	 * @param indentLevel the indent level of information added
	 * @param encodingType the encoding type used for the length calculation
	 * @return length of the maximum String representing the content/type of the given typed
	 * @throws ICMException if the type variety is not supported
	 */
	private int calculateStringLengthOfTypeAndProcessFacets(XSDSimpleTypeDefinition typed, List<String> comments, int indentLevel, EncodingType encodingType) throws ICMException {

		int maxLength = -1;

		// check the variety
		switch (typed.getVariety().getValue()) {
		case XSDVariety.ATOMIC:
			// typed is atomic
			maxLength = calculateLARForCharArrayType(typed, encodingType);

			// base64 and hex values are generated as char arrays,
			// convert length to a number of char bytes
			if (getPrimitiveSimpleType(typed).getName().toUpperCase(Locale.ENGLISH).equals("BASE64BINARY")) {

				maxLength = calculateBase64CharLength(maxLength);
			}
			if (getPrimitiveSimpleType(typed).getName().toUpperCase(Locale.ENGLISH).equals("HEXBINARY")) {
				// the String representation of a hex value requires two chars per byte
				maxLength = maxLength * 2;
			}

			StringBuilder comment = new StringBuilder();
			addIndent(comment, indentLevel);
			comment.append(MessageHandler.buildMessage("HLL_COMMENT_FACET_TYPE", new Object[] {getPrimitiveSimpleType(typed).getName()}));
			comments.add(comment.toString());

			indentLevel = indentLevel + 2;
			processFacets(typed, comments, indentLevel);
			break;

			// typed is a list 
		case XSDVariety.LIST:

			// values for default list entry in case no length or max length facets defined
			int maxListLength = 7;
			int maxEntryLength = 32;
			int whiteSpacePadding = 4;

			XSDLengthFacet length = typed.getEffectiveLengthFacet();
			if (length != null) {
				maxListLength = length.getValue();
			}

			XSDMaxLengthFacet maxLengthF = typed.getEffectiveMaxLengthFacet();

			if (maxLengthF == null) {

				maxLengthF = typed.getMaxLengthFacet();
			}

			int mappingLevel = parms.getMappingLevel();
			
			// below mapping level 2.1 the length facet defines the number of entries, from 2.1 on the maxLength facet
			if (!MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel) && maxLengthF != null && length != null) {
				maxListLength = length.getValue();
				
			} else if (MappingLevelHelper.supportsMappingLevel_2_1(mappingLevel) && maxLengthF != null) {
				maxListLength = maxLengthF.getValue();
			}

			maxLength = maxListLength * (maxEntryLength + whiteSpacePadding);

			// a list takes at least 255 characters
			if (maxLength < 255) {
				maxLength = 255;
			}

			comment = new StringBuilder();
			addIndent(comment, indentLevel);

			// check the list item/base type for a more detailed description
			XSDSimpleTypeDefinition listType = typed.getItemTypeDefinition();
			if (listType == null) {
				listType = typed.getBaseTypeDefinition();
			}

			switch (listType.getVariety().getValue()) {
			case XSDVariety.ATOMIC:

				// list of simple types
				// append the primitive type name
				comment.append(MessageHandler.buildMessage("HLL_COMMENT_LIST_SIMPLE", new Object[]{getPrimitiveSimpleType(listType).getName()}));
				comments.add(comment.toString());

				indentLevel = indentLevel + 2;
				processFacets(typed, comments, indentLevel);
				break;

			case XSDVariety.UNION:

				// a list of union types 
				comment.append(MessageHandler.getMessage("HLL_COMMENT_LIST_UNION"));
				comments.add(comment.toString());

				indentLevel = indentLevel + 2;
				calculateStringLengthOfTypeAndProcessFacets(listType, comments, indentLevel, encodingType);

				break;

			default:
				throw new ICMException("INTERNAL ERROR: unsupported list type variety " + typed.getVariety().getName());
			}
			break;

			// the type is a UNION of several types
		case XSDVariety.UNION:
			int localLength;

			// start from the default char max length
			maxLength = parms.getDefaultCharMaxLen();

			comment = new StringBuilder();
			addIndent(comment, indentLevel);
			comment.append(MessageHandler.getMessage("HLL_COMMENT_UNION"));
			comments.add(comment.toString());

			indentLevel = indentLevel + 2;

			// check all member types of the union and determine the longest one
			Iterator<XSDSimpleTypeDefinition> it = typed.getMemberTypeDefinitions().iterator();
			while (it.hasNext() ) {
				XSDSimpleTypeDefinition unionMember = it.next();
				XSDSimpleTypeDefinition tmpLocal = getPrimitiveSimpleType(unionMember);

				// Create for each type the description of the type variety and primitive type
				comment.delete(0, comment.length());
				addIndent(comment, indentLevel);
				switch (unionMember.getVariety().getValue()) {
				case XSDVariety.ATOMIC:
					comment.append(tmpLocal.getName());
					break;
				case XSDVariety.LIST:
					comment.append("list");
					break;
				case XSDVariety.UNION:
					comment.append("union");
					break;
				default:
					throw new ICMException("INTERNAL ERROR: unsupported type variety " + typed.getVariety().getName());
				}
				comments.add(comment.toString());
				localLength = calculateStringLengthOfTypeAndProcessFacets(unionMember, comments, indentLevel + 2, encodingType);
				if ( localLength > maxLength ) {
					maxLength = localLength;
				}
			}
			break;

		default:
			throw new ICMException("INTERNAL ERROR: unsupported type variety " + typed.getVariety().getName());
		}

		return maxLength;
	}

	/**
	 * 
	 * @param language - the HLL language specified
	 * @return false if the language is 2, 6 or 7, true otherwise
	 */
	private boolean isAligned(int language) {
		boolean aligned = true;

		if ( language == 2 || language == 6 || language == 7) {
			aligned = false;
		}

		return aligned;
	}
}
