/**
 * JAXB-bound classes of the CICS channel description document.
 */
@XmlSchema(namespace = "http://www.ibm.com/xmlns/prod/CICS/channel", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.xmlns.prod.cics.channel;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
