/*
 * Builds the AdRequestParcel sent for an ad load from an AdRequestData and from shared state held
 * by MobileAdsManager. It turns the birthday into epoch milliseconds and copies the keyword list.
 * It flags a test request when the id from vo.n is in the request's own test devices or in the
 * global TestDeviceList. It walks the current stack to find the class that called loadAd, and
 * drops that name when it lies inside the app's own package prefix. All of these go into one
 * positional constructor call.
 */
package ads.client;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.vo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import w3.TestDeviceList;

public final class AdRequestBuilder {
    public static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

    public static AdRequestParcel createAdRequest(Context context, AdRequestData requestData) {
        Date date = requestData.birthday;
        // A missing birthday becomes -1 rather than 0.
        long time = date != null ? date.getTime() : -1L;
        int contentMode = requestData.contentMode;
        // An empty keyword set becomes null, not an empty list, so receivers must handle null
        // keywords.
        List unmodifiableList = !requestData.keywords.isEmpty() ? Collections.unmodifiableList(new ArrayList(requestData.keywords)) : null;
        TestDeviceList testDeviceList = (TestDeviceList) MobileAdsManager.getInstance().testDeviceList;
        vo clientUtil = ClientSingletons.instance.util;
        String deviceId = vo.n(context);
        boolean contains = requestData.testDevices.contains(deviceId);
        boolean isTestDevice = true;
        if (!contains) {
            // Throws NullPointerException if the manager holds no list, before any membership
            // check.
            testDeviceList.getClass();
            if (!new ArrayList(testDeviceList.devices).contains(deviceId)) {
                isTestDevice = false;
            }
        }
        String str = null;
        Bundle bundle = requestData.extras.getBundle(AdMobAdapter.class.getName());
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            String packageName = applicationContext.getPackageName();
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Finds the class that called loadAd on one of the SDK's ad classes.
            int index = 0;
            while (true) {
                int next = index + 1;
                // Stopping one frame short of the end keeps stackTrace[next] in range; if no frame
                // matches, str stays null.
                if (next < stackTrace.length) {
                    StackTraceElement stackTraceElement = stackTrace[index];
                    String className = stackTraceElement.getClassName();
                    if ("loadAd".equalsIgnoreCase(stackTraceElement.getMethodName()) && (vo.c.equalsIgnoreCase(className) || vo.d.equalsIgnoreCase(className) || vo.e.equalsIgnoreCase(className) || vo.f.equalsIgnoreCase(className) || vo.g.equalsIgnoreCase(className) || vo.h.equalsIgnoreCase(className))) {
                        // The caller is the frame just after the matched loadAd frame, since
                        // frames run from innermost outward.
                        str = stackTrace[next].getClassName();
                        break;
                    }
                    index = next;
                } else {
                    break;
                }
            }
            if (packageName != null) {
                // Keeps at most the first three parts of the package name.
                StringTokenizer stringTokenizer = new StringTokenizer(packageName, ".");
                StringBuilder sb = new StringBuilder();
                if (stringTokenizer.hasMoreElements()) {
                    sb.append(stringTokenizer.nextToken());
                    // One token is taken before the loop and two more inside it, so
                    // "com.example.app.debug" becomes "com.example.app" and "app" stays "app".
                    int remaining = 2;
                    while (true) {
                        int nextRemaining = remaining - 1;
                        if (remaining <= 0 || !stringTokenizer.hasMoreElements()) {
                            break;
                        }
                        sb.append(".");
                        sb.append(stringTokenizer.nextToken());
                        remaining = nextRemaining;
                    }
                    packageName = sb.toString();
                }
                // A caller from the app's own package is not reported.
                if (str != null && str.contains(packageName)) {
                    str = null;
                }
            } else {
                str = null;
            }
        }
        boolean useMediation = requestData.useMediation;
        MobileAdsManager mobileAdsManager = MobileAdsManager.getInstance();
        TestDeviceList testDeviceList2 = (TestDeviceList) mobileAdsManager.testDeviceList;
        int adCount = requestData.adCount;
        testDeviceList2.getClass();
        // Any adCount below -1 is raised to -1, so the parcel never carries less than -1.
        int max = Math.max(adCount, -1);
        String[] candidates = {null, ""};
        StringOrderComparator stringOrderComparator = StringOrderComparator.INSTANCE;
        // Ranks the two candidates by their position in TestDeviceList.order; on a tie
        // Collections.max keeps the first, null.
        String highestRanked = Collections.max(Arrays.asList(candidates), stringOrderComparator);
        ArrayList testDeviceIds = new ArrayList(requestData.testDeviceIds);
        // Version 8 and request code -1 are fixed here; the caller class goes into the adUnitId
        // slot and the ranked string into appId.
        return new AdRequestParcel(8, time, bundle, contentMode, unmodifiableList, isTestDevice, max, false, null, null, null, null, requestData.extras, requestData.mediationExtras, Collections.unmodifiableList(new ArrayList(requestData.adapters)), null, str, useMediation, null, -1, highestRanked, testDeviceIds, requestData.sdkVersion, null);
    }
}
