/*
 * Answers two reflection-access questions: whether a member can be reached on a given object, and
 * what verdict an ordered list of access filters gives for a class. canAccess delegates to one
 * checker that is chosen once, when the nested class is first initialized, so the runtime probe is
 * not repeated on later calls. Filter resolution walks the list in order and stops at the first
 * decisive answer.
 */
package access;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.List;

import com.google.gson.ReflectionAccessFilter;
import com.google.gson.internal.JavaVersion;

public class AccessHelper {
    public static boolean canAccess(AccessibleObject accessobject, Object obj) {
        return CanAccessChecker.checker.canAccess(accessobject, obj);
    }

    /**
     * Order matters: with filters returning INDECISIVE, BLOCK_ALL, ALLOW in that order the result
     * is BLOCK_ALL. An empty list, or one where every filter is INDECISIVE, yields ALLOW.
     */
    public static ReflectionAccessFilter.FilterResult resolveDecision(List<ReflectionAccessFilter> policies, Class<?> field) {
        for (ReflectionAccessFilter accesspolicy : policies) {
            final ReflectionAccessFilter.FilterResult accessdecision = accesspolicy.check(field);
            if (accessdecision != ReflectionAccessFilter.FilterResult.INDECISIVE)
                return accessdecision;
        }

        return ReflectionAccessFilter.FilterResult.ALLOW;
    }

    private static abstract class CanAccessChecker {
        public static final CanAccessChecker checker;
        // Uses AccessibleObject.canAccess where the runtime has it, otherwise treats everything as accessible
        static {
            CanAccessChecker found = null;
            if (JavaVersion.isJava9OrLater()) {
                try {
                    final Method canAccessMethod = AccessibleObject.class.getDeclaredMethod("canAccess", Object.class);
                    found = new CanAccessChecker() {
                        public boolean canAccess(AccessibleObject object, Object obj) {
                            try {
                                // Any reflective failure, including one thrown by canAccess
                                // itself, is wrapped in an unchecked exception rather than being
                                // read as false.
                                return (boolean) canAccessMethod.invoke(object, obj);
                            } catch (Exception e) {
                                throw new RuntimeException("Failed invoking canAccess", e);
                            }
                        }
                    };
                } catch (NoSuchMethodException ignored) {
                }
            }

            if (found == null) {
                found = new CanAccessChecker() {
                    public boolean canAccess(AccessibleObject object, Object obj) {
                        return true;
                    }
                };
            }

            checker = found;
        }
        public abstract boolean canAccess(AccessibleObject accessobject, Object obj);
    }
}
