/*
 * Stops when fewer than five arguments are given or when the order's highest page exceeds the
 * folder's image count; otherwise it passes all five to Output.OutputData.
 */
package test;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class Main {
	// Arguments in OutputData's order: output path, input folder, format, order string, double-sided.
	public static void main(String[] args) throws IOException{
		if(args.length < 5) {
			System.out.println("usage: java -cp target/classes test.Main <output path> <input folder> <png|jpg|bmp> <order> <true|false>");
			return;
		}
		if(Output.ChkMax(args[3]) > Output.GetImportFileName(new File(args[1])).length) {
			JOptionPane.showMessageDialog(null, "ファイル順に画像の枚数を超えるページが入っています。");
			return;
		}
		// Boolean.valueOf gives false for any text other than a case-insensitive "true".
		Output.OutputData(args[0], args[1], args[2], args[3], Boolean.valueOf(args[4]));
	}
}
