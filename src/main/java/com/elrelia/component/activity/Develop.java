package com.elrelia.component.activity;

/** The develop screen for RAW and JPEG images, opened from the gallery and the viewers. */
public class Develop extends BaseActivity {
}
