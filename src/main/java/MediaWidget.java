/*
 * Widget that shows one scrollable status text inside a box inset by its margins, with arrow cells
 * when text lies beyond the box. layout must run before reset, painting or input, since all of
 * them use the Caption it builds. The text index comes from textIndex when it is zero or more,
 * else from the screen's index. saveState and loadState write and read the index after the base
 * fields.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class MediaWidget extends Widget {

	//	rendering config

	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;

	public int textAlign;

	//	state

	public int textIndex = -1;
	
	// internal state

	private Caption caption;
	
	private boolean showUpArrow = false;
	private boolean showDownArrow = false;
  
	
	public final int getType() { return 2; }

	public final void layout() {
	
		// The inner area is the widget rectangle shrunk by the margins: width 100 with margins 4
		// and 6 gives 90; textAlign goes into the Caption's alignFlags.
		caption = new Caption(); //inner text area
			
		caption.originX = posX + getAnchorOffsetX() + marginLeft;
		caption.originY = posY + getAnchorOffsetY() + marginTop;
		caption.width = width - marginLeft - marginRight;
		caption.height = height - marginTop - marginBottom;
		caption.alignFlags = textAlign;
		
	}
	
	public final void reset() {
	
		resetScroll();
		
	}

	public final void paintContent(Graphics g, Screen screen, MapLoader map) {
		
		// A value of -2 is set by a failed loadState, so nothing is drawn until a later load
		// succeeds.
		if (textIndex < -1) return; //not loaded
			
		if (textIndex >= 0) { //text by own index
			
			draw(g, map);
			
			caption.renderer = map.statusStore;
			
			map.setFont(fontIndex, fontColor);
			
			caption.setText(GameController.expandTemplate(map.statusStore.getText(textIndex)));
			caption.setTextColor(fontColor);
			
			caption.paint(g);
			
			drawBorder(g, map);
			
			drawArrows(g, map);
			
		} else if (screen.index >= 0) { //text by screen index
			
			draw(g, map);
			
			map.setFont(fontIndex, fontColor);
						
			caption.renderer = map.statusStore;			
			caption.setText(GameController.expandTemplate(map.statusStore.getText(screen.index)));
			caption.setTextColor(fontColor);
			
			caption.paint(g);
			
			drawBorder(g, map);
			
			drawArrows(g, map);
			
		}

	}
	
	private void drawArrows(Graphics g, MapLoader map) {
		
		// Scroll state is re-read on every paint, so the arrows follow the latest scrolling done
		// in handleInput.
		showUpArrow = caption.canScrollUp();
		showDownArrow = caption.canScrollDown();
		
		if (showUpArrow) { //draw up arrow
			
			// Both arrows are centred horizontally, the up one on the top edge and the down one on
			// the last row (height - 1), using cells 12 and 13 of the frame set.
			int x = posX + getAnchorOffsetX() + (width >>1);
			int y = posY + getAnchorOffsetY();

			map.getFrameLayer(frameSet).drawCell(g, 12, map.tickCount, frameColor, x, y, 0);

		}
		
		if (showDownArrow) { //draw down arrow
			
			int x = posX + getAnchorOffsetX() + (width >>1);
			int y = posY + getAnchorOffsetY() + height - 1;

			map.getFrameLayer(frameSet).drawCell(g, 13, map.tickCount, frameColor, x, y, 0);

		}
		
	}

	public final boolean handleInput(int delta, Screen screen) {
		
		// Key 2 wins over key 1 when both are down; each call moves the text by 5, and false is
		// always returned.
		if (Platform.isKeyDown(2)) caption.scrollDown(5);
		else if (Platform.isKeyDown(1)) caption.scrollUp(5);
		
		return false;
				
	}

	private void resetScroll() {
					
		caption.resetScroll();
		
	}

	public final void saveState(DataOutputStream data) {
		
		writeFields(data);				
		
		try {
			
			data.writeInt(textIndex);
			
		} catch (Exception e) { /* No Op */ }

	}
	
	public final void loadState(DataInputStream data) {
		
		readFields(data);	
		
		try {
			
			textIndex = data.readInt();
			
		} catch (Exception e) {

			textIndex = -2; //loading failed
			
		} 
		
	}
	
}
