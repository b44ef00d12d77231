/*
 * Lays out numbered image pages onto combined sheet images. OutputData maps each entry of the
 * order string to a file in GetImportFileName's name-sorted list, and records that entry's edge
 * and flip flags in a FileStatus. It then passes each group of pages-per-sheet records to
 * ConnectImage, which tiles them into one image that is written to the output directory. ChkMax
 * scans the same order string for its highest page number.
 */
package test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class Output {
	public static void OutputData(String OptDir, String IptDir, String Format, String Junjo, Boolean RyomenFlg) throws IOException{
		File[] FileList = GetImportFileName(new File(IptDir));
		FileStatus[] SortedList;
		String[] OrderFields;
		String tmpPage;
		int ByP;
		
		// The first field holds pages per sheet after a three-character prefix. Every later field
		// is one page entry.
		OrderFields = Junjo.split(",", 0);
		SortedList = new FileStatus[OrderFields.length - 1];
		for( int i = 0; i < SortedList.length; i++) {
			SortedList[i] = new FileStatus();
		}
		
		try {
			ByP = Integer.parseInt(OrderFields[0].substring(3));
			if(ByP < 1) {
				throw new RuntimeException("delete error");
			}
		}catch(Exception e) {
			JOptionPane.showMessageDialog(null, "１枚あたりのページ数に不正な値が入っています。");
			e.printStackTrace();
			return;
		}
		
		for(int i = 0; i < OrderFields.length - 1; i++) {
			tmpPage = OrderFields[i + 1];
			
			// Up to four marker characters are stripped from the front: | sets Left, R sets
			// Reverse, ^ sets Top and _ sets Bottom. For example, "R|5_" gives Reverse and Left
			// here, then Bottom from the end, leaving page 5.
			for(int j = 0; j <= 3; j++) {
				switch(tmpPage.substring(0, 1)) {
					case "|":
						SortedList[i].Left = true;
						tmpPage = tmpPage.substring(1);
						break;
					case "R":
						SortedList[i].Reverse = true;
						tmpPage = tmpPage.substring(1);
						break;
					case "^":
						SortedList[i].Top = true;
						tmpPage = tmpPage.substring(1);
						break;
					case "_":
						SortedList[i].Bottom = true;
						tmpPage = tmpPage.substring(1);
						break;
				}
			}
			// The same markers are stripped from the end, except that a trailing | sets Right
			// instead of Left.
			for(int j = 0; j <= 3; j++) {
				switch(tmpPage.substring(tmpPage.length() - 1,tmpPage.length())) {
					case "|":
						SortedList[i].Right = true;
						tmpPage = tmpPage.substring(0, tmpPage.length() - 1);
						break;
					case "R":
						SortedList[i].Reverse = true;
						tmpPage = tmpPage.substring(0, tmpPage.length() - 1);
						break;
					case "^":
						SortedList[i].Top = true;
						tmpPage = tmpPage.substring(0, tmpPage.length() - 1);
						break;
					case "_":
						SortedList[i].Bottom = true;
						tmpPage = tmpPage.substring(0, tmpPage.length() - 1);
						break;
				}
			}
			try {
				// Page numbers are 1-based into the name-sorted file list.
				SortedList[i].Image = FileList[Integer.parseInt(tmpPage) - 1];
			}catch(NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "ファイル順に不正な値が入っています。");
				e.printStackTrace();
				return;
			}
		}
		
		// For example, 6 entries at 4 per sheet give 2 sheets. copyOfRange pads the last group
		// with nulls, and ConnectImage leaves those tiles blank.
		int MaxPage = (int) Math.ceil((OrderFields.length - 1) / (double) ByP);
		File tmpOpt;
		for(int i = 0; i < MaxPage; i++) {
			if(RyomenFlg == false) {
				// The path is joined as a plain string, so without a trailing separator on OptDir
				// the number is appended to the directory name itself.
				tmpOpt = new File(OptDir + String.format("%03d", i+1) + "." + Format);
				
			}else {
				// In duplex mode, consecutive sheets pair up as front and back: i = 0, 1, 2, 3
				// give 001a, 001b, 002a, 002b.
				if((i & 1) == 0) {
					tmpOpt = new File(OptDir + String.format("%03d", ((i+1)/2) + 1 ) + "a." + Format);
				}else {
					tmpOpt = new File(OptDir + String.format("%03d", (i+1)/2) + "b." + Format);
				}
			}
			ImageIO.write(ConnectImage(Arrays.copyOfRange(SortedList, i * ByP, (i + 1) * ByP)), Format, tmpOpt);
		}
	}
	
	/**
	 * Builds one sheet whose grid size comes from the group length, including null padding. Only
	 * the first record's image sets the tile size, so the pages are expected to share its
	 * dimensions.
	 */
	private static BufferedImage ConnectImage(FileStatus[] Images) throws IOException {
		int maxlength = Images.length;
		BufferedImage tmpImage = ImageIO.read(Images[0].Image);
		int OneWidth = tmpImage.getWidth();
		int OneHeight = tmpImage.getHeight();
		
		// Grid is a power-of-two tile count with cols >= rows: 2 pages give 1x2, 4 give 2x2, 8
		// give 2x4. Every tile takes the first image's size; a tile with no page stays blank.
		int rows = (int) Math.round(Math.pow(2, Math.ceil((Math.log(maxlength) / Math.log(2)) / 2 - 0.5)));
		int cols = (int) Math.round(Math.pow(2, Math.ceil((Math.log(maxlength) / Math.log(2)) / 2)));
		BufferedImage connected = new BufferedImage(OneWidth * cols, OneHeight * rows,
				BufferedImage.TYPE_INT_RGB);
		
		Graphics2D EditImage = connected.createGraphics();
		// Black is the colour of the edge lines drawn for each tile below.
		EditImage.setColor(Color.BLACK);
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				if(y * cols + x >= maxlength || Images[y * cols + x] == null) {
					continue;
				}
				if(Images[y * cols + x].Reverse == false) {
					EditImage.drawImage(ImageIO.read(Images[y * cols + x].Image), x * OneWidth,
						y * OneHeight, null);
				}else {
					// Swapping both destination corners flips the image on both axes, which
					// rotates it 180 degrees within its tile.
					EditImage.drawImage(ImageIO.read(Images[y * cols + x].Image), (x + 1) * OneWidth,
							(y + 1) * OneHeight,
							x * OneWidth,
							y * OneHeight,
							0, 0, OneWidth, OneHeight, null);
				}
				
				if(Images[y * cols + x].Left == true) {
					EditImage.drawLine( x * OneWidth,
										y * OneHeight,
										x * OneWidth,
										(y + 1) * OneHeight);
				}
				if(Images[y * cols + x].Right == true) {
					// Right and bottom lines sit one pixel inside the tile, so they stay on this
					// tile's last column or row rather than the next tile's first.
					EditImage.drawLine( (x + 1) * OneWidth - 1,
										 y * OneHeight,
										 (x + 1) * OneWidth - 1,
										 (y + 1) * OneHeight);
				}
				if(Images[y * cols + x].Top == true) {
					EditImage.drawLine( x * OneWidth,
										y * OneHeight,
										(x + 1) * OneWidth,
										y * OneHeight);
				}
				if(Images[y * cols + x].Bottom == true) {
					EditImage.drawLine( x * OneWidth,
										(y + 1) * OneHeight - 1,
										(x + 1) * OneWidth,
										(y + 1) * OneHeight - 1);
				}
			}
		}
		
		EditImage.drawImage(connected, 0, 0, null);
		return connected;
	}
	
	/**
	 * Returns the highest page number among the fields after the first. A leading R is dropped and
	 * the case falls through to parsing. Entries starting with _ or | are skipped and never
	 * counted. If parsing fails, a dialog is shown and the previous value of tmpint is reused.
	 */
	public static int ChkMax(String Junjo) {
		String[] Fields = Junjo.split(",", 0);
		int max = 0;
		int tmpint = 0;
		for(int i = 1; i < Fields.length; i++ ) {
			switch(Fields[i].charAt(0)) {
				case 'R':
					Fields[i] = Fields[i].substring(1);
				default:
					try {
						tmpint = Integer.parseInt(Fields[i].replaceAll("[R^_|]", ""));
					}catch(Exception e){
						JOptionPane.showMessageDialog(null, "ファイル順に不正な値が入っています。");
						e.printStackTrace();
					}
					if(tmpint > max) {
						max = tmpint;
					}
					break;
				case '_':
				case '|':
					break;
				
			}
			
		}
		
		return max;
		
	}
	
	public static File[] GetImportFileName(File IptDir){
		FilenameFilter ImageFilter = new FilenameFilter(){
			public boolean accept(File dir, String name){
				// Compares the text after the last dot, ignoring case. A name with no dot is
				// compared whole.
				int index = name.lastIndexOf(".");
				String ext = name.substring(index + 1).toLowerCase();
				
					if (!ext.equals("png") &&
							!ext.equals("jpg") &&
							!ext.equals("bmp")) {
						return false;
					}
					
					
				return true;
			}
	    };
		
	    
		File[] targetFiles = IptDir.listFiles(ImageFilter);
		// This is plain string order, so "10.png" sorts before "2.png". The 1-based page numbers
		// in the order string index this list.
		Arrays.sort(targetFiles, new Comparator<File>() {
			public int compare(File file1, File file2) {
				return file1.getName().compareTo(file2.getName());
			}
		});
		return targetFiles;
	
	}
	
	/**
	 * One page slot: its source file, which tile edges get a line, and whether the page is
	 * rotated.
	 */
	public static class FileStatus {
		public boolean Left;
		public boolean Right;
		public boolean Top;
		public boolean Bottom;
		public boolean Reverse;
		public File Image;
		public FileStatus(){
			Left = false;
			Right = false;
			Top = false;
			Bottom = false;
			Reverse = false;
		}
	}
	
	
}
