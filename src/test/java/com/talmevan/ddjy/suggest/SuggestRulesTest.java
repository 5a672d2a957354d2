/*
 * Checks the limits the suggestion screens keep, each on a built activity rather than through a
 * full job. Permissions are swapped with ContextUtil before a screen is built, because the add
 * button's visibility is decided at setup. Loss of network is switched with network. A late reply
 * is staged with a loopback ServerSocket that takes the staff rank's request and closes it only
 * after the fragment's activity is destroyed. The paging checks rest on a page of 15 rows.
 */
package com.talmevan.ddjy.suggest;

import static com.talmevan.ddjy.StandIn.*;
import static com.talmevan.ddjy.suggest.Suggestions.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Add_Suggest;
import com.talmevan.ddjy.activity.Home_Suggest;
import com.talmevan.ddjy.activity.SuggestDetail;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.fragment.Home_Suggest_StackRank;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Kaizen;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.ContextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules the suggestion jobs rest on: blank comments, the add screen's checks and draft, paging,
 * and the lists with no network or a reply that comes late.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestRulesTest {

	@Before
	public void setUp() {
		// Each test starts logged in; addButtonOnlyWithCreatePermission then narrows the
		// permissions itself.
		StandIn.loginWithPermissions(app());
	}

	/** The add button shows only to a user with Kaizen_Create_Item. */
	@Test
	public void addButtonOnlyWithCreatePermission() {
		// With only a 5S permission, the add button must stay hidden.
		ContextUtil.setallpermissionname(Arrays.asList(Constant.FiveS_Create_Item));
		Home_Suggest without = Robolectric.buildActivity(Home_Suggest.class).setup().get();
		assertEquals(View.GONE, without.findViewById(R.id.home_suggest_add).getVisibility());
		// Kaizen_Create_Item on its own is enough to show the button.
		ContextUtil.setallpermissionname(Arrays.asList(Constant.Kaizen_Create_Item));
		Home_Suggest with = Robolectric.buildActivity(Home_Suggest.class).setup().get();
		assertEquals(View.VISIBLE, with.findViewById(R.id.home_suggest_add).getVisibility());
	}

	/** A blank comment is refused on the list and on the detail, and the popup stays open. */
	@Test
	public void blankCommentIsRefused() {
		String description = unique("空评论");
		int id = create(description, PRESS);
		Home_Suggest tab = openTab();
		StandIn.waitFor(() -> row(tab, description) >= 0);
		rowView(tab, description).findViewById(R.id.home_suggest_stackrank_item_tocommentlayout).performClick();
		// A comment of spaces only counts as blank, so the text is trimmed before the check.
		comment("   ");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		// The popup stays open, so the user can type again.
		assertTrue(popup().isShowing());

		// Clears the first toast, so the detail's check cannot pass on it.
		ShadowToast.reset();
		// Opens the detail directly by KaizenId, since it needs nothing else from the list.
		SuggestDetail d = Robolectric.buildActivity(SuggestDetail.class,
				new Intent(app(), SuggestDetail.class).putExtra("KaizenId", id)).setup().get();
		d.findViewById(R.id.suggestdetail_comment_layout).performClick();
		comment("");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(popup().isShowing());
		// Neither refused comment reached the server.
		assertEquals(0, detail(id).getCommentCount());
	}

	/** Submitting needs the before photo first, then a description that is not blank. */
	@Test
	public void addNeedsBeforePhotoAndDescription() {
		Add_Suggest add = Robolectric.buildActivity(Add_Suggest.class).setup().get();
		((EditText) add.findViewById(R.id.add_suggest_desc)).setText("没有照片");
		// With a description but no photo, the photo check fails first.
		add.findViewById(R.id.add_suggest_submit).performClick();
		assertEquals("请添加改善前图片", ShadowToast.getTextOfLatestToast());
		takePhoto(add, R.id.add_suggest_img, true, 0xffe53935, 64, 48);
		((EditText) add.findViewById(R.id.add_suggest_desc)).setText("  ");
		add.findViewById(R.id.add_suggest_submit).performClick();
		assertEquals("请输入改善描述", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	/** Back keeps the draft (photo, text, area) for the next visit; a successful submit clears it. */
	@Test
	public void draftIsKeptOnBackAndClearedBySubmit() {
		String description = unique("草稿");
		Add_Suggest add = Robolectric.buildActivity(Add_Suggest.class).setup().get();
		// addimg is the before slot; false takes this photo from the gallery.
		takePhoto(add, R.id.add_suggest_addimg, false, 0xff43a047, 48, 64);
		((EditText) add.findViewById(R.id.add_suggest_desc)).setText(description);
		((EditText) add.findViewById(R.id.add_suggest_comment)).setText("备注草稿");
		pick(add, R.id.add_suggest_areaspinner, R.id.popupwindow_addsuggest_listview, "焊接车间");
		// Back finishes the screen but keeps the draft.
		add.onBackPressed();
		assertTrue(add.isFinishing());

		// A new Add_Suggest with no intent brings back the text, the remark, the area and the
		// photo.
		Add_Suggest again = Robolectric.buildActivity(Add_Suggest.class).setup().get();
		assertEquals(description, text(again, R.id.add_suggest_desc));
		assertEquals("备注草稿", text(again, R.id.add_suggest_comment));
		assertEquals("焊接车间", text(again, R.id.add_suggest_areaspinner));
		// The add-photo view is hidden and the taken-photo view is shown, which means the draft
		// photo came back.
		assertEquals(View.GONE, again.findViewById(R.id.add_suggest_addimg).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.add_suggest_added).getVisibility());
		// Submitting at once sends the restored draft as it stands.
		again.findViewById(R.id.add_suggest_submit).performClick();
		StandIn.waitFor(again::isFinishing);
		assertEquals(WELD, detail(find(description).getId()).getWorkCenterId());

		// After a submit, the next visit starts empty.
		Add_Suggest blank = Robolectric.buildActivity(Add_Suggest.class).setup().get();
		assertEquals("", text(blank, R.id.add_suggest_desc));
		assertEquals(View.VISIBLE, blank.findViewById(R.id.add_suggest_addimg).getVisibility());
	}

	/** A full page offers load more, which appends the next page; a new filter starts at page 0 again. */
	@Test
	public void loadMoreAppendsNextPageAndFilterStartsOver() {
		// 16 is one more than a page of 15, so a second page exists.
		for (int i = 0; i < 16; i++) {
			create(unique("分页"), PRESS);
		}
		Home_Suggest tab = openTab();
		BaseAdapter a = adapter(tab, LIST);
		StandIn.waitFor(() -> a.getCount() == 15);
		// The footer shows because the first page was full.
		View more = tab.findViewById(LIST).findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		StandIn.waitFor(() -> a.getCount() > 15);
		// Ids must be distinct across both pages, so appending repeats no row.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < a.getCount(); i++) {
			assertTrue("shown twice", ids.add(((Kaizen) a.getItem(i)).getId()));
		}
		// A new filter reloads from page 0, so the count falls back to one page rather than
		// growing.
		pick(tab, R.id.home_suggest_list_status, R.id.popupwindow1_4_listview, "已创建");
		StandIn.waitFor(() -> a.getCount() == 15);
	}

	/** Offline, load more stops at once; back online, it loads the page that could not be had. */
	@Test
	@SuppressWarnings("unchecked")
	public void loadMoreOfflineStopsAndLaterLoadsThatPage() {
		// 31 rows make the second page full, so its first row can be compared.
		for (int i = 0; i < 31; i++) {
			create(unique("离线"), PRESS);
		}
		Home_Suggest tab = openTab();
		BaseAdapter a = adapter(tab, LIST);
		StandIn.waitFor(() -> a.getCount() == 15);
		View more = tab.findViewById(LIST).findViewById(R.id.xlistview_footer_content);
		network(false);
		more.performClick();
		// The toast is checked with no wait, because offline the load more gives up before sending
		// any request.
		assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
		network(true);
		more.performClick();
		StandIn.waitFor(() -> a.getCount() > 15);
		// Fetches page 1, the second page, of 15 rows directly, under the list's own filters.
		List<Kaizen> page1 = (List<Kaizen>) HttpUtil.GetKaizenList(app(), PRESS, AppUtil.getDepartmentId(app()), month(), 0, 1, 15).get("KaizenList");
		// Position 15 is the first row of the second page; a matching id shows that the offline
		// tap did not advance the page.
		assertEquals(page1.get(0).getId(), ((Kaizen) a.getItem(15)).getId());
	}

	/** Offline, a pull on either rank says so and its header closes again. */
	@Test
	public void ranksPullOfflineClose() {
		Home_Suggest tab = openTab();
		// Each pair holds a tab id and a list id, for the staff rank and for the department rank.
		int[][] ranks = {{R.id.home_suggest_stackrank_layout, R.id.home_suggest_stackrank_xlistview},
				{R.id.home_suggest_deprank_layout, R.id.home_suggest_deprank_xlistview}};
		for (int[] r : ranks) {
			tab.findViewById(r[0]).performClick();
			ListView rank = tab.findViewById(r[1]);
			StandIn.waitFor(() -> adapter(tab, r[1]).getCount() > 0);
			network(false);
			// pull drags the list's header down as a refresh.
			pull(rank);
			assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
			// Position 0 of the wrapping adapter is the header; a height of 0 means it closed.
			View header = rank.getAdapter().getView(0, null, rank);
			assertEquals(0, header.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
			// Goes back online for the next rank and for later tests.
			network(true);
		}
	}

	/** The staff rank left while its request waits on the server: the reply is still handled. */
	@Test
	public void staffRankLeftDuringItsRequest() throws Exception {
		// Port 0 takes any free port on loopback; nothing answers unless the test writes back.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// accept gives up after 20 seconds, so a request that is never sent fails the test
			// instead of hanging it.
			server.setSoTimeout(20000);
			AppUtil.saveHostAddress(app(), "http://127.0.0.1:" + server.getLocalPort());
			ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
			page.get().getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new Home_Suggest_StackRank()).commit();
			// Runs the commit now, so the fragment sends its request before accept.
			page.get().getSupportFragmentManager().executePendingTransactions();
			Socket request = server.accept();
			// The activity is torn down while its request is still open.
			page.pause().stop().destroy();
			// Closing the socket with no reply makes the request fail after its screen is gone.
			request.close();
		}
		// The failure toast still shows, so the late reply is handled even without the fragment.
		StandIn.waitFor(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
