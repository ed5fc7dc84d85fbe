/*
 * Extends RxJava's Disposable under the app package, redeclaring only dispose.
 */
package app.disposable;

public interface Disposable extends io.reactivex.disposables.Disposable {
    void dispose();
}
