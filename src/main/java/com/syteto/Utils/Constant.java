/*
 * Holds fixed values shared across the app: relative paths for sample clock folders, fonts and
 * collage layouts, the file names inside a clock folder, display names and index groups for the
 * samples, a table of color ints, storage permission names and a few counters. Everything here is
 * static. Nearly all of it is final; mFinalItems and PERMISSIONS_STORAGE are not, so changes to
 * them at run time are seen by every caller in the process. sample_watch and sample_watch_name
 * have the same length, so their lengths must stay in step when entries change.
 */
package com.syteto.Utils;

import android.Manifest;

import java.util.ArrayList;

public class Constant {

	public static final String URL_PRIVACY_POLICY = "http://www.app-host.example/privacy.html";

	public static final int LAUNCH_UNTIL_PROMPT = 2;
	public static final int SHOW_UNTIL_PROMPT = 5;
    /**
     * Mutable and static, so one list lives for the whole process and is shared by every class
     * that reads or writes it; its contents persist until something clears them.
     */
    public static ArrayList<String> mFinalItems = new ArrayList<String>();

    /**
     * Both storage permission names in one array, ready to pass as a group to a permission check
     * or request; the field is not final, so the reference itself can be replaced.
     */
    public static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public static class Config {
        /**
         * A compile-time false constant, so code guarded by if (DEVELOPER_MODE) is left out of the
         * compiled class.
         */
        public static final boolean DEVELOPER_MODE = false;
    }

	public static final int count = 8;

	/**
	 * File names within a clock folder; every sample_watch entry ends in a slash, so appending one
	 * gives a full path, for example watch/watch_1/ plus bg.jpg gives watch/watch_1/bg.jpg.
	 */
	public static final String PRE_WATCH_BG = "bg.jpg";
	public static final String PRE_WATCH_SAMPLE = "sample.jpg";
	public static final String PRE_WATCH_PHOTO = "photo.jpg";
	public static final String PRE_WATCH_DIALPAD = "dialpad.png";
	public static final String PRE_WATCH_HOURS = "hours.png";
	public static final String PRE_WATCH_MINUTES = "minutes.png";
	public static final String PRE_WATCH_SECOND = "seconds.png";
	public static final String PRE_WATCH_MASK = "mask.png";
	
	/**
	 * Eighteen sample clock folders, watch_1 to watch_18, as relative paths with a trailing slash;
	 * index i here lines up with sample_watch_name[i], since both arrays hold 18 entries.
	 */
	public static final String sample_watch[] = { "watch/watch_1/", "watch/watch_2/", "watch/watch_3/", "watch/watch_4/", "watch/watch_5/",
			"watch/watch_6/", "watch/watch_7/", "watch/watch_8/", "watch/watch_9/", "watch/watch_10/", "watch/watch_11/", "watch/watch_12/",
			"watch/watch_13/", "watch/watch_14/", "watch/watch_15/", "watch/watch_16/", "watch/watch_17/", "watch/watch_18/" };
	/**
	 * Index groups into sample_watch; every value lies within 0 to 17, for example 15 picks
	 * watch/watch_16/.
	 */
	public static final int first_pos[] = { 0, 1, 3, 6 };
	public static final int sec_pos[] = { 9, 15 };
	
