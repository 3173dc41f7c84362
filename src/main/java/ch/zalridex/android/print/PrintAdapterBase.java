/*
 * Base for print adapters that move the framework's layout and write callbacks onto one background
 * thread. onLayout and onWrite only ask the subclass for a LayoutTask or WriteTask and submit it,
 * so each task must report its own result through the callback it carries. Because the pool has a
 * single thread, tasks run one at a time in the order the framework calls. onFinish shuts the pool
 * down, after which submissions are rejected.
 */
package ch.zalridex.android.print;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class PrintAdapterBase extends PrintDocumentAdapter {
    /**
     * Kept so that every write task receives it, for example to reach a content resolver.
     */
    private Context context = null;
    /**
     * A single thread keeps a write from starting before an earlier layout task has completed.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    PrintAdapterBase(Context context) {
        this.context = context;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
        executor.submit(createLayoutTask(oldAttributes, newAttributes, cancellationSignal, layoutResultCallback, bundle));
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        executor.submit(createWriteTask(pageRanges, parcelFileDescriptor, cancellationSignal, writeResultCallback, context));
    }

    @Override
    public void onFinish() {
        // shutdown lets already queued tasks finish, but a later submit throws
        // RejectedExecutionException.
        executor.shutdown();
        super.onFinish();
    }

    abstract LayoutTask createLayoutTask(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback resultCallback, Bundle bundle);

    abstract WriteTask createWriteTask(PageRange[] pageRanges, ParcelFileDescriptor descriptor, CancellationSignal cancellationSignal, WriteResultCallback resultCallback, Context context);

    /**
     * Snapshot of the arguments of one onLayout call; a subclass implements run and must answer
     * through one of the callback's result methods.
     */
    abstract static class LayoutTask implements Runnable {
        final PrintAttributes oldAttributes;
        final PrintAttributes newAttributes;
        final CancellationSignal cancellation;
        final LayoutResultCallback resultCallback;
        final Bundle extras;
        final String fileName;

        LayoutTask(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback resultCallback, Bundle extras, String fileName) {
            this.oldAttributes = oldAttributes;
            this.newAttributes = newAttributes;
            this.cancellation = cancellationSignal;
            this.resultCallback = resultCallback;
            this.extras = extras;
            this.fileName = fileName;
        }

    }

    /**
     * Snapshot of the arguments of one onWrite call, plus the context and the Uri of the content
     * to write.
     */
    abstract static class WriteTask implements Runnable {
        final PageRange[] ranges;
        final ParcelFileDescriptor descriptor;
        final CancellationSignal cancellation;
        final WriteResultCallback resultCallback;
        final Context context;
        final Uri uri;

        WriteTask(PageRange[] pageRanges, ParcelFileDescriptor descriptor, CancellationSignal cancellationSignal, WriteResultCallback resultCallback, Context context, Uri uri) {
            this.ranges = pageRanges;
            this.descriptor = descriptor;
            this.cancellation = cancellationSignal;
            this.resultCallback = resultCallback;
            this.context = context;
            this.uri = uri;
        }
    }
}
