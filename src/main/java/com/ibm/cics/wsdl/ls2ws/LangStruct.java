package com.ibm.cics.wsdl.ls2ws;

import com.ibm.cics.gen.api.IBottomUpHelper;
import com.ibm.cics.gen.api.IPlatform;
import com.ibm.cics.schema.ICM;
import com.ibm.cics.schema.ICMBuilder;
import com.ibm.cics.schema.ICMCreationParameters;
import com.ibm.cics.schema.ICMException;
import com.ibm.cics.schema.ICMInputArrayEndDataType;
import com.ibm.cics.schema.ICMInputArrayStartDataType;
import com.ibm.cics.schema.ICMInputContainerDataType;
import com.ibm.cics.schema.ICMInputField;
import com.ibm.cics.schema.ICMInputSimpleDataType;
import com.ibm.cics.schema.ICMInputStructureEndDataType;
import com.ibm.cics.schema.ICMInputStructureStartDataType;
import com.ibm.cics.schema.ICMInterceptor;
import com.ibm.cics.schema.impl.Factory;
import com.ibm.cics.schema.utils.MessageHandler;
import com.ibm.cics.schema.utils.UniqueNameGenerator;
import com.ibm.cics.wsdl.CICSWSDLException;
import com.ibm.cics.wsdl.common.Logging;
import com.ibm.cics.wsdl.common.PDSAccessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * Base of the bottom-up parsers (LangStruct_Cobol, LangStruct_PL1, LangStruct_C).
 * Reads a language structure, hands the pre-processed text to the parser of the
 * subclass, and passes the parser's events on to an ICM built for the
 * language structure to WSDL direction.
 */
public abstract class LangStruct {

	/** Code page of a PDS member when PDSCP is not set */
	private static final String PDS_DEFAULT_CODEPAGE = "Cp037";

	/** Length of a PDS member record */
	private static final int PDS_RECORD_LENGTH = 80;

	/** Names the parsers give to fillers: FILLER, FILLER1, FILLER2 ... */
	private static final Pattern FILLER_PATTERN = Pattern.compile("FILLER[0-9]*", Pattern.CASE_INSENSITIVE);

	protected PrintStream log;

	/** The default strategy for variable length character data (CHAR-VARYING) */
	protected ICM.VaryingLength mappingStrategy = ICM.VaryingLength.NO_VARYING_STRATEGY;

	protected int mappingLevel = 0;

	protected boolean useHexFloat = true;

	protected boolean useAbstimeDates = false;

	/** The parameters of the tool */
	protected Properties props;

	protected IPlatform platform;

	protected ICM.XMLContentType msgType;

	private boolean isCaseSensitive;

	private ICM icm;

	private IBottomUpHelper agent;

	/** Greater than 0 while the events belong to a suppressed structure or array */
	private int suppressedDepth = 0;

	/** Name of the array just started; an entry of the same name is the same field */
	private String arrayFieldName = null;

	protected LangStruct(boolean isCaseSensitive, boolean useAbstimeDates) {
		this.isCaseSensitive = isCaseSensitive;
		this.useAbstimeDates = useAbstimeDates;
		this.log = Logging.getPrintStream();
	}

	/**
	 * Parses a pre-processed language structure and sends its events to the ICM.
	 * @param text the pre-processed lines of the language structure, concatenated.
	 * @param structureName the name of the structure to use (C and C++ only), may be null.
	 * @param fileName the file the structure came from, for messages.
	 */
	protected abstract void processLangStructure(String text, String structureName, String fileName) throws CICSWSDLException;

	/**
	 * Pre-processes one line of the language structure, e.g. keeps only the columns that count.
	 */
	protected abstract String preProcessLine(String line);

	/**
	 * Creates the ICM that the language structure is added to.
	 */
	public void createICM(ICM.XMLContentType msgType, String namespace, int lang, String name, int mappingLevel,
			boolean soap11, int charVaryingLimit, ICM.VaryingLength charVarying, int defaultCharMaxLength,
			int charMultiplier, boolean useHexFloat, int inlineMaxOccursLimit, boolean generatedForWSDL, int lang2,
			ICMInterceptor interceptor, boolean complexChannelBased, boolean useAbstimeDates,
			boolean dataTruncationSupported, boolean allowsContainers, Properties p, IPlatform platform)
			throws CICSWSDLException {

		this.msgType = msgType;
		this.mappingLevel = mappingLevel;
		this.mappingStrategy = charVarying;
		this.useHexFloat = useHexFloat;
		this.useAbstimeDates = useAbstimeDates;
		this.props = p;
		this.platform = platform;
		this.suppressedDepth = 0;
		this.arrayFieldName = null;

		try {
			ICMBuilder builder = Factory.createICMBuilderFromLanguageStructure(lang, log);
			ICMCreationParameters parms = builder.getICMCreationParameters();
			// the fields carry their own fraction digits, so no default is needed
			parms.populateParametersObject(name, ICM.BindingStyle.WRAPPED_STYLE, new QName(namespace, name), msgType,
					mappingLevel, soap11, charVaryingLimit, charVarying, defaultCharMaxLength, charMultiplier,
					useHexFloat, inlineMaxOccursLimit, generatedForWSDL, lang2, interceptor, complexChannelBased,
					false, useAbstimeDates, dataTruncationSupported, allowsContainers, p, 0, platform);
			icm = builder.createICM(parms);
		} catch (ICMException e) {
			throw wrap(e);
		} catch (IOException e) {
			CICSWSDLException newEx = new CICSWSDLException(e.getLocalizedMessage());
			newEx.initCause(e);
			throw newEx;
		}
	}

