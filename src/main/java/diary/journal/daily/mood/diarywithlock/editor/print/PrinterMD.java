package diary.journal.daily.mood.diarywithlock.editor.print;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.print.DiaryPrintAdapter;

/**
 * Hands diary entries to the platform print framework, which prints them or saves them as a PDF
 * (its "Save as PDF" printer). The pages are drawn by DiaryPrintAdapter through PdfUtils.
 */
public final class PrinterMD {
    private PrinterMD() {
    }

    /**
     * The context must belong to an activity (an activity's base context is fine): the print
     * framework refuses other contexts. The date line shows the time when the diary date format
     * with time is chosen. Returns the started job, or null when there is nothing to print.
     */
    public static PrintJob printEntries(Context context, String jobName, List<DiaryEntry> entries) {
        if (context == null || entries == null || entries.isEmpty()) {
            return null;
        }
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            return null;
        }
        final String name = jobName;
        DiaryPrintAdapter adapter = new DiaryPrintAdapter(context, jobName, entries.size(),
                new ArrayList<>(entries), AppPrefs.isDiaryDateFormatOne(),
                () -> Log.d("PrinterMD", "print job finished: " + name));
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();
        return printManager.print(jobName, adapter, attributes);
    }
}
