package com.elrelia.component.activity;

/**
 * A screen whose tutorials run in one of its modes (Gallery.currentMode is read when a tutorial
 * closes); set on a TutorialActivity that is such a screen.
 */
public interface TutorialHost {
}
