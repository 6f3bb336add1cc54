package com.ibm.cics.schema.impl;

import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.utils.MappingLevelHelper;
import com.ibm.cics.schema.utils.UniqueNameGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Keeps track of the structure of the XML template for this group of entries.
 */
class ICMXMLTemplateHolder {
  
  final static String COPYRIGHT =
    "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2004, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
  
  /** SCCS ID */
  private final static String SCCSID
    = "@(#) ,COM2-201910171409 %I% %E% %U%";
  
  /** 
   * Collect together the template components generated, as opposed to 
   * the <code>template</code> which only contains a completed template.
   * <p>
   * The opening top-level tag is added only when the template is completed.
   * <p>
   * Once we reach level 0 of this template we end up with a complete template here.
   */
  private StringBuilder templatePart = null;
  
  /** Collect together the template components generated */
   private StringBuilder template = null;
  
  /** Keep track of the number of namespaces used */
  private int nameSpaceCounter = 0;
  /** Map of namespaces to prefixes used */
  private Map<String, String> nameSpacePrefixMap = null;  
  
  /** Keep track of our place in the logical tree */
  private int logicalLevel = 0;
  
  /** Keep track of the top level element */
  private String currentTopLevelNameSpace = null;
  private String currentTopLevelTag = null;
  private String currentTopLevelDfltNS = null;
  private QName currentTopLevelType = null;
  private String currentTopLevelTypePrefix = null;
  
  /** Whether the top-level tag needs a closing tag, this will only be false when the
   * template consists solely of a variable. In this case, the variable replaces the
   * whole element. */
  private boolean topLevelCloseTagNeeded = true;
  
  /** Keep track of the attribute references */
  private List<String> attributeLocationNames = new LinkedList<String>();
    
  /** Keep track of attribute references with values */
  private List<String> attributesWithValues = new LinkedList<String>();
  
  /** Keep track of the namespaces */
  private List<String> nameSpaces = new LinkedList<String>();
  
  /** Default namespace */
  private String currentDefaultNS = null;

  /** Mapping level */
  private int mappingLevel = -1;
  
  /** The variable names that have been used in this XML template */
  private Set<String> variableNames = null;
  
  /**
   * Constructs a new template holder.
   * @param mappingLevel the mapping level
   * @param currentDefaultNameSpace the default namespace inherited from the parent
   */
  protected ICMXMLTemplateHolder(int mappingLevel, String currentDefaultNameSpace) {
    this.templatePart = new StringBuilder();
    this.variableNames = new HashSet<String>();
    
    this.nameSpacePrefixMap = new HashMap<String, String>();

    this.template = new StringBuilder();
    
    this.mappingLevel = mappingLevel;
    this.nameSpaces.add(currentDefaultNameSpace);
  }
  
