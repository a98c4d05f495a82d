// Stand-in for the StartApp SDK, which no registry serves: only what the app calls.
package com.startapp.android.publish;

public interface AdDisplayListener {
	void adHidden(Ad ad);

	void adDisplayed(Ad ad);
}
