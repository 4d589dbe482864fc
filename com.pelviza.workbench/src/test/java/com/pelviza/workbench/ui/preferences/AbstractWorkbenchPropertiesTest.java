package com.pelviza.workbench.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;

/**
 * The page contract: OK stores the values as Apply does, Restore Defaults
 * reloads the defaults and validates them.
 */
public class AbstractWorkbenchPropertiesTest {

	/** A page that records the calls of the base class. */
	private static class Page extends AbstractWorkbenchProperties {
		String calls = "";
		boolean valid = true;

		protected void initDefaults() { calls += "defaults "; }
		protected void initSavedValues() { calls += "saved "; }
		protected void loadPageValues() { calls += "load "; }
		public boolean checkState() { calls += "check "; return valid; }
		protected void performApply() { calls += "apply "; }
		protected Control createContents(Composite parent) { return null; }
	}

	@Test
	public void okStoresTheValues() {
		Page page = new Page();
		assertTrue(page.performOk());
		assertEquals("apply ", page.calls);
	}

	@Test
	public void defaultsAreLoadedAndChecked() {
		Page page = new Page();
		page.valid = false;
		page.performDefaults();
		assertEquals("defaults load check ", page.calls);
		assertFalse(page.isValid());
	}
}
