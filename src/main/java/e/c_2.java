/*
 * An activity-result contract that requests several runtime permissions together and maps each
 * permission name to whether it was granted. createIntent builds the request-permissions intent
 * through the nested a_2 helper, which d_2 also uses. getSynchronousResult lets the launcher skip
 * the request when every permission is already held. parseResult pairs the returned names with
 * their grant codes to form the map.
 */
package e;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public final class c_2 extends ActivityResultContract<String[], Map<String, Boolean>> {
    /**
     * Shared static helper; d_2 calls it too, to build its one-permission request.
     */
    public static final a_2 a = new a_2((DefaultConstructorMarker) null);

    @Override
    public Intent createIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return a.a(input);
    }

    @Override
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        boolean allGranted = true;
        // An empty request is answered at once with an empty map, and no intent is launched.
        if (input.length == 0) {
            return new ActivityResultContract.SynchronousResult<>(MapsKt.emptyMap());
        }
        int length = input.length;
        int index = 0;
        // Stops at the first permission whose check is not 0 (PERMISSION_GRANTED).
        while (true) {
            if (index >= length) {
                break;
            } else if (!(androidx.core.content.ContextCompat.checkSelfPermission(context, input[index]) == 0)) {
                allGranted = false;
                break;
            } else {
                index++;
            }
        }
        if (!allGranted) {
            // A null synchronous result tells the launcher that it must start the request intent.
            return null;
        }
        // mapCapacity sizes the map for the input count and is raised to at least 16. For 3
        // permissions, mapCapacity gives 4, which becomes 16.
        LinkedHashMap linkedHashMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
        int count = input.length;
        int pairIndex = 0;
        while (pairIndex < count) {
            // Every value is TRUE because the loop above has confirmed each grant, and the
            // LinkedHashMap keeps the input order.
            Pair pair = TuplesKt.to(input[pairIndex], Boolean.TRUE);
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
            pairIndex++;
        }
        return new ActivityResultContract.SynchronousResult<>(linkedHashMap);
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // -1 is RESULT_OK. A cancelled request returns MapsKt.emptyMap(), the same as an empty input.
        if (resultCode != -1) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // If either array is missing, the result is an empty map.
        if (intArrayExtra == null || stringArrayExtra == null) {
            return MapsKt.emptyMap();
        }
        Collection grantedList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            grantedList.add(Boolean.valueOf(grantResult == 0));
        }
        // Null names are dropped before the zip, and zip stops at the shorter list. For example,
        // names [CAMERA, RECORD_AUDIO] with results [0, -1] give {CAMERA=true,
        // RECORD_AUDIO=false}.
        return MapsKt.toMap((Iterable) CollectionsKt.zip((Iterable) ArraysKt.filterNotNull(stringArrayExtra), grantedList));
    }

    public static final class a_2 {
        private a_2() {
        }

        public a_2(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Puts the names under the same extra key that parseResult later reads back.
         */
        public final Intent a(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }
}