	/**
	 * Reads the language structure in member of pdslib and adds it to the ICM.
	 * @param pdslib the partitioned data set, or the directory when not usePDSFiles.
	 * @param member the member or file name.
	 * @param structureName the name of the structure to use (C and C++ only), may be null.
	 * @param pdscp the code page of the input, null for the default.
	 * @param agent the helper that decides on each field, may be null.
	 * @param usePDSFiles whether pdslib is a partitioned data set.
	 * @return the name of the file read.
	 */
	public String readLangStruct(String pdslib, String member, String structureName, String pdscp,
			IBottomUpHelper agent, boolean usePDSFiles) throws CICSWSDLException {
		String fileName;
		String text;
		if (usePDSFiles) {
			if (pdslib.endsWith("'")) {
				fileName = pdslib.substring(0, pdslib.length() - 1) + "(" + member + ")'";
			} else {
				fileName = pdslib + "(" + member + ")";
			}
			text = readPDSMember(fileName, pdscp);
		} else {
			fileName = pdslib + File.separator + member;
			text = readFile(fileName, pdscp);
		}
		process(text, structureName, fileName, agent);
		return fileName;
	}

	/**
	 * Reads the language structure in the file at location and adds it to the ICM.
	 */
	public void readLangStruct(String location, String structureName, String pdscp, IBottomUpHelper agent)
			throws CICSWSDLException {
		process(readFile(location, pdscp), structureName, location, agent);
	}

	private void process(String text, String structureName, String fileName, IBottomUpHelper agent)
			throws CICSWSDLException {
		this.agent = agent;
		log.println("Reading language structure " + fileName);
		processLangStructure(text, structureName, fileName);
	}

