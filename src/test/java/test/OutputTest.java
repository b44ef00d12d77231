/*
 * Runs Main end to end on small generated PNG pages, checks the written sheets pixel by pixel, and
 * tests Output.ChkMax and Output.GetImportFileName directly. run makes fixed-name folders through
 * TemporaryFolder.newFolder, which fails on a name already made, so each test calls run at most
 * once.
 */
package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OutputTest {
	private static final int W = 8;
	private static final int H = 6;
	/**
	 * Four colours, one per page, so pages(count) accepts at most four; a fifth would index past
	 * the array.
	 */
	private static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
	private static final int BLACK = Color.BLACK.getRGB();
	private static final int WHITE = Color.WHITE.getRGB();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Each page its own colour, with a white mark in its top-left corner.
	private File pages(int count) throws Exception {
		File dir = tmp.newFolder("pages");
		for(int i = 0; i < count; i++) {
			BufferedImage page = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = page.createGraphics();
			g.setColor(COLORS[i]);
			g.fillRect(0, 0, W, H);
			g.setColor(Color.WHITE);
			// The 3x3 mark shows where a page's top-left corner landed, which reveals any
			// rotation.
			g.fillRect(0, 0, 3, 3);
			ImageIO.write(page, "png", new File(dir, "p" + i + ".png"));
		}
		return dir;
	}

	private String run(int count, String order, String ryomen) throws Exception {
		// The trailing separator matters because tests build output names by appending to this
		// path, as in out + "001.png".
		String out = tmp.newFolder("out").getPath() + File.separator;
		Main.main(new String[] {out, pages(count).getPath(), "png", order, ryomen});
		return out;
	}

	@Test
	public void startWritesSheet() throws Exception {
		String out = run(4, "ByP4,_1,2R,3^,|4|", "false");
		BufferedImage sheet = ImageIO.read(new File(out + "001.png"));
		// Four W×H tiles in a 2x2 grid give a 16×12 sheet.
		assertEquals(2 * W, sheet.getWidth());
		assertEquals(2 * H, sheet.getHeight());
		// Page 1, top left: mark at its top left, bottom border.
		assertEquals(COLORS[0].getRGB(), sheet.getRGB(W / 2, H / 2));
		assertEquals(WHITE, sheet.getRGB(1, 1));
		assertEquals(BLACK, sheet.getRGB(W / 2, H - 1));
		// Page 2, top right, turned: mark at its bottom right.
		assertEquals(COLORS[1].getRGB(), sheet.getRGB(W + 1, 1));
		// (14, 4) falls in the 3x3 corner block of the right tile, which spans columns 8–15 and
		// rows 0–5.
		assertEquals(WHITE, sheet.getRGB(2 * W - 2, H - 2));
		// Page 3, bottom left: top border.
		assertEquals(COLORS[2].getRGB(), sheet.getRGB(W / 2, H + H / 2));
		assertEquals(WHITE, sheet.getRGB(1, H + 1));
		assertEquals(BLACK, sheet.getRGB(W / 2, H));
		// Page 4, bottom right: left and right borders.
		assertEquals(COLORS[3].getRGB(), sheet.getRGB(W + W / 2, H + H / 2));
		assertEquals(BLACK, sheet.getRGB(W, H + H / 2));
		assertEquals(BLACK, sheet.getRGB(2 * W - 1, H + H / 2));
		assertFalse(new File(out + "002.png").exists());
	}

	@Test
	public void partFilledSheetsLeaveTilesBlank() throws Exception {
		// Three pages a sheet on a 2x2 grid; the fourth entry starts a second sheet.
		String out = run(3, "ByP3,1,2,3,1", "false");
		// Only three of the four tiles are used, so the bottom-right tile stays black.
		assertEquals(BLACK, ImageIO.read(new File(out + "001.png")).getRGB(W + W / 2, H + H / 2));
		BufferedImage second = ImageIO.read(new File(out + "002.png"));
		assertEquals(COLORS[0].getRGB(), second.getRGB(W / 2, H / 2));
		assertEquals(BLACK, second.getRGB(W + W / 2, H / 2));
	}

	@Test
	public void doubleSidedNamesFrontAndBack() throws Exception {
		// Per the expected files, three entries give a front and back for sheet 1 but only a front
		// for sheet 2.
		String out = run(3, "ByP1,1,2,3", "true");
		assertTrue(new File(out + "001a.png").exists());
		assertTrue(new File(out + "001b.png").exists());
		assertTrue(new File(out + "002a.png").exists());
		assertFalse(new File(out + "002b.png").exists());
	}

	@Test
	public void startWithFewerThanFiveArgumentsReturns() throws Exception {
		// Passes as long as main returns without throwing; with four arguments it prints usage
		// before touching any file.
		Main.main(new String[] {"out/", "pages/", "png", "ByP1,1"});
	}

	@Test
	public void chkMaxGivesHighestPage() {
		// The result is the largest page number among the entries, 12 here, not the count after
		// ByP.
		assertEquals(12, Output.ChkMax("ByP4,R12,1"));
		assertEquals(4, Output.ChkMax("ByP4,R1,2|,^3,4_"));
	}

	@Test
	public void importKeepsImagesSortedByName() throws Exception {
		File dir = tmp.newFolder("mixed");
		// The expected list shows notes.txt dropped, while the uppercase .JPG and a bare file
		// named png are kept and sorted by name.
		for(String name : new String[] {"c.bmp", "notes.txt", "a.JPG", "b.png", "png"}) {
			new File(dir, name).createNewFile();
		}
		List<String> names = new ArrayList<String>();
		for(File f : Output.GetImportFileName(dir)) {
			names.add(f.getName());
		}
		assertArrayEquals(new String[] {"a.JPG", "b.png", "c.bmp", "png"}, names.toArray());
	}
}
