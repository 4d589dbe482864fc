package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.xbee.ui.editors.providers.IControlHoverContentProvider;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Hover help of the editor: a pop-up that shows, while the mouse rests on a control, the text
 * that an {@link IControlHoverContentProvider} gives for it (simple HTML such as {@code <br>}).
 */
public class XBeeTextHover {

	/**
	 * Returns the creator of the pop-ups that show the hover texts.
	 * 
	 * @return The information control creator.
	 */
	public static IInformationControlCreator getInformationControlCreator() {
		return new IInformationControlCreator() {
			@Override
			public IInformationControl createInformationControl(Shell parent) {
				// This information control renders simple HTML.
				return new DefaultInformationControl(parent);
			}
		};
	}

	/**
	 * Shows the given pop-up with the provider's text while the mouse rests on the control, and
	 * hides it when the mouse leaves the control.
	 * 
	 * @param informationControl The pop-up to show.
	 * @param control The control that shows hover help.
	 * @param provider The provider of the text for the control.
	 */
	public static void addHoverListenerToControl(final IInformationControl informationControl, final Control control,
			final IControlHoverContentProvider provider) {
		control.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
				// The text is asked for on every hover, so a change in the control shows at the
				// next hover.
				String content = provider.getHoverContent(control);
				// Controls without text show no pop-up.
				if (content == null || content.trim().length() == 0)
					return;
				// The information must be set before the size hint is computed. Otherwise the
				// pop-up is sized for the previous text.
				informationControl.setInformation(content);
				Point size = informationControl.computeSizeHint();
				informationControl.setSize(size.x, size.y);
				// Mouse coordinates are relative to the control. The pop-up goes 20 pixels below
				// the pointer, in display coordinates.
				informationControl.setLocation(control.toDisplay(e.x, e.y + 20));
				informationControl.setVisible(true);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				// The pop-up is only hidden, not disposed, so the same control is reused for the
				// next hover.
				informationControl.setVisible(false);
			}
		});
		// Hides the pop-up when the control goes away, since no mouse exit comes then. The pop-up
		// itself is not disposed here; its creator keeps that duty.
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				informationControl.setVisible(false);
			}
		});
	}
}
