/*
 * Stores eight lists of int[] entries, selected by index 0 to 7, plus three flags decoded from one
 * byte. matchesFilter combines two of those flags with a scene flag check to decide whether the
 * record applies.
 */
import java.util.Vector;

public final class LayerGroups {

	public int textId;
	public int flagId; 

	public boolean sceneText = false; 
	public boolean hasFlag = false; 
	public boolean alwaysShown = false; 

	public Vector[] groupLists; 






	public LayerGroups() {
		
		
		
		groupLists = new Vector[8];

		groupLists[0] = new Vector();
		groupLists[1] = new Vector();
		groupLists[2] = new Vector();
		groupLists[3] = new Vector();
		groupLists[4] = new Vector();
		groupLists[5] = new Vector();
		groupLists[6] = new Vector();
		groupLists[7] = new Vector();
	}


	public final boolean matchesFilter(Scene scene) {
		// Only a record with hasFlag set and alwaysShown clear consults the scene: setFlags(2)
		// lets flagId decide, while setFlags(6) always passes.
		if (((hasFlag) & (!alwaysShown))) { 
			return scene.isFlag(flagId);
		}
		return true;
	}


	public final void addEntry(int index, int[] entry) {
		groupLists[index].addElement(entry);
	}


	public final int[] getEntry(int index, int listIndex) {
		return (int[]) groupLists[index].elementAt(listIndex);
	}


	public final int getEntryCount(int index) {
		return groupLists[index].size();
	}

	/**
	 * The copy is shallow, so it shares the same int[] objects as the stored list.
	 */
	public final Vector copyGroup(int index) {
		Vector result = new Vector();
		for (int i = 0; i < groupLists[index].size(); i++) {
			result.addElement(groupLists[index].elementAt(i));
		}
		return result;
	}

	public final void setFlags(byte flags) {
		if ((flags & 1) != 0) { 
			sceneText = true;
		} else { 
			sceneText = false;
		}
		if ((flags & 2) != 0) { 
			hasFlag = true;
		} else { 
			hasFlag = false;
		}
		if ((flags & 4) != 0) { 
			alwaysShown = true;
		} else { 
			alwaysShown = false;
		}
	}


	
}
