package diary.journal.daily.mood.diarywithlock.drivesync;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of sync_config.json on Drive (read and written with Gson by SyncMDHelper): the Drive
 * id of this config file, the Drive id and data version of the achievements file, and one
 * SyncDiaryInfo per backed-up diary.
 */
public class SyncConfig {
    private String configFileId;
    private String achieveFileId;
    private int achieveDataVersion;
    private List<SyncDiaryInfo> diaryBackupInfoList = new ArrayList<>();

    public SyncConfig(String configFileId) {
        this.configFileId = configFileId;
    }

    public String getConfigFileId() {
        return configFileId;
    }

    public void setConfigFileId(String configFileId) {
        this.configFileId = configFileId;
    }

    public String getAchieveFileId() {
        return achieveFileId;
    }

    public void setAchieveFileId(String achieveFileId) {
        this.achieveFileId = achieveFileId;
    }

    public int getAchieveDataVersion() {
        return achieveDataVersion;
    }

    public void setAchieveDataVersion(int achieveDataVersion) {
        this.achieveDataVersion = achieveDataVersion;
    }

    /** Never null: a config read from JSON without the list gets an empty one. */
    public List<SyncDiaryInfo> getDiaryBackupInfoList() {
        if (diaryBackupInfoList == null) {
            diaryBackupInfoList = new ArrayList<>();
        }
        return diaryBackupInfoList;
    }

    public void setDiaryBackupInfoList(List<SyncDiaryInfo> diaryBackupInfoList) {
        this.diaryBackupInfoList = diaryBackupInfoList;
    }
}
