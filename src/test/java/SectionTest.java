import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Section selection: cells hidden by their flag are skipped, the ends wrap, always-shown cells stay. */
public class SectionTest {

	private static LayerGroups cell(int flags, int flag) {
		LayerGroups cell = new LayerGroups();
		cell.setFlags((byte) flags);
		cell.flagId = flag;
		return cell;
	}

	@Test
	public void selectionSkipsHiddenCellsAndWraps() {
		Scene scene = new Scene();
		scene.flags = new boolean[3];
		scene.flags[2] = true;
		Section section = new Section(scene);
		section.addCell(cell(0, 0)); // 0 plain
		section.addCell(cell(2, 1)); // 1 hidden: flag 1 is off
		section.addCell(cell(6, 1)); // 2 always shown, outlined
		section.addCell(cell(2, 2)); // 3 shown: flag 2 is on
		assertTrue(section.selectNext());
		assertEquals(2, section.selected);
		assertTrue(section.selectNext());
		assertEquals(3, section.selected);
		assertTrue(section.selectNext());
		assertEquals(0, section.selected);
		assertTrue(section.selectPrevious());
		assertEquals(3, section.selected);
		section.setSelection(1);
		section.validateSelection(); // a hidden selection moves on
		assertEquals(2, section.selected);
		scene.flags[2] = false;
		section.setSelection(3);
		section.validateSelection();
		assertEquals(0, section.selected);
		Section alone = new Section(scene);
		alone.addCell(cell(0, 0));
		alone.addCell(cell(2, 1));
		assertFalse(alone.selectNext());
		assertEquals(0, alone.selected);
		Section hidden = new Section(scene);
		hidden.addCell(cell(2, 1));
		hidden.validateSelection(); // its only cell is hidden: no selection
		assertEquals(-1, hidden.selected);
		assertEquals(0, hidden.collectVariable(7).size());
	}
}
