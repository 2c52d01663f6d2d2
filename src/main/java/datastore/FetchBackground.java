package datastore;

/**
 * One cell of the chat background grid: the image file path (or the labels "Image" and "Default"
 * for the first two cells) and the background id it was downloaded as.
 */
public class FetchBackground {
    private final String path;
    private final int id;

    public FetchBackground(String path, int id) {
        this.path = path;
        this.id = id;
    }

    public String getPath() {
        return path;
    }
}
