/*
 * Wraps an indeterminate ProgressDialog for one Activity. showDialog creates and shows it, and it
 * must run before dissmisDialog, which dismisses that instance.
 */
package ado.com.nax.nax_cloud;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {
    private ProgressDialog progress;
    private Activity activity;

    public LoadingDialog(Activity activity){
        this.activity = activity;
    }

    public void showDialog(){
        progress = ProgressDialog.show(activity, activity.getString(R.string.process),
                activity.getString(R.string.loading), true);
    }

    public void dissmisDialog(){
        progress.dismiss();
    }
}
