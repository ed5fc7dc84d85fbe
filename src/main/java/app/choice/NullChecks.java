/*
 * Null guards that throw NullPointerException with the stack trimmed so the trace starts at the
 * caller rather than inside these helpers. The checkNotNull variants each test one value, and the
 * parameter variant builds its message from the calling method's stack frame. trimStack removes
 * every frame up to and including the last one that belongs to this class.
 */
package app.choice;

import java.util.Arrays;

public class NullChecks {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throwNpe();
        }
    }

    public static void checkNotNullWithMessage(Object object, String message) {
        if (object == null) {
            NullPointerException npe = new NullPointerException(message + " must not be null");
            trimStack(npe);
            throw npe;
        }
    }

    public static void checkNotNullParam(Object object, String name) {
        if (object == null) {
            throwNullParam(name);
        }
    }

    public static String nullParamMessage(String name) {
        // Frame 4 is the caller of checkNotNullParam, because frames 0 to 3 are getStackTrace,
        // this method, throwNullParam and checkNotNullParam.
        StackTraceElement stack = Thread.currentThread().getStackTrace()[4];
        return "Parameter specified as non-null is null: method " + stack.getClassName() + "." + stack.getMethodName() + ", parameter " + name;
    }

    public static <T extends Throwable> T trimStack(T throwable) {
        return trimStackAbove(throwable, NullChecks.class.getName());
    }

    public static <T extends Throwable> T trimStackAbove(T throwable, String cls) {
        StackTraceElement[] stack = throwable.getStackTrace();
        int index = -1;
        int length = stack.length;

        // The loop keeps the last match, so nested helper frames are all dropped; with no match,
        // index stays -1 and the copy keeps the whole trace.
        for (int i = 0; i < length; ++i) {
            if(cls.equals(stack[i].getClassName())) {
                index = i;
            }
        }

        throwable.setStackTrace(Arrays.copyOfRange(stack, index + 1, length));
        return throwable;
    }

    public static void throwNpe() {
        NullPointerException npe = new NullPointerException();
        trimStack(npe);

        throw npe;
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void throwNullParam(String name) {
        NullPointerException npe = new NullPointerException(nullParamMessage(name));
        trimStack(npe);

        throw npe;
    }
}
