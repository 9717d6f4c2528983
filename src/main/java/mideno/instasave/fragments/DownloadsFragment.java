package mideno.instasave.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mideno.instasave.R;
import mideno.instasave.activities.MainActivity;
import mideno.instasave.adapters.DownloadAdapter;
import mideno.instasave.models.DownloadItem;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.services.DownloadReceiver;
import mideno.instasave.services.DownloadService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Lists StorageHelper.downloads. recyclerView and downloadAdapter are static and reassigned
 * each time the view is built.
 */
public class DownloadsFragment extends Fragment
{
	public static RecyclerView recyclerView;
	public static DownloadAdapter downloadAdapter;
	DownloadStore database;
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_download_video, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.RVDownloadList);
		downloadAdapter = new DownloadAdapter(StorageHelper.downloads);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(downloadAdapter);
		return rootView;
	}
	public DownloadUrlTask newDownloadTask()
	{
		return new DownloadUrlTask();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		database = new DownloadStore(getActivity().getApplicationContext());
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume()
	{
		// DownloadReceiver is registered here and unregistered in onPause(); the two calls must stay
		// paired.
		DownloadReceiver.register(getActivity());
		super.onResume();
	}
	@Override
	public void onPause()
	{
		DownloadReceiver.unregister(getActivity());
		super.onPause();
	}
	public class DownloadUrlTask extends AsyncTask<String, Integer, String> 
	{
		// params[0] is the media URL, params[1] the destination
		@Override
		protected String doInBackground(final String... params) 
		{
			// doInBackground returns as soon as this thread is started, before any network access.
			new Thread(new Runnable(){

					@Override
					public void run() 
					{
						try
						{
							URL url = new URL(params[0]);
							URLConnection connection = url.openConnection();
							int contentLength = connection.getContentLength();
							// Only the length was wanted, so the connection is let go.
							if (connection instanceof HttpURLConnection)
								((HttpURLConnection) connection).disconnect();
							// The clock's milliseconds, kept to 31 bits so the id stays a positive
							// int; two downloads share one only if they start a multiple of about
							// 24.8 days apart to the millisecond.
							int id = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
							Log.e("IDDD", String.valueOf(id));
							// URLs already downloaded stop here, before anything is added,
							// broadcast or started.
							if (StorageHelper.isAlreadyDownloaded(params[0]))
								return;
							DownloadItem item = new DownloadItem();
							item.setUrl(params[0]);
							item.setFileName(new File(params[0]).getName());
							item.setTotalSize(contentLength);
							item.setId(id);
							item.setDestination(params[1]);
							item.setProgress(0);
							item.setStatus(StorageHelper.calculatePercent(0,(int)new File(params[0]).length()));
							item.setSpeed("0/kbps");
							item.setStatus(7);
							// Appended before the service starts, because the service only gets
							// the index: POSITION is size-1 after the add. Both happen on the UI
							// thread, which reads the list.
							MainActivity.instance.runOnUiThread(new Runnable(){

									@Override
									public void run()
									{
										StorageHelper.downloads.add(item);
										Intent intent = new Intent();
										intent.setAction("wonder.update.download.adapter");
										LocalBroadcastManager.getInstance(MainActivity.instance).sendBroadcast(intent);
										intent=new Intent(MainActivity.instance,DownloadService.class);
										intent.setAction(StorageHelper.ACTION_DOWNLOAD);
										intent.putExtra("POSITION",StorageHelper.downloads.size()-1);
										MainActivity.instance.startService(intent);
									}
								});
							// The item is written to the database from this thread, while the UI
							// thread adds and starts it.
							database.save(item);
						}
						catch (Exception ex)
						{
                            ex.printStackTrace();
						}
					}
				}).start();
			return null;
		}
	}

}
