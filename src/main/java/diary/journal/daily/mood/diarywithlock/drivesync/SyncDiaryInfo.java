package diary.journal.daily.mood.diarywithlock.drivesync;

/**
 * One backed-up diary in sync_config.json: the diary's folder (its id), the version that was
 * uploaded and the Drive id of its zip. Two infos are equal when they name the same diary.
 */
public class SyncDiaryInfo {
    private String diaryId;
    private long version;
    private String zipDriveId;

    public SyncDiaryInfo(String diaryId, long version, String zipDriveId) {
        this.diaryId = diaryId;
        this.version = version;
        this.zipDriveId = zipDriveId;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getZipDriveId() {
        return zipDriveId;
    }

    public void setZipDriveId(String zipDriveId) {
        this.zipDriveId = zipDriveId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SyncDiaryInfo)) return false;
        String other = ((SyncDiaryInfo) obj).diaryId;
        return diaryId != null && diaryId.equals(other);
    }

    @Override
    public int hashCode() {
        return diaryId != null ? diaryId.hashCode() : 0;
    }
}
