/*
 * Saves a webstamp file from its URL into the public Downloads/Zalridex folder, then lets the user
 * print it, view it or close. download first checks the write-storage permission; without it,
 * download only requests the permission (code 95) and returns, so it has to be called again once
 * the permission is granted. With permission, the folder is created if needed. An AsyncTask then
 * streams the URL to the file off the main thread and reports the outcome in onPostExecute.
 * Printing starts PrintWatchService and hands a PdfPrintAdapter, which receives the listener, to
 * the PrintManager.
 */
package ch.zalridex.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.print.PdfPrintAdapter;
import ch.zalridex.android.print.PrintWatchService;
import ch.zalridex.android.util.DialogUtils;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a webstamp into Downloads/Zalridex, then offers print, view or close. Below KitKat it
 * opens the URL in a browser instead.
 */
public class WebstampDownloader {
    private final Activity activity;
    /**
     * Null when the caller has no print service, in which case printFile does nothing.
     */
    private PrintManager printManager;
    private final String url;
    private final MessageCallback listener;
    /**
     * The URL's last path segment, e.g. stamp.pdf for a path ending in /stamp.pdf. It also names
     * the print adapter's document and appears in the not-found log.
     */
    private String fileName;
    /**
     * Created once in the constructor and reused by every download call.
     */
    private final ProgressDialog progressDialog;

    public WebstampDownloader(Activity activity, PrintManager printManager,
                              String url, MessageCallback callback) {
        this.activity = activity;
        this.printManager = printManager;
        this.url = url;
        this.fileName = Uri.parse(url).getLastPathSegment();
        this.listener = callback;
        this.progressDialog = DialogUtils.createProgressDialog((Context) activity);
    }

    /**
     * The permission result arrives in the Activity's onRequestPermissionsResult with code 95;
     * nothing here resumes the download.
     */
    public void download(boolean showProgressDialog) {
        // Verify Storage permissions
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    95);
        } else {
            if (showProgressDialog) {
                progressDialog.show();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                fileName = Uri.parse(url).getLastPathSegment();

                // For a URL whose path ends in /stamp.pdf, the file becomes
                // Downloads/Zalridex/stamp.pdf. FileOutputStream truncates any existing file of
                // that name.
                File exsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Zalridex");
                File destinationFile = new File(exsFolder, fileName);

                // If the folder cannot be created, the error is logged and shown, and nothing is
                // downloaded.
                if (!exsFolder.exists() && !exsFolder.mkdirs()) {
                    Crashlytics.logException(new IllegalStateException("FS error downloading webstamp"));
                    progressDialog.dismiss();
                    DialogUtils.showErrorMessage(activity, R.string.error_generic);
                } else {
                    downloadTo(destinationFile);
                }
            } else {
                openInBrowser();
            }


        }
    }

    /**
     * Opens the remote URL, not the saved file, in whichever app handles ACTION_VIEW.
     */
    private void openInBrowser() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * Starts PrintWatchService before printing. The job name is the file's last path segment, and
     * the attributes are left at their defaults. The analytics event is logged only when a print
     * manager is present.
     */
    private void printFile(Uri fileUri) {
        if (printManager != null) {
            Intent intent = new Intent(activity, PrintWatchService.class);
            activity.startService(intent);

            PdfPrintAdapter pda = new PdfPrintAdapter(activity.getApplicationContext(), fileUri, fileName, listener);
            PrintAttributes attrs = new PrintAttributes.Builder().build();
            printManager.print(fileUri.getLastPathSegment(), pda, attrs);

            ZalridexApp.getInstance().getAnalytics().logEvent("and_buy_webstamp_PRINT", null);
        }
    }

    /**
     * doInBackground returns true after a full copy. It returns false on FileNotFoundException,
     * which covers an output file that cannot be opened and a 404 reply, since HttpURLConnection
     * reports that status this way. It returns null on a malformed URL or any other IOException.
     */
    private void downloadTo(File destinationFile) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    URL url = new URL(WebstampDownloader.this.url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.connect();

                    FileOutputStream fileOutput = new FileOutputStream(destinationFile);
                    InputStream inputStream = connection.getInputStream();

                    int bytesRead;
                    byte[] buffer = new byte[1024];
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bytesRead);
                    }
                    fileOutput.close();
                    return true;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // onPostExecute runs on the main thread, so dialogs can be shown directly.
                progressDialog.dismiss();

                // null shows the generic error. false shows the same message after logging a
                // not-found exception to Crashlytics.
                if (success == null) {
                    DialogUtils.showErrorMessage(activity, R.string.error_generic);
                } else if (!success) {
                    Crashlytics.logException(new IllegalStateException(fileName + " not found!"));
                    DialogUtils.showErrorMessage(activity, R.string.error_generic);
                } else {
                    DialogUtils.showThreeButtonDialog(activity, R.string.confirm_print_webstamp_download_success,
                            R.string.action_print, R.color.zalridexGreen,
                            R.string.action_view, R.color.zalridexGreen,
                            R.string.no, R.color.gray, (dialog, which) -> {
                        // Neutral closes the dialog and notifies the listener. Negative opens the
                        // remote URL and notifies. Positive prints the local file and leaves
                        // notifying the listener to the print adapter.
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL:
                                dialog.dismiss();
                                listener.onDismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                openInBrowser();
                                listener.onDismiss();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                printFile(Uri.fromFile(destinationFile));
                                break;
                        }
                    });
                }
            }
        };
        task.execute();
    }

}
