package com.talmevan.ddjy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.model.PersonDto;
import com.talmevan.ddjy.model.User;
import com.talmevan.ddjy.view.assign.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a person from the cached users, sorted by the first letter of their names. The search box
 * narrows the list to names containing the text or starting with that letter; the letter index
 * jumps to the first person of a letter. A tap answers the caller with result code 200 and the
 * extras "userid" (int), "employeeid" and "employeename".
 */
public class ChoiceUser extends Activity {
	// The index runs in PinyinComparator's order, which puts "#" before the letters.
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	EditText school_friend_member_search_input;
	ListView school_friend_member;
	TextView school_friend_dialog;
	LinearLayout school_friend_sidrbar;
	// allperson holds every user sorted; showperson the ones the search leaves.
	List<PersonDto> allperson = new ArrayList<PersonDto>();
	List<PersonDto> showperson = new ArrayList<PersonDto>();
	Adapter adapter = new Adapter();

	/**
	 * Hides the letter bubble; choiceletter posts it and removes any pending run on the next tap.
	 */
	Runnable hidedialog = new Runnable() {
		@Override
		public void run() {
			school_friend_dialog.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assignman);
		List<User> alluser = DBUtil.getUserList(this);
		for (User user : alluser) {
			allperson.add(new PersonDto(user.getUserid(), user.getEmployeeid(), user.getEmployeename(), user.getSortletter()));
		}
		// Sorting before the copy gives showperson the same order, so each letter's first row is
		// found by getPositionForLetter and gets the header.
		Collections.sort(allperson, new PinyinComparator());
		showperson.addAll(allperson);
		initview();
	}

	private void initview() {
		school_friend_member_search_input = (EditText) findViewById(R.id.school_friend_member_search_input);
		school_friend_member = (ListView) findViewById(R.id.school_friend_member);
		school_friend_dialog = (TextView) findViewById(R.id.school_friend_dialog);
		school_friend_sidrbar = (LinearLayout) findViewById(R.id.school_friend_sidrbar);

		school_friend_member.setAdapter(adapter);
		school_friend_member.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes showperson, not allperson, because the adapter shows the
				// filtered list.
				PersonDto person = showperson.get(position);
				Intent intent = new Intent();
				intent.putExtra("userid", person.getUserid());
				intent.putExtra("employeeid", person.getEmployeeid());
				intent.putExtra("employeename", person.getName());
				// The result code is 200, not RESULT_OK, so a caller must test for 200.
				setResult(200, intent);
				finish();
			}
		});

		school_friend_member_search_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so text of spaces alone shows the whole list.
				filter(s.toString().trim());
			}
		});

		for (int i = 0; i < LETTERS.length(); i++) {
			final String letter = LETTERS.substring(i, i + 1);
			TextView letterview = new TextView(this);
			letterview.setText(letter);
			letterview.setGravity(Gravity.CENTER);
			letterview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			letterview.setTextColor(getResources().getColor(R.color.sec_text));
			letterview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choiceletter(letter);
				}
			});
			// Height 0 with weight 1 shares the sidebar's height evenly among the 27 entries.
			school_friend_sidrbar.addView(letterview, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/** Keeps the people whose name contains the text or whose letter is the text; "" keeps all. */
	private void filter(String text) {
		showperson.clear();
		for (PersonDto person : allperson) {
			// A one-letter search also matches the sort letter, ignoring case: "a" keeps everyone
			// under "A" even without an "a" in the name.
			if (text.length() == 0 || person.getName().contains(text)
					|| person.getSortLetters().equalsIgnoreCase(text)) {
				showperson.add(person);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Shows the letter for a moment and scrolls to its first person, if the list has one. */
	private void choiceletter(String letter) {
		school_friend_dialog.setText(letter);
		school_friend_dialog.setVisibility(View.VISIBLE);
		// Removing the pending hide restarts the 800 ms, so quick taps keep the bubble up until
		// 800 ms after the last one.
		school_friend_dialog.removeCallbacks(hidedialog);
		school_friend_dialog.postDelayed(hidedialog, 800);
		int position = getPositionForLetter(letter);
		// -1 when no shown person has the letter, for example after a search; the list then stays
		// where it is.
		if (position != -1) {
			school_friend_member.setSelection(position);
		}
	}

	/** The first position of the shown list with this letter, or -1. */
	private int getPositionForLetter(String letter) {
		for (int i = 0; i < showperson.size(); i++) {
			// Exact, case-sensitive match against the upper-case index letters, so sort letters in
			// lower case are never found.
			if (showperson.get(i).getSortLetters().equals(letter)) {
				return i;
			}
		}
		return -1;
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showperson.size();
		}

		@Override
		public Object getItem(int position) {
			return showperson.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(ChoiceUser.this).inflate(R.layout.items_person_list, null);
				viewholder.catalog = (TextView) convertView.findViewById(R.id.catalog);
				viewholder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			PersonDto person = showperson.get(position);
			// The letter heads only the first person of each letter.
			if (position == getPositionForLetter(person.getSortLetters())) {
				viewholder.catalog.setText(person.getSortLetters());
				viewholder.catalog.setVisibility(View.VISIBLE);
			} else {
				viewholder.catalog.setVisibility(View.GONE);
			}
			viewholder.title.setText(person.getName());
			return convertView;
		}

		class ViewHolder {
			TextView catalog;
			TextView title;
		}
	}
}
