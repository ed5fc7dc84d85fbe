package state;

import android.content.Context;

import diary.journal.daily.mood.diarywithlock.alarm.AlarmMDManager;
import diary.journal.daily.mood.diarywithlock.service.DaemonMDService;

/**
 * Work run once the home screen is up in a fresh process: puts the saved reminder alarms back and
 * starts the keep-alive service (which does nothing above API 24).
 */
public class StartupTasks {

    private StartupTasks() {
    }

    public static void run(Context context) {
        AlarmMDManager.getInstance().restoreAlarms(context);
        DaemonMDService.startDaemon(context, false);
    }
}
