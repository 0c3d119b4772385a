package com.jidesoft.utils;

// Stand-in for JIDE's commercial licence check com.jidesoft.utils.Lm. No licensed JIDE code is on
// the class path, so there is nothing to check.
public class Lm {
	private Lm() {
	}

	public static void verifyLicense(String companyName, String projectName, String licenseKey) {
	}
}
