/*
 * Decodes a binary resource into animations, each a list of sprite frames with offsets, and rows
 * of cells, each naming an animation with its own offset. It then loads the sprites through
 * ImageBank and derives per-animation bounds, sizes and centers. The constructors run loadData,
 * which also flags the sprite indices used by the selected rows, and hand those flags to
 * ImageBank. Only after that do they run computeBounds and computeCenters, which read the loaded
 * images. drawCell resolves a cell, optionally culls it against the view with those bounds, and
 * draws each frame at (x, y) plus the cell offset plus the frame offset.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class TileMap {

	public short[][] frameImageIds; // [animId][frameIdx] sprite index
	public short[][] frameOffsetX; // [animId][frameIdx] horizontal offset
	public short[][] frameOffsetY; // [animId][frameIdx] vertical offset
	public short[][] cellTiles; // [row][col] animation id for cell
	public short[][] cellOffsetX; // [row][col] horizontal cell offset
	public short[][] cellOffsetY; // [row][col] vertical cell offset
	/**
	 * These bounds, centers and size arrays are indexed by animation id, which is the value stored
	 * in cellTiles.
	 */
	public short[] tileMinX; // min X per tile
	public short[] tileMaxX; // max X per tile
	public short[] tileMinY; // min Y per tile
	public short[] tileMaxY; // max Y per tile
	public short[] centerX; // center X per tile
	public short[] centerY; // center Y per tile
	public int[] tileWidths; // width per tile
	public int[] tileHeights; // height per tile
	public short viewWidth; // width of the view a clipped draw keeps to
	public short viewHeight; // height of the view a clipped draw keeps to
	public ImageBank imageBank = null; // sprite storage bank
	public int lineHeight = 0; // height of a text line
	public int spaceWidth = 0; // width of a space
	public int charGap = 0; // gap after each glyph

	/**
	 * These scratch values are overwritten by every drawCell call before use.
	 */
	private short currentTile; // temp: tile id during draw
	private short currentOffsetX; // temp: cell offset X during draw
	private short currentOffsetY; // temp: cell offset Y during draw
	private int frameTotal; // temp: total frames for current tile
	private short imageIndex; // temp: current sprite index
	private short frameDx; // temp: current frame offset X
	private short frameDy; // temp: current frame offset Y
	private int bankLayer; // temp: image bank layer cache


	public TileMap(MIDlet midlet, String dataPath, String atlasPath, int width, int height, int layer, boolean[] usedRows, boolean highRes) {
		viewWidth = (short)width;
		viewHeight = (short)height;
		// Has 256 slots because sprite indices are read as unsigned bytes.
		boolean[] usedImages = new boolean[256];
		loadData(midlet, dataPath, usedRows, usedImages, highRes);
		imageBank = new ImageBank(midlet, atlasPath, layer, usedImages, highRes);
		computeBounds();
		computeCenters();
		
	}

	/**
	 * Takes the same steps as the constructor above, but passes a per-layer flag array to
	 * ImageBank instead of one layer.
	 */
	public TileMap(MIDlet midlet, String dataPath, String atlasPath, int width, int height, boolean[] layers, boolean[] usedRows, boolean highRes) {
		viewWidth = (short)width;
		viewHeight = (short)height;
		boolean[] usedImages = new boolean[256];
		loadData(midlet, dataPath, usedRows, usedImages, highRes);
		imageBank = new ImageBank(midlet, atlasPath, layers, usedImages, highRes);
		computeBounds();
		computeCenters();
		
	}

	/**
	 * Draws from the given bank layer. clipMode 1 culls the whole cell by its animation bounds, 2
	 * also culls each frame by its image size, and any other value draws every frame. Anchor 0
	 * places images by their top-left corner.
	 */
	public final void drawCell(Graphics g, int row, int col, int layer, int x, int y, int clipMode) {
		// A row past the end falls back to row 0 and a column past the end wraps, e.g. col 7 in a
		// 5-entry row becomes 2. Negative values are not adjusted.
		if (row >= cellTiles.length) {
			row = 0;
		}
		if (col >= cellTiles[row].length) {
			col %= cellTiles[row].length;
		}
		this.currentTile = cellTiles[row][col];
		this.currentOffsetX = cellOffsetX[row][col];
		this.currentOffsetY = cellOffsetY[row][col];
		// Keeps the cell if its span overlaps 0..viewWidth and 0..viewHeight, edges included. E.g.
		// viewWidth 240, x 250, a zero offset and tileMinX 0 give 250 - 240 = 10 > 0, so the cell
		// is skipped.
		if (((clipMode != 1) && (clipMode != 2)) || ((x + this.currentOffsetX + (this.tileMinX[this.currentTile] - viewWidth) <= 0) && (x + this.currentOffsetX + this.tileMaxX[this.currentTile] >= 0) && (y + this.currentOffsetY + (this.tileMinY[this.currentTile] - viewHeight) <= 0) && (y + this.currentOffsetY + this.tileMaxY[this.currentTile] >= 0))) {
			this.frameTotal = frameImageIds[this.currentTile].length;
			for (int i = 0; i < this.frameTotal; i++) {
				this.imageIndex = frameImageIds[this.currentTile][i];
				this.frameDx = frameOffsetX[this.currentTile][i];
				this.frameDy = frameOffsetY[this.currentTile][i];
				// The per-frame test uses the frame's own position and image size rather than the
				// precomputed bounds.
				if ((clipMode != 2) || ((x + this.frameDx + this.currentOffsetX - viewWidth <= 0) && (x + this.frameDx + this.currentOffsetX + imageBank.images[layer][this.imageIndex].getWidth() >= 0) && (y + this.frameDy + this.currentOffsetY - viewHeight <= 0) && (y + this.frameDy + this.currentOffsetY + imageBank.images[layer][this.imageIndex].getHeight() >= 0))) {
					g.drawImage(imageBank.images[layer][this.imageIndex], x + this.frameDx + this.currentOffsetX, y + this.frameDy + this.currentOffsetY, 0);
				}
			}
		}
	}

	/**
	 * Uses the bank's current layer, read once into bankLayer before the frame loop. Culling still
	 * relies on bounds computed with the layer that was active at construction.
	 */
	public final void drawCell(Graphics g, int row, int col, int x, int y, int clipMode) { 
		if (row >= cellTiles.length) {
			row = 0;
		}
		if (col >= cellTiles[row].length) {
			col %= cellTiles[row].length;
		}
		this.currentTile = cellTiles[row][col];
		this.currentOffsetX = cellOffsetX[row][col];
		this.currentOffsetY = cellOffsetY[row][col];
		if (((clipMode != 1) && (clipMode != 2)) || ((x + this.currentOffsetX + (this.tileMinX[this.currentTile] - viewWidth) <= 0) && (x + this.currentOffsetX + this.tileMaxX[this.currentTile] >= 0) && (y + this.currentOffsetY + (this.tileMinY[this.currentTile] - viewHeight) <= 0) && (y + this.currentOffsetY + this.tileMaxY[this.currentTile] >= 0))) {
			this.frameTotal = frameImageIds[this.currentTile].length;
			this.bankLayer = imageBank.layer;
			for (int i = 0; i < this.frameTotal; i++) {
				this.imageIndex = frameImageIds[this.currentTile][i]; 
				this.frameDx = frameOffsetX[this.currentTile][i];
				this.frameDy = frameOffsetY[this.currentTile][i];
				if ((clipMode != 2) || ((x + this.frameDx + this.currentOffsetX - viewWidth <= 0) && (x + this.frameDx + this.currentOffsetX + imageBank.images[this.bankLayer][this.imageIndex].getWidth() >= 0) && (y + this.frameDy + this.currentOffsetY - viewHeight <= 0) && (y + this.frameDy + this.currentOffsetY + imageBank.images[this.bankLayer][this.imageIndex].getHeight() >= 0))) { 
					g.drawImage(imageBank.images[this.bankLayer][this.imageIndex], x + this.frameDx + this.currentOffsetX, y + this.frameDy + this.currentOffsetY, 0);
				} 
			}
		}
	}


	/**
	 * Returns the width of the cell's animation, the span computed in computeBounds, after the
	 * same row and column fallback as drawCell.
	 */
	public final int getTileWidth(int row, int col) {
		if (row >= cellTiles.length) {
			row = 0;
		}
		if (col >= cellTiles[row].length) {
			col %= cellTiles[row].length;
		}
		return tileWidths[cellTiles[row][col]];
	}


	public final int getTileHeight(int row, int col) {
		if (row >= cellTiles.length) {
			row = 0;
		}
		if (col >= cellTiles[row].length) {
			col %= cellTiles[row].length;
		}
		return tileHeights[cellTiles[row][col]];
	}


	public final int getRowCount() {
		return cellTiles.length;
	}


	/**
	 * Unlike the other lookups, row is not adjusted here.
	 */
	public final int getRowLength(int row) {
		return cellTiles[row].length;
	}

	/**
	 * Steps col forward: wrapMode 0 wraps (col 4 of 5 entries becomes 0), 1 clamps at the last
	 * column (stays 4), and any other mode returns col + 1 unchecked.
	 */
	public final int nextIndex(int row, int col, int wrapMode) {
		if (row >= cellTiles.length) {
			row = 0;
		}
		col++;
		if (wrapMode == 0) {
			if (col >= cellTiles[row].length) {
				col %= cellTiles[row].length;
			}
			
		} else if (wrapMode == 1) {
			if (col >= cellTiles[row].length) {
				col = cellTiles[row].length - 1;
			}
			
		}
		return col;
	}

	/**
	 * Reads big-endian fields in this order: a skipped 7-byte header, the animation section, 3
	 * skipped bytes, the cell section, 3 more skipped bytes and three metric bytes. Any exception
	 * stops reading and closes the streams, leaving fields not yet reached as they were.
	 */
	private void loadData(MIDlet midlet, String path, boolean[] usedRows, boolean[] usedImages, boolean highRes) {
		int ox0 = 0;
		int ox1 = 0;
		int oy0 = 0;
		int oy1 = 0;

		InputStream is = null;
		DataInputStream dis = null;

		// Indexed by the animation ids read from cells, so those ids must stay below 512.
		boolean[] animsUsed = new boolean[512];

		try { 
			is = midlet.getClass().getResourceAsStream(path);
			dis = new DataInputStream(is);


			dis.readByte();
			dis.readByte();
			dis.readByte();


			dis.readByte();
			dis.readByte();
			dis.readByte();


			dis.readByte();

			// animType sets the frame offset encoding: 1 is signed bytes, 2 is signed shorts, 3 is
			// bytes or shorts per axis chosen by a flags byte, and 4 is packed 12-bit pairs. Any
			// other value leaves the offsets at 0.
			short animCount = dis.readShort();
			byte animType = dis.readByte();

			if (animType == 3) { 
				byte info = dis.readByte();
				// Bit 0 chooses a short for X offsets and bit 1 does the same for Y.
				ox0 = (((info) & 1) == 1) ? 1 : 0;
				ox1 = (((info >> 1) & 1) == 1) ? 1 : 0;
				oy0 = (((info >> 2) & 1) == 1) ? 1 : 0;
				oy1 = (((info >> 3) & 1) == 1) ? 1 : 0;
			}


			frameImageIds = new short[animCount][];
			frameOffsetX = new short[animCount][];
			frameOffsetY = new short[animCount][];

			for (int i = 0; i < animCount; i++) {
				// Frame counts and sprite indices are unsigned bytes, so sprite indices fall in
				// 0..255 and fit usedImages.
				short frameCount = (short)dis.readUnsignedByte();
				frameImageIds[i] = new short[frameCount];
				frameOffsetX[i] = new short[frameCount];
				frameOffsetY[i] = new short[frameCount];
				for (int j = 0; j < frameCount; j++) {
					frameImageIds[i][j] = (short)dis.readUnsignedByte();

					if (animType == 1) {
						frameOffsetX[i][j] = (short)dis.readByte();
						frameOffsetY[i][j] = (short)dis.readByte();
					} else if (animType == 2) {
						frameOffsetX[i][j] = dis.readShort();
						frameOffsetY[i][j] = dis.readShort();
					} else if (animType == 3) {
						frameOffsetX[i][j] = (ox0 == 1) ? dis.readShort() : (short) dis.readByte();
						frameOffsetY[i][j] = (ox1 == 1) ? dis.readShort() : (short) dis.readByte();
					} else if (animType == 4) {

						byte b1 = dis.readByte();
						byte b2 = dis.readByte();
						byte b3 = dis.readByte();

						// The high nibble of b1 prefixes b2 for X and the low nibble prefixes b3
						// for Y. Results above 2048 become negative by subtracting 4096, e.g.
						// nibble 0xF with b2 0x7E gives 3966, then -130.
						frameOffsetX[i][j] = (short)((((b1 >> 4) & 0xF) << 8) | b2);
						frameOffsetX[i][j] = (frameOffsetX[i][j] > 2048) ? (short)(frameOffsetX[i][j] - 4096) : frameOffsetX[i][j];

						frameOffsetY[i][j] = (short)(((b1 & 0xF) << 8) | b3);
						frameOffsetY[i][j] = (frameOffsetY[i][j] > 2048) ? (short)(frameOffsetY[i][j] - 4096) : frameOffsetY[i][j];
					}

					// High-resolution mode doubles every decoded offset, e.g. 7 becomes 14.
					if (highRes) {
						frameOffsetX[i][j] <<= 1;
						frameOffsetY[i][j] <<= 1;
					}
				}
			}


			dis.readByte();
			dis.readByte();
			dis.readByte();

			// Follows the same layout as the animation section: each row has an unsigned-byte
			// entry count, then each entry has a signed short animation id and offsets in the
			// cellType encoding.
			short cellCount = dis.readShort();
			byte cellType = dis.readByte();

			// Bits 2 and 3 choose short cell offsets for X and Y respectively.
			if (cellType == 3) {
				byte info = dis.readByte();
				oy0 = (((info >> 2) & 1) == 1) ? 1 : 0;
				oy1 = (((info >> 3) & 1) == 1) ? 1 : 0;
			}


			cellTiles = new short[cellCount][];
			cellOffsetX = new short[cellCount][];
			cellOffsetY = new short[cellCount][];

			for (int i = 0; i < cellCount; i++) {
				short rowCount = (short)dis.readUnsignedByte();
				cellTiles[i] = new short[rowCount];
				cellOffsetX[i] = new short[rowCount];
				cellOffsetY[i] = new short[rowCount];
				for (int j = 0; j < rowCount; j++) {
					cellTiles[i][j] = dis.readShort();

					// With usedRows null every row counts; otherwise only rows flagged true mark
					// their animations, and usedRows needs at least cellCount entries.
					if (usedRows == null || usedRows[i]) {
						animsUsed[cellTiles[i][j]] = true;
					}

					// cell offsets are decoded with the cell section's own format
					if (cellType == 1) {
						cellOffsetX[i][j] = (short)dis.readByte();
						cellOffsetY[i][j] = (short)dis.readByte();
					} else if (cellType == 2) {
						cellOffsetX[i][j] = dis.readShort();
						cellOffsetY[i][j] = dis.readShort();
					} else if (cellType == 3) {
						cellOffsetX[i][j] = (oy0 == 1) ? dis.readShort() : (short) dis.readByte();
						cellOffsetY[i][j] = (oy1 == 1) ? dis.readShort() : (short) dis.readByte();
					} else if (cellType == 4) {

						byte b1 = dis.readByte();
						byte b2 = dis.readByte();
						byte b3 = dis.readByte();

						cellOffsetX[i][j] = (short)((((b1 >> 4) & 0xF) << 8) | b2);
						cellOffsetX[i][j] = (cellOffsetX[i][j] > 2048) ? (short)(cellOffsetX[i][j] - 4096) : cellOffsetX[i][j];

						cellOffsetY[i][j] = (short)(((b1 & 0xF) << 8) | b3);
						cellOffsetY[i][j] = (cellOffsetY[i][j] > 2048) ? (short)(cellOffsetY[i][j] - 4096) : cellOffsetY[i][j];
					}

					if (highRes) {
						cellOffsetX[i][j] <<= 1;
						cellOffsetY[i][j] <<= 1;
					}
				}
			}

			dis.readByte();
			dis.readByte();
			dis.readByte();

			// lineHeight is scaled by Platform.getUnitSize(), while charGap and spaceWidth stay
			// raw signed bytes.
			lineHeight = dis.readByte()*Platform.getUnitSize();

			charGap = dis.readByte();
			spaceWidth = dis.readByte();


			dis.close();
			dis = null;
		} catch (Exception e) {

			if (is != null) {
				try { is.close(); } catch (Exception ex) {}
			}
			if (dis != null) {
				try { dis.close(); } catch (Exception ex) {}
			}
		}

		// Runs after the read even when the read failed, flagging every sprite of each marked
		// animation in usedImages.
		for (int i = 0; i < frameImageIds.length; i++) {
			if (animsUsed[i]) {
				for (int j = 0; j < frameImageIds[i].length; j++) {
					usedImages[frameImageIds[i][j]] = true;
				}
			}
		}

	}

	/**
	 * Averages the frame image centers from bank layer 0. A null image adds nothing but still
	 * counts in the divisor. E.g. X offsets 0 and 10 with widths 20 and 30 give (10 + 25) / 2 =
	 * 17.
	 */
	private void computeCenters() {
		int tileCount = frameImageIds.length;
		this.centerX = new short[tileCount];
		this.centerY = new short[tileCount];

		int avgX = 0;
		int avgY = 0;

		for (int i = 0; i < tileCount; i++) {
			avgX = 0;
			avgY = 0;

			for (int j = 0; j < frameImageIds[i].length; j++) {
				if (imageBank.images[0][frameImageIds[i][j]] != null) {
					avgX += frameOffsetX[i][j] + (imageBank.images[0][frameImageIds[i][j]].getWidth() >> 1);
					avgY += frameOffsetY[i][j] + (imageBank.images[0][frameImageIds[i][j]].getHeight() >> 1);
				}
			}
			// Guards the division for animations with no frames, which keep a center of 0.
			if (frameImageIds[i].length > 0) {
				avgX /= frameImageIds[i].length;
				avgY /= frameImageIds[i].length;
			}
			centerX[i] = (short)avgX;
			centerY[i] = (short)avgY;
		}
	}

	/**
	 * Builds a bounding box per animation from the bank layer active now, using the minimum offset
	 * and the maximum offset plus image size, with null images counting as size 0. Layer -1 or no
	 * frames leaves all zeros. E.g. X offsets 0 (width 16) and -4 (width 8) give -4..16, a width
	 * of 20.
	 */
	private void computeBounds() {
		int tileCount = this.frameImageIds.length;
		int layer = imageBank.layer;

		int maxHeight = 0;
		int maxWidth = 0;

		this.tileMinX = new short[tileCount];
		this.tileMaxX = new short[tileCount];
		this.tileMinY = new short[tileCount];
		this.tileMaxY = new short[tileCount];
		this.tileWidths = new int[tileCount];
		this.tileHeights = new int[tileCount];

		for (int i = 0; i < tileCount; i++) {
			int frames = this.frameImageIds[i].length;
			this.tileMinY[i] = this.tileMaxY[i] = this.tileMaxX[i] = this.tileMinX[i] = 0;

			if ((layer > -1) && (frames > 0)) {
				maxWidth = 0;
				maxHeight = 0;

				// The first frame seeds min and max, so later frames only widen them.
				this.tileMinX[i] = frameOffsetX[i][0];

				if (imageBank.images[layer][this.frameImageIds[i][0]] != null) {
					maxWidth = imageBank.images[layer][this.frameImageIds[i][0]].getWidth();
				}
				this.tileMaxX[i] = (short) (frameOffsetX[i][0] + maxWidth);
				this.tileMinY[i] = frameOffsetY[i][0];

				if (imageBank.images[layer][this.frameImageIds[i][0]] != null) {
					maxHeight = imageBank.images[layer][this.frameImageIds[i][0]].getHeight();
				}
				this.tileMaxY[i] = (short)(frameOffsetY[i][0] + maxHeight);

				for (int j = 1; j < frames; j++) {
					maxWidth = 0;
					maxHeight = 0;

					if (this.frameOffsetX[i][j] < this.tileMinX[i]) {
						this.tileMinX[i] = frameOffsetX[i][j];
					}

					if (imageBank.images[layer][this.frameImageIds[i][j]] != null) {
						maxWidth = imageBank.images[layer][this.frameImageIds[i][j]].getWidth();
					}

					if (frameOffsetX[i][j] + maxWidth > this.tileMaxX[i]) {
						this.tileMaxX[i] = (short)(frameOffsetX[i][j] + maxWidth);
					}

					if (frameOffsetY[i][j] < this.tileMinY[i]) {
						this.tileMinY[i] = frameOffsetY[i][j];
					}

					if (imageBank.images[layer][this.frameImageIds[i][j]] != null) {
						maxHeight = imageBank.images[layer][this.frameImageIds[i][j]].getHeight();
					}

					if (frameOffsetY[i][j] + maxHeight > this.tileMaxY[i]) {
						this.tileMaxY[i] = (short)(frameOffsetY[i][j] + maxHeight);
					}
				}
			}

			// Taken from the finished bounds, so the span can exceed any single image.
			this.tileWidths[i] = this.tileMaxX[i] - this.tileMinX[i];
			this.tileHeights[i] = this.tileMaxY[i] - this.tileMinY[i];
		}
	}


}
