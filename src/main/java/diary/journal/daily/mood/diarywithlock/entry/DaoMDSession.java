package diary.journal.daily.mood.diarywithlock.entry;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;

import pe.d_2;

import qe.a_2;

/**
 * greenDAO session holding one DAO per entity, each built from its own config copy.
 */
public class DaoMDSession extends AbstractDaoSession {
    private a_2 backgroundEntryDaoConfig;
    private a_2 keepEntityDaoConfig;
    private a_2 toManyTarget2DaoConfig;
    private a_2 toOneTarget2DaoConfig;
    private a_2 relationSource2DaoConfig;
    private a_2 quoteEntryDaoConfig;

    public BackgroundEntryMDDao backgroundEntryMDDao;
    public DiaryEntryMDDao diaryEntryMDDao;
    public LanStringsEntryMDDao lanStringsEntryMDDao;
    public QuoteEntryMDDao quoteEntryMDDao;
    public RemoteFontMDEntryDao remoteFontMDEntryDao;
    public StickerPackageMDDao stickerPackageMDDao;


    /**
     * Each config is cloned from the map entry before identityScope is applied, so the shared map
     * entries stay unchanged by this session. A DAO class missing from the map throws
     * NullPointerException at clone.
     */
    public DaoMDSession(Database db, d_2 identityScope, Map<Class<? extends AbstractDao<?, ?>>, a_2> daoConfigMap) {
        super(db);

        backgroundEntryDaoConfig = daoConfigMap.get(BackgroundEntryMDDao.class).clone();
        backgroundEntryDaoConfig.d(identityScope);

        // The config field names do not follow the DAOs. keepEntityDaoConfig holds the
        // DiaryEntryMDDao config, toManyTarget2 the LanStrings one, toOneTarget2 the RemoteFont
        // one and relationSource2 the StickerPackage one.
        keepEntityDaoConfig = daoConfigMap.get(DiaryEntryMDDao.class).clone();
        keepEntityDaoConfig.d(identityScope);

        toManyTarget2DaoConfig = daoConfigMap.get(LanStringsEntryMDDao.class).clone();
        toManyTarget2DaoConfig.d(identityScope);

        toOneTarget2DaoConfig = daoConfigMap.get(RemoteFontMDEntryDao.class).clone();
        toOneTarget2DaoConfig.d(identityScope);

        relationSource2DaoConfig = daoConfigMap.get(StickerPackageMDDao.class).clone();
        relationSource2DaoConfig.d(identityScope);

        quoteEntryDaoConfig = daoConfigMap.get(QuoteEntryMDDao.class).clone();
        quoteEntryDaoConfig.d(identityScope);

        backgroundEntryMDDao = new BackgroundEntryMDDao(backgroundEntryDaoConfig, this);
        diaryEntryMDDao = new DiaryEntryMDDao(keepEntityDaoConfig, this);
        lanStringsEntryMDDao = new LanStringsEntryMDDao(toManyTarget2DaoConfig, this);
        quoteEntryMDDao = new QuoteEntryMDDao(quoteEntryDaoConfig, this);
        remoteFontMDEntryDao = new RemoteFontMDEntryDao(toOneTarget2DaoConfig, this);
        stickerPackageMDDao = new StickerPackageMDDao(relationSource2DaoConfig, this);

        // Each entity class is registered with its DAO. BackgroundEntryNew is the entity stored by
        // BackgroundEntryMDDao, and QuoteMDEntry the one stored by QuoteEntryMDDao.
        registerDao(BackgroundEntryNew.class, backgroundEntryMDDao);
        registerDao(DiaryEntry.class, diaryEntryMDDao);
        registerDao(LanStringsEntry.class, lanStringsEntryMDDao);
        registerDao(QuoteMDEntry.class, quoteEntryMDDao);
        registerDao(RemoteFontMDEntry.class, remoteFontMDEntryDao);
        registerDao(StickerPackage.class, stickerPackageMDDao);
    }
    
    /**
     * Calls a() on all six configs; a new DAO's config must be added here as well.
     */
    public void clear() {
        backgroundEntryDaoConfig.a();
        keepEntityDaoConfig.a();
        toManyTarget2DaoConfig.a();
        toOneTarget2DaoConfig.a();
        relationSource2DaoConfig.a();
        quoteEntryDaoConfig.a();
    }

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
