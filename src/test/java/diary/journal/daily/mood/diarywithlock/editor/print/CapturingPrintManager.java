package diary.journal.daily.mood.diarywithlock.editor.print;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.print.DiaryPrintAdapter;

/**
 * Test shadow of the platform PrintManager: keeps the adapter the app hands over. (Robolectric has
 * no PDF backend, PdfDocument cannot open a document there, so the pages are not written.)
 */
@Implements(PrintManager.class)
public class CapturingPrintManager {
    public static PrintDocumentAdapter lastAdapter;
    public static String lastJobName;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        lastJobName = printJobName;
        lastAdapter = documentAdapter;
        return null;
    }

    public static void reset() {
        lastAdapter = null;
        lastJobName = null;
    }

    /** The diaries of the captured print job, in order, by folder. */
    public static List<String> folders() {
        List<String> folders = new ArrayList<>();
        for (DiaryEntry e : ((DiaryPrintAdapter) lastAdapter).entries) {
            folders.add(e.getFolder());
        }
        return folders;
    }
}
