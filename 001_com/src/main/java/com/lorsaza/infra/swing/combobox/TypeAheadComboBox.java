package com.lorsaza.infra.swing.combobox;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Standard JComboBox provides type ahead keyboard access (probably this comes
 * from WindowsL&F) to the selection of an item. The type ahead behaviour is
 * such that each key press is matched independent of the previous key press or
 * the timing interval between the key strokes.
 * <p>
 * 
 * This may not be the right behaviour in all places. For e.g. the Dual
 * Socket type of a 7337 card chooses between three percentage values viz
 * "0","25"& "50". If this is backed by a JComboBox, then pressing '5' twice in
 * quick succession would result in the selection jumping to "50" instead of
 * changing to "25". This sort of behaviour would be confusing to the user.
 * <p>
 * The intention behind this class is to reset the Look-n-Feel provided type
 * ahead mechanism by waiting for a timer delay before clearing the accumulated
 * keys.
 */
public class TypeAheadComboBox extends JComboBox {
	/**
	 * Keys typed within this many milliseconds of each other build one search prefix; a longer
	 * pause starts a new search.
	 */
	private static final int CLEAR_SEARCH_TIMER_DELAY_MILLIS = 1000;

	/**
	 * Replaced on every key press, because a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer clearSearchTimer = new Timer();

	private String searchStr = "";

	/**
	 * Set only while the model selection is being changed for a partial match, so that
	 * fireActionEvent stays silent during it.
	 */
	private boolean typeAhead = false;

	@Override
	public void hidePopup() {
		searchStr = "";
		super.hidePopup();
	}

	/**
	 * In order to support the type ahead that starts when the popup is not
	 * shown, the default behavior for the combo box is to allow the selection
	 * to be changed without regard to timing condition. This is perhaps Windows
	 * L&F specific behavior.
	 * <p>
	 * Our aim is to be able to yield the selection in a timed fashion by
	 * clearing the accumulated keys.
	 * 
	 * @see javax.swing.JComboBox#selectWithKeyChar(char)
	 * @param keyChar
	 *            - the typed key, appended to the accumulated search string
	 */
	@Override
	public boolean selectWithKeyChar(char keyChar) {
		// Stops a pending clear, so this key extends the prefix instead of racing with a reset.
		cancelClearSearch();

		int keyCode = (int) keyChar;
		if (keyCode == KeyEvent.CHAR_UNDEFINED) {
			return false;
		}

		// Matching ignores case: for example, "A" then "b" gives the prefix "ab", which matches
		// "About".
		searchStr = searchStr + Character.toLowerCase(keyChar);
		ComboBoxModel model = getModel();
		int size = model.getSize();

		boolean found = false;
		for (int i = 0; i < size; i++) {
			String str = model.getElementAt(i).toString();
			str = str.toLowerCase();

			// The first item in model order that starts with the prefix wins, so with
			// "0","25","50" typing "5" selects "50".
			if (str.startsWith(searchStr)) {
				// An exact match goes through setSelectedIndex and fires the action; a partial
				// match only moves the model selection, with no action event.
				if (str.equals(searchStr)) {
					this.setSelectedIndex(i);
				} else {
					typeAhead = true;
					model.setSelectedItem(model.getElementAt(i));
					typeAhead = false;
				}

				found = true;
				break;
			}
		}

		if (!found) {
			Toolkit.getDefaultToolkit().beep();
			// Drops the key that found nothing, so the earlier prefix still holds; searchStr is
			// never empty here because the key was just appended.
			searchStr = searchStr.substring(0, searchStr.length() - 1);
		}

		// this causes the accumulated search key string to be cleared
		// following a delay
		scheduleClearSearch();

		return found;
	}

	private void cancelClearSearch() {
		clearSearchTimer.cancel();
	}

	private void scheduleClearSearch() {
		/*
		 * Unfortunately Timer can't be re-used, once the timertask is run.
		 * Since, we will be scheduling the task repeatedly recreate a 
		 * fresh instance of the timer for this purpose.
		 */
		clearSearchTimer = new Timer();

		// Runs on the timer thread, which hands the clear of the prefix and the action to the event
		// dispatch thread once the delay ends.
		TimerTask clearSearchTimerTask = new TimerTask() {
			@Override
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						searchStr = "";
						fireActionEvent();
					}
				});
			}
		};
		clearSearchTimer.schedule(clearSearchTimerTask,
				CLEAR_SEARCH_TIMER_DELAY_MILLIS);
	}

	@Override
	protected void fireActionEvent() {
		// Suppresses the action event during a partial match; otherwise each one clears the prefix
		// and fires the action.
		if (!typeAhead) {
			searchStr = "";
			super.fireActionEvent();
		}
	}
}
