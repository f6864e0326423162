/*
 * Shows the saved download entries as list rows and starts, tracks and removes their downloads
 * through the system DownloadManager. The constructor loads infos from Db and search() copies the
 * entries whose title matches the query into shown, which backs every row. When a row is bound for
 * an entry that still needs downloading, getView either attaches a polling thread to a running job
 * or enqueues a new one and records its queue id in activeDownloads. The polling thread reads the
 * job once a second, posts progress to the UI thread, and at the end posts
 * FinishedDownloadRunnable, whose listener clears needsDownload and saves the list. Rows are
 * recycled, so every late update first checks that holder.info is still the entry it was started
 * for.
 */
package adapters;

import activities.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import fb.video.down.R;

import fragments.DownloadSectionFragment.DownloadInfo;

import items.DownloadInterruptedException;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import listeners.OnDownloadFinished;

import utils.Db;

public class DownloadAdapter extends BaseAdapter {

	/**
	 * Caches the child views of one inflated row; it is stored as the row's tag and reused when
	 * the row is recycled.
	 */
	class ViewHolder { 
		public ProgressBar progressBar;
		public TextView textView;
		public TextView downloadSize;
		public ImageButton removeButton;
		/**
		 * The entry this row shows now. Progress for any other entry leaves the row alone.
		 */
		public DownloadInfo info;
	}
	
	/**
	 * Carries the polling thread's outcome to the UI thread; a null exp means the download
	 * finished successfully.
	 */
	class FinishedDownloadRunnable implements Runnable {

		private OnDownloadFinished listener;
		private Exception exp;

		public FinishedDownloadRunnable(OnDownloadFinished listener,
				Exception exp) {
			this.exp = exp;
			this.listener = listener;
		}

		@Override
		public void run() {
			listener.onDownloadFinished(exp);
		}
	}
	
	private Db db;
	private Activity context;
	private List<DownloadInfo> infos;
	/**
	 * The entries of infos whose title holds the search query; infos keeps them all.
	 */
	private List<DownloadInfo> shown;
	private String query = "";
	/**
	 * Queue ids of the jobs this adapter instance enqueued or cancelled, keyed by entry; getView
	 * uses it to avoid enqueueing an entry twice, and the remove dialog uses it to cancel the job.
	 */
	private ConcurrentHashMap<DownloadInfo, Long> activeDownloads;
	private Typeface roboto;
	
	
	/**
	 * If the font cannot be loaded, roboto stays null and rows keep the default font; if the list
	 * cannot be read from Db, a message is shown and the adapter starts empty.
	 */
	public DownloadAdapter(Activity ctx) {
		this.db = new Db(ctx);
		this.context = ctx;
		this.activeDownloads = new ConcurrentHashMap<DownloadInfo, Long>();
		
		try {
			roboto = Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf");
		} catch (Exception e) {}
		
		try {
			infos = db.getList();
		} catch (Exception e) {
			Utils.showMessage(ctx, ctx.getString(R.string.cannot_load_download_list) + e.getLocalizedMessage());
			infos = new ArrayList<DownloadInfo>();
		}
		// Builds shown for the empty query, so every entry is listed; getCount and getView read
		// shown and need it to be set.
		search(query);
	}

	@Override
	public int getCount() {
		// Counts only the filtered entries, not the whole list.
		return shown.size();
	}

	@Override
	public Object getItem(int pos) {
		return shown.get(pos);
	}
	
