/*
 * Builds an ICM entry by entry, as a language structure parser does, writes it with toByteArray,
 * reads the bytes back through ICMImplFromWSBind, and checks that both sides give the same entry
 * list. The structure CUST holds a 20-character NAME, a fixed array of three SCORES and a variable
 * array of one to five PHONES. Each array start is followed by its element and closed with
 * addEndRepeatEntry, and sendStructEnd and completedICM come last. describe turns each entry into
 * a short string, so the two lists can be compared with equals and searched with contains.
 */
package com.ibm.cics.schema.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import com.ibm.cics.schema.ICMFixedRepeatEntry;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMVariableRepeatEntry;
import com.ibm.cics.schema.util.CodePageHelper;

/**
 * A structure sent to ICMImplToWSDL as a language structure parser sends it, written with
 * toByteArray and read back through ICMImplFromWSBind.
 */
public class IcmRoundTripTest {

	@Test
	public void structureKeepsItsEntries() throws Exception {
		Properties props = new Properties();
		props.setProperty("INTERNAL_TOOLNAME", "DFHLS2WS");
		// No schema path is given here; the builder is made for language structure input, and its
		// messages are thrown away.
		ICMBuilder builder = Factory.createICMBuilderFromLanguageStructure(1, new PrintStream(OutputStream.nullOutputStream()));
		ICMCreationParameters parms = builder.getICMCreationParameters();
		parms.populateParametersObject("CUST", ICM.BindingStyle.WRAPPED_STYLE, new QName("http://example.org/cust", "CUST"),
				ICM.XMLContentType.SOAP_REQUEST, 8, true, 32767, ICM.VaryingLength.FIXED_LENGTH_ARRAY, 255, 1, true, 1,
				true, 1, null, false, false, false, false, true, props, 0, null);
		ICM icm = builder.createICM(parms);

		icm.sendStructStart(Factory.createICMStructureStartDataType("CUST", ICM.StructureType.STRUCTURE_STANDARD));
		icm.addDataElementEntry(field("NAME", ICM.ICMDataType.CHAR_ARRAY, 20));
		// The two-argument array start gives a fixed count; the expected output shows it as FIXED
		// 3.
		icm.addFixedRepeatEntry(Factory.createICMArrayStartDataType("SCORES", 3));
		icm.addDataElementEntry(field("SCORES", ICM.ICMDataType.SHORT, 0));
		icm.addEndRepeatEntry(Factory.createICMArrayEndDataType());
		// The form with a lower and an upper bound becomes a variable repeat; the expected output
		// shows it as VARIABLE 1..5.
		icm.addFixedRepeatEntry(Factory.createICMArrayStartDataType("PHONES", 1, 5, false));
		icm.addDataElementEntry(field("PHONES", ICM.ICMDataType.CHAR_ARRAY, 10));
		icm.addEndRepeatEntry(Factory.createICMArrayEndDataType());
		icm.sendStructEnd(Factory.createICMStructureEndDataType());
		icm.completedICM();

		List<String> written = describe(icm.getContents());
		// The serialized bytes are read from offset 0 using the default code page.
		List<String> readBack = describe(new ICMImplFromWSBind(icm.toByteArray(), 0, CodePageHelper.getDefaultCodePage(), true).getContents());

		// Comparing the whole lists shows that the round trip neither drops nor reorders any
		// entry.
		assertEquals(written, readBack);
		String entries = String.join(",", readBack);
		// Each array comes back as two nested repeats. SCORES is FIXED 3 around FIXED 1 around the
		// element, and PHONES is VARIABLE 1..5 around FIXED 1, each closed by two ENDs. describe
		// writes every other entry as its type enum, so contains matches only this run.
		assertTrue(entries.contains("NAME CHAR_ARRAY 20,FIXED 3,FIXED 1,SCORES SHORT 0,END,END,VARIABLE 1..5,FIXED 1,PHONES CHAR_ARRAY 10,END,END"), entries);
	}

	/**
	 * Sets the length to the given value and the original field name to the same name. SHORT is
	 * passed a length of 0, which is what the expected description reads back.
	 */
	private static ICMInputSimpleDataType field(String name, ICM.ICMDataType type, int lar) {
		ICMInputSimpleDataType field = Factory.createICMSimpleDataType(name, type);
		field.setLar(lar);
		field.setOriginalFieldName(name);
		return field;
	}

	/**
	 * The variable check comes before the fixed one, so an entry that matches both types is
	 * reported as VARIABLE.
	 */
	private static List<String> describe(List<ICMEntry> entries) {
		List<String> out = new ArrayList<String>();
		for (ICMEntry entry : entries) {
			if (entry instanceof ICMDataElementEntry) {
				ICMDataElementEntry field = (ICMDataElementEntry) entry;
				out.add(field.getLocalName() + " " + field.getDataTypeEnum() + " " + field.getLAR());
			} else if (entry instanceof ICMVariableRepeatEntry) {
				ICMVariableRepeatEntry repeat = (ICMVariableRepeatEntry) entry;
				out.add("VARIABLE " + repeat.getMinOccurance() + ".." + repeat.getMaxOccurance());
			} else if (entry instanceof ICMFixedRepeatEntry) {
				out.add("FIXED " + ((ICMFixedRepeatEntry) entry).getOccurances());
			} else if (entry instanceof ICMEndRepeatEntry) {
				out.add("END");
			} else {
				// Any other kind of entry is written only as its type enum, with no name or
				// length.
				out.add(entry.getTypeEnum().toString());
			}
		}
		return out;
	}
}
