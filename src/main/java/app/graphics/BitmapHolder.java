package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.view.GameView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a bitmap together with its lazily created flipped and rotated copies.
 */
public final class BitmapHolder {
	public Bitmap bitmap;
	/**
	 * Filled lazily by Renderer.drawImageRegion and kept for the lifetime of this holder.
	 */
	Bitmap flipped;
	Bitmap rotated;

	private BitmapHolder(final Bitmap image) {
		this.bitmap = image;
	}

	/**
	 * Load the bitmap data from the asset using the name.
	 *
	 * @param name The asset name of the bitmap to be loaded.
	 * @return Loaded Bitmap data object.
	 * @throws IOException if the asset cannot be opened.
	 */
	public static BitmapHolder loadAsset(final String name) throws IOException {
		String tmp = name;
		// Asset paths are relative, so one leading slash is dropped: "/img/a.png" opens
		// "img/a.png".
		if (name.startsWith("/")) {
			tmp = name.substring(1);
		}
		// If the data cannot be decoded, the holder carries a null bitmap.
		InputStream in = GameView.instance.getContext().getAssets().open(tmp);
		try {
			return new BitmapHolder(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}

	/**
	 * Decode the bitmap image from an encoded byte buffer.
	 *
	 * @param data   The encoded image data.
	 * @param length The number of bytes to decode, starting at offset 0.
	 * @return The new bitmap data object.
	 */
	public static BitmapHolder decode(final byte[] data, final int length) {
		// Only bytes 0 to length - 1 are decoded.
		return new BitmapHolder(BitmapFactory.decodeByteArray(data, 0, length));
	}
}
