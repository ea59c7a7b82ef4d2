/*
 * Uploads a local file to the storage provider named in an upload-token reply, either as a
 * message's media attachment or as a standalone image, and reports progress and the outcome. send
 * or sendFile record the upload's state and call startUpload, which checks the file, picks a file
 * key and calls requestToken. The token task answers tokenCallback, which waits, builds the remote
 * key and hands the file to the qiniu or upyun path. Those paths' callbacks feed progress into the
 * static progressMap and UploadNotifier, request a new token on authorization failures, and end in
 * finish, which updates the stored message and calls the caller's callback.
 */
package cn.jpush.im.android.upload;

import a.d.a.a.c_2;

import cn.jpush.android.util.Logger;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.manager.ConversationManager;
import cn.jpush.im.android.model.Conversation2;
import cn.jpush.im.android.model.Message2;
import cn.jpush.im.android.tasks.GetUploadTokenTask;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FileUploader {

	/**
	 * Shared by all instances. It maps targetId + targetAppKey + messageId, concatenated with no
	 * separator, to the last reported fraction; for example "u1", "app" and 7 give the key
	 * "u1app7". finish removes the entry unless it returns early after a failed conversation
	 * update.
	 */
	private static Map<String, Double> progressMap = new HashMap();
	private a.c.a.a.b.h uploader;
	private String fileKey;
	/**
	 * Chooses between the message path (progress reporting, message store updates, result through
	 * UploadNotifier) and the image path (UploadAvatarCallback with the remote key).
	 */
	private boolean isMessageUpload = false;
	private Message2 message;
	private MediaContent mediaContent;
	private String localPath;
	private String remoteKey;
	private ContentType contentType;
	/**
	 * Forwards only strictly increasing fractions below 1.0, and only for message uploads;
	 * completion at 1.0 is announced by the result handlers instead.
	 */
	private ProgressUpdateCallback progressCallback = new ProgressUpdateCallback(false) {
		double lastProgress;

		public final void onProgressUpdate(double progress) {
			if(this.lastProgress < progress && progress != 1.0D) {
				this.lastProgress = progress;
				if(FileUploader.this.isMessageUpload) {
					String targetId = FileUploader.this.message.getTargetID();
					int messageId = FileUploader.this.message.getId();
					String targetAppKey = FileUploader.this.message.getTargetAppKey();
					FileUploader.putProgress(targetId, targetAppKey, messageId, progress);
					UploadNotifier.notifyProgress(targetId, targetAppKey, messageId, progress);
				}
			}

		}
	};
	private BasicCallback callback;
	private a.c.a.a.b.g qiniuCallback = new a.c.a.a.b.g() {
		public final void a(a.c.a.a.a.g info, JSONObject response) {
			// A "no token" error or HTTP 401 asks for a fresh token through the same
			// tokenCallback, so these retries count against its three-attempt limit. Any other
			// non-2xx status, or a null info, fails with 871403.
			if(info != null && info.d != null && (info.d.equals("no token") || info.a == 401)) {
				Logger.debug();
				FileUploader.requestToken(FileUploader.this.contentType, FileUploader.this.fileKey, FileUploader.this.localPath, FileUploader.this.tokenCallback);
			} else if(info != null && info.a >= 200 && info.a < 300) {
				Logger.debug();
				String logText = "qiniu info = " + info.c + " response = " + response;
				Logger.debug();
				FileUploader.this.finish(true, 0, "Success");
				if(FileUploader.this.isMessageUpload) {
					UploadNotifier.notifyProgress(FileUploader.this.message.getTargetID(), FileUploader.this.message.getTargetAppKey(), FileUploader.this.message.getId(), 1.0D);
				}
			} else {
				FileUploader.this.finish(false, 871403, "Upload file failed.");
			}

		}
	};
	private GetUploadTokenTask.GetTokenCallback tokenCallback = new GetUploadTokenTask.GetTokenCallback(false) {
		// Counts token replies acted on by this instance and is never reset, so token re-requests
		// after authorization failures share the same limit of three.
		int attempts = 0;

		public final void gotResult(int status, String msg, String provider, String token, String policy, String signature) {
			if(status == 0) {
				// attempts is raised before the delay, so the waits are 2 s, 4 s and 8 s for
				// attempts one to three; a fourth successful reply fails with 871402 instead of
				// uploading.
				if(this.attempts < 3) {
					++this.attempts;
					// back off exponentially before each upload attempt
					long millis = (long)(Math.pow(2.0D, (double)this.attempts) * 1000.0D);

					try {
						Thread.sleep(millis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(provider.equals("qiniu")) {
						Logger.debug();
						a.c.a.a.b.c qiniuUploader = new a.c.a.a.b.c();
						// Remote key is provider, content type and file key joined with
						// File.separator, e.g. "qiniu/image/abc" where the separator is "/".
						// Message uploads store it as the media ID before the upload finishes.
						FileUploader.this.remoteKey = "qiniu" + File.separator + FileUploader.this.contentType.toString() + File.separator + FileUploader.this.fileKey;
						if(FileUploader.this.isMessageUpload) {
							FileUploader.this.mediaContent.setMediaID(FileUploader.this.remoteKey);
						}

						FileUploader.this.uploader = new a.c.a.a.b.h(FileUploader.this.progressCallback);
						// Voice files are uploaded under the key plus ".mp3", while remoteKey and
						// the media ID keep the key without it.
						if(FileUploader.this.contentType == ContentType.voice) {
							qiniuUploader.a(FileUploader.this.localPath, FileUploader.this.remoteKey + ".mp3", token, FileUploader.this.qiniuCallback, FileUploader.this.uploader);
						} else {
							qiniuUploader.a(FileUploader.this.localPath, FileUploader.this.remoteKey, token, FileUploader.this.qiniuCallback, FileUploader.this.uploader);
						}
					} else if(provider.equals("upyun")) {
						String logText = "do upload to upyun ! policy = " + policy + " signature = " + signature;
						Logger.debug();
						c_2 upy = new c_2();
						FileUploader.this.remoteKey = "upyun" + File.separator + FileUploader.this.contentType.toString() + File.separator + FileUploader.this.fileKey;
						if(FileUploader.this.isMessageUpload) {
							FileUploader.this.mediaContent.setMediaID(FileUploader.this.remoteKey);
						}

						try {
							// A throw while starting this upload fails with 871403; later outcomes
							// arrive through upyunResultCallback.
							c_2.a(policy, signature, FileUploader.this.contentType, FileUploader.this.localPath, FileUploader.this.upyunProgressCallback, FileUploader.this.upyunResultCallback);
						} catch (Exception e) {
							FileUploader.this.finish(false, 871403, "Upload file failed.");
							e.printStackTrace();
						}
					} else {
						// An unknown provider fails with 871403 and no new token is requested.
						Logger.warn("FileUploader", "unsupported provider! provider = " + provider);
						FileUploader.this.finish(false, 871403, "Upload file failed.");
					}
				} else {
					Logger.warn("FileUploader", "authentication error ! the generated token cannot pass the authentication");
					FileUploader.this.finish(false, 871402, "Upload file failed.");
				}
			} else {
				// A non-zero token status is passed on as the result code together with its
				// message.
				FileUploader.this.finish(false, status, msg);
			}

		}
	};
	private a.d.a.a.a.b_2 upyunProgressCallback = new a.d.a.a.a.b_2() {
		double lastProgress;

		public final void a(long count, long total) {
			// Fraction of bytes sent, e.g. 512 of 2048 gives 0.25. With zero sent of a zero total
			// the result is NaN, which fails the comparison below and is dropped.
			double progress = (double)count / (1.0D * (double)total);
			if(this.lastProgress < progress && progress != 1.0D) {
				this.lastProgress = progress;
				if(FileUploader.this.isMessageUpload) {
					String targetId = FileUploader.this.message.getTargetID();
					int messageId = FileUploader.this.message.getId();
					String targetAppKey = FileUploader.this.message.getTargetAppKey();
					FileUploader.putProgress(targetId, FileUploader.this.message.getTargetAppKey(), messageId, progress);
					UploadNotifier.notifyProgress(targetId, targetAppKey, messageId, progress);
				}
			}

		}
	};
	private a.d.a.a.a.a_2 upyunResultCallback = new a.d.a.a.a.a_2() {
		public final void a(boolean isComplete, int statusCode) {
			if(isComplete) {
				if(FileUploader.this.isMessageUpload) {
					UploadNotifier.notifyProgress(FileUploader.this.message.getTargetID(), FileUploader.this.message.getTargetAppKey(), FileUploader.this.message.getId(), 1.0D);
				}

				FileUploader.this.finish(true, 0, "Success");
			} else if(statusCode == 401 || statusCode == 403) {
				Logger.debug();
				FileUploader.requestToken(FileUploader.this.contentType, FileUploader.this.fileKey, FileUploader.this.localPath, FileUploader.this.tokenCallback);
			} else {
				FileUploader.this.finish(false, 871403, "Upload file failed.");
			}

		}
	};

	/**
	 * The message content must be a MediaContent, whose local path and media ID drive the upload;
	 * the callback receives the result through UploadNotifier.
	 */
	public final void send(Message2 message, BasicCallback callback) {
		this.isMessageUpload = true;
		this.message = message;
		this.mediaContent = (MediaContent)this.message.getContent();
		this.localPath = this.mediaContent.getLocalPath();
		this.contentType = message.getContentType();
		this.callback = callback;
		this.startUpload();
	}

	/**
	 * Always uploads as ContentType.image under a newly generated key; the callback receives the
	 * remote key on completion.
	 */
	public final void sendFile(File file, UploadAvatarCallback callback) {
		this.isMessageUpload = false;
		this.contentType = ContentType.image;
		this.localPath = file.getAbsolutePath();
		this.callback = callback;
		this.startUpload();
	}

	private void startUpload() {
		// A null path or a missing file ends the upload with 871309 before any token is requested.
		if(this.localPath == null || !(new File(this.localPath)).exists()) {
			this.finish(false, 871309, "Attached file not found.");
		} else {
			if(this.isMessageUpload) {
				// Message uploads derive the key from the content's existing media ID; image
				// uploads generate a new one.
				this.fileKey = UploadKeys.fromMediaId(this.mediaContent.getMediaID());
			} else {
				this.fileKey = UploadKeys.generate();
			}

			requestToken(this.contentType, this.fileKey, this.localPath, this.tokenCallback);
		}
	}

	/**
	 * Sends the key, file size, block size and lower-cased hash derived from the file digest to
	 * GetUploadTokenTask, whose reply goes to callback.
	 */
	private static void requestToken(ContentType contentType, String remotePath, String localPath, GetUploadTokenTask.GetTokenCallback callback) {
		File file = new File(localPath);
		long size = file.length();

		int blockSize;
		try {
			blockSize = a.d.a.a.c.b_2.a(file);
		} catch (Exception e) {
			// If the block size cannot be computed, 1 is sent in its place.
			blockSize = 1;
			e.printStackTrace();
		}

		String digest = FileDigest.digest(localPath);
		String hash = UploadKeys.fromDigest(digest).toLowerCase();
		(new GetUploadTokenTask(contentType, remotePath, blockSize, hash, size, callback, false)).execute();

	}

	/**
	 * A code of 0 means success and any other value means failure; status only sets the uploaded
	 * flag on success. If the conversation is missing or its update fails, finish logs and returns
	 * without calling the callback or clearing progress.
	 */
	private void finish(boolean status, int code, String description) {
		boolean updateResult = false;
		// Failure on a message upload marks the stored message send_fail.
		if(code != 0 && this.isMessageUpload) {
			Message2 conversation1 = this.message;
			MessageStatus manager1 = MessageStatus.send_fail;
			Conversation2 text = ConversationManager.getInstance().getConversation(conversation1.getTargetType(), conversation1.getTargetID(), conversation1.getTargetAppKey());
			updateResult = text != null?text.updateMessageStatus(conversation1, manager1):false;
			if(!updateResult) {
				Logger.warn();
				return;
			}
		} else if(this.isMessageUpload) {
			this.mediaContent.setFileUploaded(status);
			Message2 conversation = this.message;
			MediaContent manager = this.mediaContent;
			Conversation2 text1 = ConversationManager.getInstance().getConversation(conversation.getTargetType(), conversation.getTargetID(), conversation.getTargetAppKey());
			updateResult = text1 != null?text1.updateMediaContent(conversation, manager):false;
			if(!updateResult) {
				Logger.warn();
				return;
			}
		}

		if(this.callback != null) {
			try {
				// For image uploads the callback must be an UploadAvatarCallback; it gets
				// remoteKey, which is null unless a provider path set it.
				if(this.isMessageUpload) {
					UploadNotifier.notifyResult(this.callback, code, description, UploadNotifier.Kind.DEFAULT);
				} else {
					((UploadAvatarCallback)this.callback).gotResult(code, description, this.remoteKey);
				}
			} catch (Throwable e) {
				// Exceptions from the callback are logged and swallowed, so the progress entry
				// below is still cleared.
				Logger.debug("FileUploader", "error occured in callback when do complete callback!", e);
			}
		}

		if(this.isMessageUpload) {
			String targetId = this.message.getTargetID();
			String targetAppKey = this.message.getTargetAppKey();
			int messageId = this.message.getId();
			progressMap.remove(targetId + targetAppKey + messageId);
		}

	}

	public static Double getProgress(String targetId, String targetAppKey, int messageId) {
		return (Double)progressMap.get(targetId + targetAppKey + messageId);
	}

	/**
	 * Returns the previous value for the key, or null if there was none.
	 */
	public static Double putProgress(String targetId, String targetAppKey, int messageId, double progress) {
		return (Double)progressMap.put(targetId + targetAppKey + messageId, Double.valueOf(progress));
	}

	/**
	 * The two-argument gotResult logs an error and forwards status -1, an empty description and a
	 * null media ID, so real results with the media ID arrive only through the three-argument
	 * form.
	 */
	public abstract static class UploadAvatarCallback extends BasicCallback {
		private static final String TAG = "UploadAvatarCallback";

		protected UploadAvatarCallback() {
		}

		protected UploadAvatarCallback(boolean isCallbackDispatchToMainThread) {
			super(isCallbackDispatchToMainThread);
		}

		@Override
		public void gotResult(int status, String desc) {
			Logger.error();
			this.gotResult(-1, "", (String)null);
		}

		public abstract void gotResult(int status, String desc, String mediaId);
	}
}
