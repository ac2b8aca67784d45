package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3.x share dialog (com.facebook:facebook-android-sdk), whose served
 * AAR needs Google's support library, which no registry here serves. present() hands the link to
 * the system share sheet (ACTION_SEND) instead of Facebook's own dialog.
 */
public class FacebookDialog {

	private static final int REQUEST_CODE = 64207;

	private final Activity activity;
	private final String text;

	private FacebookDialog(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	public PendingCall present() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link = "";
		private String name = "";

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		/** The picture is Facebook's link preview; the system share sheet has none. */
		public ShareDialogBuilder setPicture(String picture) {
			return this;
		}

		public FacebookDialog build() {
			// Name and link reach the share sheet as one plain text joined by a space, so a null
			// name shows as "null".
			return new FacebookDialog(activity, name + " " + link);
		}
	}

	/** A dialog shown and waiting for its activity result. */
	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}
}
