package jp.co.valraria.library.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

/**
 * This is helper class to start progress dialog.
 * this class shows progress dialog while the given Runnables run in background.
 *
 */
public class LoadingTask extends AsyncTask<Runnable,Integer,Object> {

    private String progressMessage = "読み込み中...";
    private ProgressDialog progressDialog = null;

    /**
     * start progress dialog. progress dialog message is default
     * @param activity @link Fragment getActivity().
     */
    public LoadingTask(Activity activity){
        // The dialog is built here but shown only in onPreExecute, on the UI thread, before any
        // runnable starts.
        progressDialog = new ProgressDialog(activity);
        this.prohibitBackKey();
    }

    /**
     * start progress dialog. progress dialog message is using message.
     * @param activity @link Fragment getActivity().
     * @param message progress dialog message.
     */
    public LoadingTask(Activity activity,String message){
        progressMessage = message;
        progressDialog = new ProgressDialog(activity);
        this.prohibitBackKey();
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage(progressMessage);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Runnable... params) {

        // Runnables run one after another on the background thread, in the order passed. One that
        // throws stops the rest.
        for(Runnable entry:params){
            entry.run();
        }

        return null;

    }

    @Override
    protected void onPostExecute(Object obj) {
        // Dismissed only after every runnable has returned.
        progressDialog.dismiss();
    }

    // consume the search and back keys so the dialog can't be closed
    private void prohibitBackKey(){
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search and back keys, and all other keys pass through.
                return KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }

}
