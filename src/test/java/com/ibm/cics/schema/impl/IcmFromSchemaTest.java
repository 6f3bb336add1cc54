/*
 * Builds an ICM from one global element of a schema resource, as DFHSC2LS would, and flattens its
 * entries into strings so that one list comparison checks the whole layout. The builder is created
 * from the schema path, its creation parameters are filled, the ICM is created, the element
 * declaration is added, and getContents is read only after completedICM. Each data element is
 * written as name, type and length, each repeat as its type, structure name and occurrence range,
 * and each end of a repeat as END.
 */
package com.ibm.cics.schema.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMBuilder;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMDataElementEntry;
import com.ibm.cics.schema.ICMEndRepeatEntry;
import com.ibm.cics.schema.ICMEntry;
import com.ibm.cics.schema.ICMRepeatEntry;

/**
 * A global element of an XML schema becomes an ICM through the builder that DFHSC2LS and
 * DFHWS2LS use (ICMImplFromWSDL).
 */
public class IcmFromSchemaTest {

	@Test
	public void elementBecomesICM() throws Exception {
		File schema = new File(getClass().getResource("/icm-from-schema/customer.xsd").toURI());
		Properties props = new Properties();
		props.setProperty("INTERNAL_TOOLNAME", "DFHSC2LS");
		// Builder output goes to a PrintStream over OutputStream.nullOutputStream, so any messages
		// it prints are thrown away.
		ICMBuilder builder = Factory.createICMBuilderFromWSDL(schema.getPath(), 1, new PrintStream(OutputStream.nullOutputStream()));
		ICMCreationParameters parms = builder.getICMCreationParameters();
		// The arguments are positional; the properties passed here carry only INTERNAL_TOOLNAME
		// set to DFHSC2LS.
		parms.populateParametersObject("customer", ICM.BindingStyle.DOCUMENT_STYLE, new QName("", ""),
				ICM.XMLContentType.XML_ELEMENT, 0, true, 32767, ICM.VaryingLength.NO_VARYING_STRATEGY, 255, 1, true, 1,
				false, 1, null, false, false, false, false, true, props, 3, null);
		ICM icm = builder.createICM(parms);
		// The element is found by namespace and local name, and it becomes the outermost entry of
		// the expected list: a fixed repeat named customer, occurring 1..1.
		icm.addElementDeclaration(null, null, new QName("http://example.org/cust", "customer"), true);
		icm.completedICM();

		List<String> entries = new ArrayList<String>();
		for (ICMEntry entry : icm.getContents()) {
			if (entry instanceof ICMDataElementEntry) {
				ICMDataElementEntry field = (ICMDataElementEntry) entry;
				entries.add(field.getLocalName() + " " + field.getDataTypeEnum() + " " + field.getLAR());
			} else if (entry instanceof ICMRepeatEntry) {
				ICMRepeatEntry repeat = (ICMRepeatEntry) entry;
				entries.add(entry.getTypeEnum() + " " + repeat.getStructureName() + " " + repeat.getMinOccurance() + ".." + repeat.getMaxOccurance());
			} else if (entry instanceof ICMEndRepeatEntry) {
				entries.add("END");
			}
		}
		// Repeats nest and each opening has its own END. The variable repeats phone 1..3 and note
		// 0..1 each wrap one character field and close with END. The last END closes customer,
		// which holds name with length 20 and age as INT with length 0, so the list has three
		// openings and three ENDs.
		assertEquals(List.of("FIXED_REPEAT_RECORD_TYPE customer 1..1", "name CHAR_ARRAY 20", "age INT 0",
				"VARIABLE_REPEAT_RECORD_TYPE phone 1..3", "phone CHAR_ARRAY 255", "END",
				"VARIABLE_REPEAT_RECORD_TYPE note 0..1", "note CHAR_ARRAY 255", "END", "END"), entries);
	}
}
