/*
 * Wraps a dialog with no title, a transparent background and a rotating circular progress bar that
 * the user cannot cancel. onCreateDialog must run before show or dismiss, which otherwise meet a
 * null alertDialog. Both check isShowing, so repeated calls to either have no further effect.
 */
package com.app.spardhamantraacademy.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.app.spardhamantraacademy.R;

public class ProgressDialogue {

    public Dialog alertDialog;

    public void onCreateDialog(Context context) {

        alertDialog = new Dialog(context);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The Android window feature must be requested before setContentView, or the call throws.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.progress_dialog);
        // Neither the back key nor a touch outside closes it; only dismiss does.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        ProgressBar progressBar = alertDialog.findViewById(R.id.circularProgressBar);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
        // Keeps the view at the animation's final rotation after it ends.
        anim.setFillAfter(true);
        progressBar.startAnimation(anim);

    }

    public void show() {

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

    }

    public void dismiss() {

        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
