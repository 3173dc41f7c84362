/*
 * Prints a PDF that a content Uri points to by streaming its bytes straight to the print
 * framework, without rendering pages itself. The layout and write tasks created here run on the
 * base class's background thread. The layout task reports a document named by fileName with an
 * unknown page count, and the write task copies the Uri's content into the descriptor the
 * framework supplies. When the framework ends printing, onFinish first shuts the worker down and
 * then notifies finishCallback through onDismiss.
 */
package ch.zalridex.android.print;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.util.Log;

import ch.zalridex.android.callback.MessageCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfPrintAdapter extends PrintAdapterBase {
    private final Uri uri;
    private final String fileName;
    private final MessageCallback finishCallback;

    public PdfPrintAdapter(Context activity, Uri uri, String fileName, MessageCallback finishCallback) {
        super(activity);
        this.uri = uri;
        this.fileName = fileName;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Runs after the base class has stopped accepting new tasks, so the callback fires only
        // once the adapter takes no more work.
        finishCallback.onDismiss();
    }

    @Override
    LayoutTask createLayoutTask(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback resultCallback, Bundle bundle) {
        return new PdfLayoutTask(oldAttributes, newAttributes, cancellationSignal, resultCallback, bundle, fileName);
    }

    @Override
    WriteTask createWriteTask(PageRange[] pageRanges, ParcelFileDescriptor descriptor, CancellationSignal cancellationSignal, WriteResultCallback resultCallback, Context context) {
        return new PdfWriteTask(pageRanges, descriptor, cancellationSignal, resultCallback, context, uri);
    }

    private static class PdfLayoutTask extends LayoutTask {
        PdfLayoutTask(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback resultCallback, Bundle extras, String fileName) {
            super(oldAttributes, newAttributes, cancellationSignal, resultCallback, extras, fileName);
        }

        @Override
        public void run() {
            // A cancelled layout only reports the cancellation and builds no document info.
            if (cancellation.isCanceled()) {
                resultCallback.onLayoutCancelled();
            } else {
                PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(fileName);

                // The page count stays unknown because the PDF bytes are never parsed here.
                builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                        .build();

                // The second argument tells the framework the layout changed whenever the new
                // attributes differ from the old ones, for example after another paper size is
                // picked.
                resultCallback.onLayoutFinished(builder.build(), !newAttributes.equals(oldAttributes));
            }
        }
    }

    private static class PdfWriteTask extends WriteTask {
        PdfWriteTask(PageRange[] pageRanges, ParcelFileDescriptor descriptor, CancellationSignal cancellationSignal, WriteResultCallback resultCallback, Context activity, Uri uri) {
            super(pageRanges, descriptor, cancellationSignal, resultCallback, activity, uri);
        }

        @Override
        public void run() {
            InputStream in = null;
            OutputStream out = null;

            try {

                in = context.getContentResolver().openInputStream(uri);
                // Writes go straight to the framework's file descriptor, while the bytes come from
                // the content resolver for the Uri.
                out = new FileOutputStream(descriptor.getFileDescriptor());

                // Copies in 16384-byte chunks; a 40000-byte file takes reads of 16384, 16384 and
                // 7232 bytes before read returns -1.
                byte[] buf = new byte[16384];
                int bytesRead;

                // Cancellation is checked after each read, so a cancel stops the copy within one
                // chunk, and the chunk just read is not written.
                while ((bytesRead = in.read(buf)) >= 0 && !cancellation.isCanceled()) {
                    out.write(buf, 0, bytesRead);
                }

                if (cancellation.isCanceled()) {
                    resultCallback.onWriteCancelled();
                } else {
                    // Reports all pages because the whole file is copied, whatever ranges were
                    // requested.
                    resultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            } catch (Exception e) {
                // Any exception from opening, reading or writing ends the job as failed, passing
                // on its message, and is logged.
                resultCallback.onWriteFailed(e.getMessage());
                Log.e(getClass().getSimpleName(), "Exception printing PDF", e);
            } finally {
                // The streams are closed whether the copy finished, was cancelled or failed.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), "Exception cleaning up from printing PDF", e);
                }
            }
        }
    }
}
