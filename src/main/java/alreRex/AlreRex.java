/*
 * Builds the main window, with a tool column on the left and a PanelCanvas filling the rest. Two
 * inner listeners pass user input to the canvas: one switches which image it draws, and the other
 * opens file dialogs and asks it to load, sharpen or save. The canvas holds all image state, so
 * this frame keeps only widget references.
 */
package alreRex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlreRex extends JFrame
{
	private JPanel contentPane;
	
	
	private JPanel panelTools;
	private PanelCanvas panelCanvas;
	
	private JRadioButton radioOrig;
	private JRadioButton radioUnsharp;
	private ButtonGroup radioGroupImage;
	
	private JLabel labelNote;
	
	private JButton buttonCrosses;
	private JButton buttonLoad;
	private JButton buttonSharpen;
	private JButton buttonSave;

	
	public static void main(String[] args)
	{
		(new AlreRex()).setVisible(true);	
	}
	
	
	public AlreRex()
	{
		
		setTitle("Trochu pokročilé kreslení");
		setSize(800, 600);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		
		contentPane = new JPanel(new BorderLayout());
		setContentPane(contentPane);
		
		
		panelTools = new JPanel();
		panelTools.setLayout(new BoxLayout(panelTools, BoxLayout.PAGE_AXIS));
		// BorderLayout.WEST uses only the preferred width of 200 pixels and stretches the column
		// to the full frame height.
		panelTools.setPreferredSize(new Dimension(200, 200));
		
		// Only the sharpened-image button gets the listener, because the group deselects it
		// whenever the original is picked, and that still fires its change event.
		RadioChangeListener rchl = new RadioChangeListener();
		radioOrig = new JRadioButton("Původní obrázek", true);
		radioUnsharp = new JRadioButton("Doostřený obrázek");
		radioUnsharp.addChangeListener(rchl);
		radioGroupImage = new ButtonGroup();
		radioGroupImage.add(radioOrig);
		radioGroupImage.add(radioUnsharp);
	
		labelNote = new JLabel("<html>Okraje obrazu jsem neřešil.</html>");
		
		// One listener instance serves all three buttons, so load and save share one file chooser,
		// and saving opens in the folder last used for loading.
		ButtonActionListener bal = new ButtonActionListener();
		buttonLoad = new JButton("Otevři obrázek...");
		buttonLoad.addActionListener(bal);
		buttonSharpen = new JButton("Doostřit");
		buttonSharpen.addActionListener(bal);
		buttonSave = new JButton("Ulož obrázek (JPEG)...");
		buttonSave.addActionListener(bal);
		
		panelTools.add(radioOrig);
		panelTools.add(radioUnsharp);
		panelTools.add(labelNote);
		panelTools.add(buttonLoad);
		panelTools.add(buttonSharpen);
		panelTools.add(buttonSave);
		
		panelCanvas = new PanelCanvas();
		

		contentPane.add(panelTools, BorderLayout.WEST);
		contentPane.add(panelCanvas, BorderLayout.CENTER);
	}
	

	/**
	 * ChangeListener also fires on arming, pressing and rollover, so the handler re-reads
	 * isSelected each time, and repeated events with the same state only cause another repaint.
	 */
	private class RadioChangeListener implements ChangeListener
	{
		@Override
		public void stateChanged(ChangeEvent e)
		{
			Object source = e.getSource();
			if (source == radioUnsharp)
				panelCanvas.setDrawOrig(!radioUnsharp.isSelected());
		}		
	}
	
	
	private class ButtonActionListener implements ActionListener
	{	
		
		private JFileChooser fileChooser = new JFileChooser();
		
				
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if (source == buttonLoad)
			{
				// The dialog is modal over the frame, and cancelling leaves the canvas untouched.
				int result = fileChooser.showOpenDialog(AlreRex.this);
				if (result == JFileChooser.APPROVE_OPTION)
					panelCanvas.loadImage(fileChooser.getSelectedFile());		
			}
			else if (source == buttonSharpen)
			{
				// The result is drawn only while the sharpened-image radio button is selected.
				panelCanvas.unsharpMask();
			}
			else if (source == buttonSave)
			{
				int result = fileChooser.showSaveDialog(AlreRex.this);
				if (result == JFileChooser.APPROVE_OPTION)
					panelCanvas.saveImage(fileChooser.getSelectedFile());		
			}
		}
	}
}
