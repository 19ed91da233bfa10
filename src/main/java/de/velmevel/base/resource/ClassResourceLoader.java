package de.velmevel.base.resource;

import java.io.InputStream;

/**
 * Opens resources from the class path, relative to the given class.
 */
public class ClassResourceLoader extends ResourceLoader {

    @Override
    protected InputStream openStream(String className, final Class definingClass) {
        return definingClass.getResourceAsStream(className);
    }
}
