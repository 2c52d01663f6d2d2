/*
 * Pairs a name with a uid. Both are set in the constructor and only read afterwards.
 */
package datastore;

public class FetchName {
    String name,uid;

    public FetchName(String name, String uid) {
        this.name = name;
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }
}
