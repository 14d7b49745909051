/*
 * Holds the shared static data that the activities read: the quote endpoint, the analytics key,
 * the pool of loading notes, the best-area texts and the ten grades. Static initialisers fill each
 * list when the class is first loaded, so the lists are complete before any caller reads them.
 * QUOTE_URL is read from the system property once, at that same load. Calculate shuffles
 * LOADING_NOTES in place and takes its first six, and getGrade maps a score to its Grade by
 * scanning GRADES.
 */
package com.solrevan.android.loveguru;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * Holder class for various static constants used in the application
 * other than in the other helper classes
 */
public class Constants {
  
	// The URL used to fetch a random quote from the API; the system property quote.url can point it elsewhere
	public static final String QUOTE_URL = System.getProperty("quote.url", "http://www.iheartquotes.com/api/v1/random?source=love");

	// Flurry API ID
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

  // All possible loading notes
  // Notes will be shuffled and then selected to show randomly to the user
  // Should always have at least 6 notes here.
	public static final ArrayList<LoadingNote> LOADING_NOTES = new ArrayList<LoadingNote>();
	static {
		// Every note passes 0 as its icon, so no note here carries an icon resource. The list is
		// shared and mutable: Calculate shuffles this same list in place, then takes subList(0, 6)
		// and shows the first five of those. A list of fewer than six entries would make that
		// subList call throw IndexOutOfBoundsException.
		LOADING_NOTES.add(new LoadingNote(0, "Reticulating splines"));
		LOADING_NOTES.add(new LoadingNote(0, "Initializing flux capacitor"));
		LOADING_NOTES.add(new LoadingNote(0, "Loading necronomicon"));
		LOADING_NOTES.add(new LoadingNote(0, "Decoupling jump windows"));
		LOADING_NOTES.add(new LoadingNote(0, "Testing outside air pressure"));
		LOADING_NOTES.add(new LoadingNote(0, "Calculating love compatibility"));
		LOADING_NOTES.add(new LoadingNote(0, "Calculating work compatibility"));
		LOADING_NOTES.add(new LoadingNote(0, "Calculating sex compatibility"));
		LOADING_NOTES.add(new LoadingNote(0, "Calculating interests compatibility"));
		LOADING_NOTES.add(new LoadingNote(0, "Aggregating compatibility modules"));
		LOADING_NOTES.add(new LoadingNote(0, "Serialising input data"));
		LOADING_NOTES.add(new LoadingNote(0, "Preparing analysis diagnostics"));
		LOADING_NOTES.add(new LoadingNote(0, "Analyzing current interest levels"));
		LOADING_NOTES.add(new LoadingNote(0, "Unmasking true feelings"));
		LOADING_NOTES.add(new LoadingNote(0, "Estimating diagnostic requirements"));
		LOADING_NOTES.add(new LoadingNote(0, "Diagnosing friendship"));
		LOADING_NOTES.add(new LoadingNote(0, "Comparing to three-headed monkey"));
		LOADING_NOTES.add(new LoadingNote(0, "Registering look of disapproval"));
		LOADING_NOTES.add(new LoadingNote(0, "Reading fingerprint data"));
		LOADING_NOTES.add(new LoadingNote(0, "Sending request to HAL2000"));
		LOADING_NOTES.add(new LoadingNote(0, "Compacting database size"));
		LOADING_NOTES.add(new LoadingNote(0, "Performing bayesian calculations"));
		LOADING_NOTES.add(new LoadingNote(0, "Managing expectations"));
		LOADING_NOTES.add(new LoadingNote(0, "Contemplating meaning of life"));
		LOADING_NOTES.add(new LoadingNote(0, "Extracting Dalek taxonomies"));
		LOADING_NOTES.add(new LoadingNote(0, "Working hard for the money"));
		LOADING_NOTES.add(new LoadingNote(0, "Having delusions of grandeur"));
		LOADING_NOTES.add(new LoadingNote(0, "Turning frown upside-down"));
		LOADING_NOTES.add(new LoadingNote(0, "Breaking down barriers"));
		LOADING_NOTES.add(new LoadingNote(0, "Buffering result set"));
		LOADING_NOTES.add(new LoadingNote(0, "Triangulating compatability matrix"));
		// The Unicode escapes keep the accented letters correct whatever encoding the source file
		// is compiled with.
		LOADING_NOTES.add(new LoadingNote(0, "Loading sm\u00f6rg\u00e5sbord"));
		LOADING_NOTES.add(new LoadingNote(0, "Contacting Cupid"));
		LOADING_NOTES.add(new LoadingNote(0, "Monitoring brainwave patterns"));
		LOADING_NOTES.add(new LoadingNote(0, "Threading hemisphere diodes"));
		LOADING_NOTES.add(new LoadingNote(0, "Having a cup of tea"));
		LOADING_NOTES.add(new LoadingNote(0, "Solving for X"));
		LOADING_NOTES.add(new LoadingNote(0, "Scanning ozone layer"));
		LOADING_NOTES.add(new LoadingNote(0, "Gathering tri-force energy"));
		LOADING_NOTES.add(new LoadingNote(0, "Scanning love patterns"));
		LOADING_NOTES.add(new LoadingNote(0, "Booting up love module"));
		LOADING_NOTES.add(new LoadingNote(0, "Waking the guru"));
    LOADING_NOTES.add(new LoadingNote(0, "Scanning love horizon"));
    LOADING_NOTES.add(new LoadingNote(0, "Computing space-time variations"));
    LOADING_NOTES.add(new LoadingNote(0, "Detecting your sweat levels"));
    LOADING_NOTES.add(new LoadingNote(0, "Analyzing heartbeat"));
    // This is the last of 47 notes. Their order here has no effect, because Calculate shuffles the
    // list before picking any.
    LOADING_NOTES.add(new LoadingNote(0, "Sniffing for pheromones"));		
	}
	
