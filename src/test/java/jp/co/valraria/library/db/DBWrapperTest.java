/*
 * Drives DBWrapper through a caller subclass over the CatScore row type. setContext must be called
 * before initialize. Rows are then inserted, updated and deleted by where clauses with ?
 * arguments, and read back as objects built by getTargetObj. The where clauses name the fields in
 * upper snake case: catName as CAT_NAME and highScore as HIGH_SCORE.
 */
package jp.co.valraria.library.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBWrapperTest {

	/** A caller's row: each @DBAnno field is a column, read and written through its getter and setter. */
	public static class CatScore {
		/**
		 * The autoincrement key is why the inserts below return 1, then 2.
		 */
		@DBAnno(datatype = "integer primary key autoincrement")
		private int id;
		@DBAnno(datatype = "text")
		private String catName;
		@DBAnno(datatype = "integer")
		private int highScore;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getCatName() { return catName; }
		public void setCatName(String catName) { this.catName = catName; }
		public int getHighScore() { return highScore; }
		public void setHighScore(int highScore) { this.highScore = highScore; }
	}

	static class CatScoreDB extends DBWrapper<CatScore> {
		@Override
		protected CatScore getTargetObj() {
			return new CatScore();
		}
	}

	private static CatScore row(String name, int score) {
		CatScore s = new CatScore();
		s.setCatName(name);
		s.setHighScore(score);
		return s;
	}

	@Test
	public void aCallersTableTakesInsertsUpdatesDeletesAndReadsBack() {
		SQLiteDatabaseWrapper.setContext(RuntimeEnvironment.getApplication());
		CatScoreDB db = new CatScoreDB();
		db.initialize();
		// insert returns the new row's id.
		assertEquals(1, db.insert(row("tama", 10)));
		assertEquals(2, db.insert(row("mike", 20)));
		db.insert(row("kuro", 5));

		// The update row carries id 0, yet the row read back below still has id 1.
		db.update(row("tama", 30), "CAT_NAME = ?", new String[] {"tama"});
		db.delete("CAT_NAME = ?", new String[] {"mike"});

		// After the update and the delete, only tama (30) and kuro (5) are left, and descending
		// order puts tama first.
		List<CatScore> all = db.getList(null, null, "HIGH_SCORE desc");
		assertEquals(2, all.size());
		assertEquals(1, all.get(0).getId());
		assertEquals("tama", all.get(0).getCatName());
		assertEquals(30, all.get(0).getHighScore());
		// kuro is the only row with a score below 10.
		assertEquals("kuro", db.getSingle("HIGH_SCORE < ?", new String[] {"10"}).getCatName());
		// A where clause that matches no row gives null, not an exception.
		assertNull(db.getSingle("CAT_NAME = ?", new String[] {"mike"}));

		// A cat without a name is kept as a database null and read back as null.
		db.insert(row(null, 7));
		assertNull(db.getSingle("CAT_NAME is null", null).getCatName());
	}
}
