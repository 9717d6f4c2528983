/*
 * Callback for a list delivered by the remote config task and for changes to the list.
 */
package mideno.instasave.listeners;

import java.util.ArrayList;

/**
 * Told when a list arrives from the remote config, or the list changes.
 */
public interface PostListListener {
    void reloadPosts(ArrayList<?> posts);

    void onListChanged();
}
