package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.boot.hotspot.HotspotDirectory;
import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineInstruction;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.AbstractInlineTemplate;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateMethod;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.Logger2;

import java.util.List;

public class HotspotInlineTransformerTemplate2 extends AbstractInlineTemplate {
    private int methodSlot;

    private int hotspotMethodIndex;

    private boolean transformed;

    private static final String templateClassName = HotspotInlineTransformerTemplate.class.getName();

    private static final String integerClassInternalName = Integer.class.getName().replace('.', '/');

    private static final String integerValueOfDescriptor = Type.getMethodDescriptor(Type
            .getType(Integer.class), new Type[]{Type.INT_TYPE});

    public HotspotInlineTransformerTemplate2(BaseInlineInterceptor context) {
        super(templateClassName, context);
    }

    @Override
    public void initMethod(String classInternalName, String methodName, String methodDescriptor, int access,
                           MethodRewriter rewriter, InterceptorDescriptor transformContext, Logger2 errorReporter) {
        boolean hotspotFlowFlag = AgentRuntimeFlags.hotspotFlowFlag;
        super.initMethod(classInternalName, methodName, methodDescriptor, access, rewriter, transformContext,
                errorReporter);
        String className = classInternalName.replace('/', '.');
        if (methodVisitor.isTransformSuppressed()) {
            errorReporter.log(decodedStrings[6] + className + "" + methodName + decodedStrings[4]);

            if (!hotspotFlowFlag) {
                return;
            }

            AgentRuntimeFlags.constructedCount++;
        }

        if (transformer.shouldTransformationOccur(transformContext.getOrder(), transformContext.getRegistryId(),
                rewriter.getOwnerInfo(), rewriter.getMethodInfo(), className, methodName, methodDescriptor)) {
            methodSlot = this.transformContext.getOrder();
            hotspotMethodIndex = HotspotDirectory.getHotspotMethodIndex(className, methodName);
            transformed = true;

            if (!hotspotFlowFlag) {
                return;
            }
        }

        errorReporter.log(decodedStrings[3] + className + "" + methodName + decodedStrings[5]);
    }

    @Override
    public Object lookupParameter(int templateParamIndex, String paramName, TemplateMethod.MethodType methodType,
                                  Type type) {
        Integer ret = null;
        if (methodType == TemplateMethod.MethodType.methodEntry) {
            switch (templateParamIndex) {
                case 0:
                    if (paramName == null || paramName.equals(decodedStrings[2])) {
                        ret = hotspotMethodIndex;
                    }
                    break;
                case 1:
                    if (paramName == null || paramName.equals(decodedStrings[1])) {
                        ret = methodSlot;
                    }
                    break;
            }
        } else if (templateParamIndex == 0) {
            ret = methodSlot;
        }
        return ret;
    }

    @Override
    protected void addInitialLoad(List<InlineInstruction> loadInstructions) {
        if (decodedStrings[0].isEmpty()) {
            return; // emptied method name: no boxing call can be emitted
        }
        loadInstructions.add(InlineInstruction.pushInt(hotspotMethodIndex));
        loadInstructions.add(InlineInstruction.field(Opcodes.INVOKESTATIC, integerClassInternalName,
                decodedStrings[0], integerValueOfDescriptor));
    }

    public boolean isAbstract() {
        return transformed;
    }

    private static final String[] decodedStrings;

    static {
        int key;
        String[] strings = new String[7];
        {
            char[] chars = ""
                    .toCharArray();
            int count = chars.length;
            for (int i = 0; count > i; i += 1) {
                chars[i] ^= ((key = i % 5) == 0 ? 'J' : (key == 1 ? '\u000e' : (key == 2 ? 'D'
                        : (key == 3 ? 'q' : 'Q'))));
            }
            strings[0] = (new String(chars)).intern();
        }
        {
            char[] chars = ""
                    .toCharArray();
            int count = chars.length;
            for (int i = 0; count > i; i += 1) {
                chars[i] ^= ((key = i % 5) == 0 ? 'J' : (key == 1 ? '\u000e' : (key == 2 ? 'D'
                        : (key == 3 ? 'q' : 'Q'))));
            }
            strings[1] = (new String(chars)).intern();
        }
        {
            char[] chars = ""
                    .toCharArray();
            int count = chars.length;
            for (int i = 0; count > i; i += 1) {
                chars[i] ^= ((key = i % 5) == 0 ? 'J' : (key == 1 ? '\u000e' : (key == 2 ? 'D'
                        : (key == 3 ? 'q' : 'Q'))));
            }
            strings[2] = (new String(chars)).intern();
        }
        {
            char[] chars = ""
                    .toCharArray();
            int count = chars.length;
            for (int i = 0; count > i; i += 1) {
                chars[i] ^= ((key = i % 5) == 0 ? 'J' : (key == 1 ? '\u000e' : (key == 2 ? 'D'
                        : (key == 3 ? 'q' : 'Q'))));
            }
            strings[3] = (new String(chars)).intern();
        }
        {
            char[] chars = ""
                    .toCharArray();
            int count = chars.length;
            for (int i = 0; count > i; i += 1) {
                chars[i] ^= ((key = i % 5) == 0 ? 'J' : (key == 1 ? '\u000e' : (key == 2 ? 'D'
                        : (key == 3 ? 'q' : 'Q'))));
            }
            strings[4] = (new String(chars)).intern();
        }
        {
            char[] chars = ""
                    .toCharArray();
            int count = chars.length;
            for (int i = 0; count > i; i += 1) {
                chars[i] ^= ((key = i % 5) == 0 ? 'J' : (key == 1 ? '\u000e' : (key == 2 ? 'D'
                        : (key == 3 ? 'q' : 'Q'))));
            }
            strings[5] = (new String(chars)).intern();
        }
        {
            char[] chars = ""
                    .toCharArray();
            int count = chars.length;
            for (int i = 0; count > i; i += 1) {
                chars[i] ^= ((key = i % 5) == 0 ? 'J' : (key == 1 ? '\u000e' : (key == 2 ? 'D'
                        : (key == 3 ? 'q' : 'Q'))));
            }
            strings[6] = (new String(chars)).intern();
        }
        decodedStrings = strings;
    }
}
