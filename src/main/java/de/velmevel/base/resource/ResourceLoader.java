package de.velmevel.base.resource;

import de.velmevel.base.collection.Cache;
import de.velmevel.logging.Logger;

import java.io.InputStream;

/**
 * Subclasses only supply openStream; the prefix fallback in resolveResource is shared by all of
 * them.
 */
public abstract class ResourceLoader {

    /**
     * Logger for this class
     */
    protected static final Logger log = Logger.getLogger(ResourceLoader.class);
    public static String interfaceMappingFile = "interfaceClassMapping.properties";
    private static ResourceLoader instance = null;
    public static String defaultPrefix = "/";
    private String packagePrefix = defaultPrefix;

    protected Cache cache = null;
    /**
     * Not directly visible - as singleton use ResourceLoader.getInstance() instead
     */
    protected ResourceLoader() {

    }

    /**
     * Creates a ClassResourceLoader on the first call and returns that same object on later calls.
     */
    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ClassResourceLoader();
        }
        return instance;
    }


    /**
     * Open a resource stream with the given className, relative to ResourceLoader.
     * <p/>
     * <br><b>Implementation detail:</b><br>
     * If the named resource starts with the default prefix /, it is opened as it is.
     * Otherwise it is tried with the default prefix followed by the package prefix first,
     * and then with the default prefix only.<br>
     *
     * @param className the name to be openend
     * @return null if not found
     */
    public InputStream getResourceStream(String className) {

        // Lookups are made relative to ResourceLoader itself, not to the caller's class.
        return openResource(className, ResourceLoader.class);


    }


    /**
     * Open a resource stream with the given className, loading
     * the resource relative to the provided class object
     *
     * @param className the name to be openend
     * @param clazz     the class to load the resource relative to.
     * @return null if not found
     */
    public InputStream openResource(String className, Class clazz) {
        return resolveResource(className, clazz);
    }

    /**
     * Checks the prefix of the resource name and opens the resource accordingly
     *
     * @return null if not found
     */
    protected InputStream resolveResource(String resourceName, final Class clazz) {
        // resourceName must not be null, because startsWith would throw.
        InputStream result = null;


        // Absolute names skip the package prefix. With the defaults, "a.txt" is tried as "//a.txt"
        // first and then as "/a.txt".
        if (resourceName.startsWith(defaultPrefix)) {
            if (log.debugOn) log.debug(".checkPrefix: resource '" + resourceName +
                    "' starting with default prefix " + defaultPrefix + " are not customizable");
            result = openStream(resourceName, clazz);
        }


        else {

            // A failure in the prefixed lookup counts as not found, so the fallback still runs.
            // The fallback is unguarded, so its exceptions reach the caller.
            try {
                result = openStream(defaultPrefix + packagePrefix + resourceName, clazz);
            }
            catch (final Exception e) {
                if (log.debugOn) log.debug("could not find ressorce '" + defaultPrefix + packagePrefix + resourceName + "' -> " + e);
                result = null;
            }


            if (result == null) {
                result = openStream(defaultPrefix + resourceName, clazz);

            }

        }


        return result;

    }

    /**
     * Open resource stream for the given name and the class the name should be loaded relative to
     */
    protected abstract InputStream openStream(String className, final Class definingClass);

}
