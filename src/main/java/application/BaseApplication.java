package application;

import android.app.Application;

/**
 * Application base of the app (MvpMDApp extends it), so the app object is a Context everywhere
 * getInstance() is handed to Android APIs.
 */
public class BaseApplication extends Application {
}
