package com.miterix.tech.netutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs a listener's work off the main thread and hands its result back on the main thread,
 * showing a progress dialog meanwhile when asked to.
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public interface asyncTaskListener {
        Boolean onTaskExecuting();

        void onTaskFinish(Boolean result);
    }

    private Context m_context;

    private boolean m_showProgress;

    private asyncTaskListener m_listener;

    private ProgressDialog m_dialog;

    public CommonAsyncTask(Context c, boolean showProgress, asyncTaskListener listener) {
        m_context = c;
        m_showProgress = showProgress;
        m_listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (m_showProgress) {
            m_dialog = ProgressDialog.show(m_context, null, "Please Wait...", true, false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return m_listener.onTaskExecuting();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
        m_listener.onTaskFinish(result);
    }
}
