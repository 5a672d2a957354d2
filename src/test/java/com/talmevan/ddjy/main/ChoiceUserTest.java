/*
 * Robolectric tests of the ChoiceUser person picker, run against the users stored by logging in
 * through StandIn. They check the list order, the search filter, the letter index and the result
 * returned for a tapped person. The second test inserts two extra users with DBUtil before opening
 * the screen, to check where names that start with a digit land.
 */
package com.talmevan.ddjy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.ChoiceUser;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.model.PersonDto;
import com.talmevan.ddjy.model.User;
import com.talmevan.ddjy.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 30: the person picker over the users that the metadata stored. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceUserTest {

	@Test
	public void sortsByFirstLetterSearchesJumpsAndAnswers() {
		StandIn.login(RuntimeEnvironment.getApplication());
		ChoiceUser choice = Robolectric.buildActivity(ChoiceUser.class).setup().get();
		ListView list = (ListView) choice.findViewById(R.id.school_friend_member);
		// Five stored users, listed in order of their first letter.
		assertEquals("[陈明, 李娜, 王芳, 张伟, 赵磊]", names(list).toString());

		EditText search = (EditText) choice.findViewById(R.id.school_friend_member_search_input);
		// A single Latin letter matches both Z names, so the search also matches on the first
		// letter, not only on the name text.
		search.setText("z");
		assertEquals("[张伟, 赵磊]", names(list).toString());
		search.setText("王");
		assertEquals("[王芳]", names(list).toString());
		// Clearing the search restores the full list for the index and the tap below.
		search.setText("");

		ViewGroup index = (ViewGroup) choice.findViewById(R.id.school_friend_sidrbar);
		// The child index is the letter's position in the index string, with '#' at 0. That puts W
		// at 23.
		index.getChildAt("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('W')).performClick();
		TextView shown = (TextView) choice.findViewById(R.id.school_friend_dialog);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals("W", shown.getText().toString());

		// Position 3 in the unfiltered order is 张伟.
		list.performItemClick(null, 3, 0);
		assertTrue(choice.isFinishing());
		// A pick finishes the screen with result code 200 and the person's id, employee id and
		// name as extras.
		assertEquals(200, shadowOf(choice).getResultCode());
		assertEquals(1, shadowOf(choice).getResultIntent().getIntExtra("userid", 0));
		assertEquals("E0001", shadowOf(choice).getResultIntent().getStringExtra("employeeid"));
		assertEquals("张伟", shadowOf(choice).getResultIntent().getStringExtra("employeename"));
	}

	@Test
	public void namesUnderHashKeepTheirOrder() {
		StandIn.login(RuntimeEnvironment.getApplication());
		// Two users whose names begin with a digit get their sort letter from
		// StringUtil.getFirstLetter before being stored.
		for (int i = 1; i <= 2; i++) {
			User user = new User(90 + i, "E009" + i, i + "号线班长", 1);
			user.setSortletter(StringUtil.getFirstLetter(user.getEmployeename()));
			DBUtil.insertUser(RuntimeEnvironment.getApplication(), user);
		}
		ChoiceUser choice = Robolectric.buildActivity(ChoiceUser.class).setup().get();
		// Both digit names come before the letter A and keep their insertion order, 1 before 2.
		assertEquals("[1号线班长, 2号线班长, 陈明, 李娜, 王芳, 张伟, 赵磊]",
				names((ListView) choice.findViewById(R.id.school_friend_member)).toString());
	}

	/**
	 * Reads names straight from the adapter, so it reflects any filter currently applied.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((PersonDto) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
