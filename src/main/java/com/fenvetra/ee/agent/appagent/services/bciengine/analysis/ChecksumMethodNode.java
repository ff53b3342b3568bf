/*
 * Buffers one method's tree and, at visitEnd, replays it unchanged into a downstream visitor. It
 * also offers three facts about the recorded method through the CacheState methods, each computed
 * lazily and cached. isExpired reports whether the method is small and simple. getLastAccessTime
 * returns a CRC32 of the descriptor, and getCreatedTime returns a CRC32 of a text form of the
 * name, descriptor, access flags, exceptions, try-catch ranges and instructions. Each result is
 * computed on its first call and then reused, so these methods give meaningful values only after
 * the body has been visited. Labels are written as their position in the instruction list, so the
 * body checksum does not depend on Label object identity.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.tree.AbstractInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.FieldInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.IincInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.IntInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.JumpInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LabelNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LdcInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LookupSwitchInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MultiANewArrayInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TableSwitchInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TryCatchBlockNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TypeInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.VarInsnNode;
import com.fenvetra.ee.agent.appagent.services.bciengine.CacheState;
import com.fenvetra.ee.agent.appagent.services.bciengine.StateListener;
import com.fenvetra.ee.agent.util.Logger2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

/**
 * Method node that lazily computes checksums of its descriptor and body and whether the method is simple.
 */
