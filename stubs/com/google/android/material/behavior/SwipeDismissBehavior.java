package com.google.android.material.behavior;

import app.drag.DragHelper;

/** Stand-in for Material's SwipeDismissBehavior: only its drag helper (a) is used here. */
public class SwipeDismissBehavior {
    public DragHelper a;
}
