package e;

import android.content.Context;
import android.content.Intent;

import ic.g_2;
import ic.k_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import yb.m_2;
import yb.q_2;

import zb.b0_2;
import zb.l_2;

/**
 * Multiple-permission contract: the input is permission names, and the output maps each name to
 * whether it was granted.
 */
public final class c_2 extends e.a_2<String[], Map<String, Boolean>> {
    public static final a_2 a = new a_2((g_2) null);

    @Override
    public Intent a(Context context, String[] input) {
        k_2.f(context, "context");
        k_2.f(input, "input");
        return a.a(input);
    }

    /**
     * Shortcut result: given at once for empty input or when every permission checks as 0. Null
     * means the request must be launched.
     */
    @Override
    public e.a_2.a_3<Map<String, Boolean>> b(Context context, String[] input) {
        k_2.f(context, "context");
        k_2.f(input, "input");
        boolean allGranted = true;
        if (input.length == 0) {
            return new e.a_2.a_3<>(b0_2.d());
        }
        int length = input.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            } else if (!(androidx.core.content.b_2.a(context, input[index]) == 0)) {
                allGranted = false;
                break;
            } else {
                index++;
            }
        }
        if (!allGranted) {
            return null;
        }
        // LinkedHashMap keeps the input order; duplicate names collapse to one key.
        LinkedHashMap linkedHashMap = new LinkedHashMap(lc.d_2.a(b0_2.a(input.length), 16));
        int count = input.length;
        int pairIndex = 0;
        while (pairIndex < count) {
            m_2 pair = q_2.a(input[pairIndex], Boolean.TRUE);
            linkedHashMap.put(pair.c(), pair.d());
            pairIndex++;
        }
        return new e.a_2.a_3<>(linkedHashMap);
    }

    @Override
    public Map<String, Boolean> c(int resultCode, Intent intent) {
        // -1 is RESULT_OK. A cancelled request returns b0_2.d(), the same as an empty input.
        if (resultCode != -1) {
            return b0_2.d();
        }
        if (intent == null) {
            return b0_2.d();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return b0_2.d();
        }
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        Collection grantedList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            grantedList.add(Boolean.valueOf(grantResult == 0));
        }
        // Names are paired with grant results by index.
        return b0_2.g((Iterable) l_2.x((Iterable) zb.f_2.h(stringArrayExtra), grantedList));
    }

    public static final class a_2 {
        private a_2() {
        }

        public a_2(g_2 marker) {
            this();
        }

        public final Intent a(String[] input) {
            k_2.f(input, "input");
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            k_2.e(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }
}
