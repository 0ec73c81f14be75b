/*
 * Loads tile maps of four kinds plus a status file, one step per loadNext call. initialize must
 * run first: it probes numbered resource pairs, sizes an array for each kind and sets the starting
 * state. Each later loadNext call does at most one step, going through fonts, the status file,
 * backgrounds, frames and props, and returns true when done. The getters return null for absent
 * kinds or bad indices, and setFont and setLanguage need the status file loaded.
 */
import javax.microedition.midlet.MIDlet;

public final class MapLoader {

	/**
	 * 0 before initialize, 1 to 5 choose the stage in loadNext, and 6 means finished.
	 */
	private int loadState = 0; 


	public int tickCount = 0; 

	private TileMap[] fontLayers = null; 
	private TileMap[] backgroundLayers = null; 
	private TileMap[] propLayers = null; 
	private TileMap[] frameLayers = null; 

	public StatusFile statusStore = null; 


	/**
	 * Counts one step for the status file plus one per probed resource pair, and loadedCount
	 * reaches the same value when loading ends.
	 */
	public int layerTotal = 0; 
	private int loadedCount = 0; 
	private int loadIndex = 0; 

	public MIDlet midlet; 


	private int viewWidth; 
	private int viewHeight; 


	public final TileMap getFontLayer(int index) {
		if (fontLayers != null && index >= 0 && index < fontLayers.length) {
			return fontLayers[index];
		}
		return null;
	}

	public final TileMap getBackgroundLayer(int index) {
		if (backgroundLayers != null && index >= 0 && index < backgroundLayers.length) {
			return backgroundLayers[index];
		}
		return null;
	}

	public final TileMap getPropLayer(int index) {
		if (propLayers != null && index >= 0 && index < propLayers.length) {
			return propLayers[index];
		}
		return null;
	}

	public final TileMap getFrameLayer(int index) {
		if (frameLayers != null && index >= 0 && index < frameLayers.length) {
			return frameLayers[index];
		}
		return null;
	}


	/**
	 * Switches the font map's bank layer only when the layer is valid, but hands the map to
	 * statusStore either way. The index must be in range and statusStore must already be loaded.
	 */
	public final void setFont(int index, int color) {
		if (fontLayers[index].imageBank.isValidLayer(color)) {
			fontLayers[index].imageBank.layer = color; 
		}
		statusStore.glyphs = fontLayers[index]; 
	}

	public final void initialize(MIDlet midlet, int viewWidth, int viewHeight, TileMap fallback) {
		this.midlet = midlet;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;

		this.loadState = 1; 
		this.loadedCount = 0; 
		this.loadIndex = 0; 

		this.layerTotal = 1;

		int layerIdx = 0;


		// Probes indices 0 to 8 and stops at the first missing .sai or .sgs file, so qf0 and qf2
		// without qf1 give one font layer.
		for (layerIdx = 0; layerIdx < 9 && ResourceUtil.resourceExists("qf" + layerIdx + ".sai") && ResourceUtil.resourceExists("qf" + layerIdx + ".sgs"); layerIdx++) {
			layerTotal++;
		}

		if (layerIdx > 0) {
			fontLayers = new TileMap[layerIdx]; 
		} else {
			// With no font pairs, the fallback becomes layer 0, is not counted in layerTotal, and
			// loading starts at the status-file stage.
			fontLayers = new TileMap[1];
			fontLayers[0] = fallback;
			loadState = 2; 
		}


		for (layerIdx = 0; layerIdx < 9 && ResourceUtil.resourceExists("qp" + layerIdx + ".sai") && ResourceUtil.resourceExists("qp" + layerIdx + ".sgs"); layerIdx++) {
			layerTotal++;
		}

		// Props, backgrounds and frames stay null when no pair exists, and loadNext and the
		// getters treat null as an empty stage.
		if (layerIdx > 0) {
			propLayers = new TileMap[layerIdx]; 
		}


		for (layerIdx = 0; layerIdx < 9 && ResourceUtil.resourceExists("qb" + layerIdx + ".sai") && ResourceUtil.resourceExists("qb" + layerIdx + ".sgs"); layerIdx++) {
			layerTotal++;
		}

		if (layerIdx > 0) {
			backgroundLayers = new TileMap[layerIdx]; 
		}


		for (layerIdx = 0; layerIdx < 9 && ResourceUtil.resourceExists("qg" + layerIdx + ".sai") && ResourceUtil.resourceExists("qg" + layerIdx + ".sgs"); layerIdx++) {
			layerTotal++;
		}

		if (layerIdx > 0) {
			frameLayers = new TileMap[layerIdx]; 
		}
	}

	public final void tick() {
		tickCount++;
	}


	public final boolean loadNext() {
		switch (loadState) { 

			// Builds one map per call, and the call after the last one only resets loadIndex and
			// advances the state, so n font maps take n+1 calls.
			case 1:	
				if (fontLayers != null && loadIndex < fontLayers.length) {
					fontLayers[loadIndex] = new TileMap(midlet, "qf" + loadIndex + ".sai", "qf"  + loadIndex + ".sgs", viewWidth, viewHeight, null, null,  Screen.isHighRes());
					loadIndex++;
					loadedCount++;
				} else {
					loadIndex = 0;
					loadState++;
				}
				return false;

			case 2:	
				statusStore = new StatusFile(midlet, "q.sts"); 
				statusStore.loadPage(midlet, "q.sts", GameController2.getLanguage()); 
				loadedCount++;
				loadState++;
				return false;

			case 3:
				if (backgroundLayers != null && loadIndex < backgroundLayers.length) {
					backgroundLayers[loadIndex] = new TileMap(midlet, "qb" + loadIndex + ".sai", "qb"  + loadIndex + ".sgs", viewWidth, viewHeight, null, null,  Screen.isHighRes());
					loadIndex++;
					loadedCount++;
				} else {
					loadIndex = 0;
					loadState++;
				}
				return false;

			case 4: 
				if (frameLayers != null && loadIndex < frameLayers.length) {
					frameLayers[loadIndex] = new TileMap(midlet, "qg" + loadIndex + ".sai", "qg"  + loadIndex + ".sgs", viewWidth, viewHeight, null, null,  Screen.isHighRes());
					loadIndex++;
					loadedCount++;
				} else {
					loadIndex = 0;
					loadState++;
				}
				return false;

			case 5: 
				if (propLayers != null && loadIndex < propLayers.length) {
					propLayers[loadIndex] = new TileMap(midlet, "qp" + loadIndex + ".sai", "qp"  + loadIndex + ".sgs", viewWidth, viewHeight, null, null,  Screen.isHighRes());
					loadIndex++;
					loadedCount++;
					return false;
				} else {
					loadIndex = 0;
					loadState++;
				}
				// Unlike the earlier stages, the call that finds props exhausted also finishes the
				// load and returns true at once.
				loadState = 6;
				return true;

			// Also reached in state 0, before initialize has run.
			default: 
				return true;
		}
	}

	public final void setLanguage(int language) {
		statusStore.loadPage(midlet, "q.sts", language);
	}


}
