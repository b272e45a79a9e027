package app.progress

/**
 * A feature together with its progress value.
 */
data class ProgressableFeature(
    val progress: Float,
    val feature: Feature
)
