/*
 * Gathers ASM type sort codes and the TypeWrapper constants for void and the primitive types into
 * final fields of one shared instance, and offers helpers for descriptors and internal names.
 * Every public helper forwards to a private Impl method that delegates directly to ASM's Type or
 * to TypeWrapper, so its results follow those classes. The constructor is protected, and
 * getInstance returns the instance built when the class initializes.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.TypeWrapper;
import com.fenvetra.asm501.org.objectweb.asm.Type;

/**
 * Type system constants and descriptor helpers
 */
public class TypeConstants 
{
	/**
	 * These are ASM's Type sort codes; comparing a Type's getSort() result against them tells
	 * primitive, array and object types apart.
	 */
	public final int voidSort;
	public final int booleanSort;
	public final int charSort;
	public final int byteSort;
	public final int shortSort;
	public final int intSort;
	public final int floatSort;
	public final int longSort;
	public final int doubleSort;
	public final int arraySort;
	public final int objectSort;
	
	/**
	 * TypeWrapper constants held as MethodRef; only void and the primitive types are here, and any
	 * other class must go through typeOf.
	 */
	public final MethodRef  voidType;
	public final MethodRef  booleanType;
	public final MethodRef  charType;
	public final MethodRef  byteType;
	public final MethodRef  shortType;
	public final MethodRef  intType;
	public final MethodRef  floatType;
	public final MethodRef  longType;
	public final MethodRef  doubleType;
	
	protected TypeConstants() 
	{
		voidSort=voidSort();
		booleanSort=booleanSort();
		charSort=charSort();
		byteSort=byteSort();
		shortSort=shortSort();
		intSort=intSort();
		floatSort=floatSort();
		longSort=longSort();
		doubleSort=doubleSort();
		arraySort=arraySort();
		objectSort=objectSort();
		
		// These are read from TypeWrapper's static fields when the constructor runs, which happens
		// while this class initializes INSTANCE.
		voidType=voidType();
		booleanType=booleanType();
		charType=charType();
		byteType=byteType();
		shortType=shortType();
		intType=intType();
		floatType=floatType();
		longType=longType();
		doubleType=doubleType();

	}
	
	private static int voidSort() 
	{
		return Type.VOID;
	}
	
	private static int booleanSort() 
	{
		return Type.BOOLEAN;
	}
	private static int charSort() 
	{
		return Type.CHAR;
	}
	private static int byteSort() 
	{
		return Type.BYTE;
	}
	private static int shortSort() 
	{
		return Type.SHORT;
	}
	private static int intSort() 
	{
		return Type.INT;
	}
	private static int floatSort() 
	{
		return Type.FLOAT;
	}
	private static int longSort() 
	{
		return Type.LONG;
	}
	private static int doubleSort() 
	{
		return Type.DOUBLE;
	}
	private static int arraySort() 
	{
		return Type.ARRAY;
	}
	private static int objectSort() 
	{
		return Type.OBJECT;
	}
	
	private static MethodRef voidType() 
	{
		return  TypeWrapper.VOID;
	}
	
	private static MethodRef booleanType() 
	{
		return TypeWrapper.BOOLEAN;
	}
	private static MethodRef charType() 
	{
		return TypeWrapper.CHAR;
	}
	private static MethodRef byteType() 
	{
		return TypeWrapper.BYTE;
	}
	private static MethodRef shortType() 
	{
		return TypeWrapper.SHORT;
	}
	
	private static MethodRef intType() 
	{
		return TypeWrapper.INT;
	}
	
	private static MethodRef floatType() 
	{
		return TypeWrapper.FLOAT;
	}
		
	private static MethodRef longType() 
	{
		return TypeWrapper.LONG;
	}
	
	private static MethodRef doubleType() 
	{
		return TypeWrapper.DOUBLE;
	}
	
	/**
	 * Built when the class initializes; every caller shares this one instance.
	 */
	private static final TypeConstants INSTANCE=new TypeConstants();
	public static TypeConstants getInstance() 
	{
		return INSTANCE;
	}
	
	/**
	 * Pass the return type first, then the parameter types in order. A call with no params passes
	 * an empty array to TypeWrapper.
	 */
	public final String getMethodDescriptorOf(final MethodRef returnType, final MethodRef... params) 
	{
		return getMethodDescriptorOfImpl(returnType,params);
	}
	 private final String getMethodDescriptorOfImpl(final MethodRef returnType, final MethodRef... params) 
	{
		return TypeWrapper.getMethodDescriptorOf(returnType, params);
	}
	 
	 public final MethodRef typeOf(Class <? > classType)
	 {
		 return typeOfImpl(classType);
	 }
	 private final MethodRef typeOfImpl(Class <? > classType )
	 {
		 // Each call creates a new wrapper around ASM's Type for the class; for example,
		 // String.class gives the Type whose descriptor is Ljava/lang/String;.
		 return new TypeWrapper(Type.getType(classType));
	 }
	 
	 public final String internalName(Class <?> klass )
	 {
		 return internalNameImpl(klass);
	 }
	 private final String internalNameImpl(Class <?> klass)
	 {
		 return TypeWrapper.toInternalName(klass);
	 }
	 
	 public final String constructorDescriptor(java.lang.reflect.Constructor <?> constructor)
	 {
		 return constructorDescriptorImpl(constructor);
	 }
	 private final String constructorDescriptorImpl(java.lang.reflect.Constructor <?> constructor)
	 {
		 return TypeWrapper.getConstructorDescriptor(constructor);
	 }
	 
	 public final String methodDescriptor(java.lang.reflect.Method method) 
	 {
		 return methodDescriptorImpl(method);
	 }
	 private final String methodDescriptorImpl(java.lang.reflect.Method method)
	 {
		 return TypeWrapper.getMethodDescriptor(method);
	 }
	 
	 public final String descriptor(Class <?> klass  )
	 {
		 return descriptorImpl(klass); 
	 }
	 private final String descriptorImpl(Class <?> klass   )
	 {
		 return TypeWrapper.getDescriptorOf(klass);
	 }
	 
	 public final String classInternalName(Class <?> cls)
	 {
		 return classInternalNameImpl(cls);
	 }
	 private final String classInternalNameImpl(Class <?> cls ) 
	 {
		 return TypeWrapper.classInternalName(cls);
	 }
	 
	 public final MethodRef ofDescriptor(String descriptor)
	 {
		 return ofDescriptorImpl(descriptor);
	 }
	 private final MethodRef ofDescriptorImpl(String descriptor)
	 {
		 return TypeWrapper.ofDescriptor(descriptor);
	 }
	
}
