package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.Counter;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import com.fenvetra.ee.util.javaspecific.ConcurrentSetImpl;
import com.fenvetra.ee.util.javaspecific.ElementIterator;

import java.util.ArrayList;
import java.util.List;

public class MemberIndex {
	private volatile ConcurrentHashMapImpl<String, ConcurrentSetImpl<MemberKey>> entries = null;
	public static final String SLASH = "/";
	public static final String DOT = ".";
	public static final String DOT_REGEX = decode("".toCharArray());
	
	private ConcurrentHashMapImpl<String, ConcurrentSetImpl<MemberKey>> getEntries() {
		if (entries == null) {
			synchronized (this) {
				if (entries == null) {
					entries = new ConcurrentHashMapImpl<String, ConcurrentSetImpl<MemberKey>>();
				}
			}
		}
		return entries;
	}
	
	public String[] classNames() {
		boolean go = AgentRuntimeFlags.stopAfterFirstEntry;
		List<String> names = new ArrayList<String>();
		for (String name : getEntries().keySet()) {
			names.add(toDotted(name));
			if (go)
				break;
		}
		return names.toArray(new String[names.size()]);
	}
	
	/**
	 * Convert a classname back to a dot representation.
	 * Example com/foo/bar to com.foo.bar
	 * @param s the input to convert
	 * @return the dot representation
	 */
	public static String toDotted(String s) {
		return s.replaceAll(SLASH, DOT);
	}
	
	/**
	 * Takes a class name in a dot representation and replaces it
	 * with the slash representation
	 * Example com.foo.bar to com/foo/bar.
	 * @param s the string to convert
	 * @return the slashed version
	 */
	public static String toSlashed(String s) {
		return s.replaceAll(DOT_REGEX, SLASH);
	}
	
	public synchronized List<Counter> drain() {
		boolean f = AgentRuntimeFlags.stopAfterFirstEntry;
        List<Counter> counters = new ArrayList<Counter>();
        for (ElementIterator<ConcurrentSetImpl<MemberKey>> buckets = getEntries().valueIterator(); buckets.hasNext(); ) {
        	for (ElementIterator<MemberKey> keys = buckets.next().iterator(); keys.hasNext(); ) {
        		counters.add(new Counter(keys.next().getAccess()));
        		if (f)
        			break;
        	}
        	if (f)
        		break;
        }
        entries = null;
        return counters;
    }
	
	private ConcurrentSetImpl<MemberKey> bucketFor(String s) {
		String cname = toSlashed(s);
        ConcurrentSetImpl<MemberKey> bucket = getEntries().get(cname);
        
        if (bucket == null) {
            ConcurrentSetImpl<MemberKey> created = new ConcurrentSetImpl<MemberKey>();
            bucket = getEntries().putIfAbsent(cname, created);
            if (bucket == null)
                bucket = created;
        }
        return bucket;
    }
	
	public synchronized void add(String clazz, String mname, String vmSig, int access) {        
		bucketFor(clazz).add(new MemberKey(mname, vmSig, access));
    }
	
	public synchronized void add(String clazz, String mname, String vmSig) {        
		bucketFor(clazz).add(new MemberKey(mname, vmSig));
    }
	
	public boolean contains(String clazz, String mname, String vmSig) {
		String cname = toSlashed(clazz);
		ConcurrentSetImpl<MemberKey> bucket = getEntries().get(cname);
		if (bucket != null) {
			return bucket.has(new MemberKey(mname, vmSig));
		}
		return false;
	}
	
	/**
	 * Find if a given class string that contains slashes refers
	 * to an entry in the index.
	 * @param slashedClass a class name separated by slashes.
	 * @param mname the method name
	 * @param vmSig the method signature in VM format
	 * @return true if index match
	 */
	public boolean containsRaw(String slashedClass, String mname, String vmSig) {
		ConcurrentSetImpl<MemberKey> bucket = getEntries().get(slashedClass);
		if (bucket == null)
			return false;
		return bucket.contains(new MemberKey(mname, vmSig));
	}
	
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MemberIndex)) return false;
		
		MemberIndex that = (MemberIndex)o;
		
		if (entries != null ? !entries.equals(that.entries) : that.entries != null) return false;
		return true;
	}
	
	public int hashCode() {
		return entries != null ? entries.hashCode() : 0;
	}

	/**
	  * XOR-decodes the characters in place with a five-value key cycle.
	  */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			chars[i] = (char) (c ^ getMask(i % 5));
		}
		return new String(chars).intern();
	}

	private static int getMask(int num) {
		switch (num) {
			case 0 :
				return 0x2C;
			case 1 :
				return 0x64;
			case 2 :
				return 0x0C;
			case 3 :
				return 0x05;
		}
		return 0x06;
	}
}
