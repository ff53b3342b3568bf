package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IInterceptorClassRegistry;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class InterceptorClassRegistry implements IInterceptorClassRegistry
{
    private static final ConcurrentHashMap<String, Class<? extends AMethodInterceptor>> interceptorClasses;

    private static final ConcurrentHashMap<String, AMethodInterceptor> interceptors;

    private static final ConcurrentHashMap<String, String> interceptorNames;

    private static final ConcurrentHashMap<String, String> interceptorDescriptions;

    private static final ConcurrentHashMap<String, Integer> interceptorPriorities;

    private static final ConcurrentHashMap<String, String> interceptorClassNames;

    static
    {
        interceptorClasses = new ConcurrentHashMap<String, Class<? extends AMethodInterceptor>>();

        interceptors = new ConcurrentHashMap<String, AMethodInterceptor>();

        interceptorNames = new ConcurrentHashMap<String, String>(128);

        interceptorDescriptions = new ConcurrentHashMap<String, String>(128);

        interceptorPriorities = new ConcurrentHashMap<String, Integer>(128);

        interceptorClassNames = new ConcurrentHashMap<String, String>(128);
    }

    /**
     * Register an instance of the interceptor in the local map.
     *
     * @param interceptorName name of the interceptor
     * @param methodInterceptor the instance of the interceptor
     */
    public static final void register(String interceptorName, AMethodInterceptor methodInterceptor)
    {
        interceptors.put(interceptorName, methodInterceptor);
        interceptorClasses.put(interceptorName, methodInterceptor.getClass());
        registerClass(methodInterceptor.getClass());
    }

    /**
     * Store the interceptor name and it's class name according to the passed parameters.
     *
     * @param interceptorName name of the interceptor
     * @param clazz class of the interceptor
     */
    public final void bindClass(String interceptorName, Class<? extends AMethodInterceptor> clazz)
    {
        interceptorClasses.put(interceptorName, clazz);
        registerClass(clazz);
    }

    /**
     * Find the interceptor class that corresponds to the given name. The class has to exist locally.
     *
     * @param interceptorName name of the interceptor class
     * @return interceptor class or null
     */
    public static final Class<? extends AMethodInterceptor> lookupClass(String interceptorName)
    {
        return interceptorClasses.get(interceptorName);
    }


    /**
     * Find the interceptor that corresponds to the given name. The interceptor has to exist locally.
     *
     * @param interceptorName name of the interceptor
     * @return the interceptor or null
     */
    public static final Class<? extends AMethodInterceptor> lookup(String interceptorName)
    {
        return lookupClass(interceptorName);
    }

    public static final AMethodInterceptor lookupInterceptor(String interceptorName)
    {
        return interceptors.get(interceptorName);
    }

    /**
     * Register the class with the registry. This will create an instance of the interceptor and extract
     * name, description and priority. It will leave interceptors it cannot create to avoid repeated attempts.
     *
     * @param interceptorClass interceptor class to be registered
     */
    protected static final void registerClass(Class<? extends AMethodInterceptor> interceptorClass)
    {
        String name = interceptorNames.get(interceptorClass.getName());
        String desc = interceptorDescriptions.get(interceptorClass.getName());
        if(name==null)
        {
            try
            {
                AMethodInterceptor interceptor = interceptorClass.newInstance();
                name = interceptor.getName();
                desc = interceptor.getDescription();
                int priority = interceptor.getPriority();
                interceptorNames.put(interceptorClass.getName(), name);
                interceptorDescriptions.put(interceptorClass.getName(), (desc != null ? desc : name));
                interceptorClassNames.put(name, interceptorClass.getName());
                interceptorPriorities.put(interceptorClass.getName(), priority);
            }
            catch(Throwable e)
            {
                System.out.println(decodedStrings[0]+interceptorClass.getName()+decodedStrings[1]+e);
                e.printStackTrace(System.out);
                // record the interceptor's class name as it's interceptor name and description
                name = interceptorClass.getName();
                interceptorNames.put(name, name);
                interceptorDescriptions.put(name, name);
                interceptorClassNames.put(name, name);
                interceptorPriorities.put(interceptorClass.getName(), 0);
            }
        }
    }

    /**
     * Remove the class and its interceptor's name from the registry.
     * @param interceptorClass class to unregister
     * @param methodInterceptor instance to unregister
     */
    protected final void unregisterClass(Class<? extends AMethodInterceptor> interceptorClass, AMethodInterceptor methodInterceptor)
    {
        interceptorNames.remove(interceptorClass.getName());
        interceptorDescriptions.remove(interceptorClass.getName());
        interceptorClassNames.remove(methodInterceptor.getName());
        interceptorPriorities.remove(interceptorClass.getName());
    }

    public final String getInterceptorName(Class<? extends AMethodInterceptor> clazz)
    {
        return interceptorNames.get(clazz.getName());
    }


    public final String getInterceptorDescription(Class<? extends AMethodInterceptor> clazz)
    {
        return interceptorDescriptions.get(clazz.getName());
    }

    public final int getInterceptorPriority(Class<? extends AMethodInterceptor> clazz)
    {
        Integer result = interceptorPriorities.get(clazz.getName());
        return (result == null ? 0 : result.intValue());
    }

    public final String getInterceptorClassName(String interceptorName)
    {
        
        return interceptorClassNames.get(interceptorName);
    }

    private static final String[] decodedStrings={
            "",
            ""
    };

    static
    {
        for (int i = 0; i < decodedStrings.length; i++)
            decodedStrings[i] = xorDecode(toXorChars(decodedStrings[i]));
    }

    private static char[] toXorChars(String s)
    {
        char[] toXor = s.toCharArray();
        if (toXor.length == 1) toXor[0] ^= 'y';
        return toXor;
    }

    private static String xorDecode(char[] s)
    {
        // the key repeats every five characters
        for (int i = 0; i < s.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 121;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }




    /** diagnostics **/
    static Logger logger = Logger.getLogger(xorDecode(toXorChars("")));


}
