/*
 * Stores reminder alarms in a greenDAO database named "reminder-db" and publishes the full alarm
 * list through LiveData. Writes and refreshes are queued on one shared background thread. After
 * each write the repository re-reads every row and posts the list, so observers see the table as
 * it stands after that write. getAlarmById and getAllAlarms query directly on the caller's thread.
 * getInstance lazily builds one shared repository from the application instance.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.Alarm;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.AlarmDao;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.DaoMaster;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.DaoSession;

import org.greenrobot.greendao.database.Database;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

public class AlarmRepository {

    private static AlarmRepository instance;
    /**
     * Holds no value until the first write or refresh posts a list.
     */
    private MutableLiveData<List<Alarm>> alarmsLiveData;

    /**
     * With a single thread, queued writes run one at a time in the order they were queued.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final DaoSession daoSession;
    public AlarmRepository(Context context) {
        // Initialize GreenDao
        ReminderDbHelper helper = new ReminderDbHelper(context, "reminder-db");
        // The writable database is opened on whatever thread calls the constructor.
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
        alarmsLiveData = new MutableLiveData<>();
    }

    public static AlarmRepository getInstance() {
        if (instance == null) {
            instance = new AlarmRepository(MvpMDApp.getInstance());
        }
        return instance;
    }

    private void deleteAndRefresh(long id) {
        daoSession.getAlarmDao().deleteByKey(id);
        List<Alarm> updatedList = daoSession.getAlarmDao().queryBuilder().build().list();
        // postValue is used because this code runs on the executor thread, and observers receive
        // the list later on the main thread.
        alarmsLiveData.postValue(updatedList);
    }

    private void refreshAlarms() {
        List<Alarm> alarms = daoSession.getAlarmDao().queryBuilder().build().list();
        alarmsLiveData.postValue(alarms);
    }

    private void insertAlarm(Alarm alarm, InsertCallback finishCallback) {
        long id = daoSession.getAlarmDao().insert(alarm);
        // Only a non-negative row id counts as success. The callback receives the id before it
        // runs on the executor thread, and the list is refreshed after the callback returns.
        if (id >= 0) {
            finishCallback.setInsertedId(id);
            finishCallback.run();
            List<Alarm> updatedList = daoSession.getAlarmDao().queryBuilder().build().list();
            alarmsLiveData.postValue(updatedList);
        }
    }

    private void updateAndRefresh(Alarm alarm) {
        daoSession.getAlarmDao().update(alarm);
        List<Alarm> updatedList = daoSession.getAlarmDao().queryBuilder().build().list();
        alarmsLiveData.postValue(updatedList);
    }

    public void deleteAlarm(final long id) {
        executor.execute(() -> deleteAndRefresh(id));
    }

    public Alarm getAlarmById(long id) {
        // greenDAO's unique() returns null when no row has this id.
        return daoSession.getAlarmDao().queryBuilder().where(AlarmDao.Properties.Id.eq(id)).build().unique();
    }

    public LiveData<List<Alarm>> getAlarmsLiveData() {
        return alarmsLiveData;
    }

    public void refreshAlarmsAsync() {
        executor.execute(this::refreshAlarms);
    }

    public List<Alarm> getAllAlarms() {
        return daoSession.getAlarmDao().queryBuilder().build().list();
    }

    public void insertAlarmAsync(final Alarm alarm, InsertCallback finishCallback) {
        executor.execute(()->insertAlarm(alarm, finishCallback));
    }

    public void updateAlarmAsync(final Alarm alarm) {
        executor.execute(()->updateAndRefresh(alarm));
    }

    /**
     * The repository sets insertedId before calling run, so getInsertedId inside an overriding run
     * returns the new row's id.
     */
    public static class InsertCallback implements Runnable {
        long insertedId;

        public long getInsertedId() {
            return insertedId;
        }

        public void setInsertedId(long insertedId) {
            this.insertedId = insertedId;
        }

        // Subclasses supply the work to run after a successful insert
        @Override
        public void run() {
            throw null;
        }
    }

    @Singleton
    public class ReminderDbHelper extends DaoMaster.OpenHelper {

        public ReminderDbHelper(Context context, String name) {
            super(context, name);
        }
    }
}
