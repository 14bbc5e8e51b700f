/*
 * Holds a named list of components with an id from a counter shared by all groups. The first group
 * gets 1, and each new group gets the next value; AtomicInteger keeps ids distinct even when
 * groups are created concurrently.
 */
package galdero;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

//class represent group of components
public class Group {
	
	private static final AtomicInteger count = new AtomicInteger(0);
	private int grp_id;
	private String grp_name;
	private List<Component> grp_components = new ArrayList<>();
	
	public Group(String NAME_GRP) {
		this.grp_id = count.incrementAndGet();
		this.grp_name = NAME_GRP;
	}
	
	public int getID_GRP() {
		return grp_id;
	}
	
	public String getNAME_GRP() {
		return grp_name;
	}
	
	public void setNAME_GRP(String NAME_GRP) {
		this.grp_name = NAME_GRP;
	}
	
	/**
	 * Returns the live list, so callers' changes affect the group; duplicates are allowed.
	 */
	public List<Component> getCOMPONENTS_GRP() {
		return grp_components;
	}
	
	public  void addCOMPONENT_GRP(Component COMPONENT_GRP) {
		grp_components.add(COMPONENT_GRP);
	}

}
