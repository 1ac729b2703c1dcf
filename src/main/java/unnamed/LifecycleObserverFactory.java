/*
 * Turns any observer object into a GenericLifecycleObserver by choosing one of four wrappings: an
 * adapter for a FullLifecycleObserver, the object itself when it is already generic, observers
 * built from generated adapter classes, or a reflective observer as the fallback. For any other
 * object the choice depends only on its class. It is worked out once per class and kept in two
 * static maps: one records the callback kind, the other the adapter constructors for classes of
 * the generated kind. computeObserverType fills both maps and recurses into superclass and
 * interfaces through getObserverType, so a parent's entries exist before a child reads them.
 */
package unnamed;

import android.arch.lifecycle.CompositeGeneratedAdaptersObserver;
import android.arch.lifecycle.FullLifecycleObserver;
import android.arch.lifecycle.FullLifecycleObserverAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.ReflectiveGenericLifecycleObserver;
import android.arch.lifecycle.SingleGeneratedAdapterObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LifecycleObserverFactory {

    private static final int REFLECTIVE_CALLBACK = 1;
    private static final int GENERATED_CALLBACK = 2;

    private static Map<Class, Integer> observerTypeCache = new HashMap<>();
    /**
     * Has an entry for exactly the classes computeObserverType marked GENERATED_CALLBACK. The list
     * holds one constructor for a class with its own adapter, or the combined constructors of its
     * superclass and interfaces.
     */
    private static Map<Class, List<Constructor<? extends GeneratedAdapter>>> constructorCache = new HashMap<>();


    @NonNull
    static GenericLifecycleObserver createObserver(Object object) {
        // Checked before GenericLifecycleObserver, so an object implementing both is wrapped
        // rather than returned as it is.
        if (object instanceof FullLifecycleObserver) {
            return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
        }
        if (object instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) object;
        }

        final Class<?> klass = object.getClass();
        // getObserverType is what puts the list into constructorCache, so calling it first means
        // the get below never returns null.
        if (getObserverType(klass) == GENERATED_CALLBACK) {
            final List<Constructor<? extends GeneratedAdapter>> constructors =
                    constructorCache.get(klass);
            // With several constructors, for example a class whose superclass and one interface
            // each have an adapter, two adapters are built in that order and combined.
            if (constructors.size() == 1) {
                final GeneratedAdapter generatedAdapter = createAdapter(constructors.get(0),
                        object);
                return new SingleGeneratedAdapterObserver(generatedAdapter);
            }
            GeneratedAdapter[] adapters = new GeneratedAdapter[constructors.size()];
            for (int i = 0; i < constructors.size(); i++) {
                adapters[i] = createAdapter(constructors.get(i), object);
            }
            return new CompositeGeneratedAdaptersObserver(adapters);
        }
        return new ReflectiveGenericLifecycleObserver(object);
    }

    /**
     * Passes the observer to the adapter constructor. An exception thrown inside that constructor
     * arrives as InvocationTargetException and, like the other two reflective exceptions, is
     * rethrown unchecked.
     */
    private static GeneratedAdapter createAdapter(Constructor<? extends GeneratedAdapter> constructor, Object object) {
        try {
            return constructor.newInstance(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the adapter name from the canonical name: for p.q.Outer.Inner the prefix p.q. is cut,
     * Outer.Inner becomes Outer_Inner_LifecycleAdapter, and the result is looked up as
     * p.q.Outer_Inner_LifecycleAdapter. A missing adapter class gives null, but an adapter without
     * a constructor taking klass throws.
     */
    @Nullable
    private static Constructor<? extends GeneratedAdapter> findAdapterConstructor(Class<?> klass) {
        try {
            Package aPackage = klass.getPackage();
            String name = klass.getCanonicalName();
            final String fullPackage = aPackage != null ? aPackage.getName() : "";
            final String adapterName = getAdapterName(fullPackage.isEmpty() ? name :
                    name.substring(fullPackage.length() + 1));
            final String qualifiedName = (fullPackage.isEmpty()) ? adapterName :
                    fullPackage + "." + adapterName;
            @SuppressWarnings("unchecked") final Class<? extends GeneratedAdapter> aClass =
                    (Class<? extends GeneratedAdapter>) Class.forName(qualifiedName);
            final Constructor<? extends GeneratedAdapter> constructor =
                    aClass.getDeclaredConstructor(klass);
            // Lets newInstance call the constructor even when it is not public.
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return constructor;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    private static int getObserverType(Class<?> klass) {
        if (observerTypeCache.containsKey(klass)) {
            return observerTypeCache.get(klass);
        }
        int type = computeObserverType(klass);
        observerTypeCache.put(klass, type);
        return type;
    }

    private static int computeObserverType(Class<?> klass) {
        // Anonymous and local classes have no canonical name, so no adapter name can be built and
        // reflection is used.
        if (klass.getCanonicalName() == null) {
            return REFLECTIVE_CALLBACK;
        }

        Constructor<? extends GeneratedAdapter> constructor = findAdapterConstructor(klass);
        if (constructor != null) {
            constructorCache.put(klass, Collections
                    .<Constructor<? extends GeneratedAdapter>>singletonList(constructor));
            return GENERATED_CALLBACK;
        }

        boolean hasLifecycleMethods = LifecycleMethodsCache.instance.hasLifecycleMethods(klass);

        if (hasLifecycleMethods) {
            return REFLECTIVE_CALLBACK;
        }

        Class<?> superclass = klass.getSuperclass();
        List<Constructor<? extends GeneratedAdapter>> adapterConstructors = null;
        if (isLifecycleObserverClass(superclass)) {
            // If any observer parent is reflective, the class is reflective too; otherwise the
            // parent's list is already in constructorCache by now.
            if (getObserverType(superclass) == REFLECTIVE_CALLBACK) {
                return REFLECTIVE_CALLBACK;
            }
            // Copied because a cached list may be an immutable singleton and must not grow with
            // the interfaces' constructors.
            adapterConstructors = new ArrayList<>(constructorCache.get(superclass));
        }
        Class<?>[] interfaces = klass.getInterfaces();
        for (Class<?> intrface : interfaces) {
            if (isLifecycleObserverClass(intrface)) {
                if (getObserverType(intrface) == REFLECTIVE_CALLBACK) {
                    return REFLECTIVE_CALLBACK;
                }
                if (adapterConstructors == null) {
                    adapterConstructors = new ArrayList<>();
                }
                adapterConstructors.addAll(constructorCache.get(intrface));
            }
        }
        // Still null only when neither the superclass nor any interface is an observer type.
        if (adapterConstructors != null) {
            constructorCache.put(klass, adapterConstructors);
            return GENERATED_CALLBACK;
        }

        return REFLECTIVE_CALLBACK;
    }

    private static boolean isLifecycleObserverClass(Class<?> klass) {
        // The null check covers the superclass of Object and of interfaces.
        return klass != null && LifecycleObserver.class.isAssignableFrom(klass);
    }

    public static String getAdapterName(String className) {
        return className.replace(".", "_") + "_LifecycleAdapter";
    }
}
