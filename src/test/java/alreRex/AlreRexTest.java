/*
 * These JUnit tests drive the AlreRex frame and its PanelCanvas with a 16x16 gray step image that
 * is written to a temporary PNG and loaded. Each test then sharpens, switches views, saves or
 * loads bad input, and paints the canvas into an offscreen image to check pixel values. Because
 * every channel holds the same gray level, the tests read only the blue byte. Error paths are
 * checked through dialogMessage, which captures and closes the message dialog the canvas opens.
 */
package alreRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.junit.Test;

public class AlreRexTest
{
	// 16x16 gray image: columns 0..7 have the value 60, columns 8..15 the value 180
	private static BufferedImage stepImage()
	{
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
		for (int x = 0; x < 16; x++)
		{
			int v = (x < 8) ? 60 : 180;
			// Packs the same level into the red, green and blue bytes, so 60 gives 0x3C3C3C.
			img.setRGB(x, y, (v << 16) | (v << 8) | v);
		}
		return img;
	}

	private static File pngFile(BufferedImage img) throws Exception
	{
		File file = File.createTempFile("alreRex", ".png");
		// Files are removed when the JVM exits, so repeated runs leave no PNGs behind.
		file.deleteOnExit();
		ImageIO.write(img, "png", file);
		return file;
	}

	private static PanelCanvas sharpenedCanvas() throws Exception
	{
		PanelCanvas canvas = new PanelCanvas();
		canvas.loadImage(pngFile(stepImage()));
		canvas.unsharpMask();
		canvas.setDrawOrig(false);
		return canvas;
	}

	private static BufferedImage paint(PanelCanvas canvas)
	{
		BufferedImage out = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		// Gives the component the same 16x16 size as the target image before it paints into it.
		canvas.setSize(16, 16);
		canvas.paint(out.createGraphics());
		return out;
	}

	private static int blue(BufferedImage img, int x, int y)
	{
		return img.getRGB(x, y) & 0xFF;
	}

	private static AbstractButton button(Container panel, String text)
	{
		for (Component c : panel.getComponents())
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		// A test fails here if no direct child of the panel is a button with exactly this text.
		throw new AssertionError("chybí tlačítko " + text);
	}

	// runs the action, closes the message dialog that it opens and returns its text (null if none opened)
	private static Object dialogMessage(Runnable action)
	{
		Object[] message = {null};
		// The timer repeats every 100 ms while the action runs, so a modal dialog that blocks the
		// action is read and disposed, letting run() return.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
				{
					// Assumes the dialog's first content component is the JOptionPane holding the
					// message.
					message[0] = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					w.dispose();
				}
		});
		closer.start();
		action.run();
		closer.stop();
		return message[0];
	}

	@Test
	public void startSharpenAndSwitchView() throws Exception
	{
		AlreRex frame = new AlreRex();
		try
		{
			BorderLayout layout = (BorderLayout) frame.getContentPane().getLayout();
			PanelCanvas canvas = (PanelCanvas) layout.getLayoutComponent(BorderLayout.CENTER);
			JPanel tools = (JPanel) layout.getLayoutComponent(BorderLayout.WEST);
			assertEquals("Trochu pokročilé kreslení", frame.getTitle());

			canvas.loadImage(pngFile(stepImage()));
			button(tools, "Doostřit").doClick();
			button(tools, "Doostřený obrázek").doClick();
			// With the sharpened view, the border pixel is 60 / 0.6 = 100.
			assertEquals(100, blue(paint(canvas), 0, 0));

			button(tools, "Původní obrázek").doClick();
			// The original view shows the unchanged level 60 at the same pixel.
			assertEquals(60, blue(paint(canvas), 0, 0));
		}
		finally
		{
			// Disposing in finally releases the window even when an assertion fails.
			frame.dispose();
		}
	}

	@Test
	public void loadImageShowsItsPixels() throws Exception
	{
		BufferedImage img = stepImage();
		PanelCanvas canvas = new PanelCanvas();
		canvas.loadImage(pngFile(img));

		BufferedImage shown = paint(canvas);
		for (int y = 0; y < 16; y++)
		for (int x = 0; x < 16; x++)
			assertEquals(img.getRGB(x, y), shown.getRGB(x, y));

		File text = File.createTempFile("alreRex", ".txt");
		text.deleteOnExit();
		Files.writeString(text.toPath(), "není obrázek");
		// A text file cannot be decoded as an image, so loadImage reports failure through a dialog
		// instead of throwing.
		assertEquals("Načtení obrázku se nezdařilo.", dialogMessage(() -> canvas.loadImage(text)));
	}

	@Test
	public void unsharpMaskKeepsFlatAreasAndOvershootsEdge() throws Exception
	{
		BufferedImage out = paint(sharpenedCanvas());

		// flat interior: the blur equals the pixel, (v - 0.4 v) / (1 - 0.4) = v
		assertEquals(60, blue(out, 4, 8));
		assertEquals(180, blue(out, 11, 8));
		// either side of the edge
		assertTrue(blue(out, 7, 8) < 60);
		assertTrue(blue(out, 8, 8) > 180);
		// unhandled border: the blur stays 0, so v / (1 - 0.4), saturated at 255
		assertEquals(100, blue(out, 0, 0));
		assertEquals(100, blue(out, 4, 15));
		assertEquals(255, blue(out, 15, 8));
		assertEquals(255, blue(out, 11, 1));
	}

	@Test
	public void saveImageWritesSharpenedJpeg() throws Exception
	{
		PanelCanvas canvas = sharpenedCanvas();
		BufferedImage sharpened = paint(canvas);

		File file = File.createTempFile("alreRex", ".jpg");
		file.deleteOnExit();
		canvas.saveImage(file);

		byte[] bytes = Files.readAllBytes(file.toPath());
		// A JPEG file starts with the start-of-image marker 0xFF 0xD8.
		assertEquals(0xFF, bytes[0] & 0xFF);
		assertEquals(0xD8, bytes[1] & 0xFF);
		BufferedImage saved = ImageIO.read(file);
		assertEquals(16, saved.getWidth());
		assertEquals(16, saved.getHeight());
		long diff = 0;
		for (int y = 0; y < 16; y++)
		for (int x = 0; x < 16; x++)
			diff += Math.abs(blue(saved, x, y) - blue(sharpened, x, y));
		// JPEG is lossy, so the check uses a summed tolerance rather than exact equality.
		assertTrue(diff < 8 * 256); // mean error under 8 levels

		// a newly opened image is not sharpened yet: nothing is written, the error is shown
		canvas.loadImage(pngFile(stepImage()));
		File second = File.createTempFile("alreRex", ".jpg");
		second.deleteOnExit();
		assertEquals("Uložení obrázku se nezdařilo.", dialogMessage(() -> canvas.saveImage(second)));
		// createTempFile leaves the file empty, so zero length shows that saveImage wrote nothing.
		assertEquals(0, second.length());
	}
}
