package com.elrelia.component.activity;

import adcallbacks.LoadCallback;
import adrequest.AdLoadFailure;
import com.google.android.gms.internal.ads.an;

/**
 * Ad load callback for Develop; a loaded ad is handed to Develop, and a failure is ignored.
 */
public final class DevelopCallback extends LoadCallback {

	public final Develop develop;

	public DevelopCallback(Develop develop) {
		this.develop = develop;
	}

	@Override
	public final void onLoadFailed(AdLoadFailure error) {

	}

	@Override
	public final void onLoaded(Object loaded) {
		an ad = (an) loaded;
		androidx.fragment.app.y_2 listener = new androidx.fragment.app.y_2(10);
		// The cast assumes the loaded object is always an an instance; any other type throws
		// ClassCastException.
		ad.b(develop, listener);
	}

}
