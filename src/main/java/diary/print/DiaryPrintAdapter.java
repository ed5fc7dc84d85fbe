/*
 * Feeds diary entries to the Android print framework as a PDF. onLayout stores the chosen print
 * attributes and reports a document with an unknown page count. onWrite then passes those
 * attributes to a WriteTask on a shared cached thread pool. The task renders the entries into a
 * PrintedPdfDocument and writes it to the file descriptor the framework supplies. Its result is
 * posted to the main thread and reported there as finished, cancelled or failed. onWrite depends
 * on onLayout having run first, since printAttributes is set only there.
 */
package diary.print;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.util.ThreadPools;

public class DiaryPrintAdapter extends PrintDocumentAdapter {

    /**
     * True on every API level except 23; on 23 the PDF is built from a copy of the attributes with
     * zero minimum margins.
     */
    public static final boolean isNotMarshmallow = Build.VERSION.SDK_INT != 23;
    public Context context;
    public List<DiaryEntry> entries;
    // posts write results back to the main thread
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public String jobName;
    public FinishListener finishListener;
    public int pageCount;
    /**
     * Set by onLayout and read by onWrite; it stays null until the first layout.
     */
    public PrintAttributes printAttributes;
    public boolean withFooter;

    /** Told when the print framework finishes the job (printed, saved or cancelled). */
    public interface FinishListener {
        void onFinished();
    }

    public DiaryPrintAdapter(Context context, String jobName, int pageCount,
                             List<DiaryEntry> entries, boolean header, FinishListener finishListener) {
        this.context = context;
        this.jobName = jobName;
        this.pageCount = pageCount;
        this.entries = entries;
        this.withFooter = header;
        this.finishListener = finishListener;
    }

    /**
     * Rebuilds a builder from existing attributes so that one setting can be overridden. A color
     * or duplex mode of 0 means no mode was set, so that mode is left unset on the copy rather
     * than passed to the builder.
     */
    public static PrintAttributes.Builder copyAttributes(PrintAttributes printAttributes) {
        PrintAttributes.Builder builder = new PrintAttributes.Builder().setMediaSize(printAttributes.
                getMediaSize()).setResolution(printAttributes.getResolution()).setMinMargins(printAttributes.getMinMargins());
        if (printAttributes.getColorMode() != 0) {
            builder.setColorMode(printAttributes.getColorMode());
        }
        if (printAttributes.getDuplexMode() != 0) {
            builder.setDuplexMode(printAttributes.getDuplexMode());
        }
        return builder;
    }

