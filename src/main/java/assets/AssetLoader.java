package assets;

import app.sound.PlayerException;
import app.view.GameView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an Android asset and hands back its whole content, so available() is the rest of the file.
 */
public final class AssetLoader {
	public static InputStream openAsset(String path) throws IOException, PlayerException {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		InputStream in = GameView.instance.getContext().getAssets().open(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			in.close();
		}
	}
}