	/**
	 * Reads a text file, in pdscp or the default code page, through preProcessLine.
	 */
	private String readFile(String fileName, String pdscp) throws CICSWSDLException {
		File file = new File(fileName);
		if (!file.isFile() || !file.canRead()) {
			throw new CICSWSDLException(MessageHandler.buildMessage(MessageHandler.MSG_CANT_READ_FILE, new Object[] { fileName }));
		}
		StringBuilder text = new StringBuilder();
		try (InputStream in = new FileInputStream(file)) {
			InputStreamReader isr;
			if (pdscp != null && !pdscp.equals("")) {
				isr = new InputStreamReader(in, pdscp);
			} else {
				isr = new InputStreamReader(in);
			}
			BufferedReader reader = new BufferedReader(isr);
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(preProcessLine(line));
			}
		} catch (IOException e) {
			throw readError(fileName, e);
		}
		return text.toString();
	}

	/**
	 * Reads a PDS member: fixed 80-byte records in pdscp, or Cp037 by default.
	 */
	private String readPDSMember(String memberSpec, String pdscp) throws CICSWSDLException {
		if (!PDSAccessor.exists(memberSpec)) {
			throw new CICSWSDLException(MessageHandler.buildMessage(MessageHandler.MSG_PDS_READ_PROB, new Object[] { memberSpec }));
		}
		String codepage = PDS_DEFAULT_CODEPAGE;
		if (pdscp != null && !pdscp.equals("")) {
			codepage = pdscp;
		}
		StringBuilder text = new StringBuilder();
		try (InputStream in = PDSAccessor.getInputStreamForPDSMember(memberSpec)) {
			byte[] record = new byte[PDS_RECORD_LENGTH];
			int length;
			while ((length = in.readNBytes(record, 0, PDS_RECORD_LENGTH)) > 0) {
				text.append(preProcessLine(new String(record, 0, length, codepage)));
			}
		} catch (IOException e) {
			throw readError(memberSpec, e);
		}
		return text.toString();
	}

	private CICSWSDLException readError(String fileName, IOException e) {
		CICSWSDLException newEx = new CICSWSDLException(MessageHandler.buildMessage(MessageHandler.MSG_FILE_EXC,
				new Object[] { fileName, e.getLocalizedMessage() }));
		newEx.initCause(e);
		return newEx;
	}

	/**
	 * Turns a name of the language structure into a valid XML name that is unique in namesInScope,
	 * and adds it to namesInScope.
	 */
	public String ensureValidXMLString(String name, Set<String> namesInScope) throws CICSWSDLException {
		StringBuilder xmlName = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
				xmlName.append(c);
			} else {
				xmlName.append('_');
			}
		}
		if (xmlName.length() == 0 || !(Character.isLetter(xmlName.charAt(0)) || xmlName.charAt(0) == '_')) {
			xmlName.insert(0, 'X');
		}
		return UniqueNameGenerator.ensureUnique(namesInScope, xmlName.toString(), isCaseSensitive, mappingLevel, false).getName();
	}

	public void addDataElementEntry(ICMInputSimpleDataType field) throws CICSWSDLException {
		String declaredName = field.getOriginalFieldName();
		if (declaredName == null) {
			declaredName = field.getName();
		}
		startField(field, field.getName(), declaredName, field.getType(), false);
		try {
			icm.addDataElementEntry(field);
		} catch (ICMException e) {
			throw wrap(e);
		}
	}

	public void addContainer(ICMInputContainerDataType container) throws CICSWSDLException {
		arrayFieldName = null;
		try {
			icm.addContainerEntry(container);
		} catch (ICMException e) {
			throw wrap(e);
		}
	}

	public void addFixedRepeatEntry(ICMInputArrayStartDataType array) throws CICSWSDLException {
		startField(array, array.getName(), array.getName(), null, true);
		try {
			icm.addFixedRepeatEntry(array);
		} catch (ICMException e) {
			throw wrap(e);
		}
	}

	public void addEndRepeatEntry(ICMInputArrayEndDataType end) throws CICSWSDLException {
		endField(end);
		try {
			icm.addEndRepeatEntry(end);
		} catch (ICMException e) {
			throw wrap(e);
		}
	}

	public void sendStructStart(ICMInputStructureStartDataType structure) throws CICSWSDLException {
		if (structure.getType() == ICM.StructureType.STRUCTURE_STANDARD) {
			startField(structure, structure.getName(), structure.getName(), null, true);
		} else {
			// the structure of a container, not a field of the language structure
			arrayFieldName = null;
		}
		try {
			icm.sendStructStart(structure);
		} catch (ICMException e) {
			throw wrap(e);
		}
	}

	public void sendStructEnd(ICMInputStructureEndDataType end) throws CICSWSDLException {
		endField(end);
		try {
			icm.sendStructEnd(end);
		} catch (ICMException e) {
			throw wrap(e);
		}
	}

	/**
	 * Completes the ICM.
	 * @param fileName the language structure (or channel description) the ICM was built from.
	 * @return the completed ICM.
	 */
	public ICM completeICM(String fileName) throws CICSWSDLException {
		log.println("Completing the ICM for " + fileName);
		try {
			icm.completedICM();
		} catch (ICMException e) {
			throw wrap(e);
		} catch (IOException e) {
			throw readError(fileName, e);
		}
		return icm;
	}

	/**
	 * Decides whether a field (data element, or the start of a structure or array) is suppressed.
	 * Inside a suppressed structure or array everything is suppressed. Otherwise the agent,
	 * if any, decides: fillers are left to it, other suppression by the parser stays.
	 * A suppressed start suppresses everything up to its end.
	 */
	private void startField(ICMInputField field, String name, String declaredName, ICM.ICMDataType dataType,
			boolean isStart) {
		if (suppressedDepth > 0) {
			field.setSuppressed(true);
		} else if (agent != null) {
			boolean filler = field.isSuppressed() && FILLER_PATTERN.matcher(name).matches();
			boolean suppressed = field.isSuppressed() && !filler;
			if (!name.equals(arrayFieldName)) {
				MappingData md = new MappingData(declaredName, dataType, filler, suppressed);
				agent.processField(md);
				log.println("Processed field: " + md);
				suppressed = suppressed || md.isSuppressed();
			}
			// else the entry of the array just started, which the agent did not suppress
			field.setSuppressed(suppressed);
		}
		if (isStart && (suppressedDepth > 0 || field.isSuppressed())) {
			suppressedDepth++;
		}
		arrayFieldName = (field instanceof ICMInputArrayStartDataType && !field.isSuppressed()) ? name : null;
	}

	private void endField(ICMInputField end) {
		arrayFieldName = null;
		if (suppressedDepth > 0) {
			end.setSuppressed(true);
			suppressedDepth--;
		}
	}

	private CICSWSDLException wrap(ICMException e) {
		CICSWSDLException newEx;
		if (icm == null || icm.getMessages().length < 1) {
			newEx = new CICSWSDLException(e.getLocalizedMessage());
		} else {
			newEx = new CICSWSDLException(icm.getMessages());
		}
		newEx.initCause(e);
		return newEx;
	}
}
