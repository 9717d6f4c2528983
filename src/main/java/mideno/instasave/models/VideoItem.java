/*
 * Grid cell state: path and its kind come from the constructor, while selected starts false and is
 * public for any code to toggle.
 */
package mideno.instasave.models;

/**
 * A cell of the downloads grids: a file path, or a document URI when isDocumentUri.
 */
public class VideoItem {
    public String path;
    public boolean isDocumentUri;
    public boolean selected;

    public VideoItem(String path, boolean isDocumentUri) {
        this.path = path;
        this.isDocumentUri = isDocumentUri;
    }
}
