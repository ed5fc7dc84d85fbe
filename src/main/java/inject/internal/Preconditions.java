/*
 * Static null checks. requireSet throws IllegalStateException naming the class, while
 * requireInstance and checkNotNull throw NullPointerException and return the value so they can be
 * used inline.
 */
package inject.internal;

public final class Preconditions {
    public static <T> void requireSet(T param, Class<T> clazz){
        if(param == null){
            throw new IllegalStateException(clazz.getCanonicalName()+" must be set");
        }
    }

    public static <T> T requireInstance(T p){
        if (p == null) {
            throw new NullPointerException();
        }
        return p;
    }

    //判断为null
    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
