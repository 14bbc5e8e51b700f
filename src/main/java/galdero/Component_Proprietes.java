/*
 * Stores a component's editable properties as a table of name to value. The constructor takes a
 * semicolon-separated list of names and gives each one an empty value. Values are then read or
 * replaced by name, joined into one comma-led string, or copied by clone() into an independent
 * table.
 */
package galdero;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Component_Proprietes : user options for the selected component
 * it contains :
 * proprietes_dict: a hashtable containing proprietes keys with empty values to be filled by the user
 */

public class Component_Proprietes implements Cloneable {
	private Hashtable<String, String> proprietes_dict = new Hashtable<String, String>();
	
	/**
	 * Duplicate names collapse into one key. An empty string still makes a single key "", because
	 * split returns [""].
	 */
	public Component_Proprietes(String PROPRIETES_COMPONENTS){
		for (String str_temp : PROPRIETES_COMPONENTS.split(";")){
			this.proprietes_dict.put(str_temp, "");
		}
	}
	public Hashtable<String, String> getPROPRIETES_DICT(){
		return this.proprietes_dict;
	}
	
	public String getPROPRIETE_VALUE(String PROPRIETE){
		// Returns null for a name that was never registered.
		return this.proprietes_dict.get(PROPRIETE);
	}
	
	/**
	 * Each value gets a leading comma, so the values "4" and "x" give ",4,x" or ",x,4". The order
	 * follows Hashtable enumeration, not the input list, and an empty table gives "".
	 */
	public String getPROPRIETES_STR(){
        String str = "";
		Enumeration<String> e = this.proprietes_dict.keys();
		while (e.hasMoreElements()) {
		    String key = e.nextElement();
		    str += "," + this.proprietes_dict.get(key);
		}
		return str;
	}
	
	
	/**
	 * Hashtable rejects null, so a null name or value throws NullPointerException.
	 */
	public void setPROPRIETE_VALUE(String PROPRIETE, String VALUE){
		this.proprietes_dict.put(PROPRIETE, VALUE);
	}

    @Override
    protected Object clone() throws CloneNotSupportedException {
        Component_Proprietes clone = null;
        try {
            clone = (Component_Proprietes) super.clone();
            // A fresh table means later edits on the clone do not reach the source; the String
            // values themselves are shared.
            Hashtable<String, String> proprietes_dict = new Hashtable<String, String>();
            Enumeration<String> e = this.proprietes_dict.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                proprietes_dict.put(key, this.proprietes_dict.get(key));
            }
            clone.proprietes_dict = proprietes_dict;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return clone;
    }
}
