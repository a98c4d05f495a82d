/*
 * Shows a cancel-on-back dialog holding one 80dp ProgressBar, styled with CustomProgressDialog;
 * touches outside the dialog do not close it. Exceptions thrown by show or dismiss are swallowed,
 * so neither call throws to its caller.
 */
package com.welsara.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welsara.nativelib.Utils;
import com.welsara.nativelibfilm.R;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.CustomProgressDialog);

		ProgressBar prg = new ProgressBar(context);
		int progressSize = (int) Utils.convertDpToPx(context, 80);
		addContentView(prg, new ViewGroup.LayoutParams(progressSize, progressSize));

		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	/**
	 * Builds and shows the dialog in one call; the dialog is returned even if show threw.
	 */
	public static LoadingDialog createAndShow(final Context context) {
		LoadingDialog loadingDialog = new LoadingDialog(context);
		try {
			loadingDialog.show();
		} catch (Exception ex) {
		}

		return loadingDialog;
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}
}
