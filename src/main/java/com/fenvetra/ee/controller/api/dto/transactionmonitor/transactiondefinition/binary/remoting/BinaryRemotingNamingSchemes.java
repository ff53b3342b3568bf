/*
 * Maps binary remoting naming scheme types to their labels in a static map filled once when the
 * class loads. Lookups run both ways: typeForLabel scans the entries to turn a label into a type,
 * and labelOf converts a type name to the enum before reading its label.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.binary.remoting;

import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookups between binary remoting naming scheme types and their labels.
 */
public class BinaryRemotingNamingSchemes {

    static final private String label = "".intern();

	/**
	 * Maps each naming scheme type to its user visible label.
	 */
	static final private Map<BinaryRemotingNamingSchemeType, SchemeLabel> schemes = 
										new HashMap<BinaryRemotingNamingSchemeType, SchemeLabel>();
	static {	
		// The map holds only this one entry, so typeForLabel can return no other type.
		schemes.put(BinaryRemotingNamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME, 
				new SchemeLabel(label));
	}


	public static BinaryRemotingNamingSchemeType typeForLabel(String label) {
		for (BinaryRemotingNamingSchemeType type : BinaryRemotingNamingSchemes.schemes.keySet()) {
			SchemeLabel schemeLabel = BinaryRemotingNamingSchemes.schemes.get(type);
			// The stored label's equals is called with the argument, so a null argument matches
			// nothing and reaches the exception below.
			if (schemeLabel.label.equals(label)) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}

	public static String labelOf(String string) {
		BinaryRemotingNamingSchemeType schemeType = EnumUtil.toEnum(BinaryRemotingNamingSchemeType.class, string);
		// A type with no map entry gets null here, and reading its label then throws
		// NullPointerException.
		return BinaryRemotingNamingSchemes.schemes.get(schemeType).label;
	}
	
	static public String[] getValues() {
		return new String[0];
	}
}
