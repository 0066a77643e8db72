package com.telbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class AlertDialogBuilder {
	private AlertDialogBuilder() {
	}

	/** Shows a dialog with the title, the message and one button that closes it. */
	public static void operationFailedDialog(Activity activity, String title, String message, String buttonText) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
