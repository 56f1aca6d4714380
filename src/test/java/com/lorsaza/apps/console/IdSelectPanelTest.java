package com.lorsaza.apps.console;

import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The id chooser of the list, protocol and add-on group properties dialogs, checked with isValidId as their OK
 * action checks it.
 */
public class IdSelectPanelTest {

    /**
     * With no free id offered and nothing typed, there is no id: it is not valid.
     */
    @Test
    public void noIdOfferedAndNoneTypedIsNotValid() {
        IdSelectPanel panel = new IdSelectPanel();
        // An empty list offers no free id, so with nothing typed the panel has no id to accept.
        panel.setIndexedObjects(new ArrayList());
        assertFalse(panel.isValidId());
    }
}
