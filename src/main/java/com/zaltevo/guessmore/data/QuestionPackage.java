/*
 * Bundles a list of question sets with round metadata and seals them with a salted MD5 digest
 * taken at construction. isCheckOk recomputes that digest, so a holder can tell whether the
 * question text still matches. isConflictSolvated compares random numbers to settle between two
 * packages.
 */
package com.zaltevo.guessmore.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.RandomStringUtils;

public class QuestionPackage implements Serializable {

	private static final long serialVersionUID = 6908577725643073195L;
	private static final String SALT = "YOUR_SALT_HERE";
	private static final String CHARACTERSTOUSE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#^%()";
	private String crc;
	private String extrasalt;

	public final List<QuestionSet> questions;
	public int experience;
	public String challenge;
	public String category;
	public int questionType;
	public int randomNum=-1;

	public QuestionPackage(ArrayList<QuestionSet> questions, int index,
			String category, int questionType) {
		this.questions = questions;
		this.experience = index;
		this.challenge = ".";
		this.category = category;
		this.questionType = questionType;
		this.setRandomSalt();
		this.crc = calcChecksum();
	}

	public boolean isConflictSolvated(int ourConflictSolveRandomNum) {
		// A negative number on either side gives true; otherwise only a strictly larger randomNum
		// gives true. Ours 5 and theirs 9 give true, and equal numbers give false.
		return (ourConflictSolveRandomNum < 0 || randomNum < 0 || randomNum > ourConflictSolveRandomNum);
	}

	private String calcChecksum() {
		// The digest covers the list's toString, which joins each QuestionSet's text of entry
		// names, so it depends only on names and their order.
		String explainedQuestions = questions.toString();
		return new String(
				Hex.encodeHex(DigestUtils.md5(explainedQuestions + SALT
						+ extrasalt)));
	}

	/* generates a new random salt string */
	private void setRandomSalt() {
		extrasalt = RandomStringUtils.random(16, CHARACTERSTOUSE);
	}

	public boolean isCheckOk() {
		String digest = calcChecksum();
		if (digest.equals(this.crc))
			return true;
		return false;
	}

}
