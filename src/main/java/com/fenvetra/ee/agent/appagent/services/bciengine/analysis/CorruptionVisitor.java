/*
 * Wraps an ASM MethodVisitor and damages the bytecode of one method in the way chosen by
 * corruptionType, passing all other events through unchanged. INSERT_EXTRA_DUP emits a DUP before
 * the first method call. CORRUPT_CALL_TO_INTERCEPTOR rewrites the descriptor of static or virtual
 * calls to owners whose dotted name starts with MESSAGES[6] so the last parameter is dropped.
 * REMOVE_CREATE_PARM_ARRAY swallows the first ANEWARRAY. Three flags record whether each change
 * took place, and visitEnd logs when the chosen change never happened.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.Logger2;

class CorruptionVisitor
  extends MethodVisitor
{
  /**
   * The three corruption types that findType searches when mapping a name to a type.
   */
  private static MethodCorruptor.CorruptionType[] corruptionTypes = { MethodCorruptor.CorruptionType.INSERT_EXTRA_DUP, MethodCorruptor.CorruptionType.CORRUPT_CALL_TO_INTERCEPTOR, MethodCorruptor.CorruptionType.REMOVE_CREATE_PARM_ARRAY };
  private final MethodCorruptor.CorruptionType corruptionType;
  private boolean arrayCreated;
  private boolean interceptorCallCorrupted;
  private boolean dupInserted;
  private final Logger2 log;
  private final String methodKey;
  private final ClassSpec ref;
  private static final String[] MESSAGES;
  
  static
  {
    String[] decoded = new String[7];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    decoded[4] = decode("");
    decoded[5] = decode("");
    decoded[6] = decode("");
    MESSAGES = decoded;
  }
  
  // XOR-decodes an embedded string literal
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 125;
        break;
      case 1: 
        key = 9;
        break;
      case 2: 
        key = 83;
        break;
      case 3: 
        key = 100;
        break;
      default: 
        key = 19;
      }
      chars[index] = ((char)(chars[index] ^ key));
    }
    return new String(chars).intern();
  }
  
  CorruptionVisitor(String methodKey, MethodCorruptor.CorruptionType corruptionType, MethodVisitor visitor, Logger2 log, ClassSpec ref)
  {
    super(Opcodes.ASM5, visitor);
    this.corruptionType = corruptionType;
    this.log = log;
    this.methodKey = methodKey;
    this.ref = ref;
    if ((log != null) && (ref != null)) {
      log.info(MESSAGES[0] + methodKey + MESSAGES[2] + ref.getClassName() + MESSAGES[1] + corruptionType.toString());
    }
  }
  
  /**
   * For INSERT_EXTRA_DUP, the first call is preceded by a DUP and then falls through to be emitted
   * as is, because corruptCall is false for that type. Later calls are forwarded directly.
   */
  public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface)
  {
    if (this.corruptionType == MethodCorruptor.CorruptionType.INSERT_EXTRA_DUP) {
      if (!this.dupInserted)
      {
        super.visitInsn(Opcodes.DUP);
        this.dupInserted = true;
        if (AgentRuntimeFlags.flowFlag == 0) {}
      }
      else
      {
        super.visitMethodInsn(opcode, owner, name, desc, isInterface);
        return;
      }
    }
    boolean corruptCall;
    if (this.corruptionType == MethodCorruptor.CorruptionType.CORRUPT_CALL_TO_INTERCEPTOR) {
      corruptCall = ((opcode == Opcodes.INVOKESTATIC) || (opcode == Opcodes.INVOKEVIRTUAL)) && (owner.replace('/', '.').startsWith(MESSAGES[6]));
    } else {
      corruptCall = false;
    }
    if (corruptCall)
    {
      // The call still targets the same owner and name, but its descriptor expects one fewer
      // argument than the stack holds.
      desc = dropLastParam(desc);
      this.interceptorCallCorrupted = true;
    }
    super.visitMethodInsn(opcode, owner, name, desc, isInterface);
  }
  
  /**
   * For example, "(ILjava/lang/String;)V" becomes "(I)V" and "(I)V" becomes "()V", while "()V" is
   * returned unchanged because there is no parameter to drop.
   */
  private static String dropLastParam(String desc)
  {
    String result = desc;
    Type[] argumentTypes = Type.getArgumentTypes(desc);
    Type returnType = Type.getReturnType(desc);
    if (argumentTypes.length >= 1)
    {
      Type[] remainingTypes = new Type[argumentTypes.length - 1];
      // A one-parameter descriptor leaves an empty array, so the copy is skipped.
      if (remainingTypes.length > 0) {
        System.arraycopy(argumentTypes, 0, remainingTypes, 0, argumentTypes.length - 1);
      }
      result = Type.getMethodDescriptor(returnType, remainingTypes);
    }
    return result;
  }
  
  public void visitTypeInsn(int opcode, String type)
  {
    boolean removeArray;
    // Only the first ANEWARRAY is swallowed; arrayCreated then stops later ones from being
    // removed.
    if ((this.corruptionType == MethodCorruptor.CorruptionType.REMOVE_CREATE_PARM_ARRAY) && (opcode == Opcodes.ANEWARRAY) && (!this.arrayCreated)) {
      removeArray = true;
    } else {
      removeArray = false;
    }
    if (!removeArray)
    {
      super.visitTypeInsn(opcode, type);
      if (AgentRuntimeFlags.flowFlag == 0) {
        return;
      }
    }
    this.arrayCreated = true;
  }
  
  public void visitEnd()
  {
    // Each clause pairs a type with its own flag, so the message appears only when the selected
    // corruption found no matching instruction in the method.
    if (((this.corruptionType == MethodCorruptor.CorruptionType.REMOVE_CREATE_PARM_ARRAY) && (!this.arrayCreated)) || ((this.corruptionType == MethodCorruptor.CorruptionType.CORRUPT_CALL_TO_INTERCEPTOR) && (!this.interceptorCallCorrupted)) || ((this.corruptionType == MethodCorruptor.CorruptionType.INSERT_EXTRA_DUP) && (!this.dupInserted))) {
      this.log.info(MESSAGES[3] + this.corruptionType.toString() + MESSAGES[5] + this.methodKey + MESSAGES[2] + this.ref.getClassName() + MESSAGES[4]);
    }
  }
  
  /**
   * Matches case-insensitively against the enum names and returns null when none matches.
   */
  static MethodCorruptor.CorruptionType findType(String name)
  {
    MethodCorruptor.CorruptionType found = null;
    for (MethodCorruptor.CorruptionType candidate : corruptionTypes) {
      if (candidate.toString().equalsIgnoreCase(name))
      {
        found = candidate;
        break;
      }
    }
    return found;
  }
}
