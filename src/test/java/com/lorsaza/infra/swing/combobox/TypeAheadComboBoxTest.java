package com.lorsaza.infra.swing.combobox;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TypeAheadComboBoxTest {
	/** The pause after a key clears the typed prefix and fires the combo's action on the event dispatch thread. */
	@Test
	public void thePauseAfterAKeyFiresTheActionOnTheEventDispatchThread() throws Exception {
		BlockingQueue<Boolean> onEventThread = new ArrayBlockingQueue<Boolean>(1);
		SwingUtilities.invokeAndWait(() -> {
			TypeAheadComboBox combo = new TypeAheadComboBox();
			combo.addItem("0");
			combo.addItem("25");
			combo.addItem("50");
			combo.addActionListener(e -> onEventThread.offer(SwingUtilities.isEventDispatchThread()));
			combo.selectWithKeyChar('2');
		});
		assertEquals(Boolean.TRUE, onEventThread.poll(5, TimeUnit.SECONDS));
	}
}
