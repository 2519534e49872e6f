/*
 * Thread that downloads one movie link into a file in a given storage directory, resuming a
 * partial file with an HTTP Range request when the server allows it. The constructor builds the
 * file name and path, saves the path on the link, posts a notification keyed by the link id and
 * sets status 6. run() streams the body, and as it goes it updates the stored progress, the
 * notification and an optional listener. It then sets status 2 on completion, 4 when paused or cut
 * short, or 3 when there is no URL or an error occurs. The static getDownloadStatus turns a link's
 * stored status into a label, using isThreadRunning to look for a thread named
 * "movie_download_<id>".
 */
package com.quavivan.playview.downloadmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quavivan.playview.R;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.service.DownloadManager;
import com.quavivan.playview.util.RandomUserAgent;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.VideoProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends Thread {

	private Context mContext;
	public Movie movie = new Movie();
	public MovieLink link = new MovieLink();
	public int downloadProgress = 0;
	public int downloadStatus = 0;
	public String fileName = "";
	public String filePath = "";

	/**
	 * Set from other threads: stopped ends the read loop early, and deleted makes an unfinished
	 * download cancel its notification instead of showing it as paused.
	 */
	public Boolean stopped = false;
	public Boolean deleted = false;
	
	String STORAGE_PATH = "";

	String title = "";
	String extension = "";
	String mime = "";

	// Notification management
	NotificationManager mNotifyManager;
	NotificationCompat.Builder mBuilder;
	File downloadFile;

	public DownloadTask(Context context, Movie mMovie, MovieLink mLink, Class<?> className, String storagePath) {
		STORAGE_PATH = storagePath;
		movie = mMovie;
		link = mLink;
		mContext = context;

		// For example, movie "Big Film", link title "HD" and id 42 give "Big Film_HD__42", and
		// then the file name "Big_Film_HD__42" plus the extension; replacing spaces and slashes
		// keeps the name to a single path segment.
		title = movie.name + "_" + link.title + "__" + link.id;
		extension = VideoProvider.getPlatformVideoData(link, false);
		mime = VideoProvider.getPlatformVideoData(link, true);

		fileName = title.replace(" ", "_").replace("/", "_") + extension;

		// Manager of Notification
		mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);

		File cnxDir = new File(STORAGE_PATH);
		downloadFile = new File(cnxDir, fileName);
		filePath = downloadFile.getAbsolutePath();

		// The path is saved before any byte is written, so getDownloadStatus can read the file
		// size from it later.
		MovieLink.changeLinkPath(mContext, link.id, filePath);

		mBuilder.setContentTitle(movie.name + " " + link.title).setContentText(STORAGE_PATH + fileName).setOngoing(true).setSmallIcon(R.drawable.downloading_icon);

		Intent downloadIntent = new Intent(mContext, className);
		downloadIntent.putExtra("go_section", "downloads");
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
	    stackBuilder.addNextIntent(downloadIntent);
	    
		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(link.id, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setContentText("Un momento");
		mBuilder.setSmallIcon(R.drawable.get_link);
		// Every later notify in this class uses link.id, so it replaces this one notification.
		mNotifyManager.notify(link.id, mBuilder.build());

		// Status 6 is shown as the get_link label by getDownloadStatus.
		changeDownloadStatus(6);

		if (mOnDownloadProgressListener != null) {
			mOnDownloadProgressListener.update();
			mOnDownloadProgressListener.onProgressChange(link.id, downloadProgress, 0d);
		}
	}

	public interface OnDownloadProgressListener {
		public void onProgressChange(int linkId, int progress, double speed);

		public void update();
	}

	private OnDownloadProgressListener mOnDownloadProgressListener;

	public void setOnProgressDownloadListener(OnDownloadProgressListener mDownloadProgressListener) {
		mOnDownloadProgressListener = mDownloadProgressListener;
	}

	/**
	 * mkdir creates only the last directory; the path is returned whether or not creating it
	 * succeeded.
	 */
	public static String getExternalDefaultDir() {
		File cnxDir = new File(Environment.getExternalStorageDirectory(), "movies_download/");
		if (!cnxDir.exists()) {
			cnxDir.mkdir();
		}

		return cnxDir.getAbsolutePath();
	}

	/**
	 * Apart from building the result, this has a side effect: a link stored as downloading (1)
	 * with no matching thread is rewritten as paused (4).
	 */
	public static DownloadStatus getDownloadStatus(Context mContext, int linkId) {

		MovieLink mMovieLink = MovieLink.getLink(mContext, linkId);
		DownloadStatus mDownloadStatus = new DownloadStatus();
		String threadName = "movie_download_" + linkId;

		mDownloadStatus.isThreadRunning = DownloadTask.isThreadRunning(threadName);

		// A download marked as running without its thread is shown as paused
		if (!mDownloadStatus.isThreadRunning && mMovieLink.download_status == 1) {
			mMovieLink.download_status = 4;
			MovieLink.changeDownloadStatus(mContext, linkId, 4, -1);
		}

		mDownloadStatus.statusName = "";
		mDownloadStatus.statusCode = mMovieLink.download_status;
		switch (mMovieLink.download_status) {

			case 1:
				mDownloadStatus.statusName = mContext.getString(R.string.downloading_text);
				break;

			case 2:
				mDownloadStatus.statusName = mContext.getString(R.string.download_ok);
				// Size is computed only when a path is stored, and the division truncates; for
				// example 5,767,168 bytes gives 5 MB.
				if (mMovieLink.file_path.length() > 0) {
					File destinationFile = new File(mMovieLink.file_path);
					mDownloadStatus.fileSizeInMB = (int) ((destinationFile.length() / 1024) / 1024);
				}
				break;

			case 3:
				mDownloadStatus.statusName = mContext.getString(R.string.link_unavailable);
				break;

			case 4:
				mDownloadStatus.statusName = mContext.getString(R.string.download_paused);
				break;

			case 5:
				mDownloadStatus.statusName = mContext.getString(R.string.network_error);
				break;
			case 6:
				mDownloadStatus.statusName = mContext.getString(R.string.get_link);
				break;
		}

		mDownloadStatus.downloadProgress = mMovieLink.download_progress;

		return mDownloadStatus;
	}

	/**
	 * Searches only the caller's thread group; enumerate may fill fewer slots than activeCount
	 * suggested, so its return value bounds the loop, and any exception gives false.
	 */
	public static Boolean isThreadRunning(String name) {
		try {
			ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
			int numThreads = currentGroup.activeCount();
			Thread[] listOfThreads = new Thread[numThreads];
			numThreads = currentGroup.enumerate(listOfThreads);

			for (int i = 0; i < numThreads; i++) {
				if (listOfThreads[i].getName().equals(name)) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public void changeDownloadStatus(int status) {
		Movie.changeDownloadStatus(mContext, movie.id, status);
		MovieLink.changeDownloadStatus(mContext, link.id, status, -1);
	}

	final int BUFFER_SIZE = 1024;

	@Override
	public void run() {

		try {
			// An empty URL skips the network work and goes to the link-unavailable branch.
			String url = VideoProvider.getDownloadUrl(link);

			if (url.length() > 0) {

				URL downloadUrl = new URL(url);
				HttpURLConnection con = (HttpURLConnection) downloadUrl.openConnection();
				con.setDoInput(true);

				long downloaded = 0;
				int clen = 0;

				if (mOnDownloadProgressListener != null) {
					mOnDownloadProgressListener.onProgressChange(link.id, downloadProgress, 0d);
				}

				// Resume case: the counter starts at the bytes already on disk, and the Range
				// header asks the server for the rest.
				if (downloadFile.exists()) {
					Utilities.log("DownloadMManager download file already exists");
					downloaded = (int) downloadFile.length();
					Utilities.log("DownloadMManager download file already exists size: " + downloaded);
					con.setRequestProperty("Range", "bytes=" + downloadFile.length() + "-");
				}

				con.setRequestProperty("User-Agent", RandomUserAgent.getRandomUserAgent());
				con.setRequestProperty("Accept", "*/*");
				con.setRequestProperty("Accept-Encoding", "gzip");
				con.setInstanceFollowRedirects(true);

				// Expected total is the remaining Content-Length plus the bytes already on disk,
				// plus 1. An unknown length (zero or less) is treated as 1 MB + 1 until the end of
				// the stream gives it. For example, 1,000 on disk and 9,000 reported gives 10,001.
				boolean unknownLength = con.getContentLength() <= 0;
				clen = (int) (unknownLength ? (1 * 1024 * 1024) : (con.getContentLength() + downloaded)) + 1;
				Utilities.log("DownloadMManager remote size: " + clen);
				con.connect();

				Movie.changeDownloadStatus(mContext, movie.id, 1);
				MovieLink.changeDownloadStatus(mContext, link.id, 1, clen);

				// The response has a Content-Range header only when the server honoured the Range
				// request; its start offset replaces the local count. For example, "bytes
				// 1000-9999/10000" yields 1000.
				String connectionField = con.getHeaderField("content-range");

				if (connectionField != null) {
					downloaded = Integer.valueOf(connectionField.substring("bytes=".length()).split("-")[0]);
					Utilities.log("DownloadMManager accept range");
				}

				// The server ignored the Range request and sent the whole body, so the partial
				// file is discarded. For a known length the old bytes are taken back out of clen:
				// 1,000 on disk and a full 10,000 reported gives 11,001, then 10,001.
				if (connectionField == null && downloadFile.exists()) {
					Utilities.log("DownloadMManager not accept range");
					downloadFile.delete();
					clen -= unknownLength ? 0 : downloaded;
					downloaded = 0;
				}

				BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
				// Mode "rw" creates the file if it is missing, and seeking to downloaded makes the
				// resumed bytes follow the existing ones.
				RandomAccessFile output = new RandomAccessFile(downloadFile, "rw");
				output.seek(downloaded);

				byte data[] = new byte[BUFFER_SIZE];
				int count = 0;
				long lastProgress = -1;
				double speedInKBps;
				long timeInSecs;

				long startTime = System.currentTimeMillis();
				long partialDownload = 0;
				mBuilder.setSmallIcon(R.drawable.downloading_icon);
				Intent pauseIntent = new Intent(mContext, DownloadManager.class);
				pauseIntent.putExtra("link_id", link.id);
				pauseIntent.putExtra("action", "download_link");
				// The current time is used as the request code so that each pause intent is
				// distinct; tapping it sends "download_link" for this link to the DownloadManager
				// service.
				PendingIntent pausePendingIntent = PendingIntent.getService(mContext, (int) System.currentTimeMillis(), pauseIntent, 0);
				mBuilder.addAction(R.drawable.ic_notif_pause, "Pausar", pausePendingIntent);

				// The loop stops at end of stream, at 100% of a known length, or once stopped is set.
				while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1 && (downloadProgress != 100 || unknownLength) && !stopped) {

					downloaded += count;
					partialDownload += count;
					output.write(data, 0, count);
					// Percent of the expected total; for example 5,000 of 10,001 gives 49.
					downloadProgress = (int) ((downloaded * 100) / clen);

					try {
						timeInSecs = ((System.currentTimeMillis() - startTime) / 1000);
						// Within the first second timeInSecs is 0, so the long division throws
						// ArithmeticException and the catch sets speed 0. For example, 2,097,152
						// bytes in 4 s gives 512.0 KB/s.
						speedInKBps = (partialDownload / timeInSecs) / 1024d;
						speedInKBps = Math.round(speedInKBps * 100d) / 100d;
					} catch (ArithmeticException e) {
						timeInSecs = -1;
						speedInKBps = 0d;
					}

					// Progress is reported at most once per second
					if (lastProgress == timeInSecs) {
						continue;
					}

					if (mOnDownloadProgressListener != null) {
						mOnDownloadProgressListener.onProgressChange(link.id, downloadProgress, speedInKBps);
					}

					lastProgress = timeInSecs;

					MovieLink.changeDownloadProgress(mContext, link.id, downloadProgress);
					mBuilder.setContentText(downloadProgress + "% (" + speedInKBps + " KB/s) | " + VideoProvider.getPlatformName(link));
					mNotifyManager.notify(link.id, mBuilder.build());
				}

				// Re-measured from the file on disk. When an unknown length has reached end of
				// stream, clen becomes that size plus 1, so for a large file the final percent is
				// 99.
				downloaded = (int) downloadFile.length();
				if (unknownLength && count == -1) {
					clen = (int) downloaded + 1;
				}
				downloadProgress = (int) ((downloaded * 100) / clen);

				MovieLink.changeDownloadProgress(mContext, link.id, downloadProgress);

				output.close();
				bis.close();

				// Treated as unfinished if an unknown-length stream did not reach its end, or if a
				// known download is short of 100% by 20 bytes or more. For example, clen 10,001
				// with 10,000 on disk is a gap of 1, so the download counts as complete, while
				// 9,000 on disk is paused.
				if ((unknownLength && count != -1) || (downloadProgress != 100 && (clen - downloaded) >= 20L)) {
					removeActions();
					if (!deleted) {
						changeDownloadStatus(4);
						mBuilder.setContentText(mContext.getString(R.string.download_paused_explained)).setOngoing(false);
						mBuilder.setSmallIcon(R.drawable.pause_icon);
						Intent resumeIntent = new Intent(mContext, DownloadManager.class);
						resumeIntent.putExtra("link_id", link.id);
						resumeIntent.putExtra("action", "download_link");
						PendingIntent resumePendingIntent = PendingIntent.getService(mContext, (int) System.currentTimeMillis(), resumeIntent, 0);
						mBuilder.addAction(R.drawable.ic_notif_play, "Continuar", resumePendingIntent);

						mNotifyManager.notify(link.id, mBuilder.build());
					} else {
						mNotifyManager.cancel(link.id);
					}

				} else {
					changeDownloadStatus(2);

					// The opening intent carries the file URI and the MIME type from
					// VideoProvider; setDataAndType overrides the data passed to the constructor.
					Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + filePath));
					intent2.setDataAndType(Uri.parse("file://" + downloadFile.getAbsolutePath()), mime);

					TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
					stackBuilder.addNextIntent(intent2);

					// The PendingIntent to open the downloaded file if the user
					// selects this notification
					PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(11, Intent.FLAG_ACTIVITY_NEW_TASK);
					mBuilder.setContentIntent(resultPendingIntent);
					mBuilder.setAutoCancel(true);
					mBuilder.setContentText(STORAGE_PATH+"/"+fileName);
					mBuilder.setSmallIcon(R.drawable.download_ok);
					// The title string is looked up by resource name at runtime.
					mBuilder.setContentTitle(mContext.getString(mContext.getResources().getIdentifier("download_ok", "string", mContext.getPackageName()))).setProgress(0, 0, false).setOngoing(false);
					removeActions();

					mNotifyManager.notify(link.id, mBuilder.build());
				}

			} else {
				removeActions();
				changeDownloadStatus(3);
				mBuilder.setContentText(mContext.getString(mContext.getResources().getIdentifier("download_ko", "string", mContext.getPackageName()))).setOngoing(false);
				mBuilder.setSmallIcon(R.drawable.download_fail);
				mNotifyManager.notify(link.id, mBuilder.build());
			}

		} catch (Exception ioe) {
			removeActions();
			ioe.printStackTrace();
			changeDownloadStatus(3);
			mBuilder.setContentText(mContext.getString(mContext.getResources().getIdentifier("download_ko", "string", mContext.getPackageName()))).setOngoing(false);
			mBuilder.setSmallIcon(R.drawable.download_fail);
			mNotifyManager.notify(link.id, mBuilder.build());
		}

		// Called after every outcome, so listeners can refresh once the thread has finished.
		if (mOnDownloadProgressListener != null) {
			mOnDownloadProgressListener.update();
		}

	}

	/**
	 * The builder is reused for each notification, so its action list is cleared directly to keep
	 * pause and resume buttons from piling up.
	 */
	private void removeActions() {
		if (!mBuilder.mActions.isEmpty()) {
			mBuilder.mActions.clear();
		}
	}
}
