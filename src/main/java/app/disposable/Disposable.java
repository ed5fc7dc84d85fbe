package app.disposable;

/**
 * A handle whose dispose releases whatever it holds.
 */
public interface Disposable {
    void dispose();
}
