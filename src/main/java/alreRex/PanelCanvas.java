/*
 * Holds a loaded image and an unsharp-masked copy of it, and paints one of the two depending on a
 * flag set from the frame's radio buttons. Loading clears the copy. Sharpening builds it from the
 * current image with a separable 7-tap blur followed by a weighted subtraction. Saving writes only
 * the copy, as JPEG. Load and save failures are reported in an error dialog instead of being
 * thrown.
 */
package alreRex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class PanelCanvas extends JPanel 
{
	private boolean drawOrig = true;
	
	private BufferedImage image = null;		
	/**
	 * Stays null until unsharpMask runs and is reset on every load, so a result from an older
	 * image is never shown or saved.
	 */
	private BufferedImage sharpened = null;	
	
	public PanelCanvas() 
	{
	}
	
	public void setDrawOrig(boolean drawOrig)
	{
		this.drawOrig = drawOrig;
		
		repaint();
	}
	
	@Override
	public void paint(Graphics g)
	{
		Graphics2D gr = (Graphics2D) g;
		
		int w = getWidth(), h = getHeight();
		
		gr.setBackground(Color.white);
		gr.clearRect(0, 0, w - 1, h - 1); 
		
		if (drawOrig && (image != null))
			gr.drawImage(image, null, 0, 0); 
		if (!drawOrig && (sharpened != null))
			gr.drawImage(sharpened, null, 0, 0); 	
	}
	
	public void loadImage(File inputFile)
	{			
		sharpened = null;
		try
		{
			image = ImageIO.read(inputFile);
			// ImageIO.read returns null instead of throwing when no reader accepts the file, so
			// that case joins the same error path.
			if (image == null)
				throw new IOException("unknown image format");

			repaint();
		}
		catch (IOException exc)
		{
			image = null;
			JOptionPane.showMessageDialog(this, 
				"Načtení obrázku se nezdařilo.", 
				"Chyba", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void unsharpMask()
	{
		if (image == null)
			return;
		
		BufferedImage temp = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		sharpened = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		
		// This is a binomial row with sum 64 and offset 3. Running it along x and then along y
		// gives a 7x7 blur for 14 multiplies per pixel instead of 49.
		int[] gaussian = new int[] {1, 6, 15, 20, 15, 6, 1};
		int gaussianOffset = gaussian.length / 2;
		int gaussianSum = 0;
		for (int i=0; i < gaussian.length; i++)
			gaussianSum += gaussian[i];
		
		// horizontal blur pass into temp
		for (int y = 0; y < image.getHeight(); y++)
		for (int x = gaussianOffset; x < image.getWidth() - gaussianOffset; x++)
		{
			// Only columns 3 through width-4 are written, which keeps every tap from x-3 to x+3
			// inside the image.
			int sr = 0, sg = 0, sb = 0;
			
			for (int gauss = 0; gauss < gaussian.length; gauss++)
			{
				int c = image.getRGB(
					x - gaussianOffset + gauss, y);
				
				int b = (c & 0xFF), g = (c >> 8) & 0xFF, r = (c >> 16) & 0xFF;
				sr += (r * gaussian[gauss]);
				sg += (g * gaussian[gauss]);
				sb += (b * gaussian[gauss]);				
			}
			
			Color c = new Color(sr / gaussianSum, sg / gaussianSum, sb / gaussianSum);
			temp.setRGB(x, y, c.getRGB());
		}

		// vertical blur pass into sharpened
		for (int y = gaussianOffset; y < image.getHeight() - gaussianOffset; y++)
		for (int x = 0; x < image.getWidth(); x++)
		{
			int sr = 0, sg = 0, sb = 0;
			
			for (int gauss = 0; gauss < gaussian.length; gauss++)
			{
				// Reading from temp makes this the second, vertical half of the blur, and only
				// rows 3 through height-4 are written.
				int c = temp.getRGB(x, y - gaussianOffset + gauss);
				
				int b = (c & 0xFF), g = (c >> 8) & 0xFF, r = (c >> 16) & 0xFF;
				sr += (r * gaussian[gauss]);
				sg += (g * gaussian[gauss]);
				sb += (b * gaussian[gauss]);				
			}
			
			Color c = new Color(sr / gaussianSum, sg / gaussianSum, sb / gaussianSum);
			sharpened.setRGB(x, y, c.getRGB());
		}		
		
		// subtract the weighted blur from the original and rescale
		float f = 0.4f;
		// With f = 0.4 the factor is 1/0.6 ≈ 1.667, so a flat area keeps its value, because (v −
		// 0.4v)/0.6 = v. A pixel of 200 beside a blur of 150 becomes (200 − 60)·1.667 ≈ 233.
		float factor = 1.0f / (1.0f - f);
		for (int y = 0; y < image.getHeight(); y++)
		for (int x = 0; x < image.getWidth(); x++)
		{
			// At this point sharpened still holds the blur. Each pixel is read before it is
			// overwritten, and no neighbours are read, so the buffer can be reused in place.
			int c = sharpened.getRGB(x, y);
			int br = (c >> 16) & 0xFF, bg = (c >> 8) & 0xFF, bb = c & 0xFF;
			
			c = image.getRGB(x, y);
			int ir = (c >> 16) & 0xFF, ig = (c >> 8) & 0xFF, ib = c & 0xFF;

			
			int dr = saturate((ir - f * br) * factor);
			int dg = saturate((ig - f * bg) * factor);
			int db = saturate((ib - f * bb) * factor);

			int col = (dr << 16) | (dg << 8) | (db);


			sharpened.setRGB(x, y, col);

		}				
		
		repaint();
	}

	/**
	 * Clamps to 0–255 and truncates toward zero, so 233.3 becomes 233 and 300 becomes 255.
	 */
	private int saturate(float x)
	{		
		if (x < 0.0f)
			return 0;
		else if (x > 255.0f)
			return 255;
		else return (int)x;
	}
	
	public void saveImage(File outputFile)
	{			
		try
		{
			// With no sharpened result there is nothing to write, so this case reuses the
			// IOException error dialog.
			if (sharpened == null)
				throw new IOException("no sharpened image");
			ImageIO.write(sharpened, "jpg", outputFile);
		}
		catch (IOException exc)
		{
			JOptionPane.showMessageDialog(this, 
				"Uložení obrázku se nezdařilo.", 
				"Chyba", JOptionPane.ERROR_MESSAGE);
		}
	}

}
