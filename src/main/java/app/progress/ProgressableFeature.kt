package app.progress

import com.google.android.gms.common.Feature

/**
 * A feature together with its progress value.
 */
data class ProgressableFeature(
    val progress: Float,
    val feature: Feature
)
