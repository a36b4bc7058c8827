package unnamed;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;

class MenuInflaterImpl extends SupportMenuInflater {

	MenuInflaterImpl(Context context) {
		super(context);
	}
}