	/**
	 * Returns the full list itself rather than the filtered view, so changes made through it are
	 * what saveList writes.
	 */
	public List<DownloadInfo> getElements() {
		return this.infos;
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position in the filtered list, so the same entry gets a different id after
		// another search.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = vi.inflate(R.layout.download_row, null);

			holder = new ViewHolder();
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
			holder.textView = (TextView) convertView.findViewById(R.id.download_title);
			holder.removeButton = (ImageButton) convertView.findViewById(R.id.remove_download);
			holder.downloadSize = (TextView) convertView.findViewById(R.id.download_size);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DownloadInfo info = shown.get(position);
		// Marks which entry the row shows now, so progress and finish callbacks started for an
		// earlier entry leave this row alone.
		holder.info = info;

		holder.textView.setText(info.title);
		if (roboto != null) holder.textView.setTypeface(roboto);
		
		// Progress is reset on each bind; the polling thread fills in the real value on its next
		// tick.
		holder.progressBar.setIndeterminate(false);
		holder.progressBar.setMax(100);
		holder.progressBar.setProgress(0);

		holder.progressBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

		holder.removeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes removes the entry and deletes its file, No removes the entry but
						// keeps the file, Do nothing only closes the dialog. Removal happens in
						// both infos and shown so the visible list and the saved list agree.
						if (DialogInterface.BUTTON_NEGATIVE == which || DialogInterface.BUTTON_POSITIVE == which) {
							infos.remove(info); 
							shown.remove(info);
		
							// Cancels the DownloadManager job only when this adapter enqueued it;
							// its poller then finds no row and reports an interrupted download.
							if (activeDownloads.containsKey(info)) {
								long queueId = activeDownloads.get(info);
								activeDownloads.remove(info);
								getDownloadManager().remove(queueId);
							}
							saveList();
		
							notifyDataSetChanged();
							if (which == DialogInterface.BUTTON_POSITIVE) {
								if (new File(info.outputPath).delete()) {
									Utils.showMessage(context, context.getString(R.string.file_deleted));
								} else {
									Utils.showMessage(context, context.getString(R.string.file_not_deleted));
								}
							}
						} else if (DialogInterface.BUTTON_NEUTRAL == which) {
							dialog.cancel();
						}
					}
				};
				
				if (context != null && !context.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder( context );
			        builder.setTitle(context.getString(R.string.question));
			        builder.setMessage(context.getString(R.string.remove_downloaded_file));
			        builder.setPositiveButton(context.getString(R.string.yes), listener);
			        builder.setNegativeButton(context.getString(R.string.no), listener);
			        builder.setNeutralButton(context.getString(R.string.do_nothing), listener);
			        builder.create().show();
				}
			}
		});
		
		// Tapping the row opens the file in a video player
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(info.outputPath);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				context.startActivity(intent);
			}
		});  
		
		if (info.needsDownload) {
			final OnDownloadFinished listener = new OnDownloadFinished() {
	
				@Override
				public void onDownloadFinished(Exception e) {
					// Takes needsDownload from the stored copy with the same queue id; if that
					// copy is already marked done, no message is shown and nothing is saved. A
					// failed read leaves the in-memory value as it was.
					try {
						List<DownloadInfo> list = db.getList();
						for (DownloadInfo i : list) {
							if (i.queueId == info.queueId) {
								info.needsDownload = i.needsDownload;
								break;
							}
						}
					} catch (Exception e1) {
					}
					// A DownloadInterruptedException shows its own message, any other error gets
					// the error prefix, and a null exception reports the title as downloaded.
					if (info.needsDownload) {
						if (e != null) {
							e.printStackTrace();
							if (e instanceof DownloadInterruptedException) {
								showMsg(e.getLocalizedMessage());
							} else {
								showMsg(context.getString(R.string.error) + " " + e.getLocalizedMessage());
							}
						} else {
							showMsg(String.format(context.getString(R.string.file_title_downloaded), info.title));
						}
		
						// Clearing the flag and the queue id entry, then saving, keeps a later
						// rebind of this row from starting the download again.
						info.needsDownload = false;
						activeDownloads.remove(info);
						
						saveList();
					}
		
					if (holder.info == info) {
						holder.progressBar.setVisibility(View.GONE);
						holder.downloadSize.setVisibility(View.GONE);
					}
				}
			};
			// A job the DownloadManager reports as running gets a new poller on this row instead
			// of a second enqueue; otherwise the download is started only if this adapter has not
			// already enqueued it.
			if (isDownloadActive(info.queueId)) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.downloadSize.setVisibility(View.VISIBLE);
				
				startUpdateDownloadThread(listener, holder, info);
			} else if (!activeDownloads.containsKey(info)) {
				// A fresh, unused path is chosen on each enqueue; the toast shows where the file
				// will go.
				info.outputPath = makeOutputPath(info);
				Toast.makeText(context, context.getString(R.string.downloaded_into) + info.outputPath, Toast.LENGTH_LONG).show();
				try {
					// download() fills in info.queueId and info.startedMills, so saveList persists
					// them with the entry.
					long queueId = download(listener, holder, info);
					activeDownloads.put(info, queueId);
					saveList();
				} catch (SecurityException e) {
					// With storage mounted, a SecurityException gets a message naming the external
					// storage directory; otherwise the exception text is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Toast.makeText(context, context.getString(R.string.if_you_want) + Environment.getExternalStorageDirectory(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, context.getString(R.string.error) + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
					}
					holder.progressBar.setVisibility(View.GONE);
					holder.downloadSize.setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.error) + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
					holder.progressBar.setVisibility(View.GONE);
					holder.downloadSize.setVisibility(View.GONE);
				}
			}
		} else {
			holder.progressBar.setVisibility(View.GONE);
			holder.downloadSize.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Replaces every character except ASCII letters, digits, dot and hyphen with an underscore and
	 * appends a counter starting at 0 until no file has that name. Example: title "My clip!" with
	 * extension mp4 in /d gives /d/My_clip__0.mp4, or /d/My_clip__1.mp4 if that one exists.
	 */
	private String makeOutputPath(DownloadInfo info) {
		int i = 0;
		File f;
		do {
			f = new File(info.outputDir + "/" + info.title.replaceAll("[^a-zA-Z0-9.-]", "_") + "_" + i++ + "." + info.extension);
		} while (f.exists());
		return f.getAbsolutePath();
	}

	/**
	 * Always writes the full list, not the filtered one; a failure only shows a message.
	 */
	private void saveList() {
		try {
			db.saveList(infos);
		} catch (Exception e) {
			showMsg(context.getString(R.string.error_saving_list) + e.getLocalizedMessage());
		}
	}

	protected void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	private DownloadManager getDownloadManager() {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Needs di.outputPath set first, since it becomes the destination file URI. Media scanning and
	 * the completion notification are requested only on Honeycomb and later, and any failure there
	 * is ignored. Sets queueId and startedMills, which the poller uses to find the job and to work
	 * out speed, then starts the poller and returns the queue id.
	 */
	public long download(OnDownloadFinished listener, ViewHolder holder, DownloadInfo di) {
		
		Uri url = Uri.parse(di.url);
		DownloadManager.Request request = new DownloadManager.Request(url);
		request.setTitle(di.title);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			try {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			} catch (Exception e) {}
		}
	    
		request.setAllowedOverRoaming(true);

		request.setDestinationUri(Uri.fromFile(new File(di.outputPath)));

		DownloadManager manager = getDownloadManager();
		long queueId = manager.enqueue(request);
		
		di.queueId = queueId;
		di.startedMills = System.currentTimeMillis();

		startUpdateDownloadThread(listener, holder, di);

		return queueId;
	}

	/**
	 * True only for STATUS_RUNNING; an unknown id or a pending, paused or finished job gives
	 * false. The cursor is closed in every case.
	 */
	private boolean isDownloadActive(long downloadId) {
		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterById(downloadId);

		Cursor cursor = getDownloadManager().query(q);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				
				if (status == DownloadManager.STATUS_RUNNING) {
					return true;
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		return false; 
	}

	/**
	 * Starts one thread per call. The loop ends when the job reports success or failure, or when a
	 * query throws; a job that no longer exists leaves the cursor empty, so reading it throws
	 * CursorIndexOutOfBoundsException, which becomes a DownloadInterruptedException.
	 */
	private void startUpdateDownloadThread(final OnDownloadFinished listener, final ViewHolder holder, final DownloadInfo info) {
		final DownloadManager manager = getDownloadManager();
		
		Thread updaterThread = new Thread() {

			@Override
			public void run() {

				boolean downloading = true;
				int status = 0;
				int reason = -1;
				Exception exp = null;
				
				NumberFormat formatter = NumberFormat.getNumberInstance();
				formatter.setMaximumFractionDigits(1);
				formatter.setMinimumFractionDigits(1);
				
				while (downloading) {

					Cursor cursor = null;
					try {
						DownloadManager.Query q = new DownloadManager.Query();
						q.setFilterById(info.queueId);
	
						cursor = manager.query(q);
						cursor.moveToFirst();
						int bytes_downloaded = cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						int bytes_total = cursor
								.getInt(cursor
										.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						status = cursor
								.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						reason = cursor
								.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
						
						if (status == DownloadManager.STATUS_SUCCESSFUL
								|| status == DownloadManager.STATUS_FAILED) {
							downloading = false;
						}
	
						// Sizes are shown in MB with one decimal: 1,572,864 bytes is 1536 kB,
						// shown as 1.5. Speed is the average in kB per second since startedMills.
						final double kbDownloaded = bytes_downloaded / 1024.0;
						final String megaDownloaded = formatter.format(kbDownloaded / 1024);
						final String megaTotal = formatter.format(((bytes_total / 1024.0) / 1024.0));
						
						long secs = ((System.currentTimeMillis() - info.startedMills) / 1000);
						final String speed = formatter.format((kbDownloaded / secs));

						// The 100l makes the product a long. An int would overflow once more than
						// about 21 MB has been downloaded. Example: 1,500,000 of 3,000,000 bytes
						// gives 50. A total not yet known (0 or -1) gives 0.
						final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100l) / bytes_total) : 0;

						// Views may only be changed on the UI thread; the holder check skips the
						// update once the row shows another entry.
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (holder.info == info) {
									holder.progressBar.setProgress(dl_progress);
									holder.downloadSize.setText(megaDownloaded + "MB / " + megaTotal + "MB - " + speed + " kB/s");
								}
							}
						});
	
						try {
							// Polls once a second; an interrupt only cuts the wait short.
							Thread.sleep(1000);
						} catch (Exception e) {}
					} catch (CursorIndexOutOfBoundsException e) {
						exp = new DownloadInterruptedException();
						break;
					} catch (Exception e) {
						exp = e;
						break;
					} finally {
						if (cursor != null) cursor.close();
					}
				}
				
				// A job that ends in STATUS_FAILED without an exception is reported as a generic
				// failure, and its status and reason are logged.
				if (exp == null && status == DownloadManager.STATUS_FAILED) {
					Log.e("TAGZ", "FAILED "+status+" "+reason);
					exp = new Exception(context.getString(R.string.download_failed));
				}
				
				context.runOnUiThread(new FinishedDownloadRunnable(listener, exp));
			}
		};
		updaterThread.start();
	}

	public void addDownload(DownloadInfo info) {
		// The new entry is marked for download, so binding its row starts the download; search()
		// rebuilds shown so the entry appears if it matches the current query.
		info.needsDownload = true;
		infos.add(info);
		saveList();
		search(query);
	}
	
	/**
	 * Case-insensitive title substring; an empty query shows every entry. Each query filters the
	 * full list afresh.
	 */
	public void search(String search) {
		query = search.toLowerCase();
		shown = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : infos) {
			if (info.title.toLowerCase().contains(query)) {
				shown.add(info);
			}
		}
		notifyDataSetChanged();
	}
}
