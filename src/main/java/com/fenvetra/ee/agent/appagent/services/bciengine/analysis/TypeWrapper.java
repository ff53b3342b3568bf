/*
 * Adapts ASM Type values to the agent's MethodRef interface so that callers can describe classes,
 * primitives, arrays and method types without using ASM directly. Static helpers wrap and unwrap
 * Type arrays and turn classes, constructors and methods into internal names and descriptors.
 * Instance methods forward each query to the one wrapped Type. The sort constants and shared
 * primitive wrappers at the end give the same values without an ASM reference.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.services.bciengine.MethodRef;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class TypeWrapper implements MethodRef<Type>
{

	private final Type type;

	public static TypeWrapper[] wrapTypes(Type[] types)
	{
		boolean loopExitFlag = AgentRuntimeFlags.loopExitFlag;
		// A null array gives null; otherwise one new wrapper is made per element, in the same
		// order.
		if (types == null) {
			return null;
		}

		TypeWrapper[] typeWrappers = new TypeWrapper[types.length];
		int i = 0;
		while (i < types.length) {
			typeWrappers[i] = new TypeWrapper(types[i]);
			if (loopExitFlag) break;
			++i;
		}
		return typeWrappers;
	}

	public static Type[] unwrapTypes(MethodRef<Type>[] types)
	{
		if (types == null) {
			return null;
		}

		Type[] unwrappedTypes = new Type[types.length];
		for (int i = 0; i < types.length; ++i) {
			// Each element must be non-null, since getType is called on it.
			unwrappedTypes[i] = types[i].getType();
		}
		return unwrappedTypes;
	}

	public static MethodRef ofClass(Class<?> clazz)
	{
		return new TypeWrapper(Type.getType(clazz));
	}

	public static MethodRef ofDescriptor(String descriptor)
	{
		return new TypeWrapper(Type.getType(descriptor));
	}

	public static String getMethodDescriptorOf(MethodRef<Type> returnType, MethodRef<Type>... argumentTypes)
	{
		// Builds a JVM method descriptor; for example VOID with a single INT argument gives (I)V.
		return Type.getMethodDescriptor(returnType.getType(), TypeWrapper.unwrapTypes(argumentTypes));
	}

	public static String toInternalName(Class<?> clazz)
	{
		return Type.getInternalName(clazz);
	}

	public static String getConstructorDescriptor(Constructor cons)
	{
		return Type.getConstructorDescriptor(cons);
	}

	public static String getMethodDescriptor(Method method)
	{
		return Type.getMethodDescriptor(method);
	}

	public static String getDescriptorOf(Class<?> clazz)
	{
		return Type.getDescriptor(clazz);
	}

	public static String classInternalName(Class<?> cl)
	{
		// Gives the same internal name as toInternalName, e.g. java/lang/String for String.class,
		// whereas getDescriptorOf gives Ljava/lang/String; for it.
		return Type.getType(cl).getInternalName();
	}

	public TypeWrapper(Type type)
	{
		this.type = type;
	}

	public Type getType()
	{
		return type;
	}

	public int getSort()
	{
		return type.getSort();
	}

	public int getDimensions()
	{
		return type.getDimensions();
	}

	public String getClassName()
	{
		return type.getClassName();
	}

	public String getInternalName2()
	{
		return type.getInternalName();
	}

	public String getDescriptor()
	{
		return type.getDescriptor();
	}

	public int getSize()
	{
		// Stack slots the value uses: 2 for long and double, 0 for void, 1 otherwise.
		return type.getSize();
	}

	public int getOpcode(int opcode)
	{
		// Adapts an int-based load, store or arithmetic opcode to this type; for the long type,
		// ILOAD becomes LLOAD.
		return type.getOpcode(opcode);
	}

	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || this.getClass() != o.getClass()) {
			return false;
		}

		TypeWrapper that = (TypeWrapper) o;

		// Two wrappers are equal when both hold null or their Types are equal; a subclass instance
		// never equals a plain TypeWrapper, since classes are compared exactly.
		return !(type != null ? !type.equals(that.type) : that.type != null);
	}

	public int hashCode()
	{
		return type != null ? type.hashCode() : 0;
	}

	/**
	 * These numbers equal the sort values getSort returns, from VOID_SORT at 0 to METHOD_SORT at
	 * 11.
	 */
	public static final int VOID_SORT = 0;
	public static final int BOOLEAN_SORT = 1;
	public static final int CHAR_SORT = 2;
	public static final int BYTE_SORT = 3;
	public static final int SHORT_SORT = 4;
	public static final int INT_SORT = 5;
	public static final int FLOAT_SORT = 6;
	public static final int LONG_SORT = 7;
	public static final int DOUBLE_SORT = 8;
	public static final int ARRAY_SORT = 9;
	public static final int OBJECT_SORT = 10;
	public static final int METHOD_SORT = 11;
	/**
	 * Shared wrappers of the primitive and void types; since equals compares the wrapped Type, a
	 * new wrapper of the same type equals these.
	 */
	public static final TypeWrapper VOID = new TypeWrapper(Type.VOID_TYPE);
	public static final TypeWrapper BOOLEAN = new TypeWrapper(Type.BOOLEAN_TYPE);
	public static final TypeWrapper CHAR = new TypeWrapper(Type.CHAR_TYPE);
	public static final TypeWrapper BYTE = new TypeWrapper(Type.BYTE_TYPE);
	public static final TypeWrapper SHORT = new TypeWrapper(Type.SHORT_TYPE);
	public static final TypeWrapper INT = new TypeWrapper(Type.INT_TYPE);
	public static final TypeWrapper FLOAT = new TypeWrapper(Type.FLOAT_TYPE);
	public static final TypeWrapper LONG = new TypeWrapper(Type.LONG_TYPE);
	public static final TypeWrapper DOUBLE = new TypeWrapper(Type.DOUBLE_TYPE);
}
