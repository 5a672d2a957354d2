/*
 * Robolectric test of MainActivity's bottom bar. The test clicks each entry in turn and checks the
 * current tab of the static mTabHost, the activity behind that tab, and every icon's drawable and
 * label color. Parallel arrays indexed by tab position 0 to 3 hold the entry, icon and label ids,
 * the on and off drawables, and the screen class.
 */
package com.talmevan.ddjy.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.activity.Home_5S;
import com.talmevan.ddjy.activity.Home_Mine;
import com.talmevan.ddjy.activity.Home_Suggest;
import com.talmevan.ddjy.activity.Home_Task;
import com.talmevan.ddjy.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the bottom bar switches the tabs and highlights the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private static final int[] ENTRIES = { R.id.home_5s_layout, R.id.home_suggest_layout, R.id.home_task_layout,
			R.id.home_mine_layout };
	private static final int[] ICONS = { R.id.main_5s_iv, R.id.main_suggest_iv, R.id.main_task_iv, R.id.main_mine_iv };
	private static final int[] LABELS = { R.id.main_5s_tv, R.id.main_suggest_tv, R.id.main_task_tv, R.id.main_mine_tv };
	private static final int[] ON = { R.drawable.icon_menu_5s_on, R.drawable.icon_menu_advice_on,
			R.drawable.icon_menu_task_on, R.drawable.icon_menu_user_on };
	private static final int[] OFF = { R.drawable.icon_menu_5s, R.drawable.icon_menu_advice, R.drawable.icon_menu_task,
			R.drawable.icon_menu_user };
	private static final Class<?>[] SCREENS = { Home_5S.class, Home_Suggest.class, Home_Task.class, Home_Mine.class };

	/**
	 * Checks the chosen tab and its activity class, then checks all four icon and label pairs.
	 * Only the shown one has its on drawable and the top-bar color; the others have the off
	 * drawable and the no-select color.
	 */
	private void assertShown(MainActivity main, int shown) {
		assertEquals(shown, MainActivity.mTabHost.getCurrentTab());
		assertEquals(SCREENS[shown].getName(), shadowOf(shadowOf(MainActivity.mTabHost).getCurrentTabSpec())
				.getContentAsIntent().getComponent().getClassName());
		for (int i = 0; i < 4; i++) {
			ImageView icon = main.findViewById(ICONS[i]);
			assertEquals(i == shown ? ON[i] : OFF[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			int color = main.getResources().getColor(i == shown ? R.color.topbar_bg : R.color.buttom_noselect_col);
			assertEquals(color, ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor());
		}
	}

	@Test
	public void bottomBarSwitchesTabsAndHighlights() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first tab is shown when the activity starts.
		assertShown(main, 0);
		// Descending order makes each click change the tab, and ends on tab 0 after having left
		// it.
		for (int chosen : new int[] { 3, 2, 1, 0 }) {
			main.findViewById(ENTRIES[chosen]).performClick();
			assertShown(main, chosen);
		}
	}
}
