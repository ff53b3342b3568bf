package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngineMarker;

/** The method an inline sequence is emitted into: the current exit opcode and the locals holding its value. */
public interface InlineMethodContext extends BciEngineMarker
{
	int getOpcode();

	boolean isThrowHandled();

	boolean isVoidReturn();

	int getReturnSlot();

	int getThrowableSlot();

	int getMaxStack();

	int getMaxLocals();

	int addLocal(Type type);
}
