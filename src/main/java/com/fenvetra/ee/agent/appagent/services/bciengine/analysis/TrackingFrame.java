/*
 * ASM analysis frame that reports each instruction to the FrameVerifier just before applying it.
 * Because the listener is set before super.execute, the verifier's interpreter callbacks can tie
 * the values they produce to the instruction that made them. The copy constructor carries the
 * listener along, so copied frames keep reporting.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.tree.AbstractInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.AnalyzerException;
import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.Frame;
import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.Interpreter;

class TrackingFrame
  extends Frame
{
  private final FrameVerifier listener;
  
  public TrackingFrame(int locals, int stack, FrameVerifier listener)
  {
    super(locals, stack);
    this.listener = listener;
  }
  
  public TrackingFrame(Frame source, FrameVerifier listener)
  {
    super(source);
    this.listener = listener;
  }
  
  public void execute(AbstractInsnNode insn, Interpreter interpreter)
    throws AnalyzerException
  {
    this.listener.setCurrentInsn(insn);
    super.execute(insn, interpreter);
  }
}
