/*
 * Serializable record of one video download: id, source URL, file name, destination folder, size,
 * progress, status code, speed and size text, all written by DownloadStore.save. Each numbered
 * BUTTON_TEXT_n and STATUS_TEXT_n pair gives a row's labels for status code n, reusing the shorter
 * action and state constants. The file path, thumbnail and task name are derived from other fields
 * rather than stored.
 */
package mideno.instasave.models;

import java.io.Serializable;

/**
 * One video download of the DOWNLOADS tab. It travels in the broadcasts of DownloadService, so it
 * is Serializable. Status codes: 1 not started, 2 downloading, 3 paused, 4 complete, 5 waiting,
 * 6 failed, 7 connecting.
 */
public class DownloadItem implements Serializable {
    // DOWNLOADING is also the action of the download broadcasts.
    public static final String DOWNLOADING = "Downloading";
    public static final String PAUSED = "Paused";
    public static final String COMPLETED = "Completed";
    public static final String FAILED = "Failed";
    public static final String CONNECTING = "Connecting";
    public static final String PAUSE = "Pause";
    public static final String RESUME = "Resume";
    public static final String OPEN = "Open";
    public static final String RETRY = "Retry";
    public static final String WAIT = "Wait";

    public static final String BUTTON_TEXT_1 = "Download";
    public static final String STATUS_TEXT_1 = "Not started";
    /**
     * For example, status 3 gives the button "Resume" and the status "Paused", and status 5 gives
     * "Wait" with "Waiting".
     */
    public static final String BUTTON_TEXT_2 = PAUSE;
    public static final String STATUS_TEXT_2 = DOWNLOADING;
    public static final String BUTTON_TEXT_3 = RESUME;
    public static final String STATUS_TEXT_3 = PAUSED;
    public static final String BUTTON_TEXT_4 = OPEN;
    public static final String STATUS_TEXT_4 = COMPLETED;
    public static final String BUTTON_TEXT_5 = WAIT;
    public static final String STATUS_TEXT_5 = "Waiting";
    public static final String BUTTON_TEXT_6 = RETRY;
    public static final String STATUS_TEXT_6 = FAILED;
    /**
     * Waiting and connecting both show "Wait", so the button alone cannot tell those two states
     * apart.
     */
    public static final String BUTTON_TEXT_7 = WAIT;
    public static final String STATUS_TEXT_7 = CONNECTING;

    /**
     * The id is the primary key of the downloads table, so two items with the same id overwrite
     * each other when saved.
     */
    private int id;
    private String url;
    private String fileName;
    /**
     * An int, so a size above 2147483647 bytes does not fit.
     */
    private int totalSize;
    private String destination;
    private int progress;
    private int status;
    private String speed;
    private String sizeText;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * The file in the destination folder.
     */
    public String getFilePath() {
        // The two parts are joined with a slash, so a destination ending in "/" gives a double
        // slash, and a null field shows up as the text "null".
        return destination + "/" + fileName;
    }

    /**
     * Thumbnails are taken from the saved file.
     */
    public String getThumbUrl() {
        return getFilePath();
    }

    /**
     * DownloadService names each download thread after its item's id.
     */
    public String getTaskName() {
        // The id in decimal, so 42 becomes "42".
        return String.valueOf(id);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }
}
