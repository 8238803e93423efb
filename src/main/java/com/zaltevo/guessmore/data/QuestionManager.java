/*
 * Builds the question list for a round. PrepareByCategory collects the names of matching entries
 * from a DataSet, shuffles and crops them, and Prepare sizes the log to that list.
 * InitWithQuestions then pairs each name with a partner the DataSet finds within the delta range
 * and stores the valid pairs. PrepareByCategory, or Add followed by Prepare, must run before
 * InitWithQuestions, and Size, getQuestions and shuffleQuestions need the list it creates.
 */
package com.zaltevo.guessmore.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuestionManager {
	private List<String> list;
	private List<Integer> log;
	private int currentIndex;
	private DataSet currentSet;
	private ArrayList<QuestionSet> questions;

	public DataBasic currentA;
	public DataBasic currentB;

	public void Add(DataBasic dc) {
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.add(dc.getName());
	}

	public void PrepareByCategory(DataSet ds, int cat) {
		PrepareByCategory(ds, cat, -1);
	}

	public void PrepareByCategory(DataSet ds, int cat, int max) {
		currentSet = ds;
		list = new ArrayList<String>();
		for (DataBasic dc : ds.cDataSet) {
			if (dc.isLikeCategory(cat)) {
				this.Add(dc);
			}
		}
		shuffle(list);
		cropList(max);
		Prepare();
	}

	private void cropList(int size) {
		// A max below 1, such as the -1 from the two-argument overload, keeps every name;
		// otherwise names are dropped from the front, so 10 names with max 6 lose the first 4.
		if (size < 1)
			return;
		while (list.size() > size) {
			list.remove(0);
		}
	}

	private <T> void shuffle(List<T> list) {

		Random r = new Random();
		int SIZE = list.size();
		// Fisher–Yates shuffle: each position, starting from the end, swaps with a random index at
		// or before it.
		for (int i = SIZE - 1; i > 0; i--) {
			int index = r.nextInt(i + 1);
			T temp = list.get(index);
			list.set(index, list.get(i));
			list.set(i, temp);
		}
	}

	public void Prepare() {
		int size = list.size();
		log = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			log.add(0);
		}
		currentIndex = 0;
	}

	public int Amount() {
		return log.size();
	}

	public int Size() {
		return questions.size();
	}

	public ArrayList<QuestionSet> getQuestions() {
		return questions;
	}

	public void shuffleQuestions() {
		Random r = new Random();
		int SIZE = questions.size();
		for (int i = SIZE - 1; i > 0; i--) {
			int index = r.nextInt(i + 1);
			QuestionSet temp = questions.get(index);
			// Both sets being swapped may also flip their own A and B; when index equals i, the
			// same set is flipped twice.
			temp.shuffle();
			questions.get(i).shuffle();
			questions.set(index, questions.get(i));
			questions.set(i, temp);
		}
	}

	public int InitWithQuestions(float deltaMin, float deltaMax, String category, int questionType) {
	
		questions = new ArrayList<QuestionSet>();
		QuestionSet qs;
		boolean isqA, isqB;

		List<String> excludes = new ArrayList<String>();
		int L = log.size();
		// A random start offset makes the walk begin at a different entry each time; an empty log
		// builds no questions.
		int r = L > 0 ? new Random().nextInt(L) : 0;
		for (int i = 0; i < L; i++) {
			getNextQuestion((i + r) % L, deltaMin, deltaMax, excludes, questionType);
			if (currentA != null && currentB != null) {

				isqA = questionsContains(currentA);
				isqB = questionsContains(currentB);
				// A pair is skipped only when both entries already appear in stored questions, so
				// one repeated entry is allowed. The names of each added pair go into excludes,
				// which is passed on to findNextTo.
				if (!isqA || !isqB) {
					qs = new QuestionSet(currentA, currentB, category, questionType);
					if (qs.isNotTypeDataZero()) {
						questions.add(qs);
						excludes.add(currentA.getName());
						excludes.add(currentB.getName());
					}
				}
			}
		}
		return questions.size();
	}

	public boolean getNextQuestion(int current_index, float deltaMin, float deltaMax,
			List<String> excludes, int questionType) {
		boolean available = false;
		// Returns false at once when the log is empty, leaving currentA and currentB as they were.
		if (currentIndex >= log.size())
			return false;

		String qA = list.get(current_index);
		currentA = currentSet.find(qA);
		currentB = currentSet.findNextTo(currentA, deltaMin, deltaMax, excludes, questionType);

		current_index++;

		if (currentA != null && currentB != null)
			available = true;

		return available;
	}

	private boolean questionsContains(DataBasic target) {
		boolean result = false;
		if (questions == null || questions.size() == 0)
			return false;
		for (QuestionSet qs : questions) {
			if (qs.contains(target)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
