/*
 * Command-line check of the instrumentation pipeline on one loadable class. It reads the class's
 * bytes and prints them disassembled. It then rewrites them with InstrumentingClassVisitor, prints
 * the rewritten class and runs ASM's CheckClassAdapter verifier over it. The AgentContext is built
 * from an opened logger and a one-thread scheduler, and the same instrumentation point object is
 * both registered on that context and handed to the visitor. Console text comes from the strings
 * table filled by the static initialiser.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.ClassVisitor;
import com.fenvetra.asm501.org.objectweb.asm.ClassWriter;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.util.CheckClassAdapter;
import com.fenvetra.asm501.org.objectweb.asm.util.TraceClassVisitor;
import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AcceptAllMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AlwaysMatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AlwaysMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchAll;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Rule;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.RotatingFileLogger;
import com.fenvetra.ee.util.javaspecific.scheduler.Schedulers;
import com.fenvetra.ee.util.spi.ManagedExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class ClassVerifier
{
	public static void main(String[] args) throws Exception {
		// Exactly one argument, the fully qualified class name, is accepted; any other count
		// prints a message and returns without work.
		if (args.length != 1) {
			System.err.println(strings[3]);
			return;
		}

		// Class.forName loads and initialises the class, so its static initialisers run first; an
		// unknown name ends with ClassNotFoundException.
		Class c = Class.forName(args[0]);
		RotatingFileLogger logger = new RotatingFileLogger(strings[7].isEmpty() ? null : strings[7], strings[2]);
		logger.open();

		ManagedExecutor scheduler = Schedulers.newScheduler(1);
		AgentContext context = new AgentContext(null, logger, scheduler);
		InstrumentationPoint enterPoint = new InstrumentationPoint(new InstrumentationRule(new AlwaysMatcher(), new MatchAll(), new AlwaysMatchRule(), new AcceptAllMatcher()), TestInterceptor.class);		// InstrumentationPoint that instruments all methods with TestInterceptor
		context.addTarget(enterPoint);

		String classResource = Type.getType(c).getInternalName()+strings[1];
		// Bytes are read as a resource of the class's own loader; bootstrap classes have a null
		// loader, so ClassReader's own name-based lookup is used instead.
		InputStream stream = c.getClassLoader() != null ? c.getClassLoader().getResourceAsStream(classResource) : null;
		byte[] original = stream != null ? readStream(stream) : new ClassReader(args[0]).b;

		System.out.println(strings[6]);
		printBytecode(original);

		ClassReader cr = new ClassReader(original);
		// COMPUTE_MAXS recomputes max stack and locals after code is injected, but no stack map
		// frames are rebuilt, and SKIP_FRAMES drops the existing ones on read.
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		ClassVisitor cv = new InstrumentingClassVisitor(cw, context, new ClassIdentity(c.getClassLoader(), Type.getType(c).getInternalName()), null, new InstrumentationPoint[] { enterPoint }, new Rule[0], false, false, null, false);
		cr.accept(cv, ClassReader.SKIP_FRAMES);

		byte[] bytecode = cw.toByteArray();

		System.out.println(strings[4]);
		printBytecode(bytecode);

		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		cr = new ClassReader(bytecode);

		// With dump set to false the verifier writes only problems, so an empty writer means the
		// rewritten class passed.
		CheckClassAdapter.verify(cr, false, pw);
		if (writer.toString().length() == 0) {
			System.out.println(strings[8]);
			if (!AgentRuntimeFlags.loopExitFlag) {
				return;
			}
		}

		System.out.println(strings[5] + writer.toString());
	}

	private static void printBytecode(byte[] bytecode) {
		System.out.println(strings[0]);
		System.out.println(strings[0]);
		System.out.println(strings[0]);

		ClassReader cr = new ClassReader(bytecode);
		// TraceClassVisitor prints the collected disassembly when accept reaches visitEnd.
		TraceClassVisitor cv = new TraceClassVisitor(new PrintWriter(System.out));
		cr.accept(cv, ClassReader.SKIP_FRAMES);

		System.out.println(strings[0]);
		System.out.println(strings[0]);
		System.out.println(strings[0]);
	}

	/**
	 * Copies the stream into a byte array in 1024-byte chunks, stopping once read reports end of
	 * stream; the stream is left open.
	 */
	private static byte[] readStream(InputStream stream) throws IOException
	{
		boolean loopExitFlag = AgentRuntimeFlags.loopExitFlag;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int read = stream.read(buffer);
		while( read > 0 ) {
			baos.write( buffer, 0, read );
			read = stream.read( buffer );
			if (loopExitFlag) break;
		}
		return baos.toByteArray();
	}

	private static final String[] strings;

	static {
		String[] temp = new String[9];
		temp[0] = decode("");
		temp[1] = decode("");
		temp[2] = decode("");
		temp[3] = decode("");
		temp[4] = decode("");
		temp[5] = decode("");
		temp[6] = decode("");
		temp[7] = decode("");
		temp[8] = decode("");
		strings = temp;
	}

	// XORs each character with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 5;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 101;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
