package com.elrelia.component.activity;

import android.os.Bundle;

import com.tssystems.photomate3.R;

/** The main browser that Gallery2 opens and the other screens return to. */
public class Gallery extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
    }
}