  /**
   * Add a start XML tag.
   * @param nameSpace The XML namespace
   * @param tag The XML tag itself
   * @param setInheritingNS false when the tag is unqualified i.e. does not inherit the default namespace
   * @param type the XSD type of the tag, or null
   */
  protected void addStartTag(String nameSpace, String tag, boolean setInheritingNS, QName type) {
    
    String prefix = null;
    
    // Read before the push, so this is the enclosing element's namespace.
    currentDefaultNS = nameSpaces.get(nameSpaces.size()-1);
    // The stack gets the given namespace even when a colon in the tag suppresses it below, so
    // getCurrentDefaultNameSpace still returns it.
    nameSpaces.add(nameSpace);    
    
    if (tag.indexOf(':') > -1) {
      nameSpace = null;  // suppress namespace - user put it in the tag
    }
    
    if (nameSpace != null && !setInheritingNS) {
      prefix = nameSpacePrefixMap.get(nameSpace);
      if (prefix == null) {
        nameSpaceCounter++;
        prefix = "ns" + nameSpaceCounter;
        nameSpacePrefixMap.put(nameSpace, prefix);
      }
    }
    
    // nested tags are written straight into the template part
    if (logicalLevel > 0) {
      templatePart.append("<");
      if (nameSpace != null && !setInheritingNS) {
        templatePart.append(prefix);
        templatePart.append(":");
        currentDefaultNS = null;
      }
      templatePart.append(tag);
      // An xmlns is written only for inheriting tags whose namespace differs from the enclosing
      // one. A null namespace under a non-null one gives xmlns="".
      if (setInheritingNS &&
          (currentDefaultNS == null && nameSpace != null ||
           currentDefaultNS != null && !currentDefaultNS.equals(nameSpace))) {
        templatePart.append(" xmlns=\"");
        if (nameSpace != null) {
          templatePart.append(nameSpace);
        }
        templatePart.append("\"");
      }
      templatePart.append(">");
      
    } else {
      // track the top-level namespace and tag
      currentTopLevelNameSpace = prefix;
      currentTopLevelTag = tag;
      currentTopLevelType = type;
      if (setInheritingNS) {
        currentTopLevelDfltNS = nameSpace;
      }
      if (type != null) {
        // Registering xsi here makes its xmlns:xsi declaration part of the top-level start tag at
        // close.
        addNamespace("http://www.w3.org/2001/XMLSchema-instance");
        currentTopLevelTypePrefix = addNamespace(type.getNamespaceURI());
      }
    }

    logicalLevel++;
  }

  /**
   * Add an end XML tag.
   * @param nameSpace The XML namespace
   * @param tag The XML tag itself
   * @param setInheritingNS false when the tag is unqualified i.e. does not inherit the default namespace
   */
  protected void addEndTag(String nameSpace, String tag, boolean setInheritingNS) throws ICMException {
    // Decrementing first means level 0 is reached by the end tag matching the top-level start tag.
    logicalLevel--;
    
    if (nameSpaces.size() > 0 ) {
      nameSpaces.remove(nameSpaces.size()-1);
    }
    
    String prefix = null;
    if (nameSpace != null && !setInheritingNS) {
      prefix = nameSpacePrefixMap.get(nameSpace);
      if (prefix == null) {
        // The prefix must come from the start tag or an attribute. The map is cleared at each
        // top-level close, so a namespace seen only in an earlier element is not found.
        throw new ICMException("INTERNAL ERROR: NameSpace '" + nameSpace +
                               "' unexpected in an '" + tag + "' end tag.");
      }
    }
    
    templatePart.append("</");
    if (nameSpace != null && !setInheritingNS) {
      templatePart.append(prefix);
      templatePart.append(":");
    }
    templatePart.append(tag);
    templatePart.append(">");

    // When we reach level 0 we can add the attributes and namespaces    
    if (logicalLevel == 0) {
      
      // False only when addVariable put a typed variable first. Its xsi:type text already ends
      // with the ">" that closes this start tag.
      if (topLevelCloseTagNeeded) {
        templatePart.insert(0, ">");
      }
      
      int offset = 0;
      
      Iterator<String> attributes = attributeLocationNames.iterator();
      while (attributes.hasNext()) {
        String attribute = attributes.next();
        String insert = "&" + attribute + ";";
        templatePart.insert(offset, insert);
        offset += insert.length();
      }
      
      attributes = attributesWithValues.iterator();
      while(attributes.hasNext()) {
        String str = attributes.next();
        templatePart.insert(offset, str);
      }

      
      Iterator<String> prefixes = nameSpacePrefixMap.keySet().iterator();
      while (prefixes.hasNext()) {
        String name = prefixes.next();
        String value = nameSpacePrefixMap.get(name);
        templatePart.insert(0, " xmlns:" + value + "=\"" + name + "\" ");
      }
      
      // Entry 0 is the default namespace passed to the constructor. Once start and end tags
      // balance, it is the only entry left.
      String defaultNSFromParentTemplate = nameSpaces.get(0);
      // A default xmlns is written only when the top-level default differs from the parent's. Both
      // being null means nothing is written.
      if ((defaultNSFromParentTemplate == null
           || !defaultNSFromParentTemplate.equals(currentTopLevelDfltNS))
          && (defaultNSFromParentTemplate != null
              || currentTopLevelDfltNS != null)) {
        if (currentTopLevelDfltNS != null) {
          templatePart.insert(0, " xmlns=\"" + currentTopLevelDfltNS
                              + "\"");
        } else if (!"SOAP-ENV:Body".equals(currentTopLevelTag)) {
          templatePart.insert(0, " xmlns=\"\"");
        }
      }
      
      if (currentTopLevelType != null) {
        // there is an XSD type for this tag
         templatePart.insert(0, " xsi:type=\"" + currentTopLevelTypePrefix + ":" + currentTopLevelType.getLocalPart() + "\"");
      }
      
      templatePart.insert(0, this.currentTopLevelTag);
      if (currentTopLevelNameSpace != null) {
        templatePart.insert(0, ":");
        templatePart.insert(0, this.currentTopLevelNameSpace);
      }
      templatePart.insert(0, "<");
      
      // reset all of the tracking
      currentTopLevelTag = null;
      currentTopLevelNameSpace = null;
      currentTopLevelDfltNS = null;
      // nameSpaceCounter is not reset, so the next top-level element keeps counting, e.g. ns3
      // after ns1 and ns2.
      nameSpacePrefixMap.clear();
      attributeLocationNames.clear();
      attributesWithValues.clear();
      topLevelCloseTagNeeded = true;
      
      // finish this template
      template.append(templatePart.toString());
      // Emptying the part makes the next addAttribute see no ">" again, so its attributes are held
      // for the next deferred start tag.
      templatePart.delete(0, templatePart.length());
    }
  }

