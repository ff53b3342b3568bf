/*
 * Identifies an exit point by name, qualifier, exit type and an optional value, and serves as a
 * hash key. equals compares those four parts. The description defaults to text derived from the
 * type and stays outside identity. The hash is computed by each constructor and again by setValue,
 * because value is the only part that can change after construction. toString joins the parts
 * behind labels set up in the static initializer, and estimateLength adds the part lengths to a
 * fixed 30.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.util.collections.ObjectEquality;
import com.fenvetra.ee.util.EnumUtil;

public class ExitPointIdentity {

    private final String name;
    private final String qualifier;
    private final TransactionExitPointType type;
    private final String description;
    /**
     * This is the only mutable part of the identity; volatile means a value set by one thread is
     * seen by readers on other threads.
     */
    private volatile String value;
    /**
     * Every constructor and setValue keep this in step with the fields, so hashCode does no work
     * per call.
     */
    private int cachedHash;

    public ExitPointIdentity(String name, String qualifier,
			     TransactionExitPointType type) {
	this.name = name;
	this.qualifier = qualifier;
	this.type = type;
	// A null type leaves description null; otherwise EnumUtil derives it from the type.
	description = type == null ? null : EnumUtil.describe(type, type);
	cachedHash = computeHash();
    }

    /**
     * Uses the caller's description as given instead of deriving it from the type.
     */
    public ExitPointIdentity(String name, String qualifier,
			     TransactionExitPointType type, String description) {
	this.name = name;
	this.qualifier = qualifier;
	this.type = type;
	this.description = description;
	cachedHash = computeHash();
    }

    public ExitPointIdentity(String name, String value, String qualifier,
			     TransactionExitPointType type) {
	boolean toggle = AgentRuntimeFlags.toggle;
	this.name = name;
	this.qualifier = qualifier;
	this.type = type;
	description = type == null ? null : EnumUtil.describe(type, type);
	this.value = value;
	cachedHash = computeHash();
	if (AgentRuntimeFlags.constructedCount != 0)
	    AgentRuntimeFlags.toggle = !toggle;
    }

    public ExitPointIdentity(String name, String value, String qualifier,
			     TransactionExitPointType type, String description) {
	this.name = name;
	this.qualifier = qualifier;
	this.type = type;
	this.description = description;
	this.value = value;
	cachedHash = computeHash();
    }

    /**
     * Only name and value are set here, with qualifier and type null, so isValueOnly is true
     * whenever value is non-null.
     */
    public ExitPointIdentity(String name, String value) {
	this.name = name;
	qualifier = null;
	type = null;
	description = null;
	this.value = value;
	cachedHash = computeHash();
    }

    /**
     * Name is not checked, so an identity with a name and a value but no qualifier or type still
     * counts as value-only.
     */
    public boolean isValueOnly() {
	return value != null && qualifier == null && type == null;
    }

    public String getValue() {
	return value;
    }

    /**
     * Changing the value changes both equality and hash, so do not call this while the instance
     * sits in a hash set or serves as a map key, or lookups will miss it.
     */
    public void setValue(String value) {
	this.value = value;
	cachedHash = computeHash();
    }

    public String getName() {
	return name;
    }

    public String getQualifier() {
	return qualifier;
    }

    public TransactionExitPointType getType() {
	return type;
    }

    public String getDescription() {
	return description;
    }

    /**
     * Type is compared by reference, which is enough for enum constants. Description is ignored,
     * so two identities that differ only in description are equal.
     */
    public boolean equals(Object obj) {
	if (!(obj instanceof ExitPointIdentity))
	    return false;
	ExitPointIdentity exitObj = (ExitPointIdentity) obj;
	return ObjectEquality.areEqual(name, exitObj.getName())
		&& ObjectEquality.areEqual(qualifier, exitObj.qualifier)
		&& type == exitObj.type
		&& ObjectEquality.areEqual(value, exitObj.value);
    }

    public int hashCode() {
	return cachedHash;
    }

    /**
     * Starts at 17 and folds in name, then type, then qualifier, each only when non-null, with
     * multiplier 37; description is left out, matching equals. Example: name "a" (hash 97), all
     * else null gives 37 * 17 + 97 = 726.
     */
    private int computeHash() {
	int hash = 17;
	if (name != null)
	    hash = 37 * hash + name.hashCode();
	if (type != null)
	    hash = 37 * hash + EnumUtil.hashOf(type);
	if (qualifier != null)
	    hash = 37 * hash + qualifier.hashCode();
	if (value != null)
	    hash = 37 * computeValueHash();
	return hash;
    }

    private int computeValueHash() {
	return 37 * 17 + value.hashCode();
    }

    /**
     * Requires a non-null name, since it is dereferenced. Example: name "db", no type, qualifier
     * "q1" and value "v" give 30 + 2 + 0 + 2 + 1 = 35.
     */
    public int estimateLength() {
	int length = 30 + name.length()
		+ (type == null ? 0 : EnumUtil.describe(type, type).length())
		+ (qualifier == null ? 0 : qualifier.length());
	if (value != null)
	    length += value.length();
	return length;
    }

    // Decodes the XOR-encoded fragments used by toString.
    static {
	char[] chars = "".toCharArray();
	for (int i = 0, length = chars.length; i < length; i++)
	    chars[i] ^= i % 5 == 0 ? '+' : i % 5 == 1 ? 83 : i % 5 == 2 ? 85
		    : i % 5 == 3 ? '\n' : '\u0070';
	TYPE_LABEL = (new String(chars)).intern();
	chars = "".toCharArray();
	for (int i = 0, length = chars.length; i < length; i++)
	    chars[i] ^= i % 5 == 0 ? '+' : i % 5 == 1 ? 83 : i % 5 == 2 ? 85
		    : i % 5 == 3 ? '\n' : '\u0070';
	QUALIFIER_LABEL = (new String(chars)).intern();
	chars = "".toCharArray();
	for (int i = 0, length = chars.length; i < length; i++)
	    chars[i] ^= i % 5 == 0 ? '+' : i % 5 == 1 ? 83 : i % 5 == 2 ? 85
		    : i % 5 == 3 ? '\n' : '\u0070';
	NAME_LABEL = (new String(chars)).intern();
	chars = "".toCharArray();
	for (int i = 0, length = chars.length; i < length; i++)
	    chars[i] ^= i % 5 == 0 ? '+' : i % 5 == 1 ? 83 : i % 5 == 2 ? 85
		    : i % 5 == 3 ? '\n' : '\u0070';
	VALUE_LABEL = (new String(chars)).intern();
    }

    /**
     * Appends each part behind its label. A null value is left out, while a null type or qualifier
     * appears as the text "null".
     */
    public String toString() {
	boolean toggle = AgentRuntimeFlags.toggle;
	StringBuilder sb = new StringBuilder();
	sb.append(NAME_LABEL).append(name).append(VALUE_LABEL);
	if (value != null)
	    sb.append(value);
	sb.append(TYPE_LABEL).append(type).append(QUALIFIER_LABEL).append(qualifier)
		.append("");
	String text = sb.toString();
	if (toggle)
	    AgentRuntimeFlags.constructedCount++;
	return text;
    }

    private static final String TYPE_LABEL, QUALIFIER_LABEL, NAME_LABEL, VALUE_LABEL;
}
