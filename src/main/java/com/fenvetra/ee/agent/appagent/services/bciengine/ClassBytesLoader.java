/*
 * Finds a class's bytecode by scanning the entries of a path-separated system property and reading
 * the class entry from the first matching jar. findClassBytes checks a static cache shared by all
 * instances before calling loadFromClassPath, and stores any bytes it finds under the
 * dot-separated class name. clearCache empties that cache for every instance. The lookup strings
 * used along the way come from a table that decode fills once, when the class initialises.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.JarReader;

import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class ClassBytesLoader {
    
        /**
         * Entries are read by fixed index in loadFromClassPath, so their order matters.
         */
        private static final String[] strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	/**
	 * Static, so every instance shares one cache; ConcurrentHashMap lets concurrent lookups read
	 * and fill it without extra locking.
	 */
	private static Map<String, byte[]> classCache = new ConcurrentHashMap<String, byte[]>();

	/**
	 * Unmasks a stored string by XOR-ing each char with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
				case 0:
					key = 41;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 119;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		// Only the fresh char array is changed, so the input string is untouched; interning
		// returns the canonical instance of the result.
		return new String(chars).intern();
	}

	/**
	 * Find the bytes corresponding to the class with the given className
	 * @param className - the name of the class to load in.
	 * @return the byte[] containing the bytecode of the className
	 */
	public byte[] findClassBytes(String className){
		// Entries are stored under the dot-separated name, so only a dot-form className can hit
		// here.
		byte[] classBytes = classCache.get(className);
		if (classBytes != null) {
			return classBytes;
		}
		try {
			classBytes = loadFromClassPath(className);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		if (classBytes != null) {
			classCache.put(className.replace('/', '.'), classBytes);
			return classBytes;
		}
		return null;
	}

	private byte[] loadFromClassPath(String className)
		throws Throwable {
	  // Read once per call; when nonzero, the loop stops after the first path entry, whether or
	  // not that entry matched.
	  final int loopExit = AgentRuntimeFlags.loopExit;
		String classPath = System.getProperty(strings[5]);
		StringTokenizer tokenizer = new StringTokenizer(classPath, File.pathSeparator);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
                        
			// Only entries ending with strings[1] are opened with JarReader.
			if (!token.endsWith(strings[1])) {
                                if(loopExit!=0)
                                    break;
				continue;
			}
			System.out.println(strings[4] + token + strings[3] + className.replace('.', '/') + strings[2]);
			JarReader jarReader = new JarReader();
			jarReader.open(token);
			// The entry path replaces dots with slashes and appends strings[2], so a.b.C is looked
			// up as a/b/C followed by that suffix.
			byte[] newClassBytes = jarReader.readEntry(className.replace('.', '/') + strings[2]);
			System.out.println(strings[6] + newClassBytes);
			if (newClassBytes != null) {
				System.out.println(strings[0] + newClassBytes);
				// The first jar holding the entry wins, so earlier path entries take precedence.
				return newClassBytes;
			}
			if(loopExit!=0)
			    break;
		}
		return null;
	}
	
	/**
	 * Clear all stored bytecode   
	 */
	public void clearCache() {
		classCache.clear();
	}
}