	// Information text when calculating the best compatibility
	public static final ArrayList<String> BEST_COMPATABILITY_NOTES = new ArrayList<String>();
	static {
    // The first four entries follow the same order as the SEED_LOVE, SEED_WORK, SEED_SEX and
    // SEED_INTERESTS constants in BaseActivity. The fifth entry is the text used when no single
    // area stands out.
    BEST_COMPATABILITY_NOTES.add("You are most compatible on love. You both have similar ideas on romance and love. Your dates should go well!");
    BEST_COMPATABILITY_NOTES.add("You are most compatible on work. You could work well together in business or projects. Maybe you should form a company together!");
    BEST_COMPATABILITY_NOTES.add("You are most compatible on sex. There's definitely a high degree of physical compatibility. I won't go into details.");
    BEST_COMPATABILITY_NOTES.add("You are most compatible on interests. You like the same movies, bands, and just generally have similar interests. Cool!");
    BEST_COMPATABILITY_NOTES.add("No area really stands out where you are compatible...");
	}
	
	// The data required for each grade class to give a possible outcome
  public static final ArrayList<Grade> GRADES = new ArrayList<Grade>();
  static {
    // Ids run from 0 to 9 with no gaps, so each Grade sits at the list index equal to its id.
    // Several ids can share a letter, as F does for 0, 1 and 2.
    GRADES.add(new Grade(0, 0, "F", "This is the worst score I've ever seen, there is no hope for you two. Give up now. Sorry!"));
    GRADES.add(new Grade(1, 0, "F", "Not quite the worst score but it's not good. You would need some kind of miracle. Try someone else."));
    GRADES.add(new Grade(2, 0, "F", "You definitely do not get on with each other. Chances of it working out are very slim."));
		GRADES.add(new Grade(3, 0, "D", "You are not each others favourite people but you can at least be civil. Still, it's not good."));
		GRADES.add(new Grade(4, 0, "C", "It could go either way - maybe there's a chance? It won't be easy, but it's not impossible."));
    GRADES.add(new Grade(5, 0, "C+", "There is definitely some mutual attraction/admiration going on. There's potential here!"));
		GRADES.add(new Grade(6, 0, "B", "Overall you have a lot in common, you could be good friends or maybe even more!"));
		GRADES.add(new Grade(7, 0, "B+", "This is a good match! I've seen married couples with lower scores. Make your move!"));
		GRADES.add(new Grade(8, 0, "A", "You two are made to be together! This is a great match and you are compatible on many different levels."));
		GRADES.add(new Grade(9, 0, "A+", "This is an amazing score. You have a natural attraction so close, nothing can stop it. I'm speechless. Seriously. <....> See?"));
	}
	
  // Simple helper method used to return the Grade object for the available
  // grades based on the id passed through
  // Params:
  //  id - the identifier for the grade object wanted, equal to the score out of 9
  public static Grade getGrade(int id) {
  	// This is a linear scan over the ten grades, and the first Grade whose id matches wins, so a
  	// duplicate id would hide later entries. For example, getGrade(7) checks ids 0 to 7 and
  	// returns the B+ grade.
  	Iterator<Grade> i = GRADES.iterator();
  	while (i.hasNext()) {
  		Grade grade = i.next();
  		if (grade.getId() == id) {
  			return grade;
  		}
  	}
  	// Reached for any id with no matching Grade, such as -1 or 10. The caller gets null, not an
  	// exception, and must check for it.
  	return null;
  }

}
