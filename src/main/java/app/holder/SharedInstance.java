/*
 * Holds one eagerly created SharedInstance, returned by getInstance and also exposed as a public
 * field.
 */
package app.holder;

public class SharedInstance {

    public static final SharedInstance instance = new SharedInstance();

    public static SharedInstance getInstance() {
        return instance;
    }
}
