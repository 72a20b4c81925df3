/* Stand-in for Tapjoy's ad and offer-wall service, which can't be had here: the display ad callbacks. */
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {

	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
