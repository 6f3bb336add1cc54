package com.ibm.cics.schema.utils;

import java.util.Locale;
import java.util.Set;

/*
 * This is used for ensuring unique names in a schema, i.e. if you might have elements with the same name in different namespaces
 */
public class UniqueNameGenerator {
	static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor 5655-Y04 (c) Copyright Example Vendor 2004, 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	@SuppressWarnings("unused")
	private static final String SCCSID = "@(#) ,copysent-20130820-1407 %I% %E% %U%";

	public final static boolean CASE_SENSITIVE = true;
	public final static boolean NOT_CASE_SENSITIVE = false;
	public final static boolean OPTIMISED_NAMES = true;
	public final static boolean HUMAN_READABLE_NAMES = false;
	public final static boolean NO_REUSE_OF_NAME = true;
	public final static boolean ALLOW_REUSE_OF_NAME = false;

	private static final char XPATH_NAME_MARKER = '\u0000';
	private static final char XPATH_RESERVED_MARKER = '\u0001';

	/*
	 * The seed will be ensured to be unique within the set of all names. If the name already exists in the set,
	 * then a number is appended to the seed until it is unique. By default (NO_REUSE_OF_NAME) the resulting
	 * name is added to the set.
	 */

	public static UniqueName ensureUnique(Set<String> allNames, String seed, boolean isCaseSensitive, int mappingLevel, boolean optimisation) {
		return ensureUnique(allNames, seed, isCaseSensitive, mappingLevel, optimisation, NO_REUSE_OF_NAME);
	}

	public static UniqueName ensureUnique(Set<String> allNames, String seed, boolean isCaseSensitive, int mappingLevel, boolean optimisation, boolean reserve) {

		if (!optimisation) {
			return ensureUniqueHumanReadable( allNames, seed, isCaseSensitive, mappingLevel, reserve);
		}

		return ensureUniqueOptimised(allNames, isCaseSensitive, mappingLevel, reserve);

	}

	/*
	 * As above; in addition the name given is recorded against the xpath of the item named, so that when
	 * the same xpath is named again (e.g. once while its contents are processed and once when it is
	 * completed) it gets the same name again rather than a suffixed one, unless another item has taken
	 * that name in the meantime.
	 */
	public static UniqueName ensureUnique(Set<String> allNames, String seed, boolean isCaseSensitive, int mappingLevel, boolean optimisation, boolean reserve, String xpath) {
		if (xpath == null) {
			return ensureUnique(allNames, seed, isCaseSensitive, mappingLevel, optimisation, reserve);
		}

		// the names recorded for xpaths are held in the set itself, as entries that cannot be names
		String xpathKey = XPATH_NAME_MARKER + xpath + XPATH_NAME_MARKER;
		String reservedKey = XPATH_RESERVED_MARKER + xpath;
		String recorded = null;
		for (String entry : allNames) {
			if (entry.startsWith(xpathKey)) {
				recorded = entry.substring(xpathKey.length());
				break;
			}
		}

		if (recorded != null) {
			String reservedName = isCaseSensitive ? recorded : recorded.toUpperCase(Locale.ENGLISH);
			if (!reserve || allNames.contains(reservedKey)) {
				return new UniqueName(recorded, !recorded.equals(seed));
			}
			if (!allNames.contains(reservedName)) {
				allNames.add(reservedName);
				allNames.add(reservedKey);
				return new UniqueName(recorded, !recorded.equals(seed));
			}
			// taken by another item since: name it afresh
			allNames.remove(xpathKey + recorded);
		}

		UniqueName uniqueName = ensureUnique(allNames, seed, isCaseSensitive, mappingLevel, optimisation, reserve);
		allNames.add(xpathKey + uniqueName.getName());
		if (reserve) {
			allNames.add(reservedKey);
		}
		return uniqueName;
	}

	private static UniqueName ensureUniqueHumanReadable(Set<String> allNames, String seed, boolean isCaseSensitive, int mappingLevel, boolean reserve) {
		String localNameOrig = seed;
		//localName to be used internally - may need converting to uppercase
		if (!isCaseSensitive) {
			localNameOrig = localNameOrig.toUpperCase(Locale.ENGLISH);
		}

		String localName = localNameOrig;
		int i = 1;

		if (MappingLevelHelper.supportsMappingLevel_2_2(mappingLevel)) {
			//from mapping level 2.2 the numeric suffix starts at 2
			i = 2;
		}
		boolean changed = false;
		while (allNames.contains(localName)) {
			if (localNameOrig.length() > 1 && (i == 100 || i == 1000)) {
				localNameOrig = localNameOrig.substring(0, localNameOrig.length()-1);
				seed = seed.substring(0, seed.length()-1);
			}
			if (!isCaseSensitive) {
				localName = localNameOrig + i;
			} else {
				localName = seed + i;
			}
			changed = true;
			i++;
		}

		UniqueName returnStruc = null;

		if (!changed) {
			localName = seed;
			returnStruc = new UniqueName(localName,false);
		} else {
			if (!MappingLevelHelper.requiresMappingLevel_1(mappingLevel)) {
				//keep the seed's original case, with the last suffix tried
				localName = seed + (i-1);
			}
			returnStruc = new UniqueName(localName,true);
		}

		if (reserve) {
			if (isCaseSensitive) {
				allNames.add(localName);
			} else {
				allNames.add(localName.toUpperCase(Locale.ENGLISH));
			}
		}

		return returnStruc;
	}

	private static UniqueName ensureUniqueOptimised(Set<String> allNames, boolean isCaseSensitive, int mappingLevel, boolean reserve) {
		int currentCandidate = allNames.size();

		// single letter A-Z chosen from the number of names so far
		char newCandidate = (char) (currentCandidate % 26 + 65);

		return ensureUniqueHumanReadable(allNames, Character.toString(newCandidate), isCaseSensitive, mappingLevel, reserve);
	}


	public static class UniqueName {
		String name = null;
		boolean nameClash = false;
		public UniqueName(String name, boolean nameClash) {
			this.name = name;
			this.nameClash = nameClash;
		}

		public String getName() {
			return name;
		}

		public boolean getNameClash() {
			return nameClash;
		}
	}
}
