/*
 * Session of the reminder database: builds one AlarmDao from the master's config map and registers
 * it for Alarm.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO session of the reminder database, holding the AlarmDao.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig alarmDaoConfig;

    private final AlarmDao alarmDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that each session gets its own identity scope of the given type,
        // not the master's shared one.
        alarmDaoConfig = daoConfigMap.get(AlarmDao.class).clone();
        alarmDaoConfig.initIdentityScope(type);

        alarmDao = new AlarmDao(alarmDaoConfig, this);

        registerDao(Alarm.class, alarmDao);
    }

    public void clear() {
        // Empties this session's cache of loaded alarms; the rows in the database stay.
        alarmDaoConfig.clearIdentityScope();
    }

    public AlarmDao getAlarmDao() {
        return alarmDao;
    }
}
