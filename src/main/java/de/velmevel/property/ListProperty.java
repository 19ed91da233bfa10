/*
 * Wraps a List in a property so it can be used as a List while element additions and removals are
 * announced. Each added element fires an event named propertyName plus ADDED, and each removal one
 * named propertyName plus REMOVED, always with null as old value and the element as new value.
 * Replacing the whole list fires under the plain property name. addListener and removeListener
 * cover all three names. Read methods delegate to the wrapped list, while iterators, sub lists and
 * arrays come from a copy.
 */
package de.velmevel.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import de.velmevel.util.events.ChangeHandler;
import de.velmevel.util.events.WeakPropertyChangeSupport;

public class ListProperty<T> extends BaseProperty<List<T>> implements List<T> {
    public ListProperty(String propertyName, List<T> value, WeakPropertyChangeSupport support) {
        super(propertyName, value, support);
    }

    @Override
    public void addListener(ChangeHandler listener) {
        super.addListener(listener);
        getChangeSupport().addListener(propertyName + "REMOVED", listener);
        getChangeSupport().addListener(propertyName + "ADDED", listener);
    }

    @Override
    public void setValue(List<T> newValue) {
        super.setValue(newValue);
    }

    /********* OVERRIDDEN AS PROPERTY CHANGE *************/

    public void add(int index, T object) {
        this.getValue().add(index, object);
        getChangeSupport().firePropertyChange(propertyName + "ADDED", null, object);
    }

    public boolean add(T object) {
        // Nothing fires when the wrapped list rejects the element.
        if (!this.getValue().add(object)) return false;

        getChangeSupport().firePropertyChange(propertyName + "ADDED", null, object);
        return true;
    }

    public boolean addAll(int index, Collection<? extends T> collection) {
        if (!this.getValue().addAll(index, collection)) return false;

        // Fires one ADDED event per element of the argument, in its iteration order, after the
        // whole batch is already in the list; an empty collection adds nothing and returns false.
        for (T object : collection)
            getChangeSupport().firePropertyChange(propertyName + "ADDED", null, object);

        return true;
    }

    public boolean addAll(Collection<? extends T> collection) {
        if (!this.getValue().addAll(collection)) return false;

        for (T object : collection)
            getChangeSupport().firePropertyChange(propertyName + "ADDED", null, object);

        return true;
    }

    @Override
    public void removeListener(ChangeHandler listener) {
        super.removeListener(listener);
        getChangeSupport().removeListener(propertyName + "REMOVED", listener);
        getChangeSupport().removeListener(propertyName + "ADDED", listener);
    }

    /********* END IS PROPERTY CHANGE *************/

    public boolean addElement(T object) {
        if (!this.getValue().add(object)) return false;
        getChangeSupport().firePropertyChange(propertyName + "ADDED", null, object);
        return true;
    }

    public List<T> copyList() {
        List<T> list = getValue();

        // ArrayList.clone gives a shallow copy: the new list holds the same element objects, but
        // later additions or removals on the property's list don't reach it.
        if (list instanceof ArrayList) return (List<T>) ((ArrayList<T>) getValue()).clone();

        ArrayList<T> newList = new ArrayList<T>();
        newList.addAll(list);
        return newList;
    }

    public boolean removeElement(T element) {
        if (!this.getValue().remove(element)) return false;
        getChangeSupport().firePropertyChange(propertyName + "REMOVED", null, element);
        return true;
    }

    @Override
    public void clear() {
        // Iterates over a copy because removeElement shrinks the live list; each element is
        // removed separately so it fires its own REMOVED event, and with duplicates each copy
        // entry removes one occurrence.
        for (T object : copyList()) {
            removeElement(object);
        }
    }

    @Override
    public boolean contains(Object object) {
        return this.getValue().contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return this.getValue().containsAll(collection);
    }

    @Override
    public T get(int index) {
        return this.getValue().get(index);
    }

    @Override
    public int indexOf(Object object) {
        return this.getValue().indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return this.getValue().isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator walks a snapshot, so changing the property during iteration doesn't disturb
        // it, and removing through the iterator leaves the property untouched.
        return copyList().iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return this.getValue().lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        return copyList().listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return copyList().listIterator(index);
    }

    @Override
    public T remove(int index) {
        T object = this.getValue().remove(index);
        // Removes the element at index, even when an equal element comes earlier.
        getChangeSupport().firePropertyChange(propertyName + "REMOVED", null, object);
        return object;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(Object object) {
        // The contains check means nothing is removed or fired for an absent element;
        // removeElement then drops the first equal occurrence.
        if (!this.getValue().contains(object)) return false;

        return removeElement((T) object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean removed = false;

        // Repeats remove until it fails, so every occurrence goes: removing a from [a, b, a] fires
        // two REMOVED events and leaves [b].
        for (Object object : collection) {
            while (remove(object)) removed = true;
        }

        return removed;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new IllegalAccessError("NOT YET IMPL: retainAll");
    }

    @Override
    public T set(int index, T element) {
        throw new IllegalAccessError("NOT YET IMPL: set");
    }

    @Override
    public int size() {

        return value == null ? 0 : value.size();
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        // The sub list is a view of the copy, so writing to it never changes the property.
        return copyList().subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return copyList().toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return copyList().toArray(array);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[");

        int counter = 0;
        // Every element is preceded by a newline, and each one after the first also by a comma, so
        // [x, y] prints as [ newline x newline , y].
        for (T t : value) {
            sb.append("\n");
            if (counter != 0) sb.append(", ");
            sb.append(t.toString());
            counter++;
        }

        sb.append("]");

        return this.getClass()
                .getSimpleName()
                + " [propertyName=" + propertyName + ", valueList=" + sb.toString() + "]";
    }
}
