/*
 * Plain mutable data holder with package-private fields and no behaviour.
 */
package an.osintsev.allcoinrus;

class MonetList {
	/**
	 * Sets every field to a non-null default: -1 for idlist, raritet and nominal_list, 0 for the
	 * other Integers, and empty strings for the rest.
	 */
	MonetList() {
		idlist = -1;
		raritet = -1;
		namelist = "";
		price = "";
		year = "";
		nnmonet = 0;
		nquality = 0;
		s_comment = "";
		s_myprice = "";
		dvor = "";
		nominal_list = -1;
		s_pic_revers = "";
		raznovid_list = 0;
		list = "";
	}

	Integer idlist;
	String namelist;
	String price;
	String year;
	Integer nnmonet;
	Integer nquality;
	Integer raritet;
	String s_comment;
	String s_myprice;
	String dvor;
	Integer nominal_list;
	String s_pic_revers;
	Integer raznovid_list;
	String list;
}