    /**
     * Draws the entries into the document and writes it to the descriptor, and returns false if
     * the job was cancelled before drawing. The finally block closes the document and the
     * descriptor on every path, including the cancel return and a thrown IOException, so callers
     * must not reuse either. Errors raised while closing the descriptor are ignored.
     */
    public static boolean writePdf(Context context, PrintedPdfDocument document, PrintAttributes attributes,
                                    int pageCount, List<DiaryEntry> entries, boolean header, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal) throws IOException {
        try {
            // The flag passed to the drawing code is true only for color mode 1,
            // PrintAttributes.COLOR_MODE_MONOCHROME.
            boolean writeColorPdf = attributes.getColorMode() != 1;
            if (cancellationSignal.isCanceled()) {
                return false;
            }
            PdfUtils.drawDiaryListToPdf(context, entries, header, !writeColorPdf, document);
            document.writeTo(new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
            return true;
        } finally {
            document.close();
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                }
            }
        }
    }


    public void writeInBackground(PrintAttributes printAttributes, int pageCount,
                                  List<DiaryEntry> entries, boolean header, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal,
                                  WriteResultCallback writeResultCallback) {
        // Runs on a pool thread so that onWrite returns at once; the task reports back through
        // mainHandler.
        ThreadPools.cachedExecutor.execute(new WriteTask(printAttributes, pageCount, entries, header,
                parcelFileDescriptor, cancellationSignal, writeResultCallback));
    }

    /**
     * Builds the PDF document, delegates to writePdf, and turns any exception into false.
     * Cancellation is checked before and after the document is created. If the second check trips,
     * the document is closed here, because writePdf (which would otherwise close it) is never
     * called.
     */
    public final boolean renderPdf(PrintAttributes attributes, int pageCount, List<DiaryEntry> entries,
                              boolean header, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal,
                              WriteResultCallback writeResultCallback) {
        PrintAttributes attr = attributes;
        // on API 23 the content is drawn with zero minimum margins
        if (!isNotMarshmallow) {
            attr = copyAttributes(attributes).setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0)).build();
        }

        try {
            if (cancellationSignal.isCanceled()) {
                return false;
            }
            // On API 23 both the document and writePdf get the zero-margin copy; on other levels
            // attr and attributes are the same object.
            PrintedPdfDocument pdfDocument = isNotMarshmallow ? new PrintedPdfDocument(context,
                    attributes) : new PrintedPdfDocument(context, attr);
            if (cancellationSignal.isCanceled()) {
                pdfDocument.close();
                return false;
            }
            return writePdf(context, pdfDocument, attr, pageCount, entries, header, parcelFileDescriptor,
                    cancellationSignal);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onFinish() {
        // The framework calls onFinish once it is done with the job; a null listener is simply
        // skipped.
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback layoutResultCallback, Bundle bundle) {
        // Kept so the next onWrite renders with these attributes.
        printAttributes = newAttributes;
        // Content type 0 is CONTENT_TYPE_DOCUMENT and page count -1 is PAGE_COUNT_UNKNOWN. The
        // layout is reported as changed whenever the new attributes differ from the old ones.
        layoutResultCallback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName)
                .setContentType(0).setPageCount(-1).build(), !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback writeResultCallback) {
        // The requested page ranges are not passed on; the whole document is written and later
        // reported as ALL_PAGES.
        writeInBackground(printAttributes, pageCount, entries, withFooter, parcelFileDescriptor, cancellationSignal,
                writeResultCallback);
    }

    /**
     * Captures one write request so that rendering can run on a pool thread with its own final
     * copy of the arguments.
     */
    public class WriteTask implements Runnable {
        public final PrintAttributes attributes;
        public final CancellationSignal cancellationSignal;
        public final WriteResultCallback callback;
        public final int pageCount;
        public final List<DiaryEntry> entries;
        public final boolean withFooter;
        public final ParcelFileDescriptor parcelFileDescriptor;

        public WriteTask(PrintAttributes attributes, int pageCount,
                         List<DiaryEntry> entries, boolean withFooter, ParcelFileDescriptor parcelFileDescriptor,
                         CancellationSignal cancellationSignal,
                         WriteResultCallback callback) {
            this.attributes = attributes;
            this.pageCount = pageCount;
            this.entries = entries;
            this.withFooter = withFooter;
            this.parcelFileDescriptor = parcelFileDescriptor;
            this.cancellationSignal = cancellationSignal;
            this.callback = callback;
        }

        @Override
        public void run() {
            // renderPdf runs on the pool thread, and only the resulting boolean is carried to the
            // main thread for the callback.
            mainHandler.post(new WriteResultNotifier(renderPdf(attributes, pageCount, entries, withFooter,
                    parcelFileDescriptor, cancellationSignal, callback)));
        }

        public class WriteResultNotifier implements Runnable {
            public final boolean success;

            public WriteResultNotifier(boolean success) {
                this.success = success;
            }

            @Override
            public void run() {
                // Cancellation is checked again here and takes precedence over a successful
                // render, so a job cancelled while the PDF was being written still reports as
                // cancelled.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                } else if (success) {
                    PageRange[] range = new PageRange[1];
                    range[0] = PageRange.ALL_PAGES;
                    callback.onWriteFinished(range);
                } else {
                    Log.e("MyDiary", "Error writing printed content");
                    // The framework receives no error message, only the failure.
                    callback.onWriteFailed(null);
                }
            }
        }
    }
}