public class ChecksumMethodNode extends MethodNode implements CacheState {
    static {
        // Builds NULL_NAME once per class load by transforming the characters of a literal in
        // place, with a key chosen by position modulo 5; the result is written wherever a
        // try-catch type or a tableswitch default is null.
        char[] chars = "".toCharArray();
        for(int j = 0; j < chars.length; j++) {
            int key;
            switch(j % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
        }
        // Interned so every instance shares one String object.
        NULL_NAME = new String(chars).intern();
    }

    private static final String NULL_NAME;

    /**
     * Inclusive upper bound on instructions.size() for isExpired; the count includes labels, line
     * numbers and frames, not only executable instructions.
     */
    private static final int MAX_SIMPLE_SIZE = 10;

    /**
     * Cached result of isExpired; meaningful only once simpleComputed is true.
     */
    private boolean simple;

    /**
     * Set by the first isExpired call, after which the instruction list is not examined again.
     */
    private boolean simpleComputed;

    /**
     * Visitor that receives the whole recorded method in visitEnd.
     */
    private final MethodVisitor downstream;

    private final Logger2 logger;

    /**
     * CRC32 of desc, valid once descComputed is true; 0 if computing it failed.
     */
    private long descChecksum;

    /**
     * CRC32 of the body text, valid once bodyComputed is true; it stays at its prior value, 0 on a
     * new node, if building the text throws.
     */
    private long bodyChecksum;

    /**
     * Both flags are set in finally blocks, so a failed computation is not retried and later calls
     * return the stored value.
     */
    private boolean bodyComputed, descComputed;

    /**
     * @see com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode#MethodNode(int, String,
     *      String, String, String[])
     */
    public ChecksumMethodNode(MethodVisitor downstream,
                              StateListener listener,
                              int access,
                              String name,
                              String desc,
                              String signature,
                              String[] exceptions,
                              Logger2 logger) {
        // ASM5 fixes the visitor API level that this node accepts.
        super(Opcodes.ASM5, access, name, desc, signature, exceptions);

        this.downstream = downstream;
        this.logger = logger;

        // The listener receives this node before any instruction has been recorded; because the
        // checksums and the simple flag are fixed on first call, they should not be queried until
        // visitEnd has run.
        listener.onStateChanged(this);
    }

    public void visitEnd() {
        // accept replays every recorded part, including try-catch blocks and the final visitEnd,
        // into downstream, so downstream sees the method only after it has been fully buffered
        // here.
        accept(downstream);
    }

    public boolean isExpired() {
        // Example: a non-synchronized method with the list [LabelNode L0, ILOAD 1, IFEQ L0,
        // RETURN] has size 4, so it is scanned; IFEQ targets L0, which was already seen, so simple
        // becomes false.
        if(!simpleComputed) {
            // Determine if method is simple (not synchronized, small, no calls, loops or monitors)
            if((access & Opcodes.ACC_SYNCHRONIZED) == 0 &&
                   instructions.size() <= MAX_SIMPLE_SIZE) {
                // The method is assumed simple until a disqualifying instruction is found;
                // synchronized or oversized methods keep the default false.
                simple = true;

                // a jump back to an already seen label means a loop
                Set labels = new HashSet();
                for(Iterator i = instructions.iterator(); i.hasNext();) {
                    AbstractInsnNode node = (AbstractInsnNode) i.next();
                    if(node instanceof LabelNode) {
                        labels.add(((LabelNode) node).getLabel());
                    }

                    if(node instanceof JumpInsnNode) {
                        // Only targets of earlier labels count, so a forward jump to a label
                        // further down the list does not make the method non-simple.
                        if(labels.contains(((JumpInsnNode) node).label.getLabel())) {
                            simple = false;
                            break;
                        }
                    }

                    // A method call disqualifies the method, whatever its invoke opcode.
                    if(node instanceof MethodInsnNode) {
                        simple = false;
                        break;
                    }

                    // MONITORENTER marks an explicit synchronized block even when the method
                    // itself lacks ACC_SYNCHRONIZED.
                    if(node.getOpcode() == Opcodes.MONITORENTER) {
                        simple = false;
                        break;
                    }
                }
            }

            // Set even when the size or access test failed, so a false answer is cached too.
            simpleComputed = true;
        }

        return simple;
    }

    public long getLastAccessTime() {
        // Computed once; any Throwable, such as a NullPointerException from a null desc, is logged
        // and the checksum becomes 0.
        if(!descComputed) {
            try {
                descChecksum = crc32(desc);
            } catch(Throwable e) {
                logger.error(e);
                descChecksum = 0L;
            } finally {
                descComputed = true;
            }
        }

        return descChecksum;
    }

    public long getCreatedTime() {
        if(!bodyComputed) {
            try {
                // The first pass gives every node its position in the full list, counting labels,
                // line numbers and frames, and records each label's position; for example, [L0,
                // LINENUMBER, ILOAD 1, IFEQ L0] gives L0 the index 0, so the jump is later written
                // as its opcode followed by 0.
                int i = 0;
                // reindex the instructions to write labels
                Iterator iter = instructions.iterator();
                Map labelIndices = new HashMap();

                while(iter.hasNext()) {
                    AbstractInsnNode node = (AbstractInsnNode) iter.next();

                    if(node instanceof LabelNode) {
                        labelIndices.put(node, Integer.valueOf(i));
                    }

                    i++;
                }

                // The header joins name, descriptor and decimal access flags, so a change in any
                // of them changes the checksum.
                StringBuilder sb = new StringBuilder();

                // append the method name, desc and access
                sb.append(name).append("").
                    append(desc).append("").
                    append(Integer.toString(access)).append("");

                // append the exceptions list

                appendExceptions(exceptions, sb);

                // append the try catches

                appendTryCatches(tryCatchBlocks, sb, labelIndices);

                // append all instructions
                for(iter = instructions.iterator(); iter.hasNext();) {
                    AbstractInsnNode node = (AbstractInsnNode) iter.next();

                    // The second pass appends each instruction in list order; node kinds without a
                    // case in appendInsn add nothing.
                    appendInsn(node, sb, labelIndices);
                }

                // The checksum covers the whole built text, so the same parts appended in a
                // different order would give a different value.
                bodyChecksum = crc32(sb.toString());
            } catch(Throwable e) {
                // Any failure while building the text is logged; bodyChecksum then keeps its
                // previous value and is not recomputed.
                logger.error(e);
            } finally {
                bodyComputed = true;
            }
        }

        return bodyChecksum;
    }

    /**
     * Returns an unsigned 32-bit CRC in a long, from 0 to 4294967295. CheckedOutputStream updates
     * the checksum as bytes pass through write, so the buffering and the discarded byte array do
     * not affect it. getBytes uses the platform default charset, so non-ASCII text can give
     * different values on differently configured JVMs.
     */
    private static final long crc32(String s)
        throws IOException {
        CRC32 chksum = new CRC32();

        CheckedOutputStream cos =
            new CheckedOutputStream(new BufferedOutputStream(new ByteArrayOutputStream()), chksum);

        byte[] data = s.getBytes();

        cos.write(data, 0, data.length);
        // close flushes the buffer; the checksum was already updated during write.
        cos.close();

        return chksum.getValue();
    }

    /**
     * Appends each declared exception type in order, with separators between entries and a closing
     * separator after the list; an empty list adds only the closing separator.
     */
    private static void appendExceptions(List<String> exceptions,
                                         StringBuilder sb) {
        Iterator iter;
        for(iter = exceptions.iterator(); iter.hasNext();) {
            String type = (String) iter.next();

            sb.append(type);

            if(iter.hasNext()) {
                sb.append("");
            }
        }

        sb.append("");
    }

    /**
     * Writes each block as its type followed by the list positions of its start, end and handler
     * labels, in tryCatchBlocks order.
     */
    private static void appendTryCatches(List<TryCatchBlockNode> tryCatchBlocks,
                                         StringBuilder sb,
                                         Map<LabelNode, Integer> labelIndices) {
        Iterator iter = tryCatchBlocks.iterator();

        while(iter.hasNext()) {
            TryCatchBlockNode tcb = (TryCatchBlockNode) iter.next();

            // A block with a null type, as a catch-all has, is written as NULL_NAME.
            String type = tcb.type != null ? tcb.type : NULL_NAME;

            sb.append(type).append("");

            // Positions come from the first pass in getCreatedTime, so each of these labels must
            // occur in the instruction list.
            Integer s = labelIndices.get(tcb.start);
            Integer e = labelIndices.get(tcb.end);
            Integer h = labelIndices.get(tcb.handler);

            sb.append(s.toString()).append("").
                append(e.toString()).append("").
                append(h.toString());

            if(iter.hasNext()) {
                sb.append("");
            }
        }

        sb.append("");
    }

    /**
     * Writes one instruction as its opcode and operands, turning label operands into list
     * positions through labelIndices. Node kinds with no case here, such as labels, line numbers,
     * frames and invokedynamic, contribute nothing.
     */
    private static void appendInsn(AbstractInsnNode insn,
                                   StringBuilder sb,
                                   Map<LabelNode, Integer> labelIndices) {
        switch(insn.getType()) {
            case AbstractInsnNode.FIELD_INSN:
                FieldInsnNode fieldNode = (FieldInsnNode) insn;

                sb.append(Integer.toString(fieldNode.getOpcode())).append(',').
                    append(fieldNode.owner).append(',').
                    append(fieldNode.name).append(',').
                    append(fieldNode.desc).append("");

                break;

            case AbstractInsnNode.INT_INSN:
                IntInsnNode intNode = (IntInsnNode) insn;

                sb.append(Integer.toString(intNode.getOpcode())).append(',').
                    append(Integer.toString(intNode.operand)).append("");

                break;

            case AbstractInsnNode.INSN:
                sb.append(Integer.toString(insn.getOpcode())).append("");

                break;

            case AbstractInsnNode.IINC_INSN:
                IincInsnNode iincNode = (IincInsnNode) insn;

                sb.append(Integer.toString(iincNode.getOpcode())).append(',').
                    append(iincNode.var).append(',').
                    append(iincNode.incr).append("");

                break;

            case AbstractInsnNode.JUMP_INSN:
                JumpInsnNode jumpNode = (JumpInsnNode) insn;
                // The target's position is written rather than the label object, so two methods
                // with the same layout produce the same text.
                Integer lbIndex = labelIndices.get(jumpNode.label);

                sb.append(Integer.toString(jumpNode.getOpcode())).append(',').
                    append(lbIndex.toString()).append("");

                break;

            case AbstractInsnNode.LDC_INSN:
                LdcInsnNode ldcNode = (LdcInsnNode) insn;

                sb.append(Integer.toString(ldcNode.getOpcode())).append(',');

                // Other constants, such as numbers and Type values, are written with toString
                // alone.
                if(ldcNode.cst instanceof String) {
                    // string constants are wrapped
                    sb.append("").append(ldcNode.cst.toString()).append("");
                } else {
                    sb.append(ldcNode.cst.toString());
                }

                sb.append("");

                break;

            case AbstractInsnNode.LOOKUPSWITCH_INSN:
                LookupSwitchInsnNode lsNode = (LookupSwitchInsnNode) insn;

                sb.append(Integer.toString(lsNode.getOpcode())).append(',');

                // Keys and target labels are paired by walking both lists in step, so keys.get(n)
                // is written together with the position of labels.get(n).
                Iterator keyIt = lsNode.keys.iterator();
                Iterator lbIt = lsNode.labels.iterator();

                while(keyIt.hasNext()) {
                    Integer key = (Integer) keyIt.next();
                    Integer value = labelIndices.get((LabelNode) lbIt.next());

                    sb.append(key.toString()).append("").
                        append(value.toString());

                    if(keyIt.hasNext()) {
                        sb.append("");
                    }
                }

                sb.append("");

                break;

            case AbstractInsnNode.METHOD_INSN:
                MethodInsnNode methodNode = (MethodInsnNode) insn;

                sb.append(Integer.toString(methodNode.getOpcode())).append(',').
                    append(methodNode.owner).append("").
                    append(methodNode.name).append("").
                    append(methodNode.desc).append("");

                break;

            case AbstractInsnNode.MULTIANEWARRAY_INSN:
                MultiANewArrayInsnNode arrayNode = (MultiANewArrayInsnNode) insn;

                sb.append(arrayNode.getOpcode()).append("").
                    append(Integer.toString(arrayNode.dims)).append("").
                    append(arrayNode.desc).append("");

                break;

            case AbstractInsnNode.TABLESWITCH_INSN:
                TableSwitchInsnNode tsNode = (TableSwitchInsnNode) insn;

                sb.append(tsNode.getOpcode()).append("").
                    append(Integer.toString(tsNode.min)).append("").
                    append(Integer.toString(tsNode.max)).append("");

                // A null default is written as NULL_NAME so the remaining fields keep their place.
                if(tsNode.dflt != null) {
                    lbIndex = labelIndices.get(tsNode.dflt);
                    sb.append(lbIndex.toString());
                } else {
                    sb.append(NULL_NAME);
                }

                // Case label positions follow the default, in table order from min to max.
                if(tsNode.labels != null && tsNode.labels.size() > 0) {
                    lbIt = tsNode.labels.iterator();

                    while(lbIt.hasNext()) {
                        Integer lb = labelIndices.get((LabelNode) lbIt.next());

                        sb.append("").append(lb.toString());
                    }
                }

                sb.append("");

                break;

            case AbstractInsnNode.TYPE_INSN:
                TypeInsnNode typeNode = (TypeInsnNode) insn;

                sb.append(Integer.toString(typeNode.getOpcode())).append("").
                    append(typeNode.desc).append("");

                break;

            case AbstractInsnNode.VAR_INSN:
                VarInsnNode varNode = (VarInsnNode) insn;

                sb.append(Integer.toString(varNode.getOpcode())).append("").
                    append(Integer.toString(varNode.var)).append("");

                break;

        }
    }
}
