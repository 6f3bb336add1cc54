/*
 * STAND-IN: members of a z/OS partitioned data set (PDS).
 * z/OS data sets cannot be had off z/OS, so this replacement keeps each member as a file in a
 * folder: the spec PDSLIB(MEMBER), or 'HLQ.LIB(MEMBER)' for a quoted PDSLIB, names the file
 * MEMBER in the folder PDSLIB (quotes dropped).
 */
package com.ibm.cics.wsdl.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDSAccessor {

	private static File memberFile(String memberSpec) {
		String spec = memberSpec.replace("'", "");
		int open = spec.lastIndexOf('(');
		if (open < 0 || !spec.endsWith(")")) {
			throw new IllegalArgumentException(memberSpec);
		}
		return new File(spec.substring(0, open), spec.substring(open + 1, spec.length() - 1));
	}

	public static boolean exists(String memberSpec) {
		return memberFile(memberSpec).exists();
	}

	public static InputStream getInputStreamForPDSMember(String memberSpec) throws IOException {
		return new FileInputStream(memberFile(memberSpec));
	}

	public static OutputStream getOutputStreamForPDSMember(String memberSpec) throws IOException {
		File member = memberFile(memberSpec);
		member.getParentFile().mkdirs();
		return new FileOutputStream(member);
	}
}
