/*
 * Builds a lightweight description of a class: its name, superclass name, interface names, visible
 * annotation names and declared method name/descriptor pairs. It can be built from class-file
 * bytes read through an ASM ClassReader (this object is the visitor), from an ASM ClassNode, from
 * a loaded Class, or from supplied values. Superclass and interface descriptors are looked up
 * lazily through the shared ClassMetadataCache and held by weak references, so they can be
 * collected and looked up again later. Subtype and supertype checks walk these links under a depth
 * cap. Annotation names may be read later from the class resource, and initCache sets cacheability
 * once annotation names are known.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.AnnotationVisitor;
import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.ClassVisitor;
import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.AnnotationNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;
import com.fenvetra.ee.agent.appagent.services.bciengine.TypeDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnnotatedClassNode extends ClassVisitor implements TypeDescriptor {
	/**
	 * Strings built at class initialization by passing each literal through decodeChars and then
	 * decodeString. Entries are read by index as log message fragments, and index 4 is the suffix
	 * appended to build a resource path in resolveAnnotations.
	 */
	private static final String[] decodedStrings = new String[]{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	};
	
	/**
	 * The logger name comes from the same two-step transformation as the string table.
	 */
	private static final Logger LOG = Logger.getLogger(decodeString(decodeChars("")));


	/**
	 * Shared zero-length array used wherever no names are known, so callers receive an array
	 * instead of null.
	 */
	private static final String[] EMPTY_NAMES = new String[0];
	
	/**
	 * isSubtypeOf treats an argument with this name as matched by every type, and isSameAs treats
	 * this descriptor as matching everything when it has this name.
	 */
	protected static final String OBJECT_CLASS_NAME = Object.class.getCanonicalName();

	/**
	 * Bounds the number of superclass steps in the private isSubtypeOf and the recursion depth
	 * through interfaces in isSupertypeOf, so a cyclic or very deep chain still ends.
	 */
	private static final int MAX_SUPER_DEPTH = 50;
	
	/**
	 * The loader is held weakly so this descriptor does not keep it alive; getLoader returns null
	 * once it is collected or when no loader was given.
	 */
	private final WeakReference<ClassLoader> loaderRef;
	
	private String name;
	String superName;
	/**
	 * Weak so the cached superclass descriptor can be collected; getOuter looks it up again by
	 * name when the reference has been cleared.
	 */
	private volatile WeakReference<AnnotatedClassNode> superRef;
	private int access;
	private String[] interfaceNames;
	/**
	 * Indexed in parallel with interfaceNames; a null element means not yet looked up or the
	 * lookup failed, and getInterfaceInfos retries it.
	 */
	private volatile WeakReference<AnnotatedClassNode>[] interfaceRefs;
	/**
	 * Set when a superclass lookup fails or there is no superclass name, so getOuter stops
	 * retrying; a successful lookup leaves it false because superRef then holds the result.
	 */
	private volatile boolean superResolved;
	private volatile Type objectType;
	/**
	 * Transitive interface names, computed on the first getInterfaceNames call and then reused.
	 */
	private volatile String[] allInterfaceNames;
	/**
	 * Null means not yet resolved; getAnnotationNames then reads them from the class bytes on
	 * first use.
	 */
	private volatile String[] annotationNames;
    
	/**
	 * Non-null only while parseClass runs; visitAnnotation appends to it during
	 * ClassReader.accept.
	 */
	private List<Type> annotationTypes;
	/**
	 * Shared by all instances and filled lazily from ClassMetadataCache.peekInstance().
	 */
	private static volatile ClassMetadataCache classInfoProvider;
	private static EngineApi hierarchyCache;
	/**
	 * Computed once by initCache at the end of most constructors; the protected constructor never
	 * sets it, so it stays false there.
	 */
	private boolean cacheable;
	
	/**
	 * Null until filled by a constructor, by visitMethod during parsing, or by reflection in
	 * matchesDescriptor.
	 */
	private Set<ClassElement> declaredMethods;
	private volatile boolean placeholder;
	
    /**
     * Set only by the Class-based constructor; lets matchesDescriptor read declared methods by
     * reflection when no method set exists yet.
     */
    private WeakReference<Class<?>> classRef;

	/**
	 * The superclass, interfaces, annotations and methods arrive through the visit callbacks while
	 * parseClass runs; source.loader becomes the weakly held loader.
	 */
	AnnotatedClassNode(String sourceName, ClassSource source) {
        super(Opcodes.ASM5);
        this.loaderRef = source.loader != null ? new WeakReference<ClassLoader>(source.loader) : null;
        
        //Convert the source name to a .-separated name
        this.name = ClassNameUtils.toClassName(sourceName);

        if (LOG.isTraceEnabled()) {
        	LOG.trace(decodedStrings[0] + sourceName);
        }
        // Must run before initCache, because cacheability depends on the annotation names that
        // parsing fills in.
        parseClass(source.stream);
        initCache();
    }

    /**
     * Copies header data from an already parsed tree node instead of reading bytes again.
     */
    AnnotatedClassNode(ClassNode classNode, ClassLoader loader) {
        super(Opcodes.ASM5);

        this.loaderRef = (loader != null) ? new WeakReference<ClassLoader>(loader) : null;
        this.name = ClassNameUtils.toClassName(classNode.name);
        this.superName = ClassNameUtils.toClassName(classNode.superName);
        this.interfaceNames = normalizeNames(classNode.interfaces.toArray(new String[classNode.interfaces.size()]));
        this.access = classNode.access;
        
        // Only runtime-visible annotations are recorded, matching what visitAnnotation keeps on
        // the parsing path.
        if (classNode.visibleAnnotations != null) {
            this.annotationNames = new String[classNode.visibleAnnotations.size()];
            int index = 0;
            for (Object annotation :  classNode.visibleAnnotations) {
            	AnnotationNode cast = (AnnotationNode) annotation;
                // The descriptor is turned into a Type and then a dotted class name; for example
                // "Ljava/lang/Deprecated;" gives "java.lang.Deprecated" before toClassName is
                // applied.
                annotationNames[index++] = ClassNameUtils.toClassName(Type.getType(cast.desc).getClassName());
                if (AgentRuntimeFlags.earlyExit) {
                	break;
                }
            }
            // When the flag is set, the partly filled array is replaced by the shared empty array.
            if (AgentRuntimeFlags.earlyExit) {
            	this.annotationNames = EMPTY_NAMES;
            }
        } else {
            this.annotationNames = EMPTY_NAMES;
        }
        // Every method in the node is recorded, whatever its access flags.
        this.declaredMethods = new HashSet<ClassElement>();
        if (classNode.methods != null) {
        	for (Object o : classNode.methods) {
        		MethodNode mn = (MethodNode) o;
        		this.declaredMethods.add(new ClassElement(this, mn.name, mn.desc));
        		if (AgentRuntimeFlags.earlyExit) {
        			break;
        		}
        	}
        }
        initCache();
    }
    
    /**
     * For subclasses: name, superName and interfaces are left unset, annotation names are empty,
     * and initCache is not called, so isCacheable reports false.
     */
    protected AnnotatedClassNode(ClassLoader loader) {
    	super(Opcodes.ASM5);
    	this.loaderRef = (loader != null) ? new WeakReference<ClassLoader>(loader) : null;
    	this.annotationNames = EMPTY_NAMES;
    }

    /**
     * No bytes are given, so annotation names stay null until getAnnotationNames reads the class
     * resource.
     */
    AnnotatedClassNode(Class<?> clazz) {
    	this(clazz, null);
    }
    
	/**
	 * The superclass and interface descriptors are resolved at once through fromClass instead of
	 * lazily by name. classRef is kept so matchesDescriptor can use reflection later.
	 */
	AnnotatedClassNode(Class<?> clazz, byte[] classBytes) {
        super(Opcodes.ASM5);

        this.name = clazz.getName();
        this.loaderRef = (clazz.getClassLoader() != null) ? new WeakReference<ClassLoader>(clazz.getClassLoader()) : null;
        // Class.getModifiers sets the same 0x0200 bit for interfaces that ACC_INTERFACE tests, so
        // isInterface works for descriptors built this way.
        this.access = clazz.getModifiers();
        
        this.classRef = new WeakReference<Class<?>>(clazz);
        
    	// Null for java.lang.Object, interfaces and primitives; superName then stays null and
    	// getOuter reports no superclass.
    	Class<?> superClass = clazz.getSuperclass();
    	
        if (superClass != null) {
            this.superName = superClass.getName();
            AnnotatedClassNode superClassNode = getClassInfoProvider().fromClass(superClass);
            
            if (superClassNode != null) {
                this.superRef = new WeakReference<AnnotatedClassNode>(superClassNode);
            }
        }

        Class<?>[] interfaces = clazz.getInterfaces();
        
        if (interfaces != null) {
            interfaceNames = new String[interfaces.length];
            interfaceRefs = new WeakReference[interfaces.length];
            for (int i = 0; i < interfaces.length; i++) {
                interfaceNames[i] = interfaces[i].getName();

                AnnotatedClassNode intClassNode = getClassInfoProvider().fromClass(interfaces[i]);
            	interfaceRefs[i] = (intClassNode != null) ? 
            			new WeakReference<AnnotatedClassNode>(intClassNode) : null;
                if (AgentRuntimeFlags.earlyExit) {
                	break;
                }
            }
        }
        // With bytes, annotations are parsed now through a temporary node; without them they stay
        // null and are resolved lazily.
        if (classBytes != null) {
        	this.annotationNames = resolveAnnotations(classBytes, clazz.getClassLoader());
        }
        initCache();
    }

    /**
     * Parses the supplied bytes directly; resolveAnnotations uses this to build its temporary
     * node.
     */
    AnnotatedClassNode(String name, byte[] classBytes, ClassLoader loader) {
        super(Opcodes.ASM5);
        this.name = ClassNameUtils.toClassName(name);
        this.loaderRef = loader != null ? new WeakReference<ClassLoader>(loader) : null;
        
        parseClass(new ByteArrayInputStream(classBytes));
        initCache();
    }
    
    /**
     * Stores the name and superName as given, without normalizing them; only the interface names
     * go through normalizeNames.
     */
    AnnotatedClassNode(String name, String superName, String[] interfaceNames, int access,
    		Collection<ClassElement> methods, ClassLoader loader) {
        super(Opcodes.ASM5);
        
        this.name = name;
        this.superName = superName;
        this.interfaceNames = normalizeNames(interfaceNames);
        this.access = access;
        
        this.loaderRef = loader != null ? new WeakReference<ClassLoader>(loader) : null;
        this.annotationNames = EMPTY_NAMES;
        this.declaredMethods = new HashSet<ClassElement>();
        if (methods != null) {
        	this.declaredMethods.addAll(methods);
        }
        initCache();
    }
    
    /**
     * Returns a new array of toClassName results; a null input gives null rather than an empty
     * array.
     */
    private static String[] normalizeNames(String[] in) {
    	String[] rv = null;
    	if (in != null) {
    		rv = new String[in.length];
    		for (int i = 0; i < in.length; i++) {
    			rv[i] = ClassNameUtils.toClassName(in[i]);
    			if (AgentRuntimeFlags.earlyExit) {
    				break;
    			}
    		}
    	}
    	return rv;
    }

    /**
     * Called by ClassReader with the header of the current class.
     */
    public void visit(int version, int access, String name, String signature, String superCanonicalName,
                      String[] interfaces) {
        // A class file has no super name only for java.lang.Object, so in that case superName is
        // left unset and getOuter reports no superclass.
        if (superCanonicalName != null) {
        	this.superName = ClassNameUtils.toClassName(superCanonicalName);
        }
        this.access = access;
        // Replaces the empty array that parseClass set up front.
        this.interfaceNames = normalizeNames(interfaces);
    }

    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        // Requires annotationTypes to be non-null, which holds only during parseClass. Returning
        // null tells ASM to skip the annotation's values.
        if (visible) {
            Type annType = Type.getType(desc);
            annotationTypes.add(annType);
        }
        return null;
    }

    /*
     * Records the name and descriptor of every visited method.
     */
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // The parsing constructors do not create the set, so the first visited method creates it.
        if (declaredMethods == null) {
        	declaredMethods = new HashSet<ClassElement>();
        }
        declaredMethods.add(new ClassElement(this, name, desc));
        // This visitor has no next visitor, so ASM's base implementation returns null and no
        // method body is visited.
        return super.visitMethod(access, name, desc, signature, exceptions);
    }

    public String getName() {
        return this.name;
    }

    public String getSuperName() {
        return this.superName;
    }

    public final ClassLoader getLoader() {
        return loaderRef != null ? loaderRef.get() : null;
    }
    
    private final void parseClass(InputStream is) {
    	// Both arrays start empty, so a parse that fails partway leaves empty arrays rather than
    	// nulls.
    	this.annotationNames = EMPTY_NAMES;
        this.interfaceNames = EMPTY_NAMES;
        BufferedInputStream bis = null;
        try {
        	bis = new BufferedInputStream(is);
            ClassReader cr = new ClassReader(bis);
            //Collect the visible annotation types while the class header is visited
            this.annotationTypes = new ArrayList<Type>();
            // Only the header, annotations and method declarations are needed, so code, debug
            // information and frames are skipped.
            cr.accept(this, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            //Convert the collected annotation types to class names
            this.annotationNames = new String[annotationTypes.size()];
            for (int i = 0; i < annotationNames.length; i++) {
            	annotationNames[i] = ClassNameUtils.toClassName(annotationTypes.get(i).getClassName());
            	if (AgentRuntimeFlags.earlyExit) {
            		break;
            	}
            }
            // Released so the list is not kept; visitAnnotation must not be called after this
            // point.
            annotationTypes = null;
        } catch (ArrayIndexOutOfBoundsException ae) {
        	ClassLoader loader = getLoader();
        	LOG.info(decodedStrings[12] + name + decodedStrings[6] + (loader != null ? loader.toString() : decodedStrings[7]) + decodedStrings[11] + ae.toString() + decodedStrings[10]);
        } catch (Throwable t) {
            ClassLoader loader = getLoader();
            LOG.error(decodedStrings[9]+t.toString() + decodedStrings[13]+name + decodedStrings[6] + (loader != null ? loader.toString() : decodedStrings[7]), t);
       } finally {
        	try {
        		if (bis != null) {
        			bis.close();
        		}
        	} catch (Throwable ignore) {
        		LOG.error(decodedStrings[8] , ignore);
        	}
        }
    }

    public boolean isInterface() {
        // Tests the interface bit of the stored access flags.
        return ((access & Opcodes.ACC_INTERFACE) > 0);
    }

    public TypeDescriptor getOuter() {
    	// Returns the live cached superclass descriptor first. If it was collected and no lookup
    	// has failed yet, it looks the super name up with this class's loader. A hit is cached
    	// weakly; a miss sets superResolved so later calls return null without another lookup.
    	AnnotatedClassNode parentClass = superRef != null ? superRef.get() : null;
    	if (parentClass == null && !superResolved) {
    		if (getSuperName() != null) {
    			parentClass = getClassInfoProvider().lookupEntry(getSuperName(), getLoader());
    			this.superRef = (parentClass!=null) ? new WeakReference<AnnotatedClassNode>(parentClass) : null;
    			this.superResolved = (parentClass == null);
    			if (!AgentRuntimeFlags.earlyExit) {
    				return parentClass;
    			}
    		}
    		// Reached when there is no super name: marks the superclass as resolved so it is not
    		// looked up again.
    		this.superResolved = true;
    	}
    	return parentClass;
    }

    AnnotatedClassNode[] getInterfaceInfos() { 
    	// Assumes interfaceNames is non-null. The result has the same length as interfaceNames,
    	// and an element is null wherever the lookup failed.
    	AnnotatedClassNode[] classInfos = new AnnotatedClassNode[interfaceNames.length];
        if (interfaceRefs == null) {
        	// Created on first use for descriptors that were not built from a Class.
        	interfaceRefs = new WeakReference[classInfos.length];
        }
        for (int i = 0; i < interfaceNames.length; i++) {
        	AnnotatedClassNode classInfo = interfaceRefs[i] != null ? interfaceRefs[i].get() : null;
        	if (classInfo == null) {
        		classInfo = getClassInfoProvider().lookupEntry(interfaceNames[i], getLoader());
        		interfaceRefs[i] = (classInfo != null) ? 
        				new WeakReference<AnnotatedClassNode>(classInfo) : null;
        	}
    		classInfos[i] = classInfo;
    		if (AgentRuntimeFlags.earlyExit) {
    			break;
    		}
        }
        return classInfos;
    }

    public boolean isSubtypeOf(TypeDescriptor other) {
    	// Any descriptor named java.lang.Object counts as a supertype of every type; the other
    	// cases go to the superclass walk.
    	boolean isSubtype = other.getName().equals(OBJECT_CLASS_NAME);
    	if (!isSubtype) {
    		isSubtype = this.isSubtypeOf(other, 0);
    	}	
    	return isSubtype;
    }

    private boolean isSubtypeOf(TypeDescriptor other, int counter) {
        boolean rv = false;

        // Walks the superclass chain only, starting from the direct superclass; interfaces are not
        // checked here. Equality is decided by other.equals.
        TypeDescriptor classInfo = this.getOuter();

        // The counter allows at most MAX_SUPER_DEPTH ancestors to be compared when starting from
        // 0.
        while (!rv && (classInfo != null) && (counter++ < MAX_SUPER_DEPTH)) {
            rv = other.equals(classInfo);
            if (!rv) {
            	classInfo = classInfo.getOuter();
            }
            if (AgentRuntimeFlags.earlyExit) {
            	break;
            }
        }
        return rv;
    }

    public boolean isSupertypeOf(TypeDescriptor other) {
        return isSupertypeOf(other, 0);
    }

    /**
     * Returns true when other equals one of this type's direct interfaces or, recursively, is
     * reached through the superclass's supertype check or through each interface's superclass
     * chain and its own interfaces.
     */
    private final boolean isSupertypeOf(TypeDescriptor other, int currentDepth) {
    	boolean rv = false;
    	
    	//Check if the interfaces of this descriptor match the other.
    	AnnotatedClassNode[] interfaces = getInterfaceInfos();
    	for (int i = 0; i < interfaces.length; i++) {
    		if (other.equals(interfaces[i])) {
    			rv = true;
    			if (!AgentRuntimeFlags.earlyExit) {
    				break;
    			}
    		}
    		if (AgentRuntimeFlags.earlyExit) {
    			break;
    		}
    	}
    	if (!rv && (currentDepth < MAX_SUPER_DEPTH)) {
    		TypeDescriptor superClass = this.getOuter();
    		if (superClass != null) {
    			// Goes through the public method, so the depth count restarts at 0 on the
    			// superclass branch; currentDepth bounds only recursion through interfaces.
    			rv = superClass.isSupertypeOf(other);
    		}
    		if (!rv) {
    			for (int i = 0; i < interfaces.length; i++) {
    				if (rv) {
    					//An answer is known. No further checks are required
    					break;
    				}
    	    		if (interfaces[i] != null) {
    	    			// Unresolved interfaces are null and are skipped.
    	    			rv = interfaces[i].isSubtypeOf(other, currentDepth + 1);
    	    			if (!rv) {
    	    				rv = interfaces[i].isSupertypeOf(other, currentDepth + 1);
    	    			}
    	    		}
    	    		if (AgentRuntimeFlags.earlyExit) {
    	    			break;
    	    		}
    	    	}
    		}
    	}
    	return rv;
    }
    
    public boolean isSameAs(TypeDescriptor other) {
    	//Check if either are subtypes of one another
    	boolean same = this.equals(other) || this.getName().equals(OBJECT_CLASS_NAME);
    	if (!same) {
	    	if (!this.isInterface()) {
	    		// For a class, answers whether other's superclass chain reaches this type.
	    		same = other.isSubtypeOf(this);
	    		if (!AgentRuntimeFlags.earlyExit) {
		    		return same;
	    		}
	    	}
	    	// For an interface, or when the flag is set, answers whether this type is reached
	    	// through other's interfaces.
	    	same = other.isSupertypeOf(this);
    	}
    	return same;
    }

    public int getModifiers() {
        // Always reports 0; the stored access flags are read only by isInterface.
        return 0;
    }

    public int hashCode() {
        // Consistent with equals: both use only the name, so two descriptors with the same name
        // from different loaders are equal.
        return this.getName().hashCode();
    }

    public boolean equals(Object o) {
        boolean rv = this == o;

        if (!rv && (o instanceof AnnotatedClassNode)) {
            rv = this.getName().equals(((AnnotatedClassNode) o).getName());
        }

        return rv;
    }

    public Type getType() {
    	// Built lazily from the internal form of the name and then reused.
    	if (this.objectType == null) {
    		this.objectType = Type.getObjectType(ClassNameUtils.toInternalName(this.getName()));
    	}
    	return this.objectType;
    }

    public String[] getAnnotationNames() {
    	// When the descriptor had a loader that has since been collected, the names become empty
    	// instead of being read. Otherwise they are read through resolveAnnotations, and the
    	// result is cached.
    	if (annotationNames == null) {
    		ClassLoader loader = null;
    		if (this.loaderRef != null || AgentRuntimeFlags.earlyExit) {
    			if ((loader = loaderRef.get()) == null) {
    				annotationNames = EMPTY_NAMES;
    			}
    		}
    		if (annotationNames == null) {
    			this.annotationNames = resolveAnnotations(null, loader);
    		}
    	}
    	return annotationNames;
    }

    public String[] getInterfaceNames()  {
    	// Collects the names of resolved direct interfaces together with their own transitive
    	// names, then adds the superclass's transitive names. Interfaces whose lookup failed
    	// contribute nothing, and the cached result is not recomputed if they resolve later.
    	if (this.allInterfaceNames == null) {
    		Set<String> all = new HashSet<String>();
            AnnotatedClassNode[] interfaces = getInterfaceInfos();
            for (AnnotatedClassNode interfaceInfo : interfaces) {
                if (interfaceInfo != null) {
                    all.add(interfaceInfo.getName());
                    for (String iface : interfaceInfo.getInterfaceNames()) {
                    	all.add(iface);
                    	if (AgentRuntimeFlags.earlyExit) {
                    		break;
                    	}
                    }
                }
                if (AgentRuntimeFlags.earlyExit) {
                	break;
                }
            }
            
            TypeDescriptor superClass = getOuter();
            if (superClass != null) {
            	for (String ifaceName : superClass.getInterfaceNames()) {
            		all.add(ifaceName);
            		if (AgentRuntimeFlags.earlyExit) {
            			break;
            		}
            	}
            }
            allInterfaceNames = all.toArray(new String[all.size()]);
    	}
        return allInterfaceNames;
    }

    public String toString() {
    	StringBuilder rv = new StringBuilder();
    	ClassLoader loader = this.getLoader();
    	// Contains the name, followed by the loader only when it is still reachable.
    	rv.append(decodedStrings[5] + this.getName() + (loader != null ? decodedStrings[6] + loader.toString() : ""));
    	return rv.toString();
    }
    
    private String[] resolveAnnotations(byte[] classBytes, ClassLoader loader) {
    	// Builds a temporary descriptor from the given bytes or from the class resource found
    	// through the provider, and copies its annotation names. Any failure, or no resource
    	// found, yields the empty array.
    	String[] rv = EMPTY_NAMES;
    	
    	try {
    		AnnotatedClassNode annotatedClassNode = null;
    		if (classBytes != null) {
    			annotatedClassNode = new AnnotatedClassNode(this.name, classBytes, loader);
    		} else {
    			//Resolve the class bytes from the classloader and create a new instance
    			String classPath = ClassNameUtils.toInternalName(this.name) + decodedStrings[4];
    			ClassSource classSource = getClassInfoProvider().findClassStream(classPath, this.loaderRef != null ? this.loaderRef.get() : null);
    			if (classSource != null) {
    				annotatedClassNode = new AnnotatedClassNode(this.name, classSource);
    			}
    		}
    		if (annotatedClassNode != null) {
    			rv = annotatedClassNode.annotationNames;
    		}
    	} catch (Throwable t) {
    		LOG.error(decodedStrings[3] + t.toString() + decodedStrings[2] + this.name, t);
    	}
    	return rv;
    }
    
    private void initCache() {
    	getHierarchyCache();
    	// True only when the registry exists and is enabled and at least one annotation name is
    	// known; a null annotationNames, as in the lazy case, gives false.
    	this.cacheable = hierarchyCache != null && hierarchyCache.isEnabled() && annotationNames != null && annotationNames.length > 0;
    }
    
    /**
     * getDeclaredMethods returns private and static methods but no constructors or inherited
     * methods, unlike the parsing path, which also records constructors. For example, void
     * foo(int) is recorded with the descriptor "(I)V".
     */
    private Set<ClassElement> collectDeclaredMethods(Class<?> clazz) {
    	Set<ClassElement> rv = new HashSet<ClassElement>();
        Method[] methods = clazz.getDeclaredMethods();
        if (methods != null) {
            for (Method m : methods) {
                String desc = Type.getMethodDescriptor(m);
                rv.add(new ClassElement(this, m.getName(), desc));
                
                if (AgentRuntimeFlags.earlyExit) {
                	break;
                }
            }
        }
    	return rv;
    }
    
    /**
     * @return true when the hierarchy cache is enabled and this class carries annotations
     */
    boolean isCacheable() {
    	return this.cacheable;
    }
    
	/**
	 * Sets the flag reported by {@link #isArray()}.
	 */
    void setPlaceholder(boolean placeholder) {
    	this.placeholder = placeholder;
    }
    
    public boolean isArray() {
    	return this.placeholder;
    }

    public int getArrayDepth() {
    	return 0;
    }

    private static EngineApi getHierarchyCache() {
		// Stays null until a provider exists, so later calls try again.
		if (hierarchyCache == null) {
			if (getClassInfoProvider() != null) {
				hierarchyCache = classInfoProvider.getRegistry();
			}
		}
		return hierarchyCache;
	}
    
    protected static ClassMetadataCache getClassInfoProvider() {
    	// While the field is still null, each call asks peekInstance again.
    	if (classInfoProvider == null) {
    		classInfoProvider = ClassMetadataCache.peekInstance();
    	}
    	return classInfoProvider;
    }
    
	public boolean matchesDescriptor(String name, String desc) {
		// Matches an exact name and descriptor among methods declared by this class only, not
		// inherited ones.
		boolean rv = false;
        if (declaredMethods == null) {
        	//Collect the declared methods by reflection when the loaded class is still available
            Class<?> clazz = classRef != null ? classRef.get() : null;
            if (clazz != null) {
	            try {
	            	this.declaredMethods = collectDeclaredMethods(clazz);
	            } catch (ClassCircularityError cce) {
	            	// If reflection fails this way, the error is logged and the set stays null, so
	            	// this call returns false and the next call retries.
	            	LOG.warn(String.format(decodedStrings[1], clazz.getName(), cce), cce);
	            }
            }
        }
        if(declaredMethods!=null)
            rv = declaredMethods.contains(new ClassElement(this, name, desc));
        
        return rv;
	}
	
    private static char[] decodeChars(String in) {
        // Works on a copy of the input's characters; only a one-character input is changed here,
        // by XOR-ing it with 0x06.
        char[] buf = in.toCharArray();
        if (buf.length == 1) {   //Single-character strings get their first char flipped
            buf[0] = (char) (buf[0] ^ 0x06);
        }
        return buf;
    }

    private static String decodeString(char[] in) {
        // XORs each character in place with a constant chosen by its index mod 5, with indices 3
        // and 4 sharing 0x06, then returns the interned result.
        char[] buf = in;
        for (int i = 0, l = buf.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    buf[i] = (char) (buf[i] ^ 0x78);
                    break;
                case 1:
                    buf[i] = (char) (buf[i] ^ 0x65);
                    break;
                case 2:
                    buf[i] = (char) (buf[i] ^ 0x74);
                    break;
                case 3:
                    buf[i] = (char) (buf[i] ^ 0x06);
                    break;
                case 4:
                default:
                    buf[i] = (char) (buf[i] ^ 0x06);
                    break;
            }
        }
        return new String(buf).intern();
    }


}
