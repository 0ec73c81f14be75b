/*
 * The images of a TileMap, read from a .sgs resource: short layerCount, short imageCount, then for
 * each layer and each image an int byte length (0 for none) and that many bytes of PNG. Layers are
 * colour variants of the same images. Every layer array is allocated, but only the chosen layers and
 * the images the map uses are decoded; on a high-resolution screen each image is doubled.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ImageBank {

	public Image[][] images; // [layer][image]
	public int layer = -1; // current colour layer

	private boolean[] loaded; // layers decoded

	public ImageBank(MIDlet midlet, String path, int layer, boolean[] usedImages, boolean highRes) {
		this(midlet, path, only(layer), usedImages, highRes);
	}

	/** layers null chooses every layer; the first chosen one becomes current. */
	public ImageBank(MIDlet midlet, String path, boolean[] layers, boolean[] usedImages, boolean highRes) {
		DataInputStream data = new DataInputStream(midlet.getClass().getResourceAsStream(path));
		try {
			int layerCount = data.readShort();
			int imageCount = data.readShort();
			images = new Image[layerCount][imageCount];
			loaded = new boolean[layerCount];
			for (int l = 0; l < layerCount; l++) {
				loaded[l] = layers == null || (l < layers.length && layers[l]);
				if (loaded[l] && layer < 0) {
					layer = l;
				}
				for (int i = 0; i < imageCount; i++) {
					int length = data.readInt();
					if (loaded[l] && length > 0 && (usedImages == null || usedImages[i])) {
						byte[] png = new byte[length];
						data.readFully(png);
						images[l][i] = Image.createImage(png, 0, length);
						if (highRes) {
							images[l][i] = doubled(images[l][i]);
						}
					} else {
						data.skipBytes(length);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				data.close();
			} catch (Exception e) {
			}
		}
	}

	public final boolean isValidLayer(int l) {
		return l >= 0 && l < loaded.length && loaded[l];
	}

	private static boolean[] only(int layer) {
		boolean[] layers = new boolean[layer + 1];
		layers[layer] = true;
		return layers;
	}

	private static Image doubled(Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] from = new int[w * h];
		int[] to = new int[w * h * 4];
		image.getRGB(from, 0, w, 0, 0, w, h);
		for (int y = 0; y < h * 2; y++) {
			for (int x = 0; x < w * 2; x++) {
				to[y * w * 2 + x] = from[(y >> 1) * w + (x >> 1)];
			}
		}
		return Image.createRGBImage(to, w * 2, h * 2, true);
	}
}
