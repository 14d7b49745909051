package com.solrevan.android.loveguru;

/*
 * Model object to hold the label and note of one grade shown on the results screen
 */
public class Grade {

  // The identifier that getGrade matches, equal to the score out of 9
	private int id;

	// The grade letter, eg "B+"
	private String label;

	// The note that tells the user what the grade means
	private String note;

	// full constructor
	// Params:
	//   id - the identifier for the grade, equal to the score out of 9
	//   icon - resource id of an icon image for the grade; no grade has one
	//   label - the grade letter
	//   note - the note that tells the user what the grade means
  public Grade(int id, int icon, String label, String note) {
  	// The fields are set only here and have no setters, so a Grade never changes after it is
  	// built.
  	this.id = id;
  	this.label = label;
  	this.note = note;
  }

  // The identifier that getGrade matches
	public int getId() {
		return id;
	}

  // The grade letter
	public String getLabel() {
		return label;
	}

  // The note that tells the user what the grade means
	public String getNote() {
		return note;
	}

}
