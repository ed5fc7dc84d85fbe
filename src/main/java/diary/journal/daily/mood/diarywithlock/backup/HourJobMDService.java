/*
 * Schedules two periodic `JobScheduler` jobs on this service, each under a fixed id. One job needs
 * any network and the other needs charging. Scheduling is skipped on API 23 and on devices whose
 * manufacturer contains "huawei", and all scheduler exceptions are swallowed. An existing job is
 * replaced only when its interval differs from the requested one, using `findPendingJob` to locate
 * it. `checkAndRun` runs the preference-driven work only when quote notifications are enabled.
 */
package diary.journal.daily.mood.diarywithlock.backup;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import app.util.AppPrefs;

public class HourJobMDService extends JobService {
    /**
     * The two ids are distinct so both jobs can be pending at once. Scheduling with an id that is
     * already used replaces that job.
     */
    private static final int HOUR_JOB_ID = 100001;
    private static final int CHARGING_JOB_ID = 100002;
    /**
     * Matches a case-insensitive substring, so "HUAWEI Technologies" matches "huawei".
     */
    public static boolean manufacturerContains(String name) {
        return android.os.Build.MANUFACTURER.toLowerCase().contains(name.toLowerCase());
    }

    /**
     * Compares the model exactly and case-sensitively.
     */
    public static boolean isHonor7C() {
        return "Honor 7C".equals(android.os.Build.MODEL);
    }

    public static boolean isHuawei() {
        return manufacturerContains("huawei");
    }

    /**
     * `VERSION_CODES.M` is API 23, and only that exact level is excluded here.
     */
    public static boolean isJobSchedulingUnsupported() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M || isHuawei();
    }

    /**
     * If the pending interval is 3,600,000 ms and the request is 3,600,000, the job is left alone.
     * A request of 7,200,000 cancels it and schedules it anew, so an identical job is not replaced
     * on every call.
     */
    public static void scheduleHourlyJob(Context context, long intervalMillis) {
        if (isJobSchedulingUnsupported()) {
            return;
        }
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) {
                return;
            }
            JobInfo pendingJob = findPendingJob(scheduler, HOUR_JOB_ID);
            if (pendingJob != null && pendingJob.getIntervalMillis() != intervalMillis) {
                scheduler.cancel(HOUR_JOB_ID);
                pendingJob = null;
            }
            if (pendingJob == null) {
                scheduler.schedule(new JobInfo.Builder(HOUR_JOB_ID,
                        new ComponentName(context, HourJobMDService.class))
                        .setPeriodic(intervalMillis)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Follows the same cancel-or-keep rule as the hourly job, but requires charging and sets no
     * network constraint.
     */
    public static void scheduleChargingJob(Context context, long intervalMillis) {
        if (isJobSchedulingUnsupported()) {
            return;
        }
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) {
                return;
            }
            JobInfo pendingJob = findPendingJob(scheduler, CHARGING_JOB_ID);
            if (pendingJob != null && pendingJob.getIntervalMillis() != intervalMillis) {
                scheduler.cancel(CHARGING_JOB_ID);
                pendingJob = null;
            }
            if (pendingJob == null) {
                scheduler.schedule(new JobInfo.Builder(CHARGING_JOB_ID,
                        new ComponentName(context, HourJobMDService.class))
                        .setPeriodic(intervalMillis)
                        .setRequiresCharging(true)
                        .build());
            }
        } catch (Exception ignored) {
        }
    }

    public static JobInfo findPendingJob(JobScheduler scheduler, int jobId) {
        // Returns null at API 23 and below because `getPendingJob` exists only from API 24.
        // Callers then treat the job as absent and schedule it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return null;
        }
        try {
            JobInfo directJob = scheduler.getPendingJob(jobId);
            if (directJob != null) {
                return directJob;
            }
        } catch (Exception ignored) {
        }
        // The fallback scan is used when the direct lookup returns null or throws, and it skips
        // null entries.
        try {
            for (JobInfo pendingJob : scheduler.getAllPendingJobs()) {
                if (pendingJob != null && pendingJob.getId() == jobId) {
                    return pendingJob;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void checkAndRun(Context context) {
        if (AppPrefs.isQuoteNotificationEnabled()) {
            AppPrefs.runScheduledWork();
        }
    }

    /**
     * `jobFinished(params, false)` runs in `finally`, so the job is reported done without a
     * reschedule request even if the earlier call throws. Returning false tells the system that no
     * work continues in the background.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            getApplicationContext();
        } catch (Exception e) {
        } finally {
            jobFinished(params, false);
        }
        return false;
    }

    /**
     * Returning false asks the system not to retry the stopped run.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            jobFinished(params, false);
        } catch (Exception ex) {
        }
        return false;
    }

}
