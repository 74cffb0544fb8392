/*
 * Immutable record of one FAQ entry: id, number, language, question, answer and a delete flag. The
 * constructors alone set the fields, and the getters only read them.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

public class Faq {

	private int id;
	private int nr;
	private String lang;
	private String question;
	private String answer;
	private boolean delete;

	public Faq(int id, int nr, String lang, String question, String answer) {
		// The five-argument form chains to the full one with delete set to false.
		this(id, nr, lang, question, answer, false);
	}

	public Faq(int id, int nr, String lang, String question, String answer, boolean delete) {
		this.id = id;
		this.nr = nr;
		this.lang = lang;
		this.question = question;
		this.answer = answer;
		this.delete = delete;
	}

	public int getId() {
		return id;
	}

	public int getNr() {
		return nr;
	}

	public String getLang() {
		return lang;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public boolean getDelete() {
		return delete;
	}
}
