/*
 * Runs off the main thread to download a JSON document, pick the array stored under a key the
 * caller gives, and turn each element into a UserItem. onPostExecute then delivers the list on the
 * main thread. A saved "remote_config_url" preference overrides the address taken from resources.
 */
package mideno.instasave.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import mideno.instasave.R;
import mideno.instasave.listeners.PostListListener;
import mideno.instasave.models.UserItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the list under one key of the remote config and hands it to the listener as UserItems.
 * The config's address is the "remote_config_url" setting. A failed fetch hands on nothing.
 */
public class RemoteConfigTask extends AsyncTask<Void, Void, ArrayList<UserItem>> {
    private Context context;
    private PostListListener listener;
    private String key;

    public RemoteConfigTask(Context context, PostListListener listener, String key) {
        // Keeping the application context means the task holds no Activity while it runs.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.key = key;
    }

    @Override
    protected ArrayList<UserItem> doInBackground(Void... params) {
        String address = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("remote_config_url", context.getString(R.string.remote_config_url));
        try {
            InputStream input = new URL(address).openStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4096-byte chunks until the end of the stream, so the whole body is
            // collected before parsing, whatever its length.
            while ((count = input.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            input.close();
            JSONArray list = new JSONObject(body.toString("UTF-8")).getJSONArray(key);
            ArrayList<UserItem> users = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject user = list.getJSONObject(i);
                UserItem item = new UserItem();
                // id and username are required, and a missing one throws and fails the whole list;
                // full_name and profile_pic_url fall back to empty strings through optString.
                item.id = user.getString("id");
                item.username = user.getString("username");
                item.fullName = user.optString("full_name");
                item.picture = user.optString("profile_pic_url");
                users.add(item);
            }
            return users;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, whether network or JSON, ends here with null, which onPostExecute
            // treats as nothing to report.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<UserItem> users) {
        if (users != null) {
            listener.reloadPosts(users);
        }
    }
}