  /**
   * Add a namespace.
   * @param nameSpace The namespace
   * @return String the prefix generated for this namespace.
   */
  private String addNamespace(String nameSpace) {
    String prefixTmp = nameSpacePrefixMap.get(nameSpace);
    if (prefixTmp == null) {
      // The fixed xsi and cics prefixes do not use the counter, so generated names stay ns1, ns2
      // and so on.
      if ("http://www.w3.org/2001/XMLSchema-instance".equals(nameSpace)) {
        prefixTmp = "xsi";
      } else if ("http://www.ibm.com/xmlns/prod/CICS/channel-instance".equals(nameSpace)) {
        prefixTmp = "cics";
      } else {
        nameSpaceCounter++;
        prefixTmp = "ns" + nameSpaceCounter;
      }
      nameSpacePrefixMap.put(nameSpace, prefixTmp);
    }
    return prefixTmp;
  }

  /**
   * Add an attribute to the template.
   * @param attributeName Name of the attribute
   * @param nameSpace The XML namespace of the attribute
   * @param prefix String buffer set to the attribute prefix (without a ":")
   * @return String the unique variable name used for the attribute
   */
  protected String addAttribute(String attributeName, String nameSpace, StringBuilder prefix) {
    
    // Cleared first so the caller reads an empty prefix when nameSpace is null.
    prefix.setLength(0);

    String variableName = getLocationName(attributeName);
    
    String prefixTmp = null;
    if (nameSpace != null) {
      prefixTmp = addNamespace(nameSpace);
      prefix.append(prefixTmp);
    }
    
    /* See if we're on the start tag. Under newly formed XML there will be no '>' 
       when on the start attribute. If we are, just store the attribute because
       this will go into the start tag in chronological, i.e. template, order.
       Otherwise, insert the attribute before the last '>' we find in the template.
       This would be wrong in all generality but we expect there always to be a well-formed
       XML tag between.
     */
    if (templatePart.indexOf(">") == -1) {
      attributeLocationNames.add(variableName);
    } else {
      int l;
      // Ends because the check above found at least one '>'.
      for (l = templatePart.length()-1; templatePart.charAt(l) != '>'; l--);
      templatePart.insert(l, "&" + variableName + ";");
    }
    return variableName;
  }

