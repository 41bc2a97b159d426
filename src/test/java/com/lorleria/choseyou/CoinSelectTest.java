/*
 * Checks the coin list screen, reached through the main activity's menu. It checks that the
 * sixteen rows are in strictly ascending name order, and that each row shows its coin's
 * description and off picture. With nothing stored, only the first coin of the arrays is marked
 * selected. A click stores the coin's number and finishes the screen. Rows are matched back to the
 * resource arrays by name, so the checks hold whatever order the arrays keep. The second test
 * stores each number in turn and checks that the marked row names that coin.
 */
package com.lorleria.choseyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinSelectTest {
	/**
	 * The row comes from the adapter rather than from the screen, so the view is looked up inside
	 * the row itself.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void coinsAreListedByNameAndTheClickedOneIsStoredAndDrawn() throws Exception {
		ActivityController<? extends Activity> main = Start.launch();
		CoinSelect screen = TheChosenOneTest.open(main.get(), R.id.coinselect, CoinSelect.class).get();
		Resources res = screen.getResources();
		List<String> names = Arrays.asList(res.getStringArray(R.array.coinname));
		String[] descriptions = res.getStringArray(R.array.coinname_des);
		String[] files = res.getStringArray(R.array.coinfilename);
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		assertEquals(16, rows.getCount());
		String previous = "";
		int apple = -1;
		for (int position = 0; position < 16; position++) {
			View row = rows.getView(position, null, list);
			String name = text(row, R.id.text);
			// Each name must compare strictly greater than the one before, which checks the order
			// and also that no name repeats; the empty string starts the chain since it sorts
			// before any non-empty name.
			assertTrue(previous.compareTo(name) < 0);
			previous = name;
			// The row's index in the resource arrays is recovered by name, and description and
			// file name are read at that index, so a sort that moved names without their data
			// fails here.
			int coin = names.indexOf(name);
			assertEquals(descriptions[coin], text(row, R.id.text2));
			assertEquals(coin == 0 ? "selected" : "", text(row, R.id.text3));
			// The off picture is the drawable named by the coin's file name plus off, and the icon
			// must hold the same pixels.
			int off = res.getIdentifier(files[coin] + "off", "drawable", screen.getPackageName());
			ImageView icon = row.findViewById(R.id.icon);
			assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(res, off)));
			apple = name.equals("Apple") ? position : apple;
		}
		// Clicks the row where Apple landed after the sort, with that row as both position and id.
		list.performItemClick(null, apple, apple);
		// Stored numbers are one-based positions in the name array, as the second test checks, so
		// 3 means the third name.
		assertEquals("3", TheChosenOneTest.prefs().getString("coinchose_new", null));
		assertTrue(screen.isFinishing());
		// The main activity is paused and resumed, as it would be on return from the list, before
		// a touch puts a coin at 100,100; the pixel drawn there must be the middle of the apple's
		// off picture.
		main.pause().resume();
		Start.touch(main.get(), 100, 100);
		assertEquals(TheChosenOneTest.pixel(R.drawable.coinappleoff), Start.frames(main.get(), 0).getPixel(100, 100));
	}

	@Test
	public void theSortKeepsEachCoinsIdWithItsName() {
		List<String> names = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.coinname));
		// For each number from 1 to 16 a fresh screen is built; the row whose third text is not
		// empty is the marked one, and it must carry the name at index id - 1.
		for (int id = 1; id <= 16; id++) {
			TheChosenOneTest.prefs().edit().putString("coinchose_new", String.valueOf(id)).commit();
			ListView list = Robolectric.setupActivity(CoinSelect.class).getListView();
			String marked = null;
			for (int position = 0; position < 16; position++) {
				View row = list.getAdapter().getView(position, null, list);
				marked = text(row, R.id.text3).isEmpty() ? marked : text(row, R.id.text);
			}
			assertEquals(names.get(id - 1), marked);
		}
	}
}
