/*
 * Caption strip that shows a text label and a small icon, colored from the running Eclipse
 * workbench's current theme. The constructor lays out the text in the center and the icon in a
 * fixed 24x17 slot on the east side, with "Rules" as the text until setText replaces it. The
 * boolean constructor first runs that setup, then may add a one-pixel top line in the theme's
 * border color. Each color is read from the theme's ColorRegistry as an SWT RGB and converted to
 * an AWT Color.
 */
package com.lorsaza.apps.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

public class ClientCaptionPanel extends BasePanel {

	/**
	 * UIManager key whose font is reused for the caption text.
	 */
	private static final String FONT_NAME = "TitledBorder.font";
	
	/**
	 * The theme keys are built by appending element names to this workbench prefix.
	 */
	private static final String COLOR_PREFIX = "org.eclipse.ui.workbench.";
	private static final String COLOR_NAME_BG  = COLOR_PREFIX + "ACTIVE_TAB_BG_END";
	private static final String COLOR_NAME_BORDER = COLOR_PREFIX + "ACTIVE_NOFOCUS_TAB_BG_START";
	private static final String COLOR_NAME_FG = COLOR_PREFIX + "ACTIVE_TAB_TEXT_COLOR";

	private JLabel imageLabel = new JLabel();
	private JLabel textLabel = new JLabel();
	
	public ClientCaptionPanel() {
		
		createContent();
	}
	
	public ClientCaptionPanel(boolean hasTopBorder) {
		this();
		
		// A matte border with insets 1, 0, 0, 0 draws only a one-pixel line along the top edge.
		if ( hasTopBorder) {
			setBorder(
					BorderFactory.createMatteBorder( 1, 0, 0, 0, 
							getWorkbenchThemeColor( COLOR_NAME_BORDER)));
		}
	}
	
	public Icon getIcon(){
		return imageLabel.getIcon();
	}

	public String getText(){
		return textLabel.getText();
	}
	
	public void setIcon(Icon icon){
		imageLabel.setIcon(icon);
	}

	public void setText(String text){
		textLabel.setText(text);
	}
	
	private void createContent(){

		setLayout( new BorderLayout() );
		
		setBackground( getWorkbenchThemeColor( COLOR_NAME_BG));
		
		textLabel.setFont(UIManager.getFont(FONT_NAME));		
		textLabel.setForeground( getWorkbenchThemeColor( COLOR_NAME_FG));		
		// Five pixels on the left keep the text clear of the panel edge; the other sides get no
		// inset.
		textLabel.setBorder(
				BorderFactory.createEmptyBorder(
						0,  // top
						5,  // left
						0,  // bottom
						0));// right
		textLabel.setText("Rules");
		
		imageLabel.setForeground(SystemColor.activeCaptionText);
		// Setting maximum, minimum and preferred sizes to the same 24x17 keeps the icon slot that
		// size whatever the icon is.
		imageLabel.setMaximumSize(new Dimension(24,17));
		imageLabel.setMinimumSize(new Dimension(24,17));
		imageLabel.setPreferredSize( new Dimension(24,17));
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		imageLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		add(imageLabel, BorderLayout.EAST);
		add( textLabel, BorderLayout.CENTER);
		
	}
	
	/**
	 * The theme is read on every call, so each panel takes the colors of the theme current when it
	 * is built; the SWT RGB channels map directly onto the AWT Color constructor.
	 */
	private Color getWorkbenchThemeColor( String themeElement){
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final ITheme theme = workbench.getThemeManager().getCurrentTheme();
        final ColorRegistry colorRegistry = theme.getColorRegistry();
        RGB rgb = colorRegistry.getRGB(themeElement);
        
        return new Color( rgb.red, rgb.green, rgb.blue);
	}
}
