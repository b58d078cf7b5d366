/*
 * Holds one question's fields, each set on its own by whatever reads the row; getters exist only
 * for the question text, the four options and the answer.
 */
package com.welrolin.model;

/** One game question, as a row of game1_words with its question text decoded. */
public class Question {

	/**
	 * _id is an int and id is a String; they are set separately and neither is derived from the
	 * other.
	 */
	private int _id;
	private String id;
	private String question;
	private int game;
	private int level;
	private String opt1, opt2, opt3, opt4;
	/**
	 * The answer is kept as text, like the options, not as an option number.
	 */
	private String answer;
	private int timeBest;
	/**
	 * asked, corrects and incorrects are counts and timeBest is a time; each is stored as given,
	 * with no range check.
	 */
	private int asked;
	private int corrects;
	private int incorrects;

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setGame(int game) {
		this.game = game;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getOpt1() {
		return opt1;
	}

	public void setOpt1(String opt1) {
		this.opt1 = opt1;
	}

	public String getOpt2() {
		return opt2;
	}

	public void setOpt2(String opt2) {
		this.opt2 = opt2;
	}

	public String getOpt3() {
		return opt3;
	}

	public void setOpt3(String opt3) {
		this.opt3 = opt3;
	}

	public String getOpt4() {
		return opt4;
	}

	public void setOpt4(String opt4) {
		this.opt4 = opt4;
	}

	/** The right option's text. */
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setTimeBest(int timeBest) {
		this.timeBest = timeBest;
	}

	public void setAsked(int asked) {
		this.asked = asked;
	}

	public void setCorrects(int corrects) {
		this.corrects = corrects;
	}

	public void setIncorrects(int incorrects) {
		this.incorrects = incorrects;
	}
}
