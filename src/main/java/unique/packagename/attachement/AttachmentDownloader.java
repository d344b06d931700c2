/*
 * Downloads an attachment or thumbnail with OkHttp, writes it to storage and posts progress and
 * the outcome as Progress events. download picks a request: createThumbnailRequest when type is
 * null, otherwise createRequest. It runs the request synchronously and, on HTTP 200, hands the
 * response to saveResponse. saveResponse streams the body to a time-named file, moves it to the
 * destination and may place incoming photos in public storage. saveFailed is set by saveResponse
 * and read back by download, which turns the status into -1. The class runs as an AsyncTask or
 * through executeSync on the calling thread.
 */
package unique.packagename.attachement;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import app.events.factory.EventFactories;
import app.policy.PolicyStore;
import app.account2.SettingsManagerImpl;
import app.attachment.upload.UploadProgress;

import app.device.CommonUtils;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.policies.Policy;
import unique.packagename.util.StorageUtils;

public class AttachmentDownloader extends AsyncTask<Void, Pair<Long, Long>, AttachmentDownloader.DownloadResult> {

	/**
	 * code is the HTTP status, or -1 when the request threw or saving failed; length is what
	 * saveResponse returned, 0 for any status other than 200.
	 */
	public static class DownloadResult {
		public final Integer code;
		public final long length;

        public DownloadResult(final int code, final long length) {
			this.code = code;
			this.length = length;
		}
	}

	public enum Mode {
		SYNC, ASYNC
	}
	
	/**
	 * Selects how saveResponse reports progress: SYNC calls reportProgress directly, ASYNC goes
	 * through publishProgress; executeSync switches it to SYNC.
	 */
	public Mode mode = Mode.ASYNC;

	public enum Type {
		/**
		 * subpath follows /attachment in createRequest, so ORIG fetches /attachment/<id> and THUMB
		 * fetches /attachment/thumbnail/<id>.
		 */
		ORIG(""), THUMB("/thumbnail");

		public String subpath;
		
        Type(String subpath) {
			this.subpath = subpath;
		}
	}