  /**
   * Add an attribute with a fixed value to the template.
   * @param attributeName Name of the attribute
   * @param nameSpace The XML namespace of the attribute
   * @param value the attribute value
   */
  protected void addAttributeWithValue(String attributeName, String nameSpace, String value) {
        
    String prefixTmp = null;
    if (nameSpace != null) {
      prefixTmp = addNamespace(nameSpace);
    }
    
    String attrWithValue = attributeName + "=\"" + value + "\"";
    if (prefixTmp != null) {
      attrWithValue = prefixTmp + ":" + attrWithValue;     
    }
    
    attrWithValue = " " + attrWithValue;    
    
    /* See if we're on the start tag. Under newly formed XML there will be no '>' 
       when on the start attribute. If we are, just store the attribute because
       this will go into the start tag in chronological, i.e. template, order.
       Otherwise, insert the attribute before the last '>' we find in the template.
       This would be wrong in all generality but we expect there always to be a well-formed
       XML tag between.
     */
    if (templatePart.indexOf(">") == -1) {
      attributesWithValues.add(attrWithValue);
    } else {
      int l;
      for (l = templatePart.length()-1; templatePart.charAt(l) != '>'; l--);
      templatePart.insert(l, attrWithValue);
    }
  }

  /**
   * Add an variable to the template.
   * @param typeNameSpace the XML namespace for the given inline type def
   * @param type the xsi:type name
   * @param variableName Name of the variable
   * @return the unique variable name used
   */
  protected String addVariable(String typeNameSpace, String type, String variableName) {
    
    if (typeNameSpace != null && type != null) {
      // With a tag open, its closing ">" is dropped so xsi:type can go inside it, and the ">" is
      // written again after the type.
      if (templatePart.length() != 0) {
        templatePart.deleteCharAt(templatePart.length()-1); // remove the ">"        
      } else {
        // An empty part means the variable stands for the whole top-level element.
        topLevelCloseTagNeeded = false;
      }
      templatePart.append(" xsi:type=\"" + nameSpacePrefixMap.get(typeNameSpace)
                          + ":" + type + "\">");
    }
    
    variableName = getLocationName(variableName);
    
    templatePart.append("&");
    templatePart.append(variableName);
    templatePart.append(";");
    
    return variableName;
  }
  
  /**
   * Names are made unique across every variable and attribute in this holder. The last flag is
   * true only for mapping level 2 and above.
   */
  private String getLocationName(String candidateName) {
    
    if (MappingLevelHelper.supportsMappingLevel_2(this.mappingLevel)) {
      return UniqueNameGenerator.ensureUnique(variableNames, candidateName,
                                              true,
                                              this.mappingLevel,
                                              true).getName();
    } else {
      return UniqueNameGenerator.ensureUnique(variableNames, candidateName,
                                              true,
                                              this.mappingLevel,
                                              false).getName();
    }    
  }
  
  /**
   * Return the template as a String.
   * @return String representing the full template 
   */
  @Override
  public String toString() {
    // Until a top-level element is completed, the in-progress part is returned.
    if (template == null || template.toString().equals("")) { 
      return templatePart.toString();
    } else {
      return template.toString();
    }
  }
  
  /**
   * @return the current default (most closely nested) namespace
   */
  protected String getCurrentDefaultNameSpace() {
    // After all end tags are added, this is the default namespace inherited from the parent.
    return nameSpaces.get(nameSpaces.size()-1);
  }
  
  /**
   * @return true if there is a type definition for the top level tag
   */
  protected boolean containsTypeInfo() {
    if (currentTopLevelType != null) {
      return true;
    } else {
      return false;
    }
  }
}
