/*
 * Checks a fixed JSON endpoint for a newer version on a background thread and reacts on the UI
 * thread. onPreExecute can show a dialog, doInBackground fetches the body text through HttpConfig,
 * and onPostExecute passes it to handleResult. handleResult closes the dialog and then either
 * parses the JSON or reports a network error.
 */
package com.mirivik.cmpoints.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import okhttp3.CacheControl;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.mirivik.cmpoints.net.http.HttpConfig;
import com.mirivik.cmpoints.util.AppVersionUtil;

class UpdateCheckTask extends AsyncTask<Void,Integer,String> {
    private Context context;
    private int checkType;
    private ProgressDialog progressDialog;
    private boolean showProgress;
    UpdateCheckTask(Context context, int checkType, boolean showProgress) {
        this.context = context;
        this.checkType = checkType;
        this.showProgress = showProgress;
    }
    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在检查版本");
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestVersionInfo(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected void handleResult(String result) {
        // The dialog exists only when showProgress was true, which is why null is checked first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null result covers both a non-success status and an IOException in requestVersionInfo.
        if (!TextUtils.isEmpty(result)) {
            parseResponse(result);
        } else {
            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void parseResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // updateMessage, url and versionCode are all required. A missing key throws
            // JSONException and ends in the generic error toast.
            String message = jsonObject.getString("updateMessage");
            String downloadUrl = jsonObject.getString("url");
            int versionCodeOnServer=jsonObject.getInt("versionCode");
            // The test is strictly greater: server 5 against installed 4 opens the update dialog.
            // Server 5 against installed 5 only shows a toast that the app is current, and only
            // when showProgress is set.
            if (versionCodeOnServer> AppVersionUtil.getVersionCode(context)) {
                showUpdateDialog(context, message, downloadUrl);
            } else {
                if(showProgress)
                Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.e("UpdateChecker", "parse json error");
            Toast.makeText(context, "出错啦...", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpdateDialog(Context context, String message, String downloadUrl) {
        UpdateDialog.showUpdateDialog(context, message, downloadUrl);
    }

    protected String requestVersionInfo(Void... params) {
        String result = null;
        try {
            // noCache forces a fresh check instead of a cached copy of the JSON.
            CacheControl cacheControl = new CacheControl.Builder().noCache().build();
            // The class is used as the request tag, which UpdateChecker.cancelUpdateTask uses to
            // cancel this request.
            Response response = HttpConfig.get().url("http://203.0.113.49/CMPoints/Public/UpdateAPK/checkupdate.json").cacheControl(cacheControl).tag(UpdateCheckTask.class).build().execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