	public static final String BASIC_AUTH = "Basic " + Base64.encodeToString(
			"YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);

	public Context context;
	public String name;
	public String attachmentId;
	/**
	 * Null selects the thumbnail endpoint in download and makes getAttachmentSizeType report
	 * THUMBNAIL.
	 */
	public Type type = null;
    public int width = 0;
    public int height = 0;
    public EventData event;
    private boolean saveFailed = false;

    public AttachmentDownloader(final Context context, final Type type, final String destinationPath, final String attachmentId, final int width, final int height, final EventData event) {
    	this.context = context;
		this.type = type;
        this.name = destinationPath;
        this.attachmentId = attachmentId;
        this.width = width;
        this.height = height;
        this.event = event;
    }

	/**
	 * Width and height stay 0 here, so a thumbnail request built from this constructor sends no w
	 * or h parts.
	 */
	public AttachmentDownloader(final Context context, final Type type, final String destinationPath, final String attachmentId, final EventData event) {
		this.context = context;
		this.type = type;
		this.name = destinationPath;
		this.attachmentId = attachmentId;
		this.event = event;
	}

	
	public final Request createRequest(final Type type, final String attachmentId) {
		final StringBuilder requestUrl = new StringBuilder(VippieApplication.getAppState().buildUrl("/attachment"))
				.append(type.subpath).append("/").append(attachmentId);
		
		final SettingsManagerImpl settings = SettingsManagerImpl.getInstance(); 
		
		// Credentials are read from settings on every call and sent as a Basic header,
		// Base64-encoded without line breaks.
		final String user = settings.getUserName();
		final String password = settings.getPassword();
		
		final String authString = String.format("%s:%s", user, password);
		
		final Request.Builder req = new Request.Builder().url(requestUrl.toString());

		final String basicAuth = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
		req.addHeader("Authorization", basicAuth);
		req.addHeader("User-Agent", CommonUtils.getUserAgent());
		
		return req.build();
	}
	
	public final Request createThumbnailRequest(final String thumbId, int w, int h) {
		Request request = null;
		
		
		SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
		
		final MultipartBody.Builder thumbnailParams = new MultipartBody.Builder()
				.addFormDataPart("id", thumbId)
				.addFormDataPart("l", settings.getUserName());
		
		if (w > 0 && h > 0) { //Add dimensions only in case if > 0
			thumbnailParams.addFormDataPart("w", String.valueOf(w));
			thumbnailParams.addFormDataPart("h", String.valueOf(h));
		}
		
		Request.Builder builder  = new Request.Builder()
			.url(VippieApplication.getAppState().buildUrl("/download.ashx"));
		// This request uses the fixed BASIC_AUTH header instead of the user's credentials; the
		// user name goes only in the l form field.
		builder.addHeader("Authorization", BASIC_AUTH);
		builder.addHeader("User-Agent", CommonUtils.getUserAgent());
		// The multipart body makes this a POST, unlike the GET built by createRequest.
		builder.method("POST", thumbnailParams.build());

		request = builder.build();
		
		return request;
	}
	
	public DownloadResult download() {
		DownloadResult result = null;

		try {

			final OkHttpClient client = new OkHttpClient();

			final Request request =
					type == null ?
							createThumbnailRequest(attachmentId, width, height) :
							createRequest(type, attachmentId);

			Call call = client.newCall(request);

			final Response response = call.execute();

			final int code = response.code(); 

			// The body is saved only on 200; any other status gives length 0 and is reported with
			// its own code.
			final long fLength = code == HttpURLConnection.HTTP_OK ? saveResponse(context, name, response) : 0;
			response.close();

			// saveResponse catches its own errors, so a failed save reaches this line only through
			// saveFailed.
			result = new DownloadResult(saveFailed ? -1 : code, fLength);

		} catch (IOException e) {
			Log.e("AttachmentDownloader", "", e);
			return new DownloadResult(-1, 0);
		} catch (IllegalArgumentException e) {
			Log.e("AttachmentDownloader", "", e);
			return new DownloadResult(-1, 0);
		}

		return result;
	}

	public final long saveResponse(final Context context, final String destinationFile, final Response response) {

		final Calendar currCal = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyddMMHHmmss",
				Locale.US);
		StorageUtils.StorageType storageType = StorageUtils.StorageType.HIDDEN;

		String originalPath = destinationFile;

		boolean isPhoto = false;

		// Only the listed subtypes count as photos; any other subtype, or no event, keeps the file
		// in hidden storage.
		if (event != null) {
			switch (event.subType) {
			case 2:
			case 3:
			case 4:
			case 6:
				isPhoto = true;
				break;
			}
		}

		boolean saveMedia = false;

		// Public saving applies only to incoming photos fetched at full size. A policy that was
		// written wins; otherwise the save-media setting decides, and it defaults to true.
		if (isPhoto && event.isIncoming() && (type != null && type.equals(Type.ORIG))) {
			final Policy policy =
					event.getType() == 4
							?
							new PolicyStore().getPolicy(event.toSipFormattedUri().getUser(), 1)
							:
							new PolicyStore().getPolicy(event.toSipFormattedUri().getUser(), 0);
			if (policy.wasWritten) {
				saveMedia = policy.saveIncomingMedia;
			} else {

				SettingsManagerImpl settings = SettingsManagerImpl.getInstance();

				saveMedia = true;
				try {
					saveMedia = settings.settingsStore.settings.get("settings_key_save_media").getBoolean();
				} catch (Exception e) {
					// A missing or unreadable setting keeps the default
				}
			}
		}

		if (saveMedia) {
			storageType = StorageUtils.StorageType.PUBLIC;
			// Keeps the part after the last slash and puts it under the public attachments folder.
			// The event then gets flag bit 1, an empty error and a zero processTimestamp, and is
			// saved.
			originalPath = destinationFile.substring(destinationFile
					.lastIndexOf("/") + 1);
			originalPath = StorageUtils.getStoragePath(
					"attachments/", storageType) + originalPath;
			event.flags |= 1;
			event.error = "";
			event.processTimestamp = 0L;
			event.save(context, false);
		}

		// The body first goes to a name built from the current time, and is moved to originalPath
		// only after every byte is written.
		String path = StorageUtils.getStoragePath(
				"attachments/", storageType)
				+ sdf.format(currCal.getTime());

        File targetFile = new File(path);

        long contentLength = 0;
        saveFailed = false;
        FileOutputStream fos = null;
        InputStream s = null;

         try {
            fos = new FileOutputStream(targetFile);
            s = response.body().source()
					.inputStream();
			// OkHttp returns -1 when the length is unknown; that value is what progress reports as
			// the total and what this method returns.
			contentLength = response.body().contentLength();
            byte[] buffer = new byte[50 * 1024];

            int len = 0;
			long done = 0;
            while ((len = s.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
				done += len;
				// Progress is posted after every read; for example, after two full 50 KB buffers
				// done is 102400.
				final Pair<Long, Long> total = new Pair<Long, Long>(done, contentLength);
				if (mode == Mode.SYNC) {
					reportProgress(total);
				} else {
					publishProgress(total);
				}
            }
            fos.close();
            s.close();

            targetFile = new File(path);
            // If the rename fails, no media scan runs and the download counts as failed.
            if (
                    !targetFile.exists() ||
                    !targetFile.renameTo(new File(originalPath)))
            {
                throw new IOException("Could not move downloaded file");
            }

            // The media scan runs on a copy of the event made by the factory for its type and
            // subtype; with no factory there is no scan.
            if (saveMedia) {
                final IEventFactory factory = EventFactories
                        .getFactory(event.getType(), event.subType);
                if (factory != null) {
                    final EventData fakeEvent = factory.copyEvent(event);
                    StorageUtils.scanMediaFile(context, fakeEvent);
                }
            }

        } catch (Throwable t) {
            // Any error, including a failed rename, closes both streams, deletes the temporary
            // file and sets saveFailed.
            Log.e("AttachmentDownloader", "AttachmentManager error downloading file", t);
           saveFailed = true;
           if (fos != null) try { fos.close(); } catch (IOException e) { }
           if (s != null) try { s.close(); } catch (IOException e) { }
           if(targetFile.exists()) targetFile.delete();
        }

		// The returned length may still be non-zero after a failure, so callers must check
		// saveFailed.
		return contentLength;
	}

	@Override public DownloadResult doInBackground(Void... voids) {
		return download();
	}

	public final Progress.AttachmentSizeType getAttachmentSizeType() {
		return type != null && type.equals(Type.ORIG) ?
				Progress.AttachmentSizeType.FULL :
				Progress.AttachmentSizeType.THUMBNAIL;
	}

	/**
	 * A 200 posts success with the saved length, anything else failure with the code as text;
	 * without an event or result nothing is posted.
	 */
	public void reportResult(final DownloadResult result) {
		if (event != null &&  result != null) {
			(result.code.equals(HttpURLConnection.HTTP_OK)
					? UploadProgress.markSuccessful(getAttachmentSizeType(), event, result.length)
					: UploadProgress.markFailed(getAttachmentSizeType(), event, result.code.toString())).post();
		}
	}

	/**
	 * Only the first pair is used, because each progress call passes exactly one pair.
	 */
	public void reportProgress(final Pair<Long, Long>... prog) {
		if (event != null) {
			Progress progress = Progress.ofUpdate(
					getAttachmentSizeType(),
					event,
					prog[0].first,
					prog[0].second);
			progress.post();
		}
	}

	/**
	 * Runs onPreExecute, download and reportResult in order on the calling thread, outside
	 * AsyncTask's background thread.
	 */
	public DownloadResult executeSync() {
		mode = Mode.SYNC;
		onPreExecute();
		DownloadResult result = download();
		reportResult(result);
		return result;
	}

	@Override public void onPostExecute(final DownloadResult result) {
		reportResult(result);
	}

	@Override public void onProgressUpdate(final Pair<Long, Long>... pairs) {
		reportProgress(pairs);
	}
}
