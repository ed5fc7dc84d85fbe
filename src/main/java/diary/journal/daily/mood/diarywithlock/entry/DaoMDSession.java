/*
 * Sets up greenDAO access for six entity types in one session. The constructor clones each DAO's
 * base config from the given map, gives each clone an identity scope of the requested type, builds
 * the DAO on that clone and registers it under its entity class. The session's generic operations
 * then find the DAO for an entity by its class. clear() empties those six identity scopes, and the
 * getters and public fields hand out the same DAO instances.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.internal.DaoConfig;

public class DaoMDSession extends AbstractDaoSession {
    /**
     * Config field names don't match their DAOs: keepEntityDaoConfig serves DiaryEntryMDDao,
     * toManyTarget2DaoConfig LanStringsEntryMDDao, toOneTarget2DaoConfig RemoteFontMDEntryDao and
     * relationSource2DaoConfig StickerPackageMDDao.
     */
    private DaoConfig backgroundEntryDaoConfig;
    private DaoConfig keepEntityDaoConfig;
    private DaoConfig toManyTarget2DaoConfig;
    private DaoConfig toOneTarget2DaoConfig;
    private DaoConfig relationSource2DaoConfig;
    private DaoConfig quoteEntryDaoConfig;

    /**
     * The same instances the getters below return.
     */
    public BackgroundEntryMDDao backgroundEntryMDDao;
    public DiaryEntryMDDao diaryEntryMDDao;
    public LanStringsEntryMDDao lanStringsEntryMDDao;
    public QuoteEntryMDDao quoteEntryMDDao;
    public RemoteFontMDEntryDao remoteFontMDEntryDao;
    public StickerPackageMDDao stickerPackageMDDao;


    /**
     * Each config is cloned before initIdentityScope, so the identity scope belongs to this
     * session rather than to the map's shared config. The map must hold a config for all six DAO
     * classes; a missing one makes get return null and clone throw NullPointerException.
     */
    public DaoMDSession(Database db, IdentityScopeType identityScope, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        backgroundEntryDaoConfig = daoConfigMap.get(BackgroundEntryMDDao.class).clone();
        backgroundEntryDaoConfig.initIdentityScope(identityScope);

        keepEntityDaoConfig = daoConfigMap.get(DiaryEntryMDDao.class).clone();
        keepEntityDaoConfig.initIdentityScope(identityScope);

        toManyTarget2DaoConfig = daoConfigMap.get(LanStringsEntryMDDao.class).clone();
        toManyTarget2DaoConfig.initIdentityScope(identityScope);

        toOneTarget2DaoConfig = daoConfigMap.get(RemoteFontMDEntryDao.class).clone();
        toOneTarget2DaoConfig.initIdentityScope(identityScope);

        relationSource2DaoConfig = daoConfigMap.get(StickerPackageMDDao.class).clone();
        relationSource2DaoConfig.initIdentityScope(identityScope);

        quoteEntryDaoConfig = daoConfigMap.get(QuoteEntryMDDao.class).clone();
        quoteEntryDaoConfig.initIdentityScope(identityScope);

        backgroundEntryMDDao = new BackgroundEntryMDDao(backgroundEntryDaoConfig, this);
        diaryEntryMDDao = new DiaryEntryMDDao(keepEntityDaoConfig, this);
        lanStringsEntryMDDao = new LanStringsEntryMDDao(toManyTarget2DaoConfig, this);
        quoteEntryMDDao = new QuoteEntryMDDao(quoteEntryDaoConfig, this);
        remoteFontMDEntryDao = new RemoteFontMDEntryDao(toOneTarget2DaoConfig, this);
        stickerPackageMDDao = new StickerPackageMDDao(relationSource2DaoConfig, this);

        // Registration follows creation of all six DAOs. BackgroundEntryNew is paired with
        // backgroundEntryMDDao and QuoteMDEntry with quoteEntryMDDao, and an entity class left out
        // here can't go through the session's generic calls.
        registerDao(BackgroundEntryNew.class, backgroundEntryMDDao);
        registerDao(DiaryEntry.class, diaryEntryMDDao);
        registerDao(LanStringsEntry.class, lanStringsEntryMDDao);
        registerDao(QuoteMDEntry.class, quoteEntryMDDao);
        registerDao(RemoteFontMDEntry.class, remoteFontMDEntryDao);
        registerDao(StickerPackage.class, stickerPackageMDDao);
    }
    
    /**
     * Calls clearIdentityScope() on all six configs; a new DAO's config must be added here as well.
     */
    public void clear() {
        backgroundEntryDaoConfig.clearIdentityScope();
        keepEntityDaoConfig.clearIdentityScope();
        toManyTarget2DaoConfig.clearIdentityScope();
        toOneTarget2DaoConfig.clearIdentityScope();
        relationSource2DaoConfig.clearIdentityScope();
        quoteEntryDaoConfig.clearIdentityScope();
    }

    /**
     * Most getter names drop MD, so getDiaryEntryDao returns DiaryEntryMDDao;
     * getRemoteFontMDEntryDao keeps it.
     */
    public DiaryEntryMDDao getDiaryEntryDao() {
        return diaryEntryMDDao;
    }

    public LanStringsEntryMDDao getLanStringsEntryDao() {
        return lanStringsEntryMDDao;
    }

    public RemoteFontMDEntryDao getRemoteFontMDEntryDao() {
        return remoteFontMDEntryDao;
    }

    public StickerPackageMDDao getStickerPackageDao() {
        return stickerPackageMDDao;
    }

    public BackgroundEntryMDDao getBackgroundEntryDao() {
        return backgroundEntryMDDao;
    }

    public QuoteEntryMDDao getQuoteEntryDao() {
        return quoteEntryMDDao;
    }
}
