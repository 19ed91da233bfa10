/*
 * A plain ArrayList subclass whose two constructors only forward to ArrayList's, adding no
 * behaviour.
 */
package de.velmevel.base.collection;

import java.util.ArrayList;
import java.util.Collection;

public class SafeList<T> extends ArrayList<T> {

    public SafeList() {
        super();
    }

    public SafeList(Collection<? extends T> collection) {
        super(collection);
    }

}
