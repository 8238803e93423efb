package com.zaltevo.guessmore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltevo.guessmore.data.QuestionSet;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Small helpers for driving MainActivity in tests. */
final class Ui {
	private Ui() {
	}

	static MainActivity start() {
		return controller().get();
	}

	static ActivityController<MainActivity> controller() {
		// setup() drives the activity to resumed, and idling afterwards runs what was posted on
		// the way.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs everything due within the given time, such as the pause after an answer. */
	static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void clickTag(Activity a, String tag) {
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		// This is null for ids not in the current layout, so those count as not shown.
		return v != null && v.isShown();
	}

	/** Answers the current question right or wrong with the given button set, then waits out the pause. */
	static void answer(MainActivity a, boolean right, boolean playerTwo) {
		QuestionSet qs = a.mQuestions.get(a.mQuestionIdx);
		// With false the check leaves the question's counters unchanged and only tells whether A
		// is right.
		boolean aIsRight = qs.checkAnswer(0, false);
		int button = (aIsRight == right) ? (playerTwo ? R.id.answer_a2 : R.id.answer_a)
				: (playerTwo ? R.id.answer_b2 : R.id.answer_b);
		click(a, button);
		// The extra 100 ms makes sure the feedback pause has fully run out.
		wait((int) MainActivity.FEEDBACK_PAUSE + 100);
	}

	/** Starts a game from the main menu: players 1 or 2, then the question-type button. */
	static void startGame(MainActivity a, int playerButton, int categoryButton, String typeTag) {
		click(a, playerButton);
		click(a, categoryButton);
		clickTag(a, typeTag);
	}
}
