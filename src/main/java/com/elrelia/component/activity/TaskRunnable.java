/*
 * Runs one sidecar operation chosen by kind: save it, save after resetting sidecarIndex to 0, or
 * delete the sidecar file at the current index.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

public final class TaskRunnable implements Runnable {
	public final int kind;

	public final XmpSidecar target;

	public TaskRunnable(final XmpSidecar target, final int kind){
		this.kind = kind;
		this.target = target;
	}
	
	@Override
	public void run() {
		// Kind 1 sets sidecarIndex before calling save, so the save runs with index 0.
		switch(kind){
			case 0:
				target.save();
			break;

			case 1:
				target.sidecarIndex = 0;
				target.save();
			break;

			default:
				target.getSidecarFile(target.sidecarIndex).delete();
			break;
		}
	}
}
