/*
 * Immutable record of one benchmark run; showBenchmarkResult builds it without a user, so user may
 * be null.
 */
package com.elrelia.component.activity;

/** One benchmark run of the About screen: its result in ms, the submitting user and the device. */
public final class ActivityHolder {
    public final AboutActivity activity;
    public final long result;
    public final String user;
    public final DeviceInfo deviceInfo;

    public ActivityHolder(AboutActivity activity, long result, String user, DeviceInfo deviceInfo) {
        this.activity = activity;
        this.result = result;
        this.user = user;
        this.deviceInfo = deviceInfo;
    }
}
