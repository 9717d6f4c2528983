/*
 * Record of one stored download whose path string is read as a file path or a document URI by the
 * flag, both fixed at construction.
 */
package mideno.instasave.models;

/**
 * A downloaded file as recorded in the store: a file path, or a document URI.
 */
public class DownloadedMedia {
    private String path;
    private boolean isDocumentUri;

    public DownloadedMedia(String path, boolean isDocumentUri) {
        this.path = path;
        this.isDocumentUri = isDocumentUri;
    }

    public String getPath() {
        return path;
    }

    public boolean isDocumentUri() {
        return isDocumentUri;
    }
}
