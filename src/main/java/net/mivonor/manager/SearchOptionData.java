/*
 * Serializable holder for search options: a map from category keys to Boolean flags and a sort
 * string, which start as an empty map and an empty string.
 */
package net.mivonor.manager;

import java.io.Serializable;
import java.util.HashMap;

public class SearchOptionData implements Serializable{
	private static final long serialVersionUID = 1L;
    private HashMap<String, Boolean> categoriesOf2th = new HashMap<>();
	private String sort = "";
	public HashMap<String, Boolean> getCategoriesOf2th() {
		return categoriesOf2th;
	}
	public void setCategoriesOf2th(HashMap<String, Boolean> categoriesOf2th) {
		this.categoriesOf2th = categoriesOf2th;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}

}
