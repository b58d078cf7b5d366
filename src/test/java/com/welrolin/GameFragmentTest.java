/*
 * Drives the Game page of LauncherActivity under Robolectric by pressing its views and advancing
 * the paused main looper, so the stage timer, the answer feedback and the screen changes run on
 * schedule. setUp opens the activity and turns the pager to page 3. Each test then reads the
 * fragment's fields, where screenCode is 0 for the level menu, 1 for a stage and 2 for the result
 * screen. Helpers open stages and answer questions. They also read the star and best_score columns
 * of game1_levels from the game database, so on-screen results are checked against what was
 * stored.
 */
package com.welrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.DBGame;
import com.welrolin.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The Game tab: the level menu, a stage, the pause menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

	/**
	 * Four rows of five badges make the twenty stages of a level; badge() picks the row by stage /
	 * 5 and the column by stage % 5.
	 */
	private static final int[] ROWS = { R.id.stageRow1, R.id.stageRow2, R.id.stageRow3, R.id.stageRow4 };

	/**
	 * The controller is kept so a test can pause and resume the activity.
	 */
	private ActivityController<LauncherActivity> controller;
	private LauncherActivity activity;
	private GameFragment game;

	@Before
	public void setUp() throws Exception {
		controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		activity = controller.get();
		// Start.settle is called before and after the page change, so the fragment is read only
		// once both have been processed.
		Start.settle();
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		Start.settle();
		// The fragment is taken from the adapter at the same index the pager now shows.
		game = (GameFragment) ((TabFragmentAdapter) pager.getAdapter()).getItem(3);
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs each task that falls due in
		// that span; the game's countdown and its delayed screen changes move forward through this
		// in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View badge(int level, int stage) {
		// Stage 7, for example, is badge 7 % 5 = 2 of row 7 / 5 = 1, that is the third badge of
		// stageRow2 on that level's page.
		ViewGroup row = (ViewGroup) game.flipperChildren[level].findViewById(ROWS[stage / 5]);
		return row.getChildAt(stage % 5).findViewById(R.id.stage);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns { star, best_score } for one game id, taken from the first matching row.
	 */
	private int[] stored(int gameId) {
		DBGame db = new DBGame(activity);
		db.openDataBase();
		Cursor c = db.DB.rawQuery("SELECT star, best_score FROM game1_levels WHERE game = ?", new String[] { "" + gameId });
		c.moveToFirst();
		int[] row = { c.getInt(0), c.getInt(1) };
		c.close();
		db.close();
		return row;
	}

	/**
	 * Lists the decoded questions of one game in _id order, so they can be compared with the order
	 * in which a stage asks them.
	 */
	private List<String> storedQuestions(int gameId) {
		DBGame db = new DBGame(activity);
		db.openDataBase();
		Cursor c = db.DB.rawQuery("SELECT q FROM game1_words WHERE game = ? ORDER BY _id", new String[] { "" + gameId });
		List<String> questions = new ArrayList<String>();
		while (c.moveToNext())
			questions.add(Tools.convertQuestion(c.getString(0)));
		c.close();
		db.close();
		return questions;
	}

	/** Taps the right (or a wrong) option of the question shown, then waits for the next one. */
	private void answer(boolean right) {
		String answer = game.questions.get(game.questionCounter).getAnswer();
		// With right set to false, this taps the first option whose text differs from the answer.
		for (Button option : new Button[] { game.opt1, game.opt2, game.opt3, game.opt4 })
			if (option.getText().toString().equals(answer) == right) {
				option.performClick();
				break;
			}
		// Two seconds cover the feedback shown after a tap and the move to the next question.
		idle(2000);
	}

	/**
	 * Waits thinkMillis before each of the ten answers, so less time is left on each question and
	 * the score drops.
	 */
	private void playStage(int level, int stage, long thinkMillis) {
		badge(level, stage).performClick();
		for (int i = 0; i < 10; i++) {
			idle(thinkMillis);
			answer(true);
		}
	}

	/** The result screen's Replay, Menu and Next buttons. */
	private View resultButton(int index) {
		// Each child of gameClearButtons wraps its button, which is found inside it by id.
		return ((ViewGroup) game.gameClearButtons.getChildAt(index)).findViewById(R.id.stageClearButton);
	}

	private void swipe(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Both events land at 95% of the view's height, with the down and the up at different x
		// and 100 ms apart; no move events are sent.
		float y = game.ll.getHeight() * 0.95f;
		game.ll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		game.ll.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void theMenuShowsTenLevelsOfTwentyStagesWithLocksAndMovesBetweenLevels() {
		assertEquals(10, game.flipper.getChildCount());
		View level1 = game.flipperChildren[0];
		assertEquals("LEVEL 1", text(level1, R.id.levelText));
		assertEquals("SCORE 0", text(level1, R.id.score));
		// 60 is twenty stages times three stars.
		assertEquals("0/60", text(level1, R.id.scoreStar));
		assertEquals("1", text(badge(0, 0), R.id.stageNo));
		// Stages 2 and 20 of level 1 are locked and show no number.
		assertEquals("", text(badge(0, 1), R.id.stageNo));
		assertEquals("", text(badge(0, 19), R.id.stageNo));
		assertEquals(View.GONE, level1.findViewById(R.id.slideLeftButton).getVisibility());

		// a locked stage does not open
		badge(0, 1).performClick();
		assertEquals(0, game.screenCode);

		level1.findViewById(R.id.slideRightButton).performClick();
		assertEquals(1, game.flipper.getDisplayedChild());
		assertEquals("LEVEL 2", text(game.flipper.getCurrentView(), R.id.levelText));
		assertEquals("", text(badge(1, 0), R.id.stageNo));
		float width = game.ll.getWidth();
		// A left-to-right swipe goes back one level; on level 1 it changes nothing.
		swipe(width * 0.1f, width * 0.9f);
		assertEquals(0, game.flipper.getDisplayedChild());
		swipe(width * 0.1f, width * 0.9f);
		assertEquals(0, game.flipper.getDisplayedChild());
		// Twelve forward swipes from level 1 stop at the tenth level and go no further.
		for (int i = 0; i < 12; i++)
			swipe(width * 0.9f, width * 0.1f);
		assertEquals(9, game.flipper.getDisplayedChild());
		assertEquals("LEVEL 10", text(game.flipper.getCurrentView(), R.id.levelText));
		assertEquals(View.GONE, game.flipperChildren[9].findViewById(R.id.slideRightButton).getVisibility());
	}

	@Test
	public void tenRightAnswersClearTheStageAndNextOpensTheFollowingOne() {
		badge(0, 0).performClick();
		assertEquals(1, game.screenCode);
		assertEquals("STAGE 1", game.stageLabel.getText().toString());
		assertEquals("15", game.timeLabel.getText().toString());
		// Questions are numbered from "#1 ", and each one starts with 15 on the timer.
		assertTrue(game.question.getText().toString().startsWith("#1 "));
		for (int i = 0; i < 10; i++)
			answer(true);
		// The extra 1.3 s, on top of the 2 s inside answer(), brings up the result screen.
		idle(1300);

		assertEquals(2, game.screenCode);
		assertEquals("STAGE CLEAR", text(game.gameClear, R.id.stageClearHeader));
		assertEquals("SCORE 150", text(game.gameClearScoreBestLayout, R.id.stageClearScore));
		assertEquals("BEST 150", text(game.gameClearScoreBestLayout, R.id.stageClearBest));
		// stored(0) is the stage just played; stored(1) is the second stage, now opened with 0
		// stars.
		assertEquals(3, stored(0)[0]);
		assertEquals(0, stored(1)[0]);

		// Next opens stage 2 at once, and starting it leaves what is stored for it unchanged.
		resultButton(2).performClick();
		assertEquals(1, game.screenCode);
		assertEquals("STAGE 2", game.stageLabel.getText().toString());
		assertEquals(0, stored(1)[0]);

		// Back from a stage returns to the menu, where stage 2 now shows its number and the
		// level's star count and score include the clear.
		activity.onBackPressed();
		assertEquals(0, game.screenCode);
		assertEquals("2", text(badge(0, 1), R.id.stageNo));
		assertEquals("3/60", text(game.flipperChildren[0], R.id.scoreStar));
		assertEquals("SCORE 150", text(game.flipperChildren[0], R.id.score));
	}

	@Test
	public void aWrongAnswerOrATimeoutFailsTheStageBackToTheMenu() {
		badge(0, 0).performClick();
		String answer = game.questions.get(0).getAnswer();
		Button[] options = { game.opt1, game.opt2, game.opt3, game.opt4 };
		int right = 0, chosen = 0;
		for (int i = 0; i < 4; i++)
			if (options[i].getText().toString().equals(answer))
				right = i;
		// (right + 1) % 4 always picks another option; for example, right 3 gives chosen 0.
		chosen = (right + 1) % 4;
		options[chosen].performClick();
		// 250 ms into the feedback, the right option shows its _1 drawable and the wrong one
		// tapped shows its _2 drawable.
		idle(250);
		int[][] colours = { { R.drawable.button1_1, R.drawable.button1_2 }, { R.drawable.button2_1, R.drawable.button2_2 },
				{ R.drawable.button3_1, R.drawable.button3_2 }, { R.drawable.button4_1, R.drawable.button4_2 } };
		assertEquals(colours[right][0], shadowOf(options[right].getBackground()).getCreatedFromResId());
		assertEquals(colours[chosen][1], shadowOf(options[chosen].getBackground()).getCreatedFromResId());
		idle(2000);
		// The other nine questions are answered right, yet the one miss still fails the stage.
		for (int i = 1; i < 10; i++)
			answer(true);
		idle(1300);
		// A failed stage stays on screen 1.3 s after the last feedback and is back on the menu 1.5
		// s later, with no result screen.
		assertEquals(1, game.screenCode);
		idle(1500);
		assertEquals(0, game.screenCode);
		// After a fail, the second stage's star column holds -1, whereas a clear leaves it at 0.
		assertEquals(-1, stored(1)[0]);

		// a question left unanswered for 15 s moves on
		badge(0, 0).performClick();
		idle(15000);
		assertEquals("0", game.timeLabel.getText().toString());
		idle(2000);
		// Two seconds after the timer hits 0, question 2 is shown.
		assertTrue(game.question.getText().toString().startsWith("#2 "));
		for (int i = 1; i < 10; i++)
			answer(true);
		// The timed-out question counts as a miss, so the stage goes back to the menu. That
		// happens 2 s plus 2.8 s after the last tap, the same 4.8 s as the failed stage above.
		idle(2800);
		assertEquals(0, game.screenCode);
	}

	@Test
	public void thePauseMenuResumesReplaysSkipsAndQuits() {
		badge(0, 0).performClick();
		answer(true);
		idle(3000);
		game.pause.performClick();
		assertEquals(View.VISIBLE, game.dialog.getVisibility());
		assertFalse(game.opt1.isEnabled());
		String left = game.timeLabel.getText().toString();
		idle(5000);
		// While the game is paused, the timer label stays the same for 5 s.
		assertEquals(left, game.timeLabel.getText().toString());
		// panelButton1 resumes the stage: the dialog hides, the options work again and the timer
		// drops by 2 over 2 s, still on question 2.
		game.gameQuestion.findViewById(R.id.panelButton1).performClick();
		assertEquals(View.GONE, game.dialog.getVisibility());
		assertTrue(game.opt1.isEnabled());
		idle(2000);
		assertEquals(String.valueOf(Integer.parseInt(left) - 2), game.timeLabel.getText().toString());
		assertTrue(game.question.getText().toString().startsWith("#2 "));

		game.pause.performClick();
		// panelButton2 replays the stage from question 1.
		game.gameQuestion.findViewById(R.id.panelButton2).performClick();
		assertTrue(game.question.getText().toString().startsWith("#1 "));
		assertEquals(View.GONE, game.dialog.getVisibility());
		// the replayed stage is loaded again and shuffled, not left in the stored order
		List<String> asked = new ArrayList<String>();
		for (int i = 0; i < 10; i++)
			asked.add(game.questions.get(i).getQuestion());
		// The replayed stage asks the same ten questions as stored, compared as sets, but in a
		// different order.
		assertEquals(new HashSet<String>(storedQuestions(0)), new HashSet<String>(asked));
		assertNotEquals(storedQuestions(0), asked);

		// leaving the app mid-question pauses too
		controller.pause();
		assertEquals(View.VISIBLE, game.dialog.getVisibility());
		controller.resume();
		game.pause.performClick();
		// panelButton3 skips the stage, giving a result screen with score 0; Next then opens stage
		// 2, whose star column reads 0.
		game.gameQuestion.findViewById(R.id.panelButton3).performClick();
		assertEquals(2, game.screenCode);
		assertEquals("STAGE SKIPPED", text(game.gameClear, R.id.stageClearHeader));
		assertEquals("SCORE 0", text(game.gameClearScoreBestLayout, R.id.stageClearScore));
		resultButton(2).performClick();
		assertEquals("STAGE 2", game.stageLabel.getText().toString());
		assertEquals(0, stored(1)[0]);

		game.pause.performClick();
		// panelButton4 quits to the menu, where stage 2 shows its number because of the skip.
		game.gameQuestion.findViewById(R.id.panelButton4).performClick();
		assertEquals(0, game.screenCode);
		assertEquals("2", text(badge(0, 1), R.id.stageNo));

		// Back on a result screen returns to the menu
		playStage(0, 1, 0);
		idle(1300);
		assertEquals(2, game.screenCode);
		activity.onBackPressed();
		assertEquals(0, game.screenCode);
		// Back while an answer's feedback shows leaves the stage for good
		badge(0, 0).performClick();
		// Back is pressed while the tap's feedback is showing; 2 s later the game is still on the
		// menu and the question was never moved on to #2.
		game.opt1.performClick();
		activity.onBackPressed();
		idle(2000);
		assertEquals(0, game.screenCode);
		assertTrue(game.question.getText().toString().startsWith("#1 "));
	}

	@Test
	public void starsFollowTheAverageTimeLeftAndTheBestScoreOnlyRises() {
		// A 3.5 s wait before each answer scores 115 and a 6 s wait scores 90, which is ten times
		// 11.5 and ten times 9, that is 15 minus the wait; both earn two stars.
		playStage(0, 0, 3500);
		idle(1300);
		assertEquals("SCORE 115", text(game.gameClearScoreBestLayout, R.id.stageClearScore));
		assertEquals(2, stored(0)[0]);
		assertEquals(115, stored(0)[1]);

		// Menu (index 1) returns to the menu, and playStage opens stage 1 again.
		resultButton(1).performClick();
		playStage(0, 0, 6000);
		idle(1300);
		assertEquals("SCORE 90", text(game.gameClearScoreBestLayout, R.id.stageClearScore));
		assertEquals("BEST 115", text(game.gameClearScoreBestLayout, R.id.stageClearBest));
		// A lower score keeps the stored best of 115 and its two stars.
		assertEquals(2, stored(0)[0]);
		assertEquals(115, stored(0)[1]);

		// Replay restarts the same stage directly; answering at once raises the best to 150 and
		// the stars to three.
		resultButton(0).performClick();
		for (int i = 0; i < 10; i++)
			answer(true);
		idle(1300);
		assertEquals("BEST 150", text(game.gameClearScoreBestLayout, R.id.stageClearBest));
		assertEquals(3, stored(0)[0]);
	}

	@Test
	public void soundsAreCreatedOnlyWhileSoundEffectsAreOn() {
		// Registers a length of 1000 ms for the correct-answer sound, so the shadow media player
		// can load it when the stage creates its players.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.welrolin/" + R.raw.question_answered_correct),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		badge(0, 0).performClick();
		assertNotNull(game.correct);
		// Leaves the stage so that the next click starts it afresh.
		game.onBackPressedCaseOne();

		// commit() writes the setting at once, and update() makes the fragment read it before the
		// stage is opened again.
		activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("sound_effects", false).commit();
		game.update();
		badge(0, 0).performClick();
		assertNull(game.correct);
	}

	@Test
	public void everyGameHasTenQuestionsThatDecodeWithTheirAnswerAmongTheOptions() {
		DBGame db = new DBGame(activity);
		db.openDataBase();
		// 200 games, ten levels of twenty stages, each with 10 questions.
		Cursor c = db.DB.rawQuery("SELECT game, COUNT(*) FROM game1_words GROUP BY game", null);
		assertEquals(200, c.getCount());
		while (c.moveToNext())
			assertEquals(10, c.getInt(1));
		c = db.DB.rawQuery("SELECT q, a, b, c, d, answer FROM game1_words", null);
		while (c.moveToNext()) {
			String question = Tools.convertQuestion(c.getString(0));
			// Each decoded question holds only letters, double quotes, apostrophes, spaces,
			// question marks and ellipses, and is longer than eight characters.
			assertTrue(question, question.matches("[\\p{L}\"' ?…]+") && question.length() > 8);
			// The answer column equals one of the four option columns, a to d.
			assertTrue(List.of(c.getString(1), c.getString(2), c.getString(3), c.getString(4)).contains(c.getString(5)));
		}
		c.close();
		db.close();
	}
}
