/*
 * Schedules the callback's freshly inserted alarm on its activity, once it has run on the UI
 * thread.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder;

class ScheduleAlarmTask implements Runnable {
    final SaveAlarmCallback callback;

    ScheduleAlarmTask(SaveAlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.alarm.schedule(callback.activity, true);
    }
}