	/**
	 * theme_first_pos (0 to 9) and theme_second_pos (10 to 17) split the 18 sample indices into
	 * two runs with no gap or overlap, so together they reach every entry once.
	 */
	public static final int theme_first_pos[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	
	public static final int theme_second_pos[] = { 10, 11, 12, 13, 14, 15, 16, 17 };	

	public static final String sample_watch_name[] = { "Butterfly", "Sun", "Dear", "Flower", "Love", "Rose", "Butterfly-1", "Fish", "Color", "Couple",
			"Pink", "Bird", "Butterfly-2", "Flower-1", "Kiss", "Angel", "Butterfly-3", "Fruit" };

	/**
	 * The files that a saved clock's folder must hold to be listed, under the names it is saved
	 * with.
	 */
	public static final String check_file_name[] = { PRE_WATCH_BG, PRE_WATCH_DIALPAD, PRE_WATCH_HOURS, PRE_WATCH_MINUTES, PRE_WATCH_SECOND };
	
	/**
	 * Relative font paths whose endings differ in case and type (.ttf, .TTF, .otf), so each name
	 * has to be used exactly as written.
	 */
	public final static String font_name[] = { "font/actionj.ttf", "font/Agatha_Needs_Flesh.ttf", "font/ALGER.TTF", "font/ARIALN.TTF",
			"font/asiab.ttf", "font/beachman.ttf", "font/bulletho.ttf", "font/Cantate_Beveled.ttf", "font/casscond.ttf", "font/CHLORINR.TTF",
			"font/Chocolate_Bar_Demo.otf", "font/DJB_Tagged_Again.ttf", "font/filxgirl.TTF", "font/frozencrystalexpand.ttf",
			"font/frozencrystalstraight.ttf", "font/gill.TTF", "font/Gueules_de_Loup.ttf", "font/GuldScript_PersonalUseOnly.ttf", "font/Helvetica.ttf",
			"font/HelveticaCdBd.ttf", "font/HelveticaNeueLTStdLt.otf", "font/LaPetitenget.otf", "font/NEWBOROU.TTF", "font/NikolaidisHand.ttf",
			"font/OpenSans_Light.ttf", "font/OpenSans_Regular.ttf", "font/RemachineScript_Personal_Use.ttf", "font/Roboto_Regular.ttf",
			"font/Roboto_Thin.ttf", "font/skirmisher3d.ttf", "font/skirmishergradital.ttf", "font/STOWE.TTF", "font/TheLateGatsby.ttf",
			"font/ThirstyScriptBold.otf", "font/Typo_Oxin_free_promo.ttf", "font/Uglygoodbaddark.ttf" };
	
	/**
	 * Nine collage layout files, collage1.json to collage9.json; an entry's array index is one
	 * less than its file number.
	 */
	public static final String[] STR_COLLAGE_JSON_PATH = { "config/collage1.json", "config/collage2.json", "config/collage3.json",
			"config/collage4.json", "config/collage5.json", "config/collage6.json", "config/collage7.json", "config/collage8.json",
			"config/collage9.json" };
	
	/**
	 * Color values stored as signed ints; entries are reached by index, so inserting one shifts
	 * the index of every entry after it.
	 */
	public static final int[] color = { -1, -1057075, -3323318, -3381658, -4432552, -44215, -172461, -164754, -148300,
			-37302, -24439, -1409443, -4954291, -5936817, -35528, -32951, -2255755, -32189, -23436, -6323856, -3304075,
			-1061448, -2717095, -2184568, -350356, -12373, -17016, -140875, -23741, -1057851, -18861, -1587561,
			-7702179, -333899, -12472, -206475, -140435, -202621, -989039, -1250626, -4540308, -131980, -103, -3808380,
			-5051299, -7886485, -5708640, -14293475, -8978566, -9323400, -9589119, -6298945, -14898056, -13583729,
			-12202334, -12865393, -14888030, -15237011, -15368072, -14692661, -8856606, -8921625, -12498356, -15098179,
			-14898743, -6631701, -15054730, -15108910, -13931324, -14715394, -3813146, -5195834, -10651957, -6115888,
			-6841686, -5394986, -9214275, -9157944, -8891991, -6454854, -7180626, -3300130, -7384931, -3971899, -295171,
			-232195, -7453307, -57906, -46896, -1660713, -4176753, -9547424, -2276206, -48220, -629585, -215851,
			-568428, -21812, -1890965, -1171379, -46740, -1075030, -234363, -251833, -25686, -3456684, -1184275,
			-2369582, -3291710, -6975092, -14474461, -16777216 };

}
