/*
 * A short-lived activity that widget clicks open. onCreate reads the action type, turns it into a
 * deep link and normally finishes at once. For the photo action it stays open instead, launches a
 * camera capture through resultLauncher, and finishes from the result callback. onStop records
 * when the activity left the foreground, and the callback uses that time together with the result
 * code to choose between passing on the photo, opening the plain editor, or relaunching the
 * capture. The app-wide startedCount gates the photo action so that a second request is ignored
 * while one is pending.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import camera.CaptureHelper;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import editor.style.BaseActivity;

public class WidgetMessageMDActivity extends AppCompatActivity {
    /**
     * Cleared only when a capture is actually launched, so that the activity survives to receive
     * the result.
     */
    boolean finishOnCreate = true;
    CaptureHelper pendingPhotoHelper;
    boolean resumedFromStop = false;
    long lastStopTime = 0L;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (!isDestroyed() && !isFinishing()) {
                Uri photoUri = null;
                CaptureHelper screenUtils = pendingPhotoHelper;
                // A result code of -1 is RESULT_OK. With a helper present, the captured URI is
                // then handed to the camera editor link further below.
                if (result.getResultCode() == -1 && screenUtils != null) {
                    photoUri = screenUtils.getCaptureUri();
                } else if (resumedFromStop && System.currentTimeMillis() - lastStopTime >= 500) {
                    // Stopped and no photo came back: open the editor instead
                    String link = "mydiaryoffpage://home/editor";
                    BaseActivity.handleDeepLink(WidgetMessageMDActivity.this, link, null);
                    // Resets the gate so that the next photo tap on the widget is accepted again.
                    MvpMDApp.getInstance().startedCount = 0;
                    finish();
                    return;
                } else if (pendingPhotoHelper != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resumedFromStop = false;
                            lastStopTime = System.currentTimeMillis();
                            resultLauncher.launch(pendingPhotoHelper.createCaptureIntent(WidgetMessageMDActivity.this, 1014));
                        }
                    });
                    return;
                }
                // Reached with the captured URI after a successful capture, or with a null URI
                // when neither of the branches above returned.
                String link = "mydiaryoffpage://home/editor/camera";
                BaseActivity.handleDeepLink(WidgetMessageMDActivity.this, link, photoUri);
                finish();
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWidgetAction(getIntent());
        if (finishOnCreate) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read by the result callback to tell whether the capture screen pushed this activity into
        // the background.
        resumedFromStop = true;
        lastStopTime = System.currentTimeMillis();
    }

    public final void handleWidgetAction(Intent intent) {
        Uri targetUri;
        // A missing extra yields -1, which falls to the final else branch and opens nothing.
        int type = intent.getIntExtra("widget_action_type", -1);
        String link = "";
        if (type == 110001 || type == 110002 || type == 110003) {
            link = "mydiaryoffpage://home";
        } else if (type == 110011 || type == 110012 || type == 110013) {
            link = "mydiaryoffpage://home/editor";
        } else if (type == 110031) {
            // Reads from getIntent() rather than the parameter; onCreate passes getIntent(), so
            // the two are the same intent there.
            String moodName = getIntent().getStringExtra("widget_mood_name");
            Uri uri = BaseActivity.buildMoodUri(moodName, null);
            link = uri.toString();
        } else if (type == 110032) {
            String date = intent.getStringExtra("widget_calendar_day");
            targetUri = BaseActivity.buildCalendarUri(null, date);
            link = targetUri.toString();
        } else if (type == 110022) {
            // Only one photo request at a time passes this gate. Setting the count to 2 blocks
            // later taps until the callback resets it.
            if (MvpMDApp.getInstance().startedCount <= 0) {
                MvpMDApp.getInstance().startedCount = 2;
                // When this check fails, the code falls through to the camera editor link. When
                // the helper comes back null, the method returns with finishOnCreate still true,
                // so the activity closes without opening anything.
                if (BaseActivity.canRequestCameraPermission(this)) {
                    final CaptureHelper screenUtils = EditorMDActivity.createCameraHelper(this);
                    this.pendingPhotoHelper = screenUtils;
                    if (screenUtils != null) {
                        this.finishOnCreate = false;
                        resultLauncher.launch(screenUtils.createCaptureIntent(this, 1014));
                    }
                    return;
                }
                link = "mydiaryoffpage://home/editor/camera";
            } else {
                return;
            }
        } else if (type == 110021) {
            link = "mydiaryoffpage://home/editor/record";
        } else {
            return;
        }
        // Every branch that set a link ends here; the photo branch that launched a capture
        // returned earlier.
        BaseActivity.handleDeepLink(this, link, null);
    }
}
