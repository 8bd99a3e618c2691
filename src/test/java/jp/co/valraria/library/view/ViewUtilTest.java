/*
 * Checks ViewUtil's annotation-driven binding: fields marked with view ids are copied into the
 * activity's views by show, read back from them by read, and a list of such objects fills a
 * ListView through showList. Profile and Row carry the annotations; the test builds the views by
 * hand with the ids those annotations name, shows a Profile, edits the views, reads them into a
 * new Profile and then checks ValidateUtil's null reports on it.
 */
package jp.co.valraria.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import jp.co.valraria.library.R;
import jp.co.valraria.library.io.FileIOUtil;
import jp.co.valraria.library.other.ValidateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

	public static class Profile {
		@TextResIdAnno(R.id.tv_text)
		private String name;
		/**
		 * With needNumberFormat, show groups the digits (1234567 becomes 1,234,567) and read is
		 * expected to give back 1234567.
		 */
		@TextResIdAnno(value = R.id.showPoint, needNumberFormat = true)
		private String point;
		/**
		 * The field holds 1, 2 or 3 for case1, case2 and case3, so "2" checks the normal button
		 * and a checked large reads back as "3".
		 */
		@RadioResIdAnno(value = R.id.tabsLayout, case1 = R.id.small, case2 = R.id.normal, case3 = R.id.large)
		private String size;
		/**
		 * Holds a file path; show is expected to load the bitmap stored at that path into the
		 * image view.
		 */
		@ImageResIdAnno(R.id.adimage)
		private String icon;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getPoint() { return point; }
		public void setPoint(String point) { this.point = point; }
		public String getSize() { return size; }
		public void setSize(String size) { this.size = size; }
		public String getIcon() { return icon; }
		public void setIcon(String icon) { this.icon = icon; }
	}

	public static class Row {
		@ListResIdAnno(android.R.id.text1)
		private String name;
		@ListResIdAnno(value = android.R.id.text2, needNumberFormat = true)
		private long score;

		Row(String name, long score) { this.name = name; this.score = score; }
		public String getName() { return name; }
		public long getScore() { return score; }
	}

	/**
	 * The id is set before adding, so findViewById finds the view once the root is the content
	 * view.
	 */
	private static <V extends View> V add(LinearLayout root, V view, int id) {
		view.setId(id);
		root.addView(view);
		return view;
	}

	@Test
	public void aDtoIsShownInViewsAndReadBackAndAListIsFilled() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(a);
		EditText name = add(root, new EditText(a), R.id.tv_text);
		TextView point = add(root, new TextView(a), R.id.showPoint);
		RadioGroup size = add(root, new RadioGroup(a), R.id.tabsLayout);
		// The buttons sit inside the RadioGroup, whose checked id is what show sets and read maps
		// back.
		add(size, new RadioButton(a), R.id.small);
		add(size, new RadioButton(a), R.id.normal);
		add(size, new RadioButton(a), R.id.large);
		ImageView icon = add(root, new ImageView(a), R.id.adimage);
		a.setContentView(root);

		Profile p = new Profile();
		p.setName("tama");
		p.setPoint("1234567");
		p.setSize("2");
		p.setIcon(a.getFilesDir() + "/icon.idt");
		// A 16x16 bitmap is written to the icon path first, so reading back a width of 16 proves
		// the file was loaded.
		FileIOUtil.saveBitmap(p.getIcon(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		ViewUtil.show(p, a);
		assertEquals("tama", name.getText().toString());
		assertEquals("1,234,567", point.getText().toString());
		assertEquals(R.id.normal, size.getCheckedRadioButtonId());
		assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		name.setText("kuro");
		size.check(R.id.large);
		Profile back = new Profile();
		// The new Profile is filled only from the views; icon stays null, as the ValidateUtil
		// checks below rely on.
		ViewUtil.read(back, a);
		assertEquals("kuro", back.getName());
		assertEquals("1234567", back.getPoint());
		assertEquals("3", back.getSize());

		// ValidateUtil names the fields left empty.
		assertEquals(Collections.singletonList("icon"), ValidateUtil.getNullList(back, new String[] {"name", "icon"}));
		assertTrue(ValidateUtil.hasNull(back, new String[] {"icon"}));
		assertFalse(ValidateUtil.hasNull(back, new String[] {"name", "size"}));

		ListView list = new ListView(a);
		// simple_list_item_2 has text1 and text2, matching Row's two ids; the long score is
		// grouped like the point, so 1500 shows as 1,500.
		ViewUtil.showList(list, android.R.layout.simple_list_item_2, Arrays.asList(new Row("tama", 1500), new Row("mike", 20)));
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("tama", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("1,500", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
		assertNotNull(list.getAdapter().getView(1, null, list));
	}
}
