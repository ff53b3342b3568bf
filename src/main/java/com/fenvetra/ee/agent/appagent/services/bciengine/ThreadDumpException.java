/*
 * A checked exception that formats a DumpReason into its message and holds a Thread so the
 * thread's stack can be captured when the error is logged. logError writes getThreadDump's text to
 * the given logger and then clears the thread reference. After that, getThreadDump returns only
 * the fallback text. All message text comes from a four-entry string table decoded when the class
 * loads.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.StackTraceUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ThreadDumpException extends Exception {

	/**
	 * Not final, so that logError can clear it after the dump has been written.
	 */
	private Thread thread;

	public ThreadDumpException(DumpReason reason, Thread thread) {
		// The reason is formatted into strings[0], so that entry controls the exception message.
		super(String.format(strings[0], reason));
		this.thread = thread;
	}

	public void logError(Logger logger) {
	    
		// The dump is built before the reference is cleared, so a second call to logError logs
		// only the fallback text.
		logger.error(getThreadDump());
		
		// drop the thread reference once it has been logged
		thread = null;
	}

	/**
	 * @return the id, name and stack trace of the thread, or a fallback text
	 */
	public String getThreadDump() {
		StringBuilder dump = null;
		// strings[2] is preset as the result, which covers the case where no thread is held.
		String result = strings[2];

		if (thread != null) {
			// Any Throwable, including Errors, raised while reading the thread or formatting its
			// stack is caught and reported through strings[1], so this method does not throw for
			// those.
			try {
				dump = new StringBuilder();
				// strings[3] receives the thread id first and the name second; reordering the
				// arguments or that entry breaks the header.
				dump.append(String.format(strings[3], thread.getId(), thread.getName()));
				// The stack is read now, at dump time, so it shows where the thread is when
				// logged, not where it was when the exception was created.
				dump.append(StackTraceUtils.format(thread.getStackTrace()));
				result = dump.toString();
			} catch (Throwable t) {
				result = String.format(strings[1], t);
			}
		}

		return result;
	}

	/**
	 * The entries are used as follows: 0 is the exception message, 1 is the failure text, 2 is the
	 * no-thread fallback, and 3 is the id/name header.
	 */
	private static final String[] strings;
	// decode the string table
	static {
		// Each entry is decoded by XORing each char with one of five keys picked by its index
		// modulo 5 (index 4 uses the default 0x7F key), then interned.
		String[] decodedStrings = new String[4];
		StringBuilder decodedString = null;
		char[] byteArray = "".toCharArray();
		char decodingKey;
		int byteArrayLength = byteArray.length;
		for (int iter = 0; iter < byteArrayLength; ++iter) {
			decodingKey = byteArray[iter];
			switch (iter % 5) {
			case 0:
				decodingKey ^= 'F';
				break;
			case 1:
				decodingKey ^= '\013';
				break;
			case 2:
				decodingKey ^= '\001';
				break;
			case 3:
				decodingKey = ((char) (decodingKey ^ '\034'));
				break;
			default:
				decodingKey = ((char) (decodingKey ^ 0x7F));
			}
			byteArray[iter] = decodingKey;
		}
		decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[0] = decodedString.toString().intern();
		// The buffer and length are reused for the next entry, and the length is re-read for each
		// new source string.
		byteArray = "".toCharArray();
		byteArrayLength = byteArray.length;
		for (int iter = 0; iter < byteArrayLength; ++iter) {
			decodingKey = byteArray[iter];
			switch (iter % 5) {
			case 0:
				decodingKey ^= 'F';
				break;
			case 1:
				decodingKey ^= '\013';
				break;
			case 2:
				decodingKey ^= '\001';
				break;
			case 3:
				decodingKey = ((char) (decodingKey ^ '\034'));
				break;
			default:
				decodingKey = ((char) (decodingKey ^ 0x7F));
			}
			byteArray[iter] = decodingKey;
		}
		decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[1] = decodedString.toString().intern();

		byteArray = "".toCharArray();
		byteArrayLength = byteArray.length;
		for (int iter = 0; iter < byteArrayLength; ++iter) {
			decodingKey = byteArray[iter];
			switch (iter % 5) {
			case 0:
				decodingKey ^= 'F';
				break;
			case 1:
				decodingKey ^= '\013';
				break;
			case 2:
				decodingKey ^= '\001';
				break;
			case 3:
				decodingKey = ((char) (decodingKey ^ '\034'));
				break;
			default:
				decodingKey = ((char) (decodingKey ^ 0x7F));
			}
			byteArray[iter] = decodingKey;
		}
		decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[2] = decodedString.toString().intern();

		byteArray = "".toCharArray();
		byteArrayLength = byteArray.length;
		for (int iter = 0; iter < byteArrayLength; ++iter) {
			decodingKey = byteArray[iter];
			switch (iter % 5) {
			case 0:
				decodingKey ^= 'F';
				break;
			case 1:
				decodingKey ^= '\013';
				break;
			case 2:
				decodingKey ^= '\001';
				break;
			case 3:
				decodingKey = ((char) (decodingKey ^ '\034'));
				break;
			default:
				decodingKey = ((char) (decodingKey ^ 0x7F));
			}
			byteArray[iter] = decodingKey;
		}
		decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[3] = decodedString.toString().intern();
		// The final field is published only after all four slots are filled.
		strings = decodedStrings;
	}

}
