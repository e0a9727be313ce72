/*
 * The host's start: Robolectric stands in for the device. This starts the sticker server
 * stand-in, launches the manifest's launcher activity as a device would, and writes a picture of
 * the screen it shows to target/start-screen.png. Run it with the README's start command.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StickerServer server = StickerServer.start(new File("stubs/stickers"));
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
					launch.getComponent().getClassName());
			Activity shown = Robolectric.buildActivity(type, launch).setup().get();

			View screen = shown.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			File file = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Started " + type.getName() + "; its screen is in " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
