/*
 * Plain bean for one media of a fetched post: the poster's name and picture, the image and video
 * addresses, the caption and the post link. Every field starts null and is only set through its
 * setter, with nothing checked or derived, so a reader gets exactly what the filling code stored.
 */
package mideno.instasave.models;

/**
 * One media of a fetched post, as listed in the history. videoUrl is "Not Video" for a photo.
 */
public class DownloadItem2 {
    private String username;
    private String imageUrl;
    private String videoUrl;
    private String profilePicUrl;
    private String caption;
    /**
     * For a fetched post this is the copied link itself, query included, as FetchTest checks.
     */
    private String postUrl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }
}
