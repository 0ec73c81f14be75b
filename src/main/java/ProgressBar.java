/*
 * Paints a dark red track and a bright red segment whose start and length are fixed-point
 * percentages of the height, as produced by ratioFixed.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {

	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	public int progress;
	public int total;

	public final void paint(Graphics g) {
		int trackColor = 80 << 16;
		int thumbColor = 255 << 16 | 32 << 8 | 32;

		g.setColor(trackColor);
		g.fillRect(x, y, width, height);

		g.setColor(thumbColor);
		g.fillRect(x, y + (((this.progress * height) / 100) >> 10), width, (((this.total * height) / 100) >> 10) + 1);
	}

	/**
	 * Returns percent times 1024, e.g. ratioFixed(1, 4) = 25600, which paint turns back into 50
	 * pixels on a height of 200.
	 */
	public static int ratioFixed(int part, int whole) {
		return ((part * 100) << 10) / whole;
	}


	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

}
