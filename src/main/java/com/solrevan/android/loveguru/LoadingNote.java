package com.solrevan.android.loveguru;

/*
 * Model object to hold the note and image icon info for use on the loading screen
 */
public class LoadingNote {

  // The note that describes what the app is 'doing' whilst the percentage loader goes
	private String note;
	
	// The image icon
	private int icon;

	// full constructor
	// Params:
	//   icon - resource id of the icon image used in this note
	//   note - the note that describes what the app is 'doing' whilst the percentage loader goes
  public LoadingNote(int icon, String note) {
  	// The constructor takes icon before note, which is the reverse of the field order.
  	this.note = note;
  	this.icon = icon;
  }

  // the note that describes what the app is 'doing' whilst the percentage loader goes
  public void setNote(String note) {
		this.note = note;
	}

  // the note that describes what the app is 'doing' whilst the percentage loader goes
	public String getNote() {
		return note;
	}

	// The image icon
	public void setIcon(int icon) {
		this.icon = icon;
	}

  // The image icon
	public int getIcon() {
		return icon;
	}

	// Format of the note object string
	@Override
	public String toString() {
		// Produces text like "LoadingNote [icon=0, note=Solving for X]", useful for debugging.
		return "LoadingNote [icon=" + icon + ", note=" + note + "]";
	}
	
}
