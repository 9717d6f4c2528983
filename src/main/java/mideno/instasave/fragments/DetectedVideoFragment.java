/*
 * Shows the videos gathered in WebviewActivity.detectedVideos as a vertical list. onCreateView
 * inflates the layout, builds a DetectedVideosAdapter over that list and attaches it to the
 * RecyclerView. The view and the adapter go into static fields, so other code reaches whichever
 * ones were created last.
 */
package mideno.instasave.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mideno.instasave.R;
import mideno.instasave.adapters.DetectedVideosAdapter;
import mideno.instasave.activities.WebviewActivity;

public class DetectedVideoFragment extends Fragment {

    /**
     * Static, so each call to onCreateView replaces what is held here with the newest list view.
     */
    public static RecyclerView recyclerView;
    View rootView;
    public static DetectedVideosAdapter adapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_detected_video, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.RVVideo);
        // The adapter is handed WebviewActivity's shared list, so what it shows depends on that
        // list's contents.
        adapter = new DetectedVideosAdapter(WebviewActivity.detectedVideos);
        // Promises the RecyclerView that its own size does not change when items change, so it can
        // skip a full relayout.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
