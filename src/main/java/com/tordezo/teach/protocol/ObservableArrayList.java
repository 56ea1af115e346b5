/*
 * ArrayList that reports changes to registered observers. A single add, insert or removal passes
 * the element and its index, while bulk adds, clear, removeRange and set send only a general
 * onChanged. The inner notifier extends Android's Observable, which holds the observer list, and
 * each mutator changes the list before it notifies.
 */
package com.tordezo.teach.protocol;

import android.database.Observable;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableArrayList<E> extends ArrayList<E>{

    /**
     * The callbacks take Object rather than E, so listeners must cast elements themselves.
     */
    public static interface ArrayListObserver<E> {
        public void onChanged();

        public void onAdded(Object ele);

        public void onInserted(Object ele, int index);

        public void onRemoved(Object ele, int index);
    }

    /**
     * Empty implementation of every callback, usable as a base for an observer that overrides only
     * some of them.
     */
    public static class NoOpArrayListObserver implements ArrayListObserver {

        @Override
        public void onChanged() {

        }

        @Override
        public void onAdded(Object ele) {

        }

        @Override
        public void onInserted(Object ele, int index) {

        }

        @Override
        public void onRemoved(Object ele, int index) {

        }
    }

    /**
     * Non-static inner class, so each notifier belongs to exactly one list instance and can use
     * its E.
     */
    public class ObserverNotifier extends Observable<ArrayListObserver<E>> {

        public void notifyAllChanged() {
            // Walking from the last observer to the first lets a callback unregister its own
            // observer without skipping the ones not yet called.
            for(int i = mObservers.size() - 1; i >= 0; i--)
                mObservers.get(i).onChanged();
        }

        public void notifyAdded(E ele) {
            for(int i = mObservers.size() - 1; i >= 0; i--)
                mObservers.get(i).onAdded(ele);
        }

        public void notifyInserted(E ele, int index) {
            for(int i = mObservers.size() - 1; i >= 0; i--)
                mObservers.get(i).onInserted(ele, index);
        }

        public void notifyRemoved(Object ele, int index) {
            for(int i = mObservers.size() - 1; i >= 0; i--)
                mObservers.get(i).onRemoved(ele, index);
        }
    }

    private ObserverNotifier notifier = new ObserverNotifier();

    public void registerObserver(ArrayListObserver<E> o) {
        // Android's Observable throws IllegalArgumentException for a null observer or for one
        // already registered.
        notifier.registerObserver(o);
    }

    public void unregisterObserver(ArrayListObserver<E> o) {
        notifier.unregisterObserver(o);
    }

    public void unregisterAllObservers() {
        notifier.unregisterAll();
    }

    @Override
    public boolean add(E ele) {
        boolean res = super.add(ele);
        notifier.notifyAdded(ele);
        return res;
    }

    @Override
    public void add(int index, E ele) {
        super.add(index, ele);
        notifier.notifyInserted(ele, index);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // A bulk add sends onChanged even when the collection was empty and the list did not
        // change.
        boolean res = super.addAll(collection);
        notifier.notifyAllChanged();
        return res;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        boolean res = super.addAll(index, collection);
        notifier.notifyAllChanged();
        return res;
    }

    @Override
    public void clear() {
        super.clear();
        notifier.notifyAllChanged();
    }

    @Override
    public E remove(int index) {
        E res = super.remove(index);
        notifier.notifyRemoved(res, index);
        return res;
    }

    @Override
    public boolean remove(Object object) {
        // The index is found before removal because it is gone afterwards. indexOf finds the first
        // equal element, which is the same one ArrayList.remove deletes.
        int index = indexOf(object);
        boolean res = super.remove(object);
        // Nothing is sent when the object was absent.
        if (res)
            notifier.notifyRemoved(object, index);
        return res;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        notifier.notifyAllChanged();
    }

    @Override
    public E set(int index, E object) {
        E res = super.set(index, object);
        // Replacing one element sends a general change rather than a callback for that index.
        notifier.notifyAllChanged();
        return res;
    }
}
