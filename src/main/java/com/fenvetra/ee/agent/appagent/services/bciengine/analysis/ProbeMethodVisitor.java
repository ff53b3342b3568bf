/*
 * Watches a method's instructions while passing them down the visitor chain, and lets a matcher
 * built from the instrumentation points act on them. Variable, constant, type, field and
 * method-call instructions become pooled events in pendingProbes whenever the matcher accepts that
 * kind by name. At each label the batch is handed to the matcher together with the current source
 * line, then recycled. Method calls are also offered to the matcher directly, and the matcher can
 * keep a call from being forwarded; isDone then reports whether this happened or whether the
 * matcher matches anything.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.ee.agent.appagent.services.bciengine.AbstractMethodMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeVisitor;
import com.fenvetra.ee.agent.appagent.services.bciengine.PooledEvent;
import com.fenvetra.ee.agent.appagent.services.bciengine.ProbeProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.ArrayList;
import java.util.List;

public class ProbeMethodVisitor extends BaseMethodVisitor
  implements BytecodeVisitor
{
  /**
   * Holds the events gathered since the last label; they are passed to PooledEvent.recycle only in
   * visitLabel.
   */
  private final List<PooledEvent> pendingProbes = new ArrayList();
  private final String ownerName;
  private final String methodName;
  private final AgentContext context;
  private int currentLine;
  /**
   * Starts as the shared EMPTY_PROBE, so the visit methods never see null. The static block that
   * builds it runs before any instance exists, even though it sits at the end of the class.
   */
  private AbstractMethodMatcher probe = EMPTY_PROBE;
  private static final CompositeMatcher EMPTY_PROBE;
  private boolean probeTriggered = false;
  /**
   * Event-kind keys, each used both for matchesName and for PooledEvent.obtain: index 0 constants,
   * 1 type instructions, 2 method calls, 3 field accesses, 4 local variables.
   */
  private static final String[] STRINGS;

  protected ProbeMethodVisitor(MethodVisitor visitor, int access, String owner, String name, String desc, AgentContext context, InstrumentationPoint[] points)
  {
    super(visitor, access, owner, name, desc, context.getContext(), context.getMethodInfo(owner, name));
    this.ownerName = owner;
    this.methodName = name;
    this.context = context;
    // Only points that implement ProbeProvider and return a non-null matcher contribute. When
    // AgentRuntimeFlags.fallThrough is set, the loop stops after the first point.
    ArrayList matchers = new ArrayList();
    for (int index = 0; index < points.length; index++)
    {
      InstrumentationPoint point = points[index];
      if ((point instanceof ProbeProvider))
      {
        AbstractMethodMatcher matcher = ((ProbeProvider)point).getMatcher();
        if (matcher != null)
          matchers.add(matcher);
      }
      if (AgentRuntimeFlags.fallThrough)
        break;
    }
    // Several matchers are combined into a CompositeMatcher, exactly one is used as it is, and
    // none leaves EMPTY_PROBE in place.
    if (matchers.size() > 1)
    {
      this.probe = new CompositeMatcher(matchers);
      if (!AgentRuntimeFlags.fallThrough)
        return;
    }
    if (matchers.size() == 1)
      this.probe = ((AbstractMethodMatcher)matchers.get(0));
  }

  @Override
  public void visitLabel(Label label)
  {
    // Because the batch is flushed before the label is forwarded, anything the matcher emits
    // through this visitor lands ahead of the label. Since ASM reports a line entry after its
    // label, currentLine still holds the line of the events being flushed.
    if (this.pendingProbes.size() > 0)
    {
      this.probe.matchesMethod(this.pendingProbes, this, this.ownerName, this.methodName, this.context.getContext(), this.currentLine);
      PooledEvent.recycle(this.pendingProbes);
    }
    super.visitLabel(label);
  }

  @Override
  public void visitVarInsn(int opcode, int var)
  {
    if (this.probe.matchesName(STRINGS[4]))
      this.pendingProbes.add(PooledEvent.obtain(STRINGS[4], opcode, Integer.valueOf(var)));
    super.visitVarInsn(opcode, var);
  }

  @Override
  public void visitLdcInsn(Object value)
  {
    if (this.probe.matchesName(STRINGS[0]))
      this.pendingProbes.add(PooledEvent.obtain(STRINGS[0], PooledEvent.NO_LEVEL, value));
    super.visitLdcInsn(value);
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name, String desc)
  {
    // The call is queued before matchesMethod runs, so the matcher sees it among the pending
    // events.
    if (this.probe.matchesName(STRINGS[2]))
      this.pendingProbes.add(PooledEvent.obtain(STRINGS[2], opcode, owner, name, desc));
    // A true result means the matcher took over the call, and the original instruction is not
    // forwarded. When AgentRuntimeFlags.fallThrough is set, probeTriggered is set even after the
    // call has been forwarded.
    if (!this.probe.matchesMethod(opcode, owner, name, desc, this, this.pendingProbes))
    {
      super.visitMethodInsn(opcode, owner, name, desc);
      if (!AgentRuntimeFlags.fallThrough)
        return;
    }
    this.probeTriggered = true;
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface)
  {
    if (this.probe.matchesName(STRINGS[2]))
      this.pendingProbes.add(PooledEvent.obtain(STRINGS[2], opcode, owner, name, desc));
    // Handled the same way as the four-argument form, and the interface flag is kept when the call
    // is forwarded.
    if (!this.probe.matchesMethod(opcode, owner, name, desc, this, this.pendingProbes))
    {
      super.visitMethodInsn(opcode, owner, name, desc, isInterface);
      if (!AgentRuntimeFlags.fallThrough)
        return;
    }
    this.probeTriggered = true;
  }

  /**
   * Records the type directly in the context with level 0 and the current line, bypassing the
   * pending batch.
   */
  public void visitType(String type)
  {
    this.context.getContext().record(this.ownerName, this.methodName, type, 0, this.currentLine);
  }

  @Override
  public void visitTypeInsn(int opcode, String type)
  {
    if (this.probe.matchesName(STRINGS[1]))
      this.pendingProbes.add(PooledEvent.obtain(STRINGS[1], opcode, type));
    super.visitTypeInsn(opcode, type);
  }

  @Override
  public void visitFieldInsn(int opcode, String owner, String name, String desc)
  {
    if (this.probe.matchesName(STRINGS[3]))
      this.pendingProbes.add(PooledEvent.obtain(STRINGS[3], opcode, owner, name, desc));
    super.visitFieldInsn(opcode, owner, name, desc);
  }

  @Override
  public void visitLineNumber(int line, Label start)
  {
    this.currentLine = line;
    super.visitLineNumber(line, start);
  }

  /**
   * True once the matcher has taken over any call, or whenever the matcher itself reports
   * matchesAny.
   */
  public boolean isDone()
  {
    return (this.probe.matchesAny()) || (this.probeTriggered);
  }

  // Undoes the XOR masking of the encoded string constants.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      // Uses the same five-step mask cycle as the other decoders; for example index 5 gives 5 % 5
      // = 0 and mask 53.
      int mask;
      switch (index % 5)
      {
      case 0:
        mask = 53;
        break;
      case 1:
        mask = 4;
        break;
      case 2:
        mask = 125;
        break;
      case 3:
        mask = 55;
        break;
      default:
        mask = 11;
        break;
      }
      chars[index] = (char)(chars[index] ^ mask);
    }
    return new String(chars).intern();
  }

  static
  {
    STRINGS = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
    // Built from a null list and shared by every instance that receives no matchers.
    EMPTY_PROBE = new CompositeMatcher(null);
  }
}
