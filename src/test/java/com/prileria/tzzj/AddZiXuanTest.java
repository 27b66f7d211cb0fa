/*
 * Opens the item screen from the first watchlist row and follows its add button to ADDHQDefault.
 * It then checks the nine category tabs and that clicking a grid cell adds or removes that name in
 * the "hqdef" string set of the "defaulthq" preferences. ADDHQDefault returns result 200, and
 * HQItemActivity also ends with 200 after it receives that result.
 */
package com.prileria.tzzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prileria.tzzj.activity.ADDHQDefault;
import com.prileria.tzzj.activity.HQItemActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddZiXuanTest {

	@Test
	public void editSelectionFromItemScreen() {
		HQItemActivity item = Robolectric.buildActivity(HQItemActivity.class, ItemScreenTest.openRow(false, 0)).setup().get();
		item.findViewById(R.id.hq_add).performClick();
		ShadowActivity.IntentForResult r = shadowOf(item).getNextStartedActivityForResult();
		// The request code is compared without masking here, unlike row taps from MainActivity.
		assertEquals(200, r.requestCode);
		assertEquals(ADDHQDefault.class.getName(), r.intent.getComponent().getClassName());
		ADDHQDefault add = Robolectric.buildActivity(ADDHQDefault.class, r.intent).setup().get();
		RadioGroup nav = (RadioGroup) add.findViewById(R.id.hq_nav_content);
		// Nine tabs, one per category in HQTitleUtil, with 全球外汇 first and 伦敦金属 last.
		assertEquals(9, nav.getChildCount());
		assertEquals("全球外汇", ((RadioButton) nav.getChildAt(0)).getText().toString());
		assertEquals("伦敦金属", ((RadioButton) nav.getChildAt(8)).getText().toString());
		// first page 全球外汇: 欧元美元 is among the default 自选 items, 英镑美元 is not
		GridView grid = (GridView) add.findViewById(R.id.item_gv);
		CheckBox eur = cell(grid, "欧元美元"), gbp = cell(grid, "英镑美元");
		assertTrue(eur.isChecked());
		assertFalse(gbp.isChecked());
		SharedPreferences prefs = add.getSharedPreferences("defaulthq", 0);
		gbp.performClick();
		// The five default names plus 英镑美元 make six; a second click removes 英镑美元 and leaves five.
		Set<String> set = prefs.getStringSet("hqdef", null);
		assertTrue(set.contains("英镑美元") && set.contains("欧元美元") && set.size() == 6);
		gbp.performClick();
		set = prefs.getStringSet("hqdef", null);
		assertTrue(!set.contains("英镑美元") && set.size() == 5);
		add.findViewById(R.id.adddef_return).performClick();
		assertEquals(200, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		shadowOf(item).receiveResult(r.intent, 200, new Intent());
		assertEquals(200, shadowOf(item).getResultCode());
	}

	/**
	 * Returns the check box among the grid's laid-out children whose label equals name, and fails
	 * the test if there is none. contentEquals compares against any CharSequence label, such as a
	 * Spannable.
	 */
	static CheckBox cell(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			CheckBox cb = (CheckBox) grid.getChildAt(i);
			if (name.contentEquals(cb.getText())) {
				return cb;
			}
		}
		throw new AssertionError("no cell " + name);
	}
}
