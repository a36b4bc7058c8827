// Stand-in for the video surface: the holder of Robolectric's SurfaceView gives no Surface (null),
// where a phone's holder always gives one, not valid until the window has made it. This holder
// gives such a Surface. Registered for every test in src/test/resources/robolectric.properties.
package stubs;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(value = SurfaceView.class, isInAndroidSdk = false)
public class ShadowVideoSurface extends ShadowSurfaceView {
	final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		final Surface surface = new Surface();

		@Override
		public Surface getSurface() {
			return surface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
