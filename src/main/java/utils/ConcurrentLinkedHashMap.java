package utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a LinkedHashMap so iteration follows insertion order. Every public method except the
 * constructors holds this instance's lock while it touches the map.
 */
public class ConcurrentLinkedHashMap<T, S> {

    private final Map<T, S> chatMap; // Backing map; access is synchronized by this wrapper.

    // Constructor to initialize the map.
    public ConcurrentLinkedHashMap() {
        synchronized (ConcurrentLinkedHashMap.class) {
            chatMap = new LinkedHashMap<>();
        }
    }

    // Copy constructor.
    public ConcurrentLinkedHashMap(ConcurrentLinkedHashMap<T, S> chatLinkedMap) {
        synchronized (chatLinkedMap) {
            chatMap = new LinkedHashMap<>(chatLinkedMap.chatMap);
        }
    }

    // Clears the map.
    public synchronized void clear() {
        synchronized (ConcurrentLinkedHashMap.class) {
            chatMap.clear();
        }
    }

    // Checks if the map contains a specific key.
    public synchronized Boolean containsKey(T uuid) {
        return chatMap.containsKey(uuid);
    }

    // Retrieves a copy of the set of entries in the map, so it can be iterated outside the lock.
    public synchronized Set<Map.Entry<T, S>> entrySet() {
        return new LinkedHashSet<>(chatMap.entrySet());
    }

    // Retrieves the value associated with a specific key.
    public synchronized S get(T key) {
        return chatMap.get(key);
    }

    // Retrieves an array of values in the map.
    public synchronized S[] getArray(S[] array) {
        // toArray fills the given array if it is large enough. Otherwise it allocates a new one of
        // the same runtime type.
        return chatMap.values().toArray(array);
    }

    // Finds the index of a particular key.
    public synchronized int indexOf(T uuid) {
        // Copies all keys into a list, so each call is linear in size. Gives -1 for an absent key.
        // Re-putting an existing key keeps its old position.
        List<T> list = new ArrayList<>(chatMap.keySet());
        return list.indexOf(uuid);
    }

    // Retrieves the set of keys in the map.
    public synchronized Set<T> keySet() {
        // A copy in the map's order, so later puts and removes elsewhere do not disturb its reader.
        return new LinkedHashSet<>(chatMap.keySet());
    }

    // Adds a key-value pair to the map.
    public synchronized void put(T key, S value) {
        chatMap.put(key, value);
    }

    // Removes a key-value pair from the map.
    public synchronized void remove(Object uuid) {
        chatMap.remove(uuid);
    }

    // Returns the size of the map.
    public synchronized int size() {
        return chatMap.size();
    }

    // Retrieves the collection of values in the map.
    public synchronized Collection<S> values(S[] value) {
        return new ArrayList<>(chatMap.values());
    }

    // Retrieves an array of values in the map.
    public synchronized Object[] values() {
        return chatMap.values().toArray();
    }


}
