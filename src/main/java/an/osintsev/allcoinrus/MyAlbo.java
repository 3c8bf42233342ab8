/*
 * Holds two static lookup tables from integer keys to web addresses, filled once when the class is
 * initialised and read through the public fields. Several keys share an address and the keys have
 * gaps, so HashMap.get returns null for any key not put here.
 */
package an.osintsev.allcoinrus;

import java.util.HashMap;

public class MyAlbo {

	/**
	 * Created in its declaration, which runs before the static block below because static
	 * initialisers execute in textual order; the block then fills it.
	 */
	public static final HashMap<Integer, String> httplist = new HashMap<Integer, String>();
	/**
	 * Blank final field, so the static block must assign it exactly once. final fixes only the
	 * reference: any code can still put or remove entries through the public map.
	 */
	public static final HashMap<Integer, String> httplistgeneral;

	static {
		// Keys run from 80 to 1000 with gaps. 140 and 141 share one address; 81, 82, 150 and 1000
		// share another; so do 86 to 89. A key left out here, such as 83, yields null.
		httplist.put(140, "https://albonumismatico.com/products/spitzbergen?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(141, "https://albonumismatico.com/products/spitzbergen?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(80, "https://albonumismatico.com/products/red_book?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(81, "https://albonumismatico.com/albums/by_series/albums_russiya_molodaya?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(82, "https://albonumismatico.com/albums/by_series/albums_russiya_molodaya?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(150, "https://albonumismatico.com/albums/by_series/albums_russiya_molodaya?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(1000, "https://albonumismatico.com/albums/by_series/albums_russiya_molodaya?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(85, "https://albonumismatico.com/albums/by_series/albums_gg?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(86, "https://albonumismatico.com/albums/by_series/albums_10_rubley_bimetall?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(87, "https://albonumismatico.com/albums/by_series/albums_10_rubley_bimetall?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(88, "https://albonumismatico.com/albums/by_series/albums_10_rubley_bimetall?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(89, "https://albonumismatico.com/albums/by_series/albums_10_rubley_bimetall?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(90, "https://albonumismatico.com/albums/by_series/albums_gvs?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(91, "https://albonumismatico.com/albums/by_series/albums_gvs?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(92, "https://albonumismatico.com/albums/by_series/albums-for-sochi?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(93, "https://albonumismatico.com/albums/by_series/albums-for-1812-years?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(139, "https://albonumismatico.com/albums/by_series/albums-for-70-let-vov?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(149, "https://albonumismatico.com/albums/by_series/albums-for-70-let-vov?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(151, "https://albonumismatico.com/albums/by_series/albums-for-football?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(153, "https://albonumismatico.com/albums/by_series/albums-for-cartoon?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplist.put(158, "https://albonumismatico.com/albums/by_series/oruzhie-pobedy-25-rublej?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		
		// Keys 0 to 4, 6, 7 and 9 are present, while 5 and 8 are not, so get(5) returns null. Keys
		// 0 to 3 share one address and 6, 7 and 9 share another.
		httplistgeneral = new HashMap<Integer, String>();
		httplistgeneral.put(0, "https://albonumismatico.com/albums/by-coutry/for-usssr-coin?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplistgeneral.put(1, "https://albonumismatico.com/albums/by-coutry/for-usssr-coin?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplistgeneral.put(2, "https://albonumismatico.com/albums/by-coutry/for-usssr-coin?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplistgeneral.put(3, "https://albonumismatico.com/albums/by-coutry/for-usssr-coin?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplistgeneral.put(4, "https://albonumismatico.com/albums/by_series/albums-for-comm-ussr?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplistgeneral.put(6, "https://albonumismatico.com/albums/by-coutry/for-russian-coins/albums_rf_regular?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplistgeneral.put(7, "https://albonumismatico.com/albums/by-coutry/for-russian-coins/albums_rf_regular?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
		httplistgeneral.put(9, "https://albonumismatico.com/albums/by-coutry/for-russian-coins/albums_rf_regular?utm_source=Trion&utm_medium=App&utm_campaign=Rf");
	}

}
