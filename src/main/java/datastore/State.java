/*
 * Holds a stateId, a countryId and a stateName, set through setters after construction.
 */
package datastore;

public class State {
	
	/**
	 * No initializers here: both ids read 0 and stateName reads null until set. The fields are
	 * package-private, so datastore classes can write them directly.
	 */
	long stateId ;
	long countryId;
	String stateName;
	
	
	public long getCountryId() {
		return countryId;
	}
	
	
	
	public long getStateId() {
		return stateId;
	}
	
	
	public String getStateName() {
		return stateName;
	}
	
	
	
	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}
	
	
	public void setStateId(long stateId) {
		this.stateId = stateId;
	}
	
	
	
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	
	
	
	
	

}
